/*
 * Stores bitmaps as JPEG files on external storage, one per URL, in a network or a local directory
 * chosen by a cache flag, and reads them back. File names come from the last two path segments of
 * the URL plus a suffix, and each read refreshes the file's modification time, so removeCache,
 * which deletes oldest first, trims least recently used files. Writes are skipped when free space
 * is under 10 MB, and a file that no longer decodes is deleted when read.
 */
package com.mellalix.didi.client.imgloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.mellalix.xmpp.core.helper.XmppFileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class ImageFileCache {

	/**
	 * In MB: removeCache trims once suffixed files pass this, and also returns false when free
	 * space is at or below it.
	 */
	private static final int CACHE_SIZE = 10;// SD卡缓存大小
	private static final String WHOLESALE_CONV = ".cach";// 图片的文件后缀名
	/**
	 * In MB, compared with freeSpaceOnSd.
	 */
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;// 判断SD卡上是否有足够的空间
	private static final int MB = 1024 * 1024;// 1M
	public static final int CACHE_TYPE_NETWORK = 1;
	public static final int CACHE_TYPE_LOCAL = 0;

	/**
	 * Trims only when the directory is over size or space is low; it does not wipe it.
	 */
	public void cleanCache() {
		removeCache(getDirectory());
	}

	/**
	 * Deletes every suffixed file in the local directory.
	 */
	public static void cleanLocalCache() {
		removeLocalCache(getLocalDirectory());
	}

	public Bitmap getImage(int cacheflag, final String url) {
		String result = null;
		if (cacheflag == CACHE_TYPE_LOCAL) {
			result = new StringBuilder(getLocalDirectory()).append("/").append(convertUrlToFileName(url))
					.toString();
		} else {
			result = new StringBuilder(getDirectory()).append("/").append(convertUrlToFileName(url)).toString();
		}
		File file = new File(result);
		if (file.exists()) {
			Bitmap bmp = ImageHelper.getBitmapFromPath(result);
			if (bmp == null) {
				file.delete();
			} else {
				updateFileTime(result);
				return bmp;
			}
		}
		return null;
	}

	/**
	 * With both sizes nonzero the file is decoded scaled; otherwise a full decode, then the URL
	 * itself is tried as a file path.
	 */
	public Bitmap getImage(int cacheflag, final String url, int w, int h) {
		String result = null;
		if (cacheflag == CACHE_TYPE_LOCAL) {
			result = new StringBuilder(getLocalDirectory()).append("/").append(convertUrlToFileName(url))
					.toString();
		} else {
			result = new StringBuilder(getDirectory()).append("/").append(convertUrlToFileName(url)).toString();
		}
		File file = new File(result);
		if (file.exists()) {
			Bitmap bmp = null;
			if (w != 0 && h != 0)
				bmp = ImageHelper.getBitmapFromPath(result, w, h);
			else {
				bmp = ImageHelper.getBitmapFromPath(result);
				if (bmp == null)
					bmp = BitmapFactory.decodeFile(url);
			}

			if (bmp == null) {
				file.delete();
			} else {
				updateFileTime(result);
				return bmp;
			}
		}
		return null;
	}

	/**
	 * 将图片保存到SD卡中 .
	 * 
	 * @param cacheflag
	 *            the cache type
	 * @param bm
	 *            the bm
	 * @param url
	 *            the url
	 */

	public void saveBitmap(int cacheflag, Bitmap bm, String url) {
		if (bm == null) {
			return;
		}
		// 判断sdcard上的空间
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			return;
		}
		String filename = convertUrlToFileName(url);

		String dirPath;
		if (cacheflag == CACHE_TYPE_LOCAL) {
			dirPath = getLocalDirectory();
		} else {
			dirPath = getDirectory();
		}

		File dirPathFile = new File(dirPath);

		if (!dirPathFile.exists()) {
			dirPathFile.mkdirs();
		}

		File file = new File(dirPath + "/" + filename);
		try {
			file.createNewFile();
			OutputStream outStream = new FileOutputStream(file);
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
			} finally {
				outStream.close();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}
	
	/**
	 * Writes exactly as saveBitmap does.
	 */
	public void saveOriginalBitmap(int cacheflag, Bitmap bm, String url) {
		if (bm == null) {
			return;
		}
		// 判断sdcard上的空间
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			return;
		}
		String filename = convertUrlToFileName(url);

		String dirPath;
		if (cacheflag == CACHE_TYPE_LOCAL) {
			dirPath = getLocalDirectory();
		} else {
			dirPath = getDirectory();
		}

		File dirPathFile = new File(dirPath);

		if (!dirPathFile.exists()) {
			dirPathFile.mkdirs();
		}

		File file = new File(dirPath + "/" + filename);
		try {
			file.createNewFile();
			OutputStream outStream = new FileOutputStream(file);
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
			} finally {
				outStream.close();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * True when the directory cannot be listed; false when storage is not mounted or free space is
	 * still at most 10 MB after trimming.
	 */
	private boolean removeCache(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return true;
		}

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}

		int dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().contains(WHOLESALE_CONV)) {
				dirSize += files[i].length();
			}
		}

		if (dirSize > CACHE_SIZE * MB || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			// With 20 files this is 9, and the loop deletes the 8 oldest, about 40%.
			int removeFactor = (int) ((0.4 * files.length) + 1);
			Arrays.sort(files, new FileLastModifSort());
			for (int i = 0; i < removeFactor - 1; i++) {
				if (files[i].getName().contains(WHOLESALE_CONV)) {
					files[i].delete();
				}
			}
		}

		if (freeSpaceOnSd() <= CACHE_SIZE) {
			return false;
		}

		return true;
	}

	private static boolean removeLocalCache(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return true;
		}

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}

		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().contains(WHOLESALE_CONV)) {
				files[i].delete();
			}
		}

		return true;
	}

	/**
	 * 修改文件的最后修改时间 .
	 */
	public void updateFileTime(String path) {
		File file = new File(path);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}

	/**
	 * 计算sdcard上的剩余空间 .
	 * 
	 * @return the int
	 */
	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	/**
	 * 根据URL得到图片名 .
	 * 
	 * @param param
	 *            the param
	 * @return the file name by url
	 */
	public String convertUrlToFileName(String param) {
		String[] strs = param.split("/");
		return strs[strs.length - 2] + strs[strs.length - 1] + WHOLESALE_CONV;
	}

	/**
	 * 得到缓存路径
	 * @return SD卡路径下的图片缓存目录，路径末尾带斜线。
	 */
	public String getDirectory() {
		String dir = getSDPath();
		if (dir == null) {
			dir = "";
		}
		dir = dir + "/" + "htCache/ImgCache/";
		return dir;
	}

	private static String getLocalDirectory() {
		return XmppFileHelper.getSDCardPath() + File.separator + "htCache/LocalImgCache/";
	}

	/**
	 * 获取SD卡路径.
	 * 
	 * @return the sD path
	 */
	private String getSDPath() {
		return XmppFileHelper.getSDCardPath();
	}

	/**
	 * 根据文件的最后修改时间进行排序 .
	 */
	private class FileLastModifSort implements Comparator<File> {
		@Override
		public int compare(File arg0, File arg1) {
			return arg0.lastModified() > arg1.lastModified() ? 1 : arg0.lastModified() == arg1
					.lastModified() ? 0 : -1;
		}
	}

}
