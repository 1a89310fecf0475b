/*
 * Single-method callback that receives the finished Bitmap once an asynchronous image load
 * completes.
 */
package com.mellalix.didi.client.imgloader;

import android.graphics.Bitmap;

public interface OnAsyncLoadImageListener {
	/**
	 * 当图片加载完成后调用的回调函数。
	 */
	public void onloadFinished(Bitmap image);
}
