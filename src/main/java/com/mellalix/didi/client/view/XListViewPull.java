/*
 * Drives pull-to-refresh and pull-to-load-more for a ListView by resizing two views it adds to
 * that list: a wrapper header whose child's layout height is the visible header height, and a
 * footer whose content's bottom margin grows as the list is pulled up. The owning list passes each
 * touch event to onTouchEvent. Moves at the top or end change those sizes, damped by OFFSET_RADIO.
 * Release decides whether to call Callback, then springs the size back with one shared Scroller
 * that mScrollStep advances every animation frame. mPullRefreshing and mPullLoading keep a request
 * open until stopRefresh or stopLoadMore, and the footer can only be pulled once addFooterOnce has
 * run.
 */
package com.mellalix.didi.client.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.mellalix.didi.client.R;

/**
 * Pull-down refresh and pull-up load-more, shared by XListView and XExpandableListView: the
 * header (list position 0) grows as the list is pulled down at its top, the footer's margin as it
 * is pulled up at its end. Released far enough, they call Callback and show a spinner until
 * stopRefresh/stopLoadMore; the footer can also be tapped to load more.
 */
class XListViewPull {
	/** 拉动阻尼 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 回弹时间 ms */
	private static final int SCROLL_DURATION = 400;
	/** 上拉超过此距离 (dip) 松开即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * Shared by header and footer: NORMAL shows the pull hint, READY the release hint, LOADING the
	 * spinner.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * Tells mScrollStep what to resize; with a single Scroller, a new spring-back of one view
	 * replaces a running one of the other.
	 */
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;

	/**
	 * Each call is followed by no other call of the same kind until the matching stopRefresh or
	 * stopLoadMore, because of the mPullRefreshing and mPullLoading guards.
	 */
	interface Callback {
		void onRefresh();

		void onLoadMore();
	}

	private final ListView mList;
	private final Callback mCallback;
	private final Scroller mScroller;

	private LinearLayout mHeaderContainer;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	/**
	 * Full header height: pulling beyond it arms a refresh, and it is the height held while
	 * refreshing.
	 */
	private int mHeaderHeight;

	private LinearLayout mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mFooterAdded = false;
	/**
	 * Footer bottom margin in px beyond which a release loads more.
	 */
	private int mPullLoadMoreDelta;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	/**
	 * -1 means no start position is known for the current gesture.
	 */
	private float mLastY = -1;
	/** This gesture moved the header or footer. */
	private boolean mPulled = false;
	/**
	 * SCROLLBACK_HEADER or SCROLLBACK_FOOTER, read by mScrollStep on each frame.
	 */
	private int mScrollBack;

