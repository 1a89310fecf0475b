/*
 * Draws a round-ended track with a circular knob and turns touches into an on/off state.
 * onTouchEvent records the press, marks a drag once the finger passes the touch slop, and on
 * release picks the new state; onDraw reads the same fields to put the knob at one end, or under
 * the finger while dragging. The listener is called only when a release really changes the state.
 */
package com.mellalix.didi.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 滑动开关: a tap flips it, a drag moves the knob and it settles on the side where it is let go.
 * OnChangedListener hears each change made by the user; setCheck does not call it.
 */
public class SlipButton extends View {
	private static final int TRACK_ON_COLOR = 0xFF4CD964;
	private static final int TRACK_OFF_COLOR = 0xFFCCCCCC;
	private static final int KNOB_COLOR = 0xFFFFFFFF;
	/** wrap_content 大小 dip */
	private static final int DEFAULT_WIDTH = 52;
	private static final int DEFAULT_HEIGHT = 30;

	private boolean mChecked = false;
	private boolean mSlipping = false;
	private float mDownX;
	private float mNowX;
	private int mTouchSlop;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private OnChangedListener mListener;

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCheck(boolean isChecked) {
		mChecked = isChecked;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Under wrap_content the size is 52 by 30 dip, at density 2 that is 104 by 60 px;
		// resolveSize lets exact or smaller parent limits win.
		setMeasuredDimension(resolveSize((int) (DEFAULT_WIDTH * density), widthMeasureSpec),
				resolveSize((int) (DEFAULT_HEIGHT * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// For h=60 the radius is 28, leaving 2 px of track around the knob, and its centre runs
		// from 30 to w-30, so it stays inside the rounded ends.
		float knobRadius = h / 2f - 2;
		float minX = h / 2f;
		float maxX = w - h / 2f;
		float knobX;
		if (mSlipping) {
			knobX = Math.max(minX, Math.min(maxX, mNowX));
		} else {
			knobX = mChecked ? maxX : minX;
		}
		// While dragging, the colour follows the half the knob is in, which is what release would
		// choose.
		boolean on = mSlipping ? knobX >= w / 2f : mChecked;
		mPaint.setColor(on ? TRACK_ON_COLOR : TRACK_OFF_COLOR);
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, h / 2f, h / 2f, mPaint);
		mPaint.setColor(KNOB_COLOR);
		canvas.drawCircle(knobX, h / 2f, knobRadius, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mNowX = mDownX;
			mSlipping = false;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the drag away.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mNowX = event.getX();
			if (!mSlipping && Math.abs(mNowX - mDownX) > mTouchSlop) {
				mSlipping = true;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// A press that never passed the slop is a tap and flips; a drag settles by the release
			// point, e.g. x=60 on a 104 px wide switch turns it on.
			boolean newState = mSlipping ? mNowX >= getWidth() / 2f : !mChecked;
			mSlipping = false;
			if (newState != mChecked) {
				mChecked = newState;
				if (mListener != null) {
					mListener.OnChanged(mChecked);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			mSlipping = false;
			invalidate();
			break;
		default:
			break;
		}
		// Always true, so the view receives the whole gesture after ACTION_DOWN.
		return true;
	}

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}
}
