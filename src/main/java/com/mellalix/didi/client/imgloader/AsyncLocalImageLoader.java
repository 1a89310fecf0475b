/*
 * Queues image loads per view and decodes each local file on a two-thread pool, then posts the
 * bitmap to the main thread. addTask tags the view with its newest path and stores it in a map
 * keyed by view, so each view keeps only its last path. A decode whose path no longer matches the
 * tag is dropped. lock lets tasks pile up in the map, unlock drains it, and shutdown clears it and
 * stops the pool for good.
 */
package com.mellalix.didi.client.imgloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images of local files into views off the main thread. While locked, tasks wait and
 * run on unlock; a view shows only the image of the last path given to it.
 */
public class AsyncLocalImageLoader {

	/**
	 * At most two files decode at once; shutdownNow interrupts them and leaves isShutdown true
	 * from then on.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A second addTask for the same view before draining replaces that view's path, but the view
	 * keeps its place from when it was first added.
	 */
	private final Map<ImageView, String> taskMap = new LinkedHashMap<ImageView, String>();
	private boolean allowLoad = true;
	/**
	 * width and height are 0 until setImageParams; unless both are positive, files decode at full
	 * size.
	 */
	private int width;
	private int height;

	public AsyncLocalImageLoader(Context context) {
	}

	public void setImageParams(int w, int h) {
		width = w;
		height = h;
	}

	/**
	 * Unlike unlock, this lets loads through without draining, so queued tasks wait for the next
	 * addTask or unlock.
	 */
	public void resume() {
		allowLoad = true;
	}

	public void lock() {
		allowLoad = false;
	}

	public void unlock() {
		allowLoad = true;
		doTask();
	}

	public void shutdown() {
		allowLoad = false;
		taskMap.clear();
		executorService.shutdownNow();
	}

	public void addTask(String path, ImageView img) {
		if (path == null || path.equals("")) {
			return;
		}
		// The tag is set before any decode, so a load still running for an older path of this view
		// fails the check when it finishes.
		img.setTag(path);
		taskMap.put(img, path);
		if (allowLoad) {
			doTask();
		}
	}

	private void doTask() {
		// Submitting to a shut pool would throw RejectedExecutionException, so nothing is
		// submitted after shutdown.
		if (executorService.isShutdown()) {
			return;
		}
		for (Map.Entry<ImageView, String> entry : taskMap.entrySet()) {
			load(entry.getValue(), entry.getKey());
		}
		taskMap.clear();
	}

	private void load(final String path, final ImageView img) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = width > 0 && height > 0
						? ImageHelper.getBitmapFromPath(path, width, height) : ImageHelper.getBitmapFromPath(path);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// This runs on the main thread: a failed decode (null) or a newer tag
						// leaves the view as it is.
						if (bitmap != null && path.equals(img.getTag())) {
							img.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
