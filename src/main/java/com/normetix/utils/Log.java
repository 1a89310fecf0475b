package com.normetix.utils;

/**
 * android.util.Log behind a level: errors always, debug from level 4, verbose from level 5.
 */
public class Log {
	private static int logLevel = 4;

	public static int getLogLevel() {
		return logLevel;
	}

	public static void v(String tag, String msg) {
		if (logLevel >= 5) {
			android.util.Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (logLevel >= 4) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}
}
