package com.mellalix.didi.client.didi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.common.HttpRequestImpl;
import com.mellalix.didi.client.common.LocationBean;
import com.mellalix.didi.client.msgcenter.RequestmentBeanMsg;
import com.mellalix.didi.client.util.TimeHelper;
import com.mellalix.didi.client.xmpp.ChatTestSupport;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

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

	/**
	 * A demand of the seed user at the user's place (人民广场 unless a test moved it), released as
	 * the request screens do; its id.
	 */
	public static String release(String sid) throws Exception {
		LocationBean at = ClientApplication.getLocationBean();
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", sid);
		params.put("userid", "79");
		params.put("city", "上海市");
		params.put("location", "上海市上海市黄浦区人民广场-");
		params.put("latitude", at.getLatitude() + "");
		params.put("longitude", at.getLongitude() + "");
		params.put("remark", "");
		JSONObject answer = new JSONObject(new String(HttpRequestImpl.httpPostFromServer(
				"http://www.app-server.example/api/demand/release", params), "UTF-8"));
		return answer.getString("data");
	}

	/**
	 * The waiting screen as a request screen opens it after releasing demand did. Destroy it at
	 * the end: its demand listener stays with the XMPP singletons until then.
	 */
	public static ActivityController<MerchantsWaitingbai> openWaiting(String did, int sid, String serviceName) {
		RequestmentBeanMsg msg = new RequestmentBeanMsg();
		msg.setMsgid(did);
		msg.setLatitude("31.2354");
		msg.setLongitude("121.4860");
		msg.setMsgtime(TimeHelper.getStringTime());
		msg.setServiceName(serviceName);
		msg.setSid(sid);
		msg.setType(1);
		return Robolectric.buildActivity(MerchantsWaitingbai.class,
				new Intent().putExtra(MerchantsWaitingbai.MSG_ENTITY, msg)).setup();
	}

	/** The backend's demand did. */
	public static JsonObject demand(String did) throws Exception {
		for (JsonElement e : demands()) {
			if (e.getAsJsonObject().get("id").getAsString().equals(did)) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError("no demand " + did);
	}

	/**
	 * Runs the main looper, its delayed messages too (50 ms of its clock a round), until the
	 * condition holds: answers come on network threads; fails after 20 s.
	 */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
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

	/** Taps the item with that text in the popup shown last. */
	public static void tapPopupItem(String text) {
		View item = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
		if (item == null) {
			throw new AssertionError("no popup item " + text);
		}
		item.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Feeds the result of the picker the screen opened last, and checks it was that picker. */
	public static void pick(Activity screen, Class<? extends Activity> picker, Intent result) {
		Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(picker.getName(), opened.getComponent().getClassName());
		shadowOf(screen).receiveResult(opened, Activity.RESULT_OK, result);
	}
}
