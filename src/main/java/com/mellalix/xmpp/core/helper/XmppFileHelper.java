package com.mellalix.xmpp.core.helper;

import android.os.Environment;

import java.io.File;

/**
 * External storage (the "SD card") where the chat keeps its voice and picture files.
 */
public class XmppFileHelper {

	/** Whether external storage is mounted and writable. */
	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Root path of external storage, null when there is none. */
	public static String getSDCardPath() {
		if (!ExistSDCard()) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** Makes the folder path (with its parents) if it is missing. */
	public static void createFolderOnSDcard(String path) {
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}
}
