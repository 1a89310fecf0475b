/*
 * The constructor picks the clear icon, hides it, and registers the view as both its own focus
 * listener and its own text watcher. Those two callbacks keep the icon shown only while the field
 * has focus and holds text. onTouchEvent empties the field when a finger lifts inside the icon's
 * horizontal band. A later setOnFocusChangeListener call replaces this view as the focus listener,
 * and then the icon no longer follows focus.
 */
package com.mellalix.didi.client.didi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mellalix.didi.client.R;

/**
 * EditText with a clear icon on its right while it has focus and text; a tap on the icon empties
 * it. The icon is the layout's drawableRight, or emotionstore_progresscancelbtn.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
	private Drawable mClearDrawable;
	private boolean hasFocus;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Compound drawables come in the order left, top, right, bottom, so index 2 is the
		// right-hand icon.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn);
		}
		// setCompoundDrawables draws a drawable at its own bounds; without them the icon would
		// have zero size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The right drawable is non-null only while the icon is shown, so taps in that area do
		// nothing when it is hidden.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			// Only x is tested. For example, with width 300, right padding 10 and a 40 px icon, a
			// lift at any x from 250 to 290 clears the text.
			boolean onIcon = event.getX() >= right - mClearDrawable.getBounds().width() && event.getX() <= right;
			if (onIcon) {
				setText("");
			}
		}
		// The event still goes to EditText, so cursor placement and the keyboard keep working.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFocus = hasFocus;
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		// Without focus the icon stays hidden even when text is set from code.
		if (hasFocus) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
