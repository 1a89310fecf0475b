/*
 * Robolectric tests of the saved-merchant list and the merchant detail screen, run against an
 * in-process backend. Each test drives views by id and waits with polling helpers for asynchronous
 * replies. It then checks both what the screen shows and the backend's JSON state: the saved list
 * under "collects", or the stored demand. The detail tests also check the intents the screen
 * starts for chat, phone, map and result.
 */
package com.mellalix.didi.client.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.ShellTestSupport;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.LocationBean;
import com.mellalix.didi.client.didi.DidiTestSupport;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.RequestmentBeanMsg;
import com.mellalix.didi.client.xmpp.XmppIntentBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.BackendServer;

/** Saved merchants: the list, swiping one away, finding one by mobile; a merchant's detail. */
@RunWith(RobolectricTestRunner.class)
public class PersonalMerchantsTest {

	/**
	 * Runs before each test, so every screen opens against a started backend with a user already
	 * signed in.
	 */
	@Before
	public void setUp() throws Exception {
		DidiTestSupport.startServer();
		DidiTestSupport.signIn();
	}

	/**
	 * Serialised JSON of the backend's "collects" entry under key "79", for example "[]" once
	 * emptied or "[\"2002\",\"2006\"]" after 2006 is saved. Callers compare it as a string, so
	 * element order and spacing matter.
	 */
	private static String saved() throws Exception {
		return BackendServer.state().getAsJsonObject("collects").get("79").toString();
	}

