/*
 * Tests the full-screen image browser with one photo on external storage and one fetched by the
 * image loader. The first test mounts storage and registers free space. It warms the loader's file
 * cache with the shop photo, then opens the browser at index 1. It checks the selected dot and the
 * decoded widths while paging back to 0, and finishes the screen with a tap. The second opens two
 * pages, swipes and tears the activity down at once, and passes if idling the looper throws
 * nothing. The local waitFor polls while draining the main looper, then fails after about five
 * seconds.
 */
package com.mellalix.didi.client.imageBrowse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.imgloader.ImageFileCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LocalImageBroseTest {

	/**
	 * Used both for the thumbnail load and as the browser's second page; the cache file name below
	 * follows from its last two path parts.
	 */
	private static final String SHOP_PHOTO = "http://www.photo-service.example/files/photos/shop1.jpg";

	/** Waits for background loading, running what it posts to the main thread. */
	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Up to 500 rounds of 10 ms, about 5 s, idling the main looper each round so that
		// callbacks posted by background loads run.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// This last check fails the test if the condition never held.
		assertTrue(done.call());
	}

	private static int width(ImageView view) {
		Drawable d = view.getDrawable();
		// -1 means no bitmap yet, so width checks fail until the image is decoded.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	@Test
	public void pagesThroughLocalAndDownloadedImages() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// StatFs for external storage reports 100000 blocks, with 50000 free and 50000 available,
		// so the cache sees room to write.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		BackendServer.start();
		// a chat shows the merchant's photo first, which downloads it into the cache
		final ImageView thumbnail = new ImageView(RuntimeEnvironment.getApplication());
		// Loading into a throwaway ImageView sends the photo through the loader's download and
		// caching path.
		AsyncImageLoader.getInstance(RuntimeEnvironment.getApplication()).addTask(SHOP_PHOTO, thumbnail);
		// "photos" and "shop1.jpg" are joined and ".cach" is added.
		final File cached = new File(new ImageFileCache().getDirectory(), "photosshop1.jpg.cach");
		waitFor(() -> cached.exists());

		File local = cameraPhoto();

		ArrayList<String> images = new ArrayList<String>();
		images.add(local.getPath());
		images.add(SHOP_PHOTO);
		// "location" 1 opens the browser at the second image, the downloaded one.
		Intent intent = new Intent().putStringArrayListExtra("imagePath", images).putExtra("location", 1);
		final LocalImageBrose browser = Robolectric.buildActivity(LocalImageBrose.class, intent).setup().get();
		final HackyViewPager pager = (HackyViewPager) browser.findViewById(R.id.hvpLIBMain);
		LinearLayout dots = (LinearLayout) browser.findViewById(R.id.llLIBTip);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(dots.getChildAt(1).isSelected());
		// 320 is the decoded width of the cached shop photo, and 400 below is that of the album
		// photo.
		waitFor(() -> width((ImageView) pager.getChildAt(1)) == 320);

		pager.setCurrentItem(0);
		// Idling runs the page-change callbacks that move the selected dot.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dots.getChildAt(0).isSelected());
		waitFor(() -> width((ImageView) pager.getChildAt(0)) == 400);

		ImageView page = (ImageView) pager.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// A press and release at one point 50 ms apart form a tap, and after a second of looper
		// time the browser is finishing.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(browser.isFinishing());
	}

	@Test
	public void closingRightAfterSwipeDoesNotCrash() throws Exception {
		File local = cameraPhoto();

		ArrayList<String> images = new ArrayList<String>();
		images.add(local.getPath());
		// The same local file twice gives two pages with no download.
		images.add(local.getPath());
		ActivityController<LocalImageBrose> browser = Robolectric.buildActivity(LocalImageBrose.class,
				new Intent().putStringArrayListExtra("imagePath", images)).setup();
		((HackyViewPager) browser.get().findViewById(R.id.hvpLIBMain)).setCurrentItem(1);
		// The teardown comes straight after the swipe, and the idle then runs any work the swipe
		// left pending against the destroyed screen.
		browser.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/** Puts the test album photo where the camera saves its pictures. */
	private File cameraPhoto() throws Exception {
		File local = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a1.jpg");
		local.getParentFile().mkdirs();
		// The photo is copied from the test resources.
		InputStream in = getClass().getResourceAsStream("/photos/album1.jpg");
		Files.copy(in, local.toPath());
		in.close();
		return local;
	}
}
