/*
 * A Robolectric test of the share sheet, run on a plain activity with an overlay view. Each entry
 * is clicked in turn: it must close the sheet, hide the overlay and call its own listener,
 * recorded in order. With no active network, a platform entry shows the network error tip and
 * leaves the sheet open, while the SMS entry still reaches its listener.
 */
package com.mellalix.didi.client.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.ShellTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The share sheet: each platform reaches its listener; offline only the SMS share goes on. */
@RunWith(RobolectricTestRunner.class)
public class PopupWindowSharePlatformTest {

	/**
	 * Platform names in the order their listeners were called.
	 */
	private final List<String> shared = new ArrayList<String>();

	/**
	 * A listener that records the given name when its entry is clicked.
	 */
	private APopupWindow.onClickItemListener platform(final String name) {
		return new APopupWindow.onClickItemListener() {
			@Override
			public void clickItem(View v) {
				shared.add(name);
			}
		};
	}

	@Test
	public void platformsReachListenersAndOfflineOnlySms() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The overlay lives in the screen layout; the sheet shows it while open and hides it again
		// when dismissed.
		FrameLayout screen = new FrameLayout(activity);
		View overlay = new View(activity);
		screen.addView(overlay);
		activity.setContentView(screen);
		// The six listeners are passed in the same order as the entry ids below, so each click
		// should record its matching name.
		PopupWindowSharePlatform sheet = new PopupWindowSharePlatform(activity, screen, overlay,
				platform("wechat"), platform("qq"), platform("weibo"), platform("qzone"),
				platform("circle"), platform("sms"));
		int[] entries = { R.id.tvShareWechat, R.id.tvShareQq, R.id.tvShareWeibo, R.id.tvShareQzone,
				R.id.tvShareCircle, R.id.tvShareDuanxin };
		for (int entry : entries) {
			// Each click dismisses the sheet, so it is shown again before every entry.
			sheet.showAtLocation();
			assertEquals(View.VISIBLE, overlay.getVisibility());
			sheet.getContentView().findViewById(entry).performClick();
			assertFalse(sheet.isShowing());
			assertEquals(View.GONE, overlay.getVisibility());
		}
		assertEquals(Arrays.asList("wechat", "qq", "weibo", "qzone", "circle", "sms"), shared);

		shared.clear();
		// A null active network makes the sheet treat the device as offline.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		sheet.showAtLocation();
		sheet.getContentView().findViewById(R.id.tvShareWechat).performClick();
		assertEquals(activity.getString(R.string.network_error), ShellTestSupport.lastTip());
		// The failed share leaves the sheet open, which lets the SMS entry be clicked straight
		// after.
		assertTrue(sheet.isShowing());
		sheet.getContentView().findViewById(R.id.tvShareDuanxin).performClick();
		assertEquals(Arrays.asList("sms"), shared);
	}
}
