/*
 * Wires an XListViewPull helper to this list and passes its refresh and load-more callbacks to the
 * listener set with setXExpandableListViewListener. The enable and stop methods forward straight
 * to the helper, which also sees each touch event before the base list.
 */
package com.mellalix.didi.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView with pull-down refresh and pull-up load-more, as XListView: the refresh
 * header is row 0 and the load-more footer follows the last row; refresh starts enabled,
 * load-more disabled.
 */
public class XExpandableListView extends ExpandableListView {
	private XListViewPull mPull;
	private IXExpandableListViewListener mListViewListener;

	public XExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Callbacks that arrive before a listener is set are dropped.
		mPull = new XListViewPull(this, new XListViewPull.Callback() {
			@Override
			public void onRefresh() {
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				if (mListViewListener != null) {
					mListViewListener.onLoadMore();
				}
			}
		});
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// The helper's footer step runs on each setAdapter, before the base class takes the
		// adapter.
		mPull.addFooterOnce();
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPull.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	public void stopLoadMore() {
		mPull.stopLoadMore();
	}

	public void setXExpandableListViewListener(IXExpandableListViewListener listener) {
		mListViewListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A true result means the helper used the event, so the base list neither scrolls nor
		// handles it.
		if (mPull.onTouchEvent(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXExpandableListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
