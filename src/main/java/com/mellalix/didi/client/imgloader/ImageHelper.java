package com.mellalix.didi.client.imgloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmaps from files, resources and drawables.
 */
public class ImageHelper {

	/** The image of a file at full size, or null. */
	public static Bitmap getBitmapFromPath(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** The image of a file decoded at about w x h or larger (a power-of-two sample), or null. */
	public static Bitmap getBitmapFromPath(String path, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (w > 0 && h > 0) {
			while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The bitmap scaled to w x h; a size of 0 leaves it as it is. */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		if (bitmap == null || w <= 0 || h <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap readLocalDrawable(Context context, int resId) {
		return drawableToBitmap(context.getResources().getDrawable(resId));
	}
}
