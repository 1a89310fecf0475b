/*
 * Builds a loading dialog from its layout, starts the image's animation at construction and shows
 * an optional message that setText can change later.
 */
package com.mellalix.didi.client.view;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellalix.didi.client.R;

/**
 * The turning wait sign with a line of text, shown while a request runs.
 */
public class DialogLoading extends Dialog {

	private TextView tvText;

	public DialogLoading(Context context) {
		this(context, null);
	}

	public DialogLoading(Context context, String text) {
		super(context, R.style.dialog_loading);
		setContentView(R.layout.dialog_loading);
		tvText = (TextView) findViewById(R.id.txt_dialog_loading);
		ImageView image = (ImageView) findViewById(R.id.iv_dialog_loading);
		image.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_loading_animation));
		// Touches outside the dialog do not close it.
		setCanceledOnTouchOutside(false);
		setText(text);
	}

	public void setText(String text) {
		// null keeps the layout's own text, which the one-argument constructor relies on.
		if (text != null) {
			tvText.setText(text);
		}
	}
}
