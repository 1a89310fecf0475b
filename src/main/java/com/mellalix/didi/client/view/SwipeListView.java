package com.mellalix.didi.client.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mellalix.didi.client.R;

/**
 * ListView whose rows slide left to show a part on their right (delete, more actions). A row is
 * a horizontal layout: the left part fills the list, the right part (its last child) sits past the
 * right edge. Swiping scrolls the row; released past half way it stays open (mPreItemView), else
 * it closes. Touching the list elsewhere, or scrolling it, closes the open row.
 */
public class SwipeListView extends ListView {
	/** 右侧默认宽度 dip, when right_width is not set */
	private static final int DEFAULT_RIGHT_WIDTH = 180;
	private static final int ANIM_TIME = 200;

	/**
	 * When true, a row whose right part is not VISIBLE does not slide at all. Static: it holds
	 * for every SwipeListView.
	 */
	public static boolean mIsStopIsCanShow = false;
	/** 当前打开的行 (null when none is open) */
	public View mPreItemView;

	private int mRightViewWidth;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private View mCurrentItemView;
	private int mStartScrollX;
	/** null until the gesture's direction is known */
	private Boolean mIsHorizontal;
	/** The gesture only closed the open row; the rest of it is ignored. */
	private boolean mSwallow;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.swipelistviewstyle_by_racer);
		mRightViewWidth = a.getDimensionPixelSize(R.styleable.swipelistviewstyle_by_racer_right_width,
				(int) (DEFAULT_RIGHT_WIDTH * getResources().getDisplayMetrics().density));
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 右侧可滑出部分的宽度 px (attr right_width) */
	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	/** Slides the row back closed. */
	public void hiddenRight(View view) {
		if (view == null) {
			return;
		}
		smoothScrollRow(view, 0);
		if (view == mPreItemView) {
			mPreItemView = null;
		}
	}

	private void showRight(View view) {
		smoothScrollRow(view, getRevealWidth(view));
		mPreItemView = view;
	}

	private void smoothScrollRow(final View view, int x) {
		if (view.getScrollX() == x) {
			return;
		}
		ValueAnimator animator = ValueAnimator.ofInt(view.getScrollX(), x);
		animator.setDuration(ANIM_TIME);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		animator.start();
	}

	/** The row's right part: its last child. */
	private View getRightView(View row) {
		if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
			ViewGroup group = (ViewGroup) row;
			return group.getChildAt(group.getChildCount() - 1);
		}
		return null;
	}

	private int getRevealWidth(View row) {
		View right = getRightView(row);
		if (right != null && right.getWidth() > 0) {
			return right.getWidth();
		}
		return mRightViewWidth;
	}

	private boolean canSwipe(View row) {
		if (row == null) {
			return false;
		}
		if (mIsStopIsCanShow) {
			View right = getRightView(row);
			return right != null && right.getVisibility() == View.VISIBLE;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mIsHorizontal = null;
			mSwallow = false;
			int position = pointToPosition((int) mDownX, (int) mDownY);
			mCurrentItemView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			if (mPreItemView != null) {
				// A touch on the open row's right part reaches its buttons; any other touch closes it.
				boolean onRightPart = mCurrentItemView == mPreItemView
						&& mDownX >= getWidth() - getRevealWidth(mPreItemView);
				if (!onRightPart) {
					hiddenRight(mPreItemView);
					mSwallow = true;
					return true;
				}
			}
			mStartScrollX = mCurrentItemView == null ? 0 : mCurrentItemView.getScrollX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (decideDirection(ev) && mIsHorizontal) {
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** @return true once the direction is known */
	private boolean decideDirection(MotionEvent ev) {
		if (mIsHorizontal == null) {
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			if (dx > mTouchSlop || dy > mTouchSlop) {
				mIsHorizontal = dx > dy && canSwipe(mCurrentItemView);
			}
		}
		return mIsHorizontal != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mSwallow) {
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				mSwallow = false;
			}
			return true;
		}
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE) {
			decideDirection(ev);
		}
		if (mIsHorizontal != null && mIsHorizontal && mCurrentItemView != null) {
			int reveal = getRevealWidth(mCurrentItemView);
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				int x = (int) (mStartScrollX + mDownX - ev.getX());
				mCurrentItemView.scrollTo(Math.max(0, Math.min(reveal, x)), 0);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mCurrentItemView.getScrollX() > reveal / 2) {
					showRight(mCurrentItemView);
				} else {
					hiddenRight(mCurrentItemView);
				}
				mIsHorizontal = null;
				// The list must not take the swipe as a click on the row.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(ev);
				return true;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
