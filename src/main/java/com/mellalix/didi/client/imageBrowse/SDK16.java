package com.mellalix.didi.client.imageBrowse;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

	/**
	 * Uses View.post, so run goes on the UI queue without waiting for the next animation frame.
	 */
	public static void postOnAnimation(View v, Runnable run) {
		v.post(run);
	}

}
