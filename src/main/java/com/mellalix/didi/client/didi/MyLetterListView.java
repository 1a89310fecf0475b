/*
 * The letters are drawn in equal horizontal slots from top to bottom, and the slot being touched
 * is drawn in the highlight colour. dispatchTouchEvent turns each touch's y into a slot index.
 * choose reports the letter only when the slot changes, and a translucent background shows while
 * the finger is down. Lifting or cancelling the touch clears both.
 */
package com.mellalix.didi.client.didi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条: "#" and A to Z from top to bottom. Touching or sliding over it reports each letter
 * reached, and keeps the touch's y (in this view) in the public field y.
 */
public class MyLetterListView extends View {
	/**
	 * Array position is the slot index: slot 0 is "#", and slot i after it is the i-th letter.
	 */
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private static final int TEXT_COLOR = 0xFF666666;
	private static final int CHOSEN_COLOR = 0xFF2A8CE6;
	private static final int TOUCH_BG = 0x40000000;
	/** 字号 sp */
	private static final int TEXT_SIZE = 12;

	/** y of the last touch, in px from the top of this view */
	public float y;

	private int choose = -1;
	private boolean showBkg = false;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// Converts sp to px using the user's font scale; for example, 12 sp at a scaledDensity of
		// 2.0 gives 24 px.
		paint.setTextSize(TEXT_SIZE * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
			canvas.drawColor(TOUCH_BG);
		}
		int width = getWidth();
		// Float division, so the 27 slots fill the whole height with no rounding leftover.
		float singleHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? CHOSEN_COLOR : TEXT_COLOR);
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// ascent is negative and descent positive, so subtracting half their sum moves the
			// baseline down by half the text height and centres the glyphs in the slot.
			float baseline = singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(LETTERS[i], x, baseline, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Stored before the action switch, so an UP or CANCEL also updates y.
		y = event.getY();
		// Example: height 540 and y 100 give 100 / 540 * 27 = 5, slot "E". A y below the bottom
		// gives 27 or more, which choose ignores. A y slightly above the top truncates toward zero
		// to slot 0.
		int index = (int) (y / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			showBkg = true;
			choose(index);
			break;
		case MotionEvent.ACTION_MOVE:
			choose(index);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			showBkg = false;
			choose = -1;
			invalidate();
			break;
		default:
			break;
		}
		// Returning true for every event keeps the MOVE and UP events coming after a DOWN. Because
		// dispatch is overridden, this view's onTouchEvent and touch listeners are never reached.
		return true;
	}

	private void choose(int index) {
		// Moving within one slot calls nothing; the listener fires once per slot entered.
		if (index != choose && index >= 0 && index < LETTERS.length) {
			choose = index;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
			}
		}
		// Redraws even when nothing changed, so the background set on DOWN appears at once.
		invalidate();
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
