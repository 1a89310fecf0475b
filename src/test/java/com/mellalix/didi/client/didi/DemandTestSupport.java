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
import com.mellalix.xmpp.core.XmppLogin;
import com.mellalix.xmpp.core.manager.LoginManager;
import com.mellalix.xmpp.core.service.ImService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.BackendServer;

/**
 * Steps of the publish and waiting tests: the seed user at 人民广场 with the stand-ins up, the
 * app's XMPP login run (Robolectric only records a started service), the demands the backend kept.
 */
public class DemandTestSupport {

	/** Signed in at 人民广场 (上海市), backend fresh, external storage mounted. */
	public static void setUp() throws Exception {
		DidiTestSupport.startServer();
		DidiTestSupport.signIn();
		ClientApplication.setLocationBean(place("人民广场", "人民大道", 31.2354, 121.4860, ""));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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

	/** Runs the ImService the app last started (login or logout), as the system would. */
	public static void runStartedImService() {
		Intent service = shadowOf(ClientApplication.getApplication()).getNextStartedService();
		while (service != null && !ImService.class.getName().equals(service.getComponent().getClassName())) {
			service = shadowOf(ClientApplication.getApplication()).getNextStartedService();
		}
		if (service != null) {
			Robolectric.buildService(ImService.class, service).create().startCommand(0, 1);
		}
	}

	/** The user's XMPP login, as the app does it, until it is up. */
	public static void xmppLogin() throws Exception {
		XmppLogin.login(ClientApplication.getApplication(), "79_1_dd", "android", "android");
		runStartedImService();
		DidiTestSupport.waitFor(() -> LoginManager.getInstance().isIslogin());
	}

	public static void xmppLogout() throws Exception {
		XmppLogin.cancel(ClientApplication.getApplication(), "");
		runStartedImService();
		DidiTestSupport.waitFor(() -> !LoginManager.getInstance().isIslogin());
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
