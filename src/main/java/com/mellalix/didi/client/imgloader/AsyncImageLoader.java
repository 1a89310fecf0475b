/*
 * Loads bitmaps into ImageViews off the UI thread, trying a memory cache, then a file cache, then
 * the network. addTask sets a memory hit at once; on a miss it tags the view with the URL and
 * queues it in taskMap, and if loading is allowed doTask submits one TaskWithResult per queued
 * view to a thread pool. Each task runs getBitmap on a worker thread and posts the result to a
 * TaskHandler, which sets it only if the view's tag still equals the URL. Target size comes from
 * the static ImageParams, shared by every caller of the single instance.
 */
package com.mellalix.didi.client.imgloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.view.DialogLoading;
import com.mellalix.xmpp.core.helper.XmppFileHelper;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 注意：
 * 由于有SoftReference的存在，可能有的Bitmap并没有被释放掉。
 */
public class AsyncImageLoader {
	/**
	 * The one shared loader, built lazily by getInstance and cleared by shutdown, after which the
	 * next getInstance builds a new one.
	 */
	private static AsyncImageLoader imageWorkder = null;
	/**
	 * When true getBitmap reads memory, then file, then network; when false it tries the network
	 * first and uses the caches only if the download fails.
	 */
	private boolean isCache = true;
	/**
	 * While false, addTask only queues views; unlock drains the queue.
	 */
	private boolean allowLoad = true;
	private boolean isUseDefault = false;
	/**
	 * Shown when a load yields null; if still unset then, TaskHandler loads the launcher icon into
	 * it.
	 */
	private Bitmap defaultBitmap;
	/**
	 * Set by the handler variant of addTask and kept afterwards, so every later finished task from
	 * either addTask sends it an empty message with what 0.
	 */
	private Handler loaderHandler = null;
	private String tag = AsyncImageLoader.class.getSimpleName();
	private ExecutorService executorService = Executors.newCachedThreadPool();
	private ImageMemoryCache memoryCache = new ImageMemoryCache(ClientApplication.getApplication());
	private ImageFileCache fileCache = new ImageFileCache();
	/**
	 * Keyed by the view's hash code, so a view queued twice keeps one entry, and its tag holds the
	 * newest URL.
	 */
	private Map<String, ImageView> taskMap = new HashMap<String, ImageView>();
	/**
	 * Called on the worker thread with every result, null included.
	 */
	OnAsyncLoadImageListener listener;

	private AsyncImageLoader(Context context) {

	}

	/**
	 * use getInstance() to reset parameters
	 */
	public static AsyncImageLoader getInstance(Context view) {
		if (imageWorkder == null) {
			imageWorkder = new AsyncImageLoader(ClientApplication.getApplication());
		}
		imageWorkder.allowLoad = true;
		ImageParams.reset();
		return imageWorkder;
	}

	public ImageMemoryCache getMemoryCache() {
		return this.memoryCache;
	}

	public void setCache(boolean isCache) {
		this.isCache = isCache;
	}

	public void restore() {
		allowLoad = true;
	}

	public void lock() {
		allowLoad = false;
	}

	public void unlock() {
		allowLoad = true;
		doTask();
	}

	/**
	 * Drops queued views only; loads already submitted still finish and deliver.
	 */
	public void release() {
		allowLoad = false;
		taskMap.clear();
	}

	/**
	 * -1 clears the default flag; any other id decodes that drawable as the fallback bitmap.
	 */
	public void setDefaultDrawable(int drawableId) {
		if (drawableId == -1) {
			isUseDefault = false;
		} else {
			defaultBitmap = ImageHelper.readLocalDrawable(ClientApplication.getApplication(), drawableId);
		}
	}

	/**
	 * Static, so it applies to every caller; 0 in either dimension turns scaling off.
	 */
	public void setImageParams(int w, int h) {
		ImageParams.w = w;
		ImageParams.h = h;
	}

	public void resetImageParms() {
		ImageParams.reset();
	}

	public void shutdown() {
		allowLoad = false;
		taskMap.clear();
		memoryCache.clearSoftCache();
		memoryCache.clearLruCache();
		executorService.shutdown();
		fileCache.cleanCache();
		ImageFileCache.cleanLocalCache();

		executorService = null;
		fileCache = null;
		memoryCache = null;
		imageWorkder = null;
		System.gc();
	}

	/**
	 * Null or empty URLs are ignored; a memory hit is zoomed when both ImageParams values are
	 * nonzero.
	 */
	public void addTask(String url, ImageView img) {
		if (url == null || url.equals("")) {
			return;
		}
		Bitmap bitmap = memoryCache.getBitmapFromCache(url);// read from memory
		if (bitmap != null) {
			if (ImageParams.w != 0 && ImageParams.h != 0) {
				img.setImageBitmap(ImageHelper.zoomBitmap(bitmap, ImageParams.w, ImageParams.h));
			} else {
				img.setImageBitmap(bitmap);
			}
		} else {
			synchronized (taskMap) {
				// The tag must be set before queuing, because doTask and TaskHandler read the URL
				// from it.
				img.setTag(url);
				taskMap.put(Integer.toString(img.hashCode()), img);
			}
			if (allowLoad) {
				doTask();
			}
		}
	}

