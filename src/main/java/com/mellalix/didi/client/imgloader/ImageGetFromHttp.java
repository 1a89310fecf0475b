/*
 * Fetches one image over HTTP, using HttpRequestImpl's timeout for both connecting and reading,
 * and decodes the body only on a 200 answer. Any other code, an exception or an unreadable body
 * gives null, and the finally block disconnects whenever a connection was opened.
 */
package com.mellalix.didi.client.imgloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mellalix.didi.client.common.HttpRequestImpl;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads images.
 */
public class ImageGetFromHttp {

	/** The image at url, or null when it can't be fetched or read. */
	public static Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(HttpRequestImpl.CONNECTION_TIMEOUT);
			conn.setReadTimeout(HttpRequestImpl.CONNECTION_TIMEOUT);
			// A non-200 code returns before the body is read; finally still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
