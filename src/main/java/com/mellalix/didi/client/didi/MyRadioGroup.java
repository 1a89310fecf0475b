/*
 * Each RadioButton that arrives through onViewAdded, directly or nested inside an added group,
 * gets one shared checked-change listener. mCheckedId records the checked button. When another
 * button becomes checked, the previous one is unchecked by looking up its id. While the group
 * itself changes a button, mProtectFromCheckedChange makes the shared listener ignore that change.
 * The group's own listener hears every new checked id.
 */
package com.mellalix.didi.client.didi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * LinearLayout that acts as a RadioGroup for RadioButtons at any depth inside it (so the buttons
 * can sit in rows): checking one unchecks the others, and the listener gets its id.
 */
public class MyRadioGroup extends LinearLayout {
	/**
	 * View.NO_ID, which is -1, means no button is checked.
	 */
	private int mCheckedId = View.NO_ID;
	/**
	 * True only while setCheckedStateForView changes a button, so that change is not taken as a
	 * new check.
	 */
	private boolean mProtectFromCheckedChange = false;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecks are ignored; only a button becoming checked moves the group's state.
			if (mProtectFromCheckedChange || !isChecked) {
				return;
			}
			setCheckedId(buttonView.getId());
		}
	};

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Fires only for direct children. A button added later to a nested group that was already
	 * added here is never hooked.
	 */
	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// Inflation adds each child with its own children already inside.
		hookRadioButtons(child);
	}

	private void hookRadioButtons(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			if (button.getId() == View.NO_ID) {
				// The group finds buttons by id, so a button without an id gets a generated one
				// that is unique in the app; generateViewId needs API 17 or later.
				button.setId(View.generateViewId());
			}
			// This replaces any checked-change listener the button already had.
			button.setOnCheckedChangeListener(mChildListener);
			if (button.isChecked()) {
				// A button checked in the layout becomes the group's choice. If a second one is
				// also pre-checked, it wins and the first is unchecked.
				setCheckedId(button.getId());
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				hookRadioButtons(group.getChildAt(i));
			}
		}
	}

	private void setCheckedId(int id) {
		// Checking the already checked id again unchecks nothing, but the listener below still
		// fires.
		if (mCheckedId != View.NO_ID && mCheckedId != id) {
			setCheckedStateForView(mCheckedId, false);
		}
		mCheckedId = id;
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
		}
	}

	private void setCheckedStateForView(int viewId, boolean checked) {
		// findViewById searches the whole subtree, so buttons inside nested rows are found.
		View view = findViewById(viewId);
		if (view instanceof RadioButton) {
			// Raised before setChecked because setChecked calls mChildListener synchronously.
			mProtectFromCheckedChange = true;
			((RadioButton) view).setChecked(checked);
			mProtectFromCheckedChange = false;
		}
	}

	/** Unchecks every button; the listener gets -1. */
	public void clearCheck() {
		// Uses the same unchecking path as setCheckedId, so the shared listener ignores the
		// change.
		if (mCheckedId != View.NO_ID) {
			setCheckedStateForView(mCheckedId, false);
		}
		mCheckedId = View.NO_ID;
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, View.NO_ID);
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(MyRadioGroup group, int checkedId);
	}
}