	/**
	 * Without a handler nothing happens; a memory hit is set unscaled, and on a miss the dialog is
	 * shown before the view is queued.
	 */
	public void addTask(String url, ImageView img, Handler handler, final DialogLoading mDialogLoading) {
		if (url == null || url.equals("")) {
			return;
		}
		if (handler == null) {
			return;
		}
		loaderHandler = handler;
		// read from memory
		Bitmap bitmap = memoryCache.getBitmapFromCache(url);
		if (bitmap != null) {
			img.setImageBitmap(bitmap);
		} else {
			mDialogLoading.show();
			synchronized (taskMap) {
				img.setTag(url);
				taskMap.put(Integer.toString(img.hashCode()), img);
			}
			if (allowLoad) {
				doTask();
			}
		}
	}

	private void doTask() {
		// The lock is held while submitting so addTask cannot change the map mid-iteration, and
		// the map is emptied afterwards.
		synchronized (taskMap) {
			Collection<ImageView> con = taskMap.values();
			for(ImageView i:con){
				if (i != null && i.getTag() != null) {
					loadImage((String) i.getTag(), i);
				}
			}
			taskMap.clear();
		}
	}

	private void loadImage(String url, ImageView iv) {
		try {
			// After shutdown the pool is null or stopped, so this throws, the trace is printed and
			// the view gets nothing.
			executorService.submit(new TaskWithResult(new TaskHandler(url, iv), url));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example with isCache true and nothing cached: download, write the file, then re-read it
	 * scaled to w×h (or zoom in memory when there is no SD card), and cache that copy under the
	 * URL.
	 */
	private Bitmap getBitmap(String url) {
		Bitmap result = null;
		if (!isCache) {
			result = ImageGetFromHttp.downloadBitmap(url); // network first
			if (result != null) {
				fileCache.saveBitmap(ImageFileCache.CACHE_TYPE_NETWORK, result, url);
				memoryCache.addBitmapToCache(url, result);// add to memory
			} else {
				result = memoryCache.getBitmapFromCache(url); // memory cache
				if (result == null) {
					result = fileCache.getImage(ImageFileCache.CACHE_TYPE_NETWORK, url, ImageParams.w, ImageParams.h);
				} else {
					memoryCache.addBitmapToCache(url, result);// add to memory
				}
			}
		} else {
			result = memoryCache.getBitmapFromCache(url);
			if (result == null) {// memory null
				result = fileCache.getImage(ImageFileCache.CACHE_TYPE_NETWORK, url, ImageParams.w, ImageParams.h);
				if (result == null) {// SD null
					result = ImageGetFromHttp.downloadBitmap(url); // network
					if (result != null) {
						fileCache.saveBitmap(ImageFileCache.CACHE_TYPE_NETWORK, result, url);// add
																								// to
																								// SD
						if (!XmppFileHelper.ExistSDCard())
							result = ImageHelper.zoomBitmap(result, ImageParams.w, ImageParams.h);
						else
							result = fileCache.getImage(ImageFileCache.CACHE_TYPE_NETWORK, url, ImageParams.w, ImageParams.h);
						memoryCache.addBitmapToCache(url, result);// add to
																	// memory
					}
				} else {
					memoryCache.addBitmapToCache(url, result);// add to memory
				}
			}
		}
		// Runs on every path, so memory and file hits are zoomed too.
		if (ImageParams.w != 0 && ImageParams.h != 0) {
			result = ImageHelper.zoomBitmap(result, ImageParams.w, ImageParams.h);
		}
		return result;
	}

	/**
	 * 0×0 means keep the original size; the values are read on worker threads while callers may
	 * change them.
	 */
	public static class ImageParams {
		public static int w = 0;
		public static int h = 0;

		public static void reset() {
			w = 0;
			h = 0;
		}
	}

	/**
	 * Built on the thread that calls loadImage and bound to its Looper, so handleMessage runs
	 * there; the view is held weakly so a pending load does not keep it alive.
	 */
	private class TaskHandler extends Handler {
		String url;
		WeakReference<ImageView> iv;

		public TaskHandler(String url, ImageView img) {
			super();
			this.url = url;
			iv = new WeakReference<ImageView>(img);
		}

		@Override
		public void handleMessage(Message msg) {
			if (iv.get() != null) {
				ImageView img = iv.get();
				// A view reused for another URL has a new tag, so a late result for the old URL is
				// dropped.
				if (img.getTag().equals(url)) {
					if (msg.obj != null) {
						Bitmap bitmap = (Bitmap) msg.obj;
						img.setImageBitmap(bitmap);
					} else {
						if (defaultBitmap == null)
							defaultBitmap = ImageHelper.readLocalDrawable(ClientApplication.getApplication(), R.drawable.ic_launcher);

						img.setImageBitmap(defaultBitmap);
					}
				}
			}
		}
	}

	/**
	 * The returned URL goes into a Future nobody keeps.
	 */
	private class TaskWithResult implements Callable<String> {
		private String url;
		private final Handler handler;

		public TaskWithResult(Handler handler, String url) {
			super();
			this.url = url;
			this.handler = handler;
		}

		@Override
		public String call() throws Exception {
			Thread.sleep(5);
			// The handler is also held strongly by this task, so it stays reachable until the load ends.
			if (handler != null) {
				Message msg = new Message();
				Bitmap result = getBitmap(url);
				msg.obj = result;
				// Order: the view's message first, then the listener, then the shared
				// loaderHandler.
				handler.sendMessage(msg);
				if(listener!=null){
					listener.onloadFinished(result);
				}
				if (loaderHandler != null) {
					loaderHandler.sendEmptyMessage(0);
				}
			}
			return url;
		}
	}

	void log(String msg) {
	}
}