	XListViewPull(ListView list, Callback callback) {
		mList = list;
		mCallback = callback;
		Context context = list.getContext();
		mScroller = new Scroller(context, new DecelerateInterpolator());
		LayoutInflater inflater = LayoutInflater.from(context);

		LinearLayout header = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// Read from the layout params, the size fixed in the layout, so it is known before any
		// measure pass.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		// The header starts closed: its visible height is the height of this wrapper.
		mHeaderContainer = new LinearLayout(context);
		mHeaderContainer.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		list.addHeaderView(mHeaderContainer);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// Converted from dip to px, e.g. 50 dip at density 2.0 gives 100 px.
		mPullLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA * context.getResources().getDisplayMetrics().density);
		// Collapsed at first because mEnablePullLoad starts false.
		setFooterShown(false);
	}

	/** Called before each setAdapter: the footer goes in once, after the rows. */
	void addFooterOnce() {
		if (!mFooterAdded) {
			mFooterAdded = true;
			mList.addFooterView(mFooterView);
		}
	}

	void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE keeps the content's space; pulling is stopped by mEnablePullRefresh in
		// onTouchEvent, not by this.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// A load still pending when load-more was switched off is no longer waited for, so the
			// next pull or tap can start one.
			mPullLoading = false;
			setFooterShown(true);
			setFooterState(STATE_NORMAL);
			mFooterContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			setFooterShown(false);
			// A null listener leaves the view clickable, so clickability is turned off separately.
			mFooterContent.setOnClickListener(null);
			mFooterContent.setClickable(false);
		}
	}

	void stopRefresh() {
		// A second call, or one with no refresh open, does nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			// With mPullRefreshing now false, the header springs back to 0.
			resetHeaderHeight();
		}
	}

	void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			// The margin is not touched here: it was already sprung back at release.
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * @return true when the event moved the header or footer and the list must not see it
	 */
	boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each MOVE delta is measured from the previous event, not from this DOWN.
			mLastY = ev.getRawY();
			mPulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// No DOWN was seen, so this first MOVE only sets the start and its delta is 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Header branch: the header wrapper is the first visible row, and either it is already
			// open, so pulling up shrinks it, or the finger moves down. E.g. 18 px down grows it
			// by 18 / 1.8 = 10 px.
			if (mEnablePullRefresh && mList.getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				mPulled = true;
				// Returning true keeps the list from scrolling under the pull.
				return true;
			} else if (mEnablePullLoad && mFooterAdded && mList.getLastVisiblePosition() == mList.getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RADIO);
				mPulled = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// At release, a header pulled beyond its full height starts a refresh; either way it
			// then springs to full height while refreshing, or to 0.
			if (mList.getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					mCallback.onRefresh();
				}
				resetHeaderHeight();
			}
			if (mList.getLastVisiblePosition() == mList.getCount() - 1) {
				// A margin beyond mPullLoadMoreDelta starts a load; the margin always springs back
				// to 0, even while loading.
				if (mEnablePullLoad && !mPullLoading && getFooterBottomMargin() > mPullLoadMoreDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			if (mPulled) {
				// The list saw no moves: without this it would take the release as a tap.
				mPulled = false;
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		default:
			break;
		}
		// DOWN, unhandled MOVEs and releases return false, so the list still gets them.
		return false;
	}

	/** One frame of the spring-back. */
	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset returns false once the scroll has ended, which stops the chain.
			if (mScroller.computeScrollOffset()) {
				if (mScrollBack == SCROLLBACK_HEADER) {
					setHeaderVisibleHeight(mScroller.getCurrY());
				} else {
					setFooterBottomMargin(mScroller.getCurrY());
				}
				// Reposting itself runs one step per animation frame until the Scroller is done.
				mList.postOnAnimation(this);
			}
		}
	};

	private void startScrollBack(int scrollBack, int from, int distance) {
		mScrollBack = scrollBack;
		// Distance is signed: a header at 160 px while refreshing with full height 100 starts at
		// 160 and moves -60.
		mScroller.startScroll(0, from, 0, distance, SCROLL_DURATION);
		// Removing a pending step first keeps a single chain running, now following the new
		// scroll.
		mList.removeCallbacks(mScrollStep);
		mList.postOnAnimation(mScrollStep);
	}

	private void startLoadMore() {
		// Stops a tap and a release from both starting a load.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		mCallback.onLoadMore();
	}

	private void updateHeaderHeight(float delta) {
		// The cast truncates toward zero, so a damped move under 1 px, e.g. 1.7 / 1.8, changes
		// nothing.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the header row at the top of the list while it grows.
		mList.setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		// While refreshing, a header pulled less than its full height stays where it is.
		if (mPullRefreshing && height <= mHeaderHeight) {
			return;
		}
		// Not refreshing, a header at 160 px springs to 0; refreshing, it springs to
		// mHeaderHeight.
		int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
		startScrollBack(SCROLLBACK_HEADER, height, finalHeight - height);
	}

	private void updateFooterHeight(float delta) {
		// Can go negative while shrinking; the state then reads NORMAL and setFooterBottomMargin
		// clamps the margin to 0.
		int height = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			setFooterState(height > mPullLoadMoreDelta ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			startScrollBack(SCROLLBACK_FOOTER, bottomMargin, -bottomMargin);
		}
	}

	private int getHeaderVisibleHeight() {
		// The wrapper's only child is the inflated header; its requested height, not its measured
		// one, is the visible height.
		return mHeaderContainer.getChildAt(0).getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		View header = mHeaderContainer.getChildAt(0);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
		// Clamped at 0, so pushing up stops at closed and the header branch in onTouchEvent then
		// needs a downward move again.
		lp.height = Math.max(0, height);
		header.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			// Ready: the arrow turns to point up.
			mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
			mHeaderHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterShown(boolean shown) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		// Hidden means height 0 and GONE; shown means WRAP_CONTENT and VISIBLE.
		lp.height = shown ? LinearLayout.LayoutParams.WRAP_CONTENT : 0;
		mFooterContent.setLayoutParams(lp);
		mFooterContent.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	private void setFooterState(int state) {
		// While loading, only the spinner shows; otherwise the hint text does.
		if (state == STATE_LOADING) {
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setVisibility(View.INVISIBLE);
		} else {
			mFooterProgress.setVisibility(View.INVISIBLE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}
}
