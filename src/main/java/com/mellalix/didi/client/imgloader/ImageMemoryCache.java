/*
 * Keeps decoded bitmaps in memory in two tiers: an LruCache capped at a fifth of the app's memory
 * class in bytes, and a map of soft references that receives every bitmap the LruCache removes. A
 * lookup checks the LruCache, then the soft map, moving a soft hit back into the LruCache. The
 * soft map is static, so every instance shares it, and each new instance replaces it.
 */
package com.mellalix.didi.client.imgloader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.WeakHashMap;

/**
 * Memory image cache: an LRU cache backed by a soft-reference cache.
 */
public class ImageMemoryCache {

	/** The m soft cache. */
	private static WeakHashMap<String, SoftReference<Bitmap>> mSoftCache;

	private LruCache<String, Bitmap> mLruCache;

	/** The Constant SOFT_CACHE_SIZE. */
	private static final int SOFT_CACHE_SIZE = 10;// 软引用缓存容量

	public ImageMemoryCache(Context context) {
		ActivityManager systemService = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int memClass = systemService.getMemoryClass();
		// Example: memory class 64 gives 64 MB / 5 = 13,421,772 bytes.
		int cacheSize = 1024 * 1024 * memClass / 5;
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counts bytes so the sizes match the byte capacity.
				return value != null ? (value.getRowBytes() * value.getHeight()) : 0;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				if (oldValue != null) {
					// 当硬引用缓存容量已满时，会使用LRU算法将最近没有被使用的图片从硬缓存中剔除出去，如果这个时候你希望保留被剔除的bitmap资源，我们可以选择把它们放入到SoftRef缓存中
					synchronized (mSoftCache) {
						mSoftCache.put(key, new SoftReference<Bitmap>(oldValue));
					}
				}
			}
		};
		mSoftCache = new WeakHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_SIZE);
	}

	/**
	 * 从缓存中获取图片.
	 * 
	 * @param filename
	 *            the filename
	 * @return the bitmap from cache
	 */
	public Bitmap getBitmapFromCache(String filename) {
		// 先从mLruCache缓存中获取bitmap
		synchronized (mLruCache) {
			final Bitmap bitmap = mLruCache.get(filename);
			if (bitmap != null) {
				// 如果找到的话，把元素移到linkedhashmap的最前面，从而保证在LRU算法中是最后被删除
				mLruCache.remove(filename);
				mLruCache.put(filename, bitmap);
				return bitmap;
			}
		}

		synchronized (mLruCache) {
		synchronized (mSoftCache) {
			// 如果mLruCache缓存中没有找到该Bitmap，那么继续从mSoftCache缓存中获取
			SoftReference<Bitmap> bitmapReference = mSoftCache.get(filename);
			if (bitmapReference != null) {
				final Bitmap bitmap = bitmapReference.get();
				if (bitmap != null) {
					// 将软引用获取到的Bitmap重新放到主缓存中
					mLruCache.put(filename, bitmap);
					mSoftCache.remove(filename);
					return bitmap;
				} else {
					// The referent was cleared, so the dead entry is dropped and later lookups
					// skip it.
					mSoftCache.remove(filename);
				}
			}			
		}
		}
		return null;
	}

	/**
	 * 将图片加入缓存.
	 * 
	 * @param filePath
	 *            the file path
	 * @param bitmap
	 *            the bitmap
	 */
	public void addBitmapToCache(String filePath, Bitmap bitmap) {
		// Null bitmaps are ignored; reusing a key moves the old bitmap to the soft map.
		if (bitmap != null) {
			synchronized (mLruCache) {
				mLruCache.put(filePath, bitmap);
			}
		}
	}

	public void clearSoftCache() {
		mSoftCache.clear();
	}

	public void clearLruCache() {
		mLruCache = null;
	}
}
