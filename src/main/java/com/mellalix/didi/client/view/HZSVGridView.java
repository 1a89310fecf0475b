/*
 * Lays out a GridView as a single horizontal row inside a HorizontalScrollView, so that items
 * scroll sideways. The constructor builds the fixed child chain once. setAdapter then sets the
 * column count to the item count and widens the grid to fit every column. Item clicks go to an
 * optional listener, which is read at click time.
 */
package com.mellalix.didi.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 利用HorizontalScrollView + GridView 实现自定义单行横向滚动GridView
 */
public class HZSVGridView extends HorizontalScrollView {
	/**  列宽度 默认50dip */
	private int cWidth = 50;
	/** 列间隔 默认5dip */
	private int hSpacing = 5;
	private GridView gridView;
	private LinearLayout layout;
	private BaseAdapter mAdapter;
	Context context;
	public HZSVGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		addChildView();
	}

	/** HorizontalScrollView -> LinearLayout -> GridView */
	public void addChildView() {

		// Must run only once per view, since HorizontalScrollView accepts a single direct child
		// and throws on a second.
		layout = new LinearLayout(getContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(lp);
		layout.setGravity(Gravity.CENTER);
		addView(layout);

		gridView = new GridView(getContext());
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(ll);
		layout.addView(gridView);

	}

	/** 向右滑动 */
	public void rightScroll() {
		// arrowScroll moves focus to the next view in that direction, scrolling as needed.
		arrowScroll(View.FOCUS_RIGHT);
	}

	/** 向左滑动 */
	public void lrftScroll() {
		arrowScroll(View.FOCUS_LEFT);
	}

	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		gridView.setAdapter(mAdapter);
		float density = getResources().getDisplayMetrics().density;
		ViewGroup.LayoutParams params = gridView.getLayoutParams();

		// The dp values become pixels with truncation: at density 1.5, a width of 50 gives 75 and
		// a spacing of 5 gives 7.
		int itemWidth = (int) (cWidth * density);
		int spacingWidth = (int) (hSpacing * density);
		// The width is n columns plus n-1 gaps; with density 2 and four items that is 4*100 + 3*10
		// = 430 px. With zero items the result is minus spacingWidth.
		params.width = mAdapter.getCount() * (itemWidth) + (mAdapter.getCount() - 1) * spacingWidth;

		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemWidth);
		gridView.setHorizontalSpacing(spacingWidth);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(mAdapter.getCount());

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(listener!=null){
					listener.onGvItemClick(parent, view, position, id);
				}
			}
		});

	}
	onGvItemClickListener listener;
	public interface onGvItemClickListener {
		public void onGvItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	public void setGvItemClickListener(onGvItemClickListener l){
		this.listener=l;

	}
}
