package com.mellalix.didi.client.imageBrowse;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

	/**
	 * Uses View.postOnAnimation, so run goes on the UI queue for the next animation frame.
	 */
	public static void postOnAnimation(View v, Runnable run) {
		v.postOnAnimation(run);
	}

}
