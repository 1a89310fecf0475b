package com.mellalix.didi.client.xmpp;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that hands every text change to filterText, for subclasses that clean what is typed,
 * and also hears its own beforeTextChanged/afterTextChanged.
 */
public abstract class BaseEditText extends EditText implements TextWatcher {

	public BaseEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// TextView itself calls onTextChanged; the watcher brings in the other two calls.
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				BaseEditText.this.beforeTextChanged(s, start, count, after);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				BaseEditText.this.afterTextChanged(s);
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
		filterText(s, start, before, count);
	}

	/** Called on each change of the text, from onTextChanged. */
	protected abstract void filterText(CharSequence s, int start, int before, int count);

	@Override
	public void afterTextChanged(Editable s) {
	}
}
