package com.mellalix.didi.client.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * ScrollView whose content can be pulled past the top or bottom by half the finger's travel and
 * springs back when released.
 */
public class ReboundScrollView extends ScrollView {
	/** 拉动阻尼 */
	private static final float MOVE_FACTOR = 0.5f;
	/** 回弹时间 ms */
	private static final int ANIM_TIME = 300;

	private View mContent;
	private Rect mOriginal = new Rect();
	private boolean mPulling = false;
	/** true: pulled down at the top; false: pulled up at the bottom */
	private boolean mPullDown;
	private float mStartY;

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mContent = getChildCount() > 0 ? getChildAt(0) : null;
		if (mContent != null && !mPulling) {
			mOriginal.set(mContent.getLeft(), mContent.getTop(), mContent.getRight(), mContent.getBottom());
		}
	}

	private boolean isAtTop() {
		return getScrollY() == 0;
	}

	private boolean isAtBottom() {
		return mContent.getHeight() <= getHeight() + getScrollY();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mContent == null) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			if (!mPulling) {
				float dy = y - mStartY;
				if ((isAtTop() && dy > 0) || (isAtBottom() && dy < 0)) {
					mPulling = true;
					mPullDown = dy > 0;
					mStartY = y;
				} else {
					mStartY = y;
					break;
				}
			}
			int offset = (int) ((y - mStartY) * MOVE_FACTOR);
			if (mPullDown ? offset >= 0 : offset <= 0) {
				mContent.layout(mOriginal.left, mOriginal.top + offset, mOriginal.right, mOriginal.bottom + offset);
				return true;
			}
			// Moved back past the start: normal scrolling again.
			restore(false);
			mStartY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				restore(true);
				// The content was dragged, so no child may take this as a click.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void restore(boolean animate) {
		if (animate && mContent.getTop() != mOriginal.top) {
			TranslateAnimation anim = new TranslateAnimation(0, 0, mContent.getTop() - mOriginal.top, 0);
			anim.setDuration(ANIM_TIME);
			mContent.startAnimation(anim);
		}
		mContent.layout(mOriginal.left, mOriginal.top, mOriginal.right, mOriginal.bottom);
		mPulling = false;
	}
}
