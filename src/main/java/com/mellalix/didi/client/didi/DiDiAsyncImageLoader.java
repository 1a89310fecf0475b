/*
 * Loads images into ImageViews off the UI thread, trying a memory cache, then a file cache, then
 * the network. addTask shows a memory hit at once; otherwise it tags the view with its url and
 * queues it in taskMap, and doTask submits every queued view to a thread pool when loading is
 * allowed. Each job runs getBitmap on a pool thread and passes the bitmap to a Handler, which sets
 * it only if the view still carries the same url. The target size lives in static fields shared by
 * every instance, and shutdown stops the pool and drops the caches.
 */
package com.mellalix.didi.client.didi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.imgloader.ImageFileCache;
import com.mellalix.didi.client.imgloader.ImageGetFromHttp;
import com.mellalix.didi.client.imgloader.ImageHelper;
import com.mellalix.didi.client.imgloader.ImageMemoryCache;
import com.mellalix.didi.client.view.DialogLoading;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DiDiAsyncImageLoader {

	/**
	 * A cached pool, so each submitted load can start at once on a new or idle thread.
	 */
	private ExecutorService executorService = Executors.newCachedThreadPool();
	/**
	 * While false, addTask still queues views but does not run doTask; unlock() flushes the queue.
	 */
	private boolean allowLoad = true; // 是否允许加载
	private String tag = "AsyncImageLoader";

	private ImageFileCache fileCache = new ImageFileCache();
	private ImageMemoryCache memoryCache = new ImageMemoryCache(
			ClientApplication.getApplication());
	/**
	 * Keyed by the view's hash code as text, so a view queued twice stays a single entry, and its
	 * tag holds the latest url until doTask drains the map.
	 */
	private Map<String, ImageView> taskMap = new HashMap<String, ImageView>();
	/**
	 * Set by the four-argument addTask; the last handler given gets an empty message after every
	 * later load, whichever addTask queued it.
	 */
	private Handler loaderHandler = null;
	private Context mContext;

	/**
	 * 返回内存图片缓存对象
	 * 
	 * @return
	 */
	public ImageMemoryCache getMemoryCache() {
		return memoryCache;
	}

	/**
	 * 恢复加载
	 */
	public void restore() {
		this.allowLoad = true;
	}

	/**
	 * 锁定加载
	 */
	public void lock() {

		this.allowLoad = false;
	}

	/**
	 * 解锁加载
	 */
	public void unlock() {
		this.allowLoad = true;
		doTask();
	}

	/**
	 * 停止加载并清空任务
	 */
	public void release() {
		// Pending views are dropped, but loads already submitted still run and deliver.
		allowLoad = false;
		taskMap.clear();
	}

	/**
	 * 自定义图片的大小
	 */
	public static class ImageParams {

		/**
		 * Static, so setImageParams on any instance changes the size for all instances. A 0 in
		 * either field means a memory hit is shown unresized and getBitmap skips its final resize.
		 */
		public static int w;
		public static int h;

		/**
		 * 将w、h改为0
		 */
		public static void reset() {
			w = 0;
			h = 0;
		}
	}

	/**
	 * 限制改变图片的大小
	 * 
	 * @param newWidth
	 *            : 图片新宽度
	 * @param newHeight
	 *            : 图片新高度
	 */
	public void setImageParams(int newWidth, int newHeight) {
		ImageParams.w = newWidth;
		ImageParams.h = newHeight;
	}

	/**
	 * 恢复默认图片大小
	 */
	public void resetImageParms() {
		// 将其w and h改为0即可恢复默认参数
		ImageParams.reset();
	}

	/**
	 * 销毁线程池 销毁内存图片缓存 清空任务
	 */
	public void shutdown() {
		taskMap.clear();
		memoryCache.clearSoftCache();
		memoryCache.clearLruCache();

		// Jobs already submitted still run but then find null caches in getBitmap and return null;
		// no new jobs are accepted.
		executorService.shutdown();

		executorService = null;
		fileCache = null;
		memoryCache = null;
		taskMap = null;
		System.gc();
	}

	/**
	 * 加载图片
	 * 
	 * @param url
	 *            资源链接
	 * @param img
	 *            传入一个ImageView
	 */
	public void addTask(String url, ImageView img) {
		if (url == null || url.equals("")) {
			return;
		}

		if (memoryCache == null) {
			memoryCache = new ImageMemoryCache(mContext);
		}

		// A memory hit is shown at once, resized when both size fields are non-zero, and never
		// reaches the pool.
		Bitmap bitmap = memoryCache.getBitmapFromCache(url);
		if (bitmap != null) {
			// 判断ImageParams大小
			if (ImageParams.w != 0 && ImageParams.h != 0) {
				img.setImageBitmap(ImageHelper.zoomBitmap(bitmap,
						ImageParams.w, ImageParams.h));
			} else {
				img.setImageBitmap(bitmap);
			}
		} else {
			synchronized (taskMap) {
				// TaskHandler later compares against this tag, so giving the view a new url makes
				// any older result for it be ignored.
				img.setTag(url);
				taskMap.put(Integer.toString(img.hashCode()), img);
			}
			if (allowLoad) {
				doTask();
			}
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param url
	 *            图片链接
	 * @param img
	 *            要显示图片的ImageView
	 * @param handler
	 *            需要显示菊花的 Handler
	 */
	public void addTask(String url, ImageView img, Handler handler,
			DialogLoading mDialogLoading) {
		if (url == null || url.equals("") || handler == null) {
			return;
		}

		this.loaderHandler = handler;

		// This variant shows a memory hit without resizing and shows the loading dialog only on a
		// miss.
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

	/** 执行加载任务 先从文件缓存中查找 再从网络中获取 */
	private void doTask() {
		// Holding the taskMap lock while submitting stops addTask from adding an entry between the
		// loop and clear(), where it would be lost.
		synchronized (taskMap) {
			Collection<ImageView> con = taskMap.values();
			for (ImageView i : con) {
				if (i != null && i.getTag() != null) {
					// 加载
					loadImage((String) i.getTag(), i);
				}
			}
			taskMap.clear();
		}
	}

	private void loadImage(String url, ImageView iv) {
		// 得到handle，
		executorService.submit(new TaskWithResult(new TaskHandler(url, iv), url));
	}

	/**
	 * 依次从内存缓存、文件缓存、网络获取图片
	 */
	private Bitmap getBitmap(String url) {
		// Copied into locals so a shutdown() on another thread cannot null them between the check
		// and their use.
		ImageMemoryCache memoryCache = this.memoryCache;
		ImageFileCache fileCache = this.fileCache;
		if (memoryCache == null || fileCache == null) {
			return null;
		}
		// 从内存缓存中获取图片
		Bitmap result = memoryCache.getBitmapFromCache(url);
		if (result == null) {

			// On a file hit the image is read at the current size, then resized and stored in
			// memory.
			result = fileCache.getImage(1, url, ImageParams.w,
					ImageParams.h);

			if (result == null) {
				// On a network hit the full download is saved to the file cache first; only the
				// resized copy goes into memory.
				result = ImageGetFromHttp.downloadBitmap(url);
				if (result != null) {
					fileCache.saveBitmap(1, result, url);
					result = ImageHelper.zoomBitmap(result,
							ImageParams.w,
							ImageParams.h);
					// 存入内存缓存中
					memoryCache.addBitmapToCache(url, result);
				}
			} else {
				result = ImageHelper.zoomBitmap(result,
						ImageParams.w,
						ImageParams.h);
				// 存入内存缓存中
				memoryCache.addBitmapToCache(url, result);
			}

		}

		// The current size is applied once more before returning, memory hits included.
		if (ImageParams.w != 0 && ImageParams.h != 0) {
			result = ImageHelper.zoomBitmap(result,
					ImageParams.w,
					ImageParams.h);

		}
		return result;
	}

	/**
	 * Created inside loadImage, so it is bound to the Looper of the thread calling addTask, and
	 * handleMessage runs on that thread.
	 */
	private class TaskHandler extends Handler {
		String url;
		ImageView img;

		public TaskHandler(String url, ImageView img) {
			this.url = url;
			this.img = img;
		}

		@Override
		public void handleMessage(Message msg) {
			// Drops the bitmap if the view has since been tagged with another url, as with a
			// recycled list row.
			if (img.getTag().equals(url)) {
				if (msg.obj != null) {
					Bitmap bitmap = (Bitmap) msg.obj;
					img.setImageBitmap(bitmap);
				}
			}
		}
	}

	private class TaskWithResult implements Callable<String> {
		private String url;
		private Handler handler;

		public TaskWithResult(Handler handle, String url) {
			this.url = url;
			this.handler = handle;
		}

		@Override
		public String call() throws Exception {
			Thread.sleep(5);

			Message msg = new Message();

			try {
				Bitmap result = getBitmap(url);

				msg.obj = result;
				if (msg.obj != null) {
					// A null result sends nothing, so the view keeps its current image.
					handler.sendMessage(msg);
				}
			} finally {
				// In finally, so the registered handler hears that a load ended even when
				// getBitmap returned null or threw.
				if (loaderHandler != null) {
					loaderHandler.sendEmptyMessage(0);
				}
			}

			return url;
		}
	}

}
