package com.mellalix.didi.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.server.BackendServer;

/**
 * Starts the app as its user does (README, "Start"); not a test, kept out of the test run by its
 * name. The backend stand-in comes up, the launcher's activity starts with ClientApplication,
 * the main loop runs through the splash in real time, and each screen reached is drawn to
 * target/start/. A clean install lands on the guide; the second launch on the home tabs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { RealTabs.Host.class, RealTabs.Spec.class,
		RealTabs.Sandbox.class, RealTabs.Activity.class, RealTabs.Group.class })
public class AppStart {

	private final File out = new File("target/start");
	private int shots;

	@Test
	public void start() throws Exception {
		BackendServer.start();
		try {
			ShellTestSupport.freeStorage();
			out.mkdirs();
			Activity guide = launch();
			assertEquals(DidiClientGuide.class, guide.getClass());
			Activity home = launch();
			assertEquals(TabHome.class, home.getClass());
		} finally {
			BackendServer.stop();
		}
	}

	/** Taps the launcher icon: the splash runs, then the screen it opens is shown. */
	private Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(ClientApplication.getApplication().getPackageName());
		ResolveInfo launcher = ClientApplication.getApplication().getPackageManager().resolveActivity(main, 0);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name)
				.asSubclass(Activity.class), main).setup().get();
		screenshot(splash);
		Intent next = null;
		for (int waited = 0; next == null && waited < 10000; waited += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (waited == 3500) {
				screenshot(splash);
			}
			next = shadowOf(splash).getNextStartedActivity();
		}
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		screenshot(screen);
		return screen;
	}

	private void screenshot(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(out, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
		FileOutputStream stream = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("screen: " + file);
	}
}
