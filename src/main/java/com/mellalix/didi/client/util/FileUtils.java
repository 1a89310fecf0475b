package com.mellalix.didi.client.util;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;

/**
 * Files on external storage, named relative to its root.
 */
public class FileUtils {

	/** True when the file or folder relPath exists on external storage. */
	public boolean isExist(String relPath) {
		return new File(Environment.getExternalStorageDirectory(), relPath).exists();
	}

	public static long getFileSize(File file) throws Exception {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		return file.length();
	}

	/** The size of a file or of all files under a folder, as "0B", "1.50KB", "2.00MB" or "1.00GB". */
	public static String getAutoFileOrFilesSize(String relPath) {
		return formatSize(sizeOf(new File(Environment.getExternalStorageDirectory(), relPath)));
	}

	/** Deletes the file, or everything in and under the folder, and tells the size left, "0B" when all went. */
	public static String DeletePackAndFile(File file) {
		if (!file.isDirectory()) {
			file.delete();
		}
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			DeletePackAndFile(children[i]);
			children[i].delete();
		}
		return formatSize(sizeOf(file));
	}

	private static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		if (size == 0) {
			return "0B";
		} else if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}

	private static long sizeOf(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}
}
