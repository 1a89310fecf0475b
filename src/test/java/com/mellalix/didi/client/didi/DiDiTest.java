/*
 * Drives the home activity under Robolectric, with BackendServer reset and started and user 79
 * signed in before each test. It checks four things: the ad pager fills from the backend, turns on
 * its own and opens the zone page; the home buttons start their screens or reveal grids whose
 * items start screens by service id; a second-level service bean keeps its sub-entries; and a
 * signed-out user is sent to Login.
 */
package com.mellalix.didi.client.didi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.login.Login;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab: ads from the backend, the ad page, the buttons and their grids. */
@RunWith(RobolectricTestRunner.class)
public class DiDiTest {

	@Before
	public void setUp() throws Exception {
		// The server is reset before it starts, so no backend state carries over from an earlier
		// test.
		DidiTestSupport.startServer();
		DidiTestSupport.signIn();
	}

	@Test
	public void adsLoadTurnAndOpenTheirPage() throws Exception {
		// setup() runs create, start and resume, so the ad request has been issued by the time it
		// returns.
		final DiDi home = Robolectric.buildActivity(DiDi.class).setup().get();
		DidiTestSupport.idleFor(600);
		// The ads answer arrives on another thread, so waitFor keeps running the looper for up to
		// 15 seconds of real time until the adapter exists.
		DidiTestSupport.waitFor(() -> home.actPager.getAdapter() != null);
		assertEquals(2, home.actPager.getAdapter().getCount());

		// Ten seconds of looper clock let the pager's own turn run, moving it from item 0 to item
		// 1.
		DidiTestSupport.idleFor(10000);
		assertEquals(1, home.actPager.getCurrentItem());

		((DiDi.MyPagerAdapter) home.actPager.getAdapter()).mListViews.get(1).performClick();
		// getNextStartedActivity removes the intent it returns, so each later call sees only newer
		// starts.
		Intent zone = shadowOf(home).getNextStartedActivity();
		assertEquals(DididZone.class.getName(), zone.getComponent().getClassName());
		// Only the prefix is compared, which pins user id 79 but leaves the token's value
		// unchecked.
		assertTrue(zone.getStringExtra("url").startsWith(
				"http://www.app.example/files/ads/zone.html?userid=79&token="));
		assertEquals("0公里专区", zone.getStringExtra("content"));
	}

	@Test
	public void buttonsOpenTheirScreensOrGrids() {
		DiDi home = Robolectric.buildActivity(DiDi.class).setup().get();
		home.findViewById(R.id.didi_btnkua).performClick();
		Intent around = shadowOf(home).getNextStartedActivity();
		assertEquals(DiDiAroundBusiness.class.getName(), around.getComponent().getClassName());
		assertEquals("1", around.getStringExtra("sid"));

		// This button reveals the goods grid in place and starts no activity; the grid's item at
		// position 1 then starts a screen with sid "21".
		home.findViewById(R.id.didi_btnlaihun).performClick();
		GridView goods = (GridView) home.findViewById(R.id.gv_didi_index_lahuo);
		assertEquals(View.VISIBLE, goods.getVisibility());
		goods.performItemClick(null, 1, 1);
		assertEquals("21", shadowOf(home).getNextStartedActivity().getStringExtra("sid"));

		home.findViewById(R.id.didi_btntehui).performClick();
		GridView offers = (GridView) home.findViewById(R.id.gv_didi_index_tehui);
		assertEquals(6, offers.getAdapter().getCount());
		// Position 3 of the six offers opens the airplane ticket screen.
		offers.performItemClick(null, 3, 3);
		assertEquals(DidiAirplaneTicket.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSecondLevelServiceKeepsItsThirdLevelEntries() throws Exception {
		DidiSecondServiceInfoBean goods = DidiSecondServiceInfoBean.getwoserviceinfo(new JSONObject("{\"sid\":\"2\","
				+ "\"name\":\"拉货\",\"iocn\":\"lahuo.png\",\"sub\":[{\"sid\":\"20\",\"name\":\"我有货\"},"
				+ "{\"sid\":\"21\",\"name\":\"我有车\"}]}"));
		assertEquals(2, goods.getSub().size());
		// Joining sid and name checks both fields of the second sub entry in one assertion and
		// shows that the JSON order is kept.
		assertEquals("21 我有车", goods.getSub().get(1).getSid() + " " + goods.getSub().get(1).getName());
	}

	@Test
	public void signedOutUserIsSentToSignIn() {
		// This undoes the signIn from setUp, so the home screen opens with no user.
		ClientApplication.getApplication().setLoginInfo(null);
		DiDi home = Robolectric.buildActivity(DiDi.class).setup().get();
		home.findViewById(R.id.didi_btnqiuye).performClick();
		assertEquals(Login.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
