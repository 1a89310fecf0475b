package com.mellalix.didi.client.util;

import android.graphics.Bitmap;

import com.mellalix.didi.client.imgloader.ImageFileCache;
import com.mellalix.didi.client.imgloader.ImageGetFromHttp;

/**
 * Fetches a splash image in the background into the image cache, where the splash screen
 * looks for it under the name ImageFileCache gives its address.
 */
public class FlashPictureClass {

	public FlashPictureClass(final String url) {
		if (url == null || url.split("/").length < 2) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = ImageGetFromHttp.downloadBitmap(url);
				if (bitmap != null) {
					new ImageFileCache().saveBitmap(ImageFileCache.CACHE_TYPE_NETWORK, bitmap, url);
				}
			}
		}.start();
	}
}
