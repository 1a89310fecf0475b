/*
 * Robolectric tests that open screens straight from an Intent through setup() and check what each
 * one shows. The zone screen is checked for its title, for the URL it loads and for keeping a
 * single WebView. The invite screen is checked for how its tiles grow. Three screens that have no
 * caller are checked to get through creation, and one of them for its right-hand title text.
 */
package com.mellalix.didi.client.didi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.common.CommonTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;

/** The ad page and the screens nothing starts, opened from their Intent. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	@Test
	public void zoneLoadsTheAddressInOneWebView() {
		// The same string is later compared with the WebView shadow's last loaded URL, so the
		// screen must load the url extra exactly as given, query string included.
		String url = "http://www.app.example/files/ads/zone.html?userid=79&token=x";
		ActivityController<DididZone> controller = Robolectric.buildActivity(DididZone.class,
				new Intent().putExtra("url", url).putExtra("content", "0公里专区")).setup();
		DididZone zone = controller.get();
		assertEquals("0公里专区", ((TextView) zone.findViewById(CommonTitleBar.titleId)).getText());
		LinearLayout holder = (LinearLayout) zone.findViewById(R.id.linear_zone);
		WebView page = (WebView) holder.getChildAt(0);
		assertEquals(url, Shadows.shadowOf(page).getLastLoadedUrl());

		// The chrome client is driven to 100 percent and the activity is then paused and resumed.
		// This checks that neither the finished load nor the resume adds a second WebView to the
		// holder.
		Shadows.shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		DidiTestSupport.idle();
		controller.pause().resume();
		assertEquals(1, holder.getChildCount());
	}

	@Test
	public void inviteAddsATileBeforeTheAddTile() {
		Invite invite = Robolectric.buildActivity(Invite.class).setup().get();
		ViewGroup container = (ViewGroup) invite.findViewById(R.id.container);
		assertEquals(1, container.getChildCount());
		// At first the only child is the add tile. After the first click it sits at index 1, which
		// is why the second click targets child 1 and the count reaches three.
		container.getChildAt(0).performClick();
		container.getChildAt(1).performClick();
		assertEquals(3, container.getChildCount());
	}

	@Test
	public void emptyScreensOpen() {
		Robolectric.buildActivity(Didisanxian.class).setup();
		Robolectric.buildActivity(Didizhifa.class).setup();
		Didizengshilist_item cities = Robolectric.buildActivity(Didizengshilist_item.class).setup().get();
		assertEquals("国内", ((TextView) cities.findViewById(CommonTitleBar.rightId)).getText());
	}
}
