package com.mellalix.didi.client.xmpp;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.database.LHEDBOperationMethod;
import com.mellalix.didi.client.login.LoginUserInfoBean;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.xmpp.core.XmppLogin;
import com.mellalix.xmpp.core.manager.LoginManager;
import com.mellalix.xmpp.core.service.ImService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.BackendServer;
import stubs.server.ChatMerchant;

/**
 * The chat tests' common steps: user 79 signed in, the stand-ins up (the XMPP server must run:
 * stubs/prosody/run.sh start, as .ci/run does), the app's XMPP login through ImService, and
 * waiting for the worker threads.
 * <p>
 * The app's singletons outlive a test (Robolectric keeps static state within a run): the
 * message-centre manager, its database and the demand manager (so no IQ of an earlier test's
 * login reaches this test's screens) are made again for each test's application, and the login is
 * ended after each test.
 */
public class ChatTestSupport {

	/** The client.im.xmppchanged statuses seen since start(). */
	public static final List<Integer> statuses = new CopyOnWriteArrayList<Integer>();
	private static ServiceController<ImService> service;
	private static int startId;

	public static void start() throws Exception {
		assertTrue("the XMPP stand-in must run (stubs/prosody/run.sh start)", ChatMerchant.serverUp());
		// a device with its SD card, before XmppCacheFile takes its folders from it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		forget(MsgCenterManager.class, "instance");
		forget(DemandManager.class, "instance");
		forget(LHEDBOperationMethod.class, "template");
		ChatThreadManager.destory();
		ClientApplication.getApplication().setLoginInfo(LoginUserInfoBean.getLoginUserInfo(new JSONObject(
				"{\"userid\":\"79\",\"username\":\"13800000079\",\"mobile\":\"13800000079\",\"nickname\":\"小周\",\"photo\":\"\"}")));
		BackendServer.reset();
		BackendServer.start();
		ChatMerchant.accounts();
		statuses.clear();
		service = null;
		ClientApplication.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				statuses.add(intent.getIntExtra("status", -1));
			}
		}, new IntentFilter("client.im.xmppchanged"));
	}

	/** Logs out (if logged in) and the merchants too. */
	public static void stop() throws Exception {
		if (service != null) {
			XmppLogin.cancel(ClientApplication.getApplication(), "");
			runService();
			waitFor("logout", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return !LoginManager.getInstance().isIslogin();
				}
			});
			service.destroy();
			service = null;
		}
		ChatMerchant.logoutAll();
	}

	private static void forget(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Hands the intents started since the last call to ImService (Robolectric starts none). */
	public static void runService() {
		Intent intent;
		while ((intent = shadowOf(ClientApplication.getApplication()).getNextStartedService()) != null) {
			if (!ImService.class.getName().equals(intent.getComponent().getClassName())) {
				continue;
			}
			if (service == null) {
				service = Robolectric.buildService(ImService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	/** What the app does after sign-in: XMPP login as 79_1_dd, until status 1 is handled. */
	public static void login() throws Exception {
		XmppLogin.login(ClientApplication.getApplication(), "79_1_dd", "android", "android");
		runService();
		waitFor("status 1", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return statuses.contains(1);
			}
		});
	}

	/** Runs the main looper until the condition holds (XMPP and HTTP answers come on other threads). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// the main looper's clock goes on with the real one (views lay out, delayed posts run)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
