/*
 * Launches the splash screen against the backend server, whose state is reset before each test,
 * with the SD card mounted and AsyncTasks held on a paused executor that the test runs by hand.
 * launch builds the activity, checks the default drawable, runs the queued tasks so the schedule
 * request completes, then moves the main looper on 3 s. On a first start the guide must open and
 * the scheduled image must land in the image cache. With the image already cached and the app
 * marked as opened before, the cached image must show, and the home tabs must open only after 2 s
 * more.
 */
package com.mellalix.didi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.mellalix.didi.client.imgloader.ImageFileCache;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.BackendServer;

/** The splash: the schedule asked for, the scheduled image fetched and shown, then guide or home tabs. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	/**
	 * Replaced in every setUp, so tasks queued by one test never run in another.
	 */
	private PausedExecutorService executor;

	@BeforeClass
	public static void startServer() throws Exception {
		BackendServer.start();
	}

	@AfterClass
	public static void stopServer() {
		BackendServer.stop();
	}

	@Before
	public void setUp() throws Exception {
		BackendServer.reset();
		ShellTestSupport.freeStorage();
		executor = new PausedExecutorService();
		// Holding AsyncTasks back keeps the schedule request from running until launch calls
		// runAll, so the default image can be checked first.
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	private static File cached(String url) {
		ImageFileCache cache = new ImageFileCache();
		// The cache's file for a URL is its directory followed by the file name it derives from
		// that URL; a non-empty file there means the download finished.
		return new File(cache.getDirectory() + cache.convertUrlToFileName(url));
	}

	private static String scheduledUrl() throws Exception {
		// The URL of the first entry in the server's flash schedule.
		return BackendServer.state().getAsJsonArray("flash").get(0).getAsJsonObject().get("url").getAsString();
	}

	/** Launches the splash, lets its schedule request answer and runs its 3 s wait; returns its image. */
	private ImageView launch() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		ImageView image = (ImageView) welcome.findViewById(R.id.ivWelocomeImageview);
		assertEquals(R.drawable.index, shadowOf(image.getDrawable()).getCreatedFromResId());
		executor.runAll();
		// idleFor advances the looper's clock, so the splash's delayed steps run without the test
		// waiting 3 s of real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		return image;
	}

	@Test
	public void firstStartFetchesScheduledImageAndOpensGuide() throws Exception {
		final File image = cached(scheduledUrl());
		launch();
		Intent next = shadowOf(ClientApplication.getApplication()).getNextStartedActivity();
		assertEquals(DidiClientGuide.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra(DidiClientGuide.IS_WELCOME, false));
		ShellTestSupport.waitFor("the scheduled image in the cache", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return image.length() > 0;
			}
		});
	}

	@Test
	public void cachedScheduledImageShowsThenHomeTabs() throws Exception {
		final File file = cached(scheduledUrl());
		// Building FlashPictureClass with the URL starts its download into the cache; waiting for
		// the file makes the later launch find the image cached.
		new com.mellalix.didi.client.util.FlashPictureClass(scheduledUrl());
		ShellTestSupport.waitFor("the scheduled image in the cache", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return file.length() > 0;
			}
		});
		Context app = ClientApplication.getApplication();
		// Marking the app as opened before sends the splash to the home tabs instead of the guide;
		// commit writes before returning, so the splash reads the new value.
		app.getSharedPreferences("is_first_open", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();

		ImageView image = launch();
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		assertEquals(scheduledUrl(), app.getSharedPreferences("photo", Context.MODE_PRIVATE).getString("url", ""));
		// With a cached image no activity has started after the first 3 s; only 2 s more of looper
		// time brings the home tabs.
		assertFalse(shadowOf(ClientApplication.getApplication()).getNextStartedActivity() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(ClientApplication.getApplication()).getNextStartedActivity();
		assertEquals(TabHome.class.getName(), next.getComponent().getClassName());
	}
}