	/** The item of the latest popup menu that reads title. */
	private static void choose(Activity screen, String title) {
		// Robolectric records the most recently shown PopupWindow on the application. Its content
		// view is treated as a flat group whose children are all TextViews; any other child makes
		// the cast fail.
		ViewGroup items = (ViewGroup) shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < items.getChildCount(); i++) {
			if (((TextView) items.getChildAt(i)).getText().toString().equals(title)) {
				items.getChildAt(i).performClick();
				return;
			}
		}
		// Fails the test, naming the missing title, instead of silently clicking nothing.
		throw new AssertionError(title + " not in the menu");
	}

	@Test
	public void aSavedMerchantIsRemovedAndAFoundOneAdded() throws Exception {
		PersonalMerchants screen = Robolectric.buildActivity(PersonalMerchants.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.lvPMMerchants);
		// The adapter can still be null until the list reply arrives, so both the null check and
		// the count are needed. The seed data holds exactly one saved merchant.
		ShellTestSupport.waitFor("the saved merchant", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// getView builds a detached row bound to item 0; clicking its delete view acts on that
		// item even though the row is not in the list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
		DidiTestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
		// The removal reaches the backend, not just the adapter: the saved entry is now an empty
		// array.
		assertEquals("[]", saved());

		((TextView) screen.findViewById(R.id.etPMSearch)).setText("13900002006");
		screen.findViewById(R.id.ibPMSearch).performClick();
		final View found = screen.findViewById(R.id.rlPMSearchMerchant);
		ShellTestSupport.waitFor("the merchant found", () -> found.getVisibility() == View.VISIBLE);
		assertEquals("外滩速递", ((TextView) screen.findViewById(R.id.tvPMName)).getText().toString());
		found.performClick();
		// getNextStartedActivity consumes the recorded intent, so each call returns the next one
		// started.
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals("2006", detail.getStringExtra("merchant_id"));
		assertTrue(detail.getBooleanExtra("isFromSearch", false));
		// Feeding the detail intent back as an OK result brings the list from 0 entries back to 1.
		shadowOf(screen).receiveResult(detail, Activity.RESULT_OK, null);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void leavingBeforeARemovalIsShown() throws Exception {
		ActivityController<PersonalMerchants> controller = Robolectric.buildActivity(PersonalMerchants.class).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.lvPMMerchants);
		ShellTestSupport.waitFor("the saved merchant", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
		// The main looper is not run here, so the reply, handled 500 ms late, is still queued
		// when the screen goes.
		for (int i = 0; i < 500 && !saved().equals("[]"); i++) {
			Thread.sleep(20);
		}
		// The extra 300 ms lets the reply come back before the screen goes, so its delayed
		// handling is still queued at destroy.
		Thread.sleep(300);
		controller.pause().stop().destroy();
		// The test has no assertion: it passes as long as the delayed reply, handled after the
		// activity is destroyed, throws nothing.
		DidiTestSupport.idleFor(1000);
	}

	@Test
	public void aFoundMerchantIsSavedFromItsDetail() throws Exception {
		// isFromSearch marks the merchant as not yet saved, so the collect label starts in its
		// unsaved text.
		PersonalMerchantDetail screen = Robolectric.buildActivity(PersonalMerchantDetail.class, new Intent()
				.putExtra("merchant_id", "2006").putExtra("isFromSearch", true)).setup().get();
		final TextView saved = (TextView) screen.findViewById(R.id.tvMDCollectOrRemove);
		ShellTestSupport.waitFor("the merchant", () -> saved.getText().toString().equals("收藏"));
		assertEquals("外滩速递", ((TextView) screen.findViewById(R.id.tvMDBusinessName)).getText().toString());
		// Opening the detail caches the merchant's bean on the application under its id.
		assertNotNull(ClientApplication.getApplication().getMerchantDetailBean("2006"));
		screen.findViewById(R.id.llMDCollectOrRemove).performClick();
		ShellTestSupport.waitFor("the saving", () -> saved.getText().toString().equals("已收藏"));
		// The seed's saved merchant "2002" stays first and "2006" is appended after it.
		assertEquals("[\"2002\",\"2006\"]", saved());

		// The calling entry opens a popup menu each time, so it is clicked again before choosing
		// the second option.
		screen.findViewById(R.id.llMDCalling).performClick();
		choose(screen, "在线沟通");
		Intent chat = shadowOf(screen).getNextStartedActivity();
		// The chat intent carries the merchant's XMPP address, built from the id 2006 followed by
		// "_2_dd@".
		assertTrue(((XmppIntentBean) chat.getSerializableExtra("bean")).getUserJid().startsWith("2006_2_dd@"));
		screen.findViewById(R.id.llMDCalling).performClick();
		choose(screen, "电话沟通");
		assertEquals("tel:13900002006", shadowOf(screen).getNextStartedActivity().getDataString());
		// A current location must be set before the title bar's right button can start a geo: map
		// intent.
		LocationBean here = new LocationBean();
		here.setLatitude(31.2354);
		here.setLongitude(121.486);
		ClientApplication.setLocationBean(here);
		screen.findViewById(CommonTitleBar.rightId).performClick();
		assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("geo:"));
		// Leaving the detail reports RESULT_OK so the screen that opened it can refresh.
		screen.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void choosingAMerchantForADemandAndTakingItBack() throws Exception {
		// The backend needs an open demand with an empty "mid" (chosen merchant) for the choice to
		// be recorded against.
		BackendServer.state().getAsJsonArray("demands").add(JsonParser.parseString(
				"{\"id\":\"1001\",\"userid\":\"79\",\"sid\":\"1\",\"state\":\"open\",\"mid\":\"\",\"history\":[]}"));
		RequestmentBeanMsg demand = new RequestmentBeanMsg();
		demand.setMsgid("1001");
		demand.setServiceName("快递");
		// The demand is also registered in the message center under the same id 1001 that the
		// screen receives as "did".
		MsgCenterManager.getInstance().addMsgCenter(demand);
		PersonalMerchantDetail screen = Robolectric.buildActivity(PersonalMerchantDetail.class, new Intent()
				.putExtra("merchant_id", "2001").putExtra("did", "1001").putExtra("sid", "1")).setup().get();
		final TextView ding = (TextView) screen.findViewById(R.id.tvMDDingTa);
		ShellTestSupport.waitFor("the merchant", () -> ((TextView) screen.findViewById(R.id.tvMDBusinessName)).length() > 0);
		// This is the backend's own object, read again after each click. The assertions rely on
		// the backend updating it in place.
		JsonObject stored = BackendServer.state().getAsJsonArray("demands").get(0).getAsJsonObject();
		// The same button toggles: the first click sets "mid" to 2001, the second clears it back
		// to "".
		screen.findViewById(R.id.llMDDingTa).performClick();
		ShellTestSupport.waitFor("the choice", () -> ding.getText().toString().equals("已订他"));
		assertEquals("2001", stored.get("mid").getAsString());
		screen.findViewById(R.id.llMDDingTa).performClick();
		ShellTestSupport.waitFor("the cancel", () -> ding.getText().toString().equals("订他"));
		assertEquals("", stored.get("mid").getAsString());
	}
}
