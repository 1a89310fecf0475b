/*
 * Reads every picture in the device media store and groups them into folders (buckets) by bucket
 * id. The query is sorted by date added, oldest first, so both the folders and the pictures inside
 * each folder keep that order. The class is a lazily created single instance. init must run before
 * the first getImagesBucketList call, because the query needs the stored ContentResolver. The
 * built list is cached and is read again only on request, or when it is null or empty.
 */
package com.mellalix.didi.client.imageBrowse.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册帮助类: reads the pictures of the media store, grouped by folder (bucket), oldest first in
 * each folder.
 */
public class AlbumHelper {
	private static AlbumHelper instance;

	private ContentResolver cr;
	private List<ImageBucket> bucketList;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * Only the first call stores a resolver. It is taken from the application context, so the
	 * helper keeps no hold on the Context it was given.
	 */
	public void init(Context context) {
		if (cr == null) {
			cr = context.getApplicationContext().getContentResolver();
		}
	}

	/**
	 * @param refresh true reads the media store again; false gives the last list, read on first
	 *            use (or when the last one has been emptied by its user)
	 */
	public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
		// An empty result is never served from the cache. A device with no pictures is queried
		// again on every call.
		if (refresh || bucketList == null || bucketList.isEmpty()) {
			bucketList = buildImagesBucketList();
		}
		return bucketList;
	}

	private List<ImageBucket> buildImagesBucketList() {
		// A LinkedHashMap keeps folders in the order their first row arrives. With rows sorted by
		// date added, each folder is placed by its oldest picture.
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_ADDED);
		if (cursor != null) {
			try {
				int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int bucketIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
				int bucketNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				while (cursor.moveToNext()) {
					String path = cursor.getString(dataIndex);
					// Rows without a file path are skipped, so bucket.count only counts pictures
					// that can be loaded.
					if (path == null) {
						continue;
					}
					String bucketId = cursor.getString(bucketIdIndex);
					ImageBucket bucket = buckets.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = cursor.getString(bucketNameIndex);
						bucket.imageList = new ArrayList<ImageItem>();
						buckets.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = cursor.getString(idIndex);
					item.imagePath = path;
					bucket.imageList.add(item);
					bucket.count++;
				}
			} finally {
				// Inside finally, the cursor is closed even when getColumnIndexOrThrow throws for
				// a missing column.
				cursor.close();
			}
		}
		// A null cursor skips the loop and returns an empty list.
		return new ArrayList<ImageBucket>(buckets.values());
	}
}
