/*
 * Picks the in-call audio stream depending on whether Bluetooth is in use, and reports the
 * device's first listed ABI, or an empty string when none is listed.
 */
package com.normetix.utils;

import android.media.AudioManager;
import android.os.Build;

public class Compatibility {
	/** AudioManager's hidden Bluetooth SCO stream. */
	private static final int STREAM_BLUETOOTH_SCO = 6;

	public static int getInCallStream(boolean bluetooth) {
		return bluetooth ? STREAM_BLUETOOTH_SCO : AudioManager.STREAM_VOICE_CALL;
	}

	public static String getCpuAbi() {
		return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
	}
}
