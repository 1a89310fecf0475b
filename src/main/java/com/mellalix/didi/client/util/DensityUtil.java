package com.mellalix.didi.client.util;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels of the screen.
 */
public class DensityUtil {

	private float scale;

	public DensityUtil(Context context) {
		scale = context.getResources().getDisplayMetrics().density;
	}

	public int dip2px(float dpValue) {
		return (int) (dpValue * scale + 0.5f);
	}
}
