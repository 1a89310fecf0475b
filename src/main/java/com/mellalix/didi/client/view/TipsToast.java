package com.mellalix.didi.client.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellalix.didi.client.R;

/**
 * A centred toast with an icon telling success or failure. Like NormalToast, one shared
 * instance is reused.
 */
public class TipsToast {

	public enum DialogType {
		LOAD_SUCCESS, LOAD_FAILURE
	}

	private static Toast mToast;

	/** duration is in milliseconds; up to 2000 (0 included) shows it short, longer shows it long. */
	public static void showToast(Context context, String text, int duration, DialogType type) {
		View v = LayoutInflater.from(context).inflate(R.layout.view_tips_toast_loading, null);
		((TextView) v.findViewById(R.id.txt_tips_toast)).setText(text);
		((ImageView) v.findViewById(R.id.iv_tips_toast)).setImageResource(
				type == DialogType.LOAD_SUCCESS ? R.drawable.success : R.drawable.failure);
		if (mToast == null) {
			mToast = new Toast(context);
		}
		mToast.setView(v);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setDuration(duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		mToast.show();
	}

	public static void dismiss() {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = null;
	}
}
