/*
 * Decodes local pictures into thumbnails on two worker threads. Finished bitmaps are cached in
 * memory on the main thread, and each one is shown only if its view still asks for that path. The
 * view's tag records the path last requested for it, which is how a recycled cell rejects a late
 * result. After release shuts the worker threads down, load still shows cached bitmaps but starts
 * no new decodes.
 */
package com.mellalix.didi.client.imageBrowse.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads small bitmaps of local pictures off the main thread for the album grids, keeping recent
 * ones in memory. While paused (list flinging) no new loads start.
 */
class ThumbnailLoader {
	private final int mSize;
	private final LruCache<String, Bitmap> mCache;
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	/**
	 * Uses the main looper, so the cache put and setImageBitmap run on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mPaused = false;

	/**
	 * @param size smallest side of a thumbnail, px
	 */
	ThumbnailLoader(int size) {
		mSize = size;
		// Sizes the cache at one eighth of the maximum heap, in KB. A 64 MB heap gives 8192 KB.
		int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Bitmap>(cacheKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Measures each entry in KB to match the cache size set above.
				return value.getByteCount() / 1024;
			}
		};
	}

	void setPaused(boolean paused) {
		mPaused = paused;
	}

	void load(final String path, final ImageView view) {
		// The tag is set before any early return, so a null or cached request also cancels an
		// older pending result for this view.
		view.setTag(path);
		Bitmap cached = path == null ? null : mCache.get(path);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		// Clears the view first, so a recycled cell does not show its old picture while the new
		// one loads.
		view.setImageDrawable(null);
		// A request made while paused is dropped, not queued. It is made again only when the list
		// rebinds after the fling.
		if (path == null || mPaused || mExecutor.isShutdown()) {
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path, mSize);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap == null) {
							return;
						}
						// The bitmap is cached even when the view has moved on, so the next
						// request for this path is served at once.
						mCache.put(path, bitmap);
						// The view may show another picture by now.
						if (path.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	void release() {
		mExecutor.shutdownNow();
		mCache.evictAll();
	}

	private static Bitmap decode(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A file whose size cannot be read gives null, and the result runnable then does nothing.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample while the smaller side stays at least size. For a 4000×3000 picture
		// and size 240, the sample goes 2, 4, 8 and stops because 3000/16 is 187, so the decoded
		// bitmap is about 500×375.
		while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
