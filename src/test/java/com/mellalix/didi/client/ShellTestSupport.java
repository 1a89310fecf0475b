package com.mellalix.didi.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Waiting for the app's worker threads and reading its tips, for the shell tests. */
public class ShellTestSupport {

	/** Runs the main looper until the condition holds (worker threads post to it), or fails after 10 s. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Lets the requests a screen started on worker threads answer within this test (about 1 s),
	 * so none posts into the next test's main looper.
	 */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Mounts the device's SD card and gives it free space (Robolectric starts with neither), as a phone has. */
	public static void freeStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	/** The text of the last TipsToast shown, or null. */
	public static String lastTip() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null || toast.getView() == null) {
			return null;
		}
		return ((TextView) toast.getView().findViewById(R.id.txt_tips_toast)).getText().toString();
	}

	/** Whether the image holds any of the blue of the backend stand-in's logo. */
	public static boolean showsBlue(Bitmap shot) {
		int[] pixels = new int[shot.getWidth() * shot.getHeight()];
		shot.getPixels(pixels, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
		for (int c : pixels) {
			if (Color.blue(c) > Color.red(c) + 80) {
				return true;
			}
		}
		return false;
	}
}
