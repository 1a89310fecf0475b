/*
 * Drives the floating tip through its service by hand. The request from a screen yields a service
 * intent, the service is started with it, and the tip's title is read from the views the window
 * manager holds. The tip must vanish after three seconds of main-loop time. A second start is then
 * hidden early by stopshow, whose intent is fed back to the same service.
 */
package com.mellalix.didi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mellalix.didi.client.common.Ejectwindow;
import com.mellalix.didi.client.service.EjectwindowServive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** The floating tip: a screen asks for it, the service shows the title over the screens, then hides it. */
@RunWith(RobolectricTestRunner.class)
public class EjectwindowTest {

	/**
	 * Searches every view added to the window manager for the tip's title view; returns null when
	 * no such view is attached.
	 */
	private static String shownTip(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
			TextView title = (TextView) view.findViewById(R.id.tvEjectwindowTitle);
			if (title != null) {
				return title.getText().toString();
			}
		}
		return null;
	}

	@Test
	public void tipShowsTitleThenHidesByItselfOrWhenStopped() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		View anchor = new View(activity);
		activity.setContentView(anchor);
		ClientApplication app = ClientApplication.getApplication();

		Ejectwindow.toservice(activity, anchor, "一家商户抢到了单子");
		Intent show = shadowOf(app).getNextStartedService();
		assertEquals(EjectwindowServive.class.getName(), show.getComponent().getClassName());
		// Robolectric does not run started services, so the test creates this one and delivers
		// each intent itself, with start ids 1, 2 and 3.
		ServiceController<EjectwindowServive> service = Robolectric.buildService(
				EjectwindowServive.class, show).create().startCommand(0, 1);
		assertEquals("一家商户抢到了单子", shownTip(app));
		// After three seconds of looper time the tip has hidden itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shownTip(app));

		// The same intent again shows the tip once more on the existing service.
		service.withIntent(show).startCommand(0, 2);
		assertEquals("一家商户抢到了单子", shownTip(app));
		Ejectwindow.stopshow(activity);
		// stopshow sends another start to the service; delivering that intent removes the tip.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
		assertNull(shownTip(app));
	}
}
