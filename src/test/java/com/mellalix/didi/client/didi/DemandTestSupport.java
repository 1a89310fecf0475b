package com.mellalix.didi.client.didi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.common.LocationBean;
import com.mellalix.didi.client.xmpp.ChatTestSupport;

import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.BackendServer;

/**
 * Steps of the publish, waiting and result list tests, on the chat tests' ones (ChatTestSupport:
 * the seed user signed in, the stand-ins up with the XMPP accounts, the app's XMPP login run
 * through ImService): the user at 人民广场, external storage mounted, the demands the backend kept.
 */
public class DemandTestSupport {

	/** Signed in at 人民广场 (上海市), backend fresh, external storage mounted. */
	public static void setUp() throws Exception {
		ChatTestSupport.start();
		ClientApplication.setLocationBean(place("人民广场", "人民大道", 31.2354, 121.4860, ""));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Logs the user and the merchants out. */
	public static void tearDown() throws Exception {
		ChatTestSupport.stop();
	}

	/** A place as the place picker (LocationActivity) returns it. */
	public static LocationBean place(String name, String street, double lat, double lon, String detail) {
		LocationBean bean = new LocationBean();
		bean.setProvince("上海市");
		bean.setCity("上海市");
		bean.setDistrict("黄浦区");
		bean.setStreet(street);
		bean.setLocName(name);
		bean.setLatitude(lat);
		bean.setLongitude(lon);
		bean.detailAddInput = detail;
		return bean;
	}

	/** The demands the backend kept, oldest first. */
	public static JsonArray demands() throws Exception {
		synchronized (BackendServer.class) {
			return BackendServer.state().getAsJsonArray("demands").deepCopy();
		}
	}

	/** The one demand released so far. */
	public static JsonObject released() throws Exception {
		JsonArray demands = demands();
		assertEquals(1, demands.size());
		return demands.get(0).getAsJsonObject();
	}

	/** Feeds the result of the picker the screen opened last, and checks it was that picker. */
	public static void pick(Activity screen, Class<? extends Activity> picker, Intent result) {
		Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(picker.getName(), opened.getComponent().getClassName());
		shadowOf(screen).receiveResult(opened, Activity.RESULT_OK, result);
	}
}
