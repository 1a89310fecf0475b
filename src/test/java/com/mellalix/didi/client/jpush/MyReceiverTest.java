/*
 * Feeds pushes through JPushInterface's deliver and open calls to the app's receiver. It then
 * checks what each push type leaves in the local database, the login info, the image cache or the
 * started activities. The server runs once for the class; before each test a user is signed in,
 * storage freed and every activity finished. push() builds the body from a type and id and idles
 * the main looper so the receiver's posted work has run. It returns the notification id that
 * openNotification takes, which is 0 when nothing was shown.
 */
package com.mellalix.didi.client.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.ShellTestSupport;
import com.mellalix.didi.client.base.AppManager;
import com.mellalix.didi.client.database.LHEDBOperationMethod;
import com.mellalix.didi.client.found.FoundFreeActions;
import com.mellalix.didi.client.imgloader.ImageFileCache;
import com.mellalix.didi.client.login.LoginUserInfoBean;
import com.mellalix.didi.client.msgcenter.MsgCenterBean;
import com.mellalix.didi.client.msgcenter.MsgSystems;
import com.mellalix.didi.client.msgcenter.SystemBeanMsg;
import com.mellalix.didi.client.personal.PersonalInfoUpdate;
import com.mellalix.didi.client.personal.PersonalServiceDetail;
import com.mellalix.didi.client.personal.PersonalSettingAbout;
import com.mellalix.didi.client.personal.PersonalSettingNotice;
import com.mellalix.didi.client.xmpp.XmppPropetity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.server.BackendServer;

/** Pushes as the push service delivers them: registration, received by type, opened by type. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

	/**
	 * Reread before each test, since its login info is replaced there.
	 */
	private ClientApplication app;

	@BeforeClass
	public static void startServer() throws Exception {
		BackendServer.start();
	}

	@AfterClass
	public static void stopServer() {
		BackendServer.stop();
	}

	@Before
	public void signIn() throws Exception {
		app = ClientApplication.getApplication();
		// renege starts at "0" so a later push can be seen setting it.
		app.setLoginInfo(LoginUserInfoBean.getLoginUserInfo(new JSONObject(
				"{\"userid\":\"79\",\"mobile\":\"13800000079\",\"nickname\":\"小周\",\"renege\":\"0\"}")));
		ShellTestSupport.freeStorage();
		// no screen of the app is open: the push comes while it is in the background
		AppManager.getAppManager().finishAllActivity();
	}

	private int push(int type, String id) {
		// The title embeds the type, so the SYSTEM_DIY push is later found by the title "第109类通知".
		int notification = JPushInterface.deliverNotification(app, "第" + type + "类通知",
				"{\"type\":" + type + ",\"id\":\"" + id + "\",\"time\":\"2026-12-16 09:30:00\",\"pic\":\"\"}");
		// Idling lets the receiver's posted work finish before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
		return notification;
	}

	/**
	 * Scans the stored system messages for one with this content and returns null if none matches.
	 */
	private SystemBeanMsg systemMessage(String content) {
		for (SystemBeanMsg msg : LHEDBOperationMethod.getInstance().getSystemMsgList()) {
			if (msg.getContent().equals(content)) {
				return msg;
			}
		}
		return null;
	}

	@Test
	public void registrationIdGoesToXmpp() {
		shadowOf(Looper.getMainLooper()).idle();
		// Once the looper runs, the id stored for XMPP matches JPush's registration id.
		assertEquals(JPushInterface.getRegistrationID(app), XmppPropetity.getXmppRegisterID(app));
	}

	@Test
	public void receivedNotificationsBecomeSystemMessages() throws Exception {
		LHEDBOperationMethod tables = LHEDBOperationMethod.getInstance();
		push(MyReceiver.SYSTEM_DIY, "");
		// With an empty id, this message is stored under "-23".
		assertEquals("-23", systemMessage("第109类通知").getId());

		push(MyReceiver.MERCHANT_REPLY, "");
		// A merchant reply with no id stores nothing; with id "5501", exactly that id is stored.
		assertTrue(tables.getSystemMsgAllIdListBySystemType(MyReceiver.MERCHANT_REPLY).isEmpty());
		push(MyReceiver.MERCHANT_REPLY, "5501");
		assertEquals(Arrays.asList("5501"), tables.getSystemMsgAllIdListBySystemType(MyReceiver.MERCHANT_REPLY));

		MsgCenterBean demand = new MsgCenterBean();
		demand.setMsgCenterId("7703");
		demand.setType(1);
		demand.setUserid("79");
		demand.setSendTime("2026-12-16 09:00:00");
		// The demand row "7703" is stored first so the confirm push has something to remove.
		tables.addMsgCenter(demand);
		assertTrue(tables.getMsgCenterRequestmentIdList().contains("7703"));
		push(MyReceiver.CONFIRM_SERVICE, "7703");
		assertFalse(tables.getMsgCenterRequestmentIdList().contains("7703"));

		push(MyReceiver.BREAK_PROMISES, "");
		// This push sets renege to "1" on the signed-in user.
		assertEquals("1", app.getLoginInfo().getRenege());

		final String splash = "http://www.flash-host.example/files/flash/splash.png";
		push(MyReceiver.SYSBUSINESSSPLASH, splash);
		// The splash push stores no system message, but the image is fetched into the cache.
		assertTrue(tables.getSystemMsgAllIdListBySystemType(MyReceiver.SYSBUSINESSSPLASH).isEmpty());
		final ImageFileCache cache = new ImageFileCache();
		ShellTestSupport.waitFor("the splash image fetched ahead", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return new File(cache.getDirectory() + cache.convertUrlToFileName(splash)).length() > 0;
			}
		});
	}

	@Test
	public void noSystemMessageWhileTheSwitchClosesThem() {
		// The message-notice switch on the notification settings screen.
		View close = Robolectric.buildActivity(PersonalSettingNotice.class).setup().get().findViewById(R.id.sbPSNMsgNotice);
		// The first tap closes messages and the second reopens them, and each round pushes the
		// same id.
		for (boolean closed : new boolean[] { true, false }) {
			long now = SystemClock.uptimeMillis();
			close.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
			close.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
			// While closed, the push shows no notification (id 0) and stores nothing; when open,
			// both appear.
			assertEquals(closed, push(MyReceiver.SYSTEM_DIY, "7704") == 0);
			assertEquals(!closed, LHEDBOperationMethod.getInstance().getSystemMsgAllIdListBySystemType(MyReceiver.SYSTEM_DIY)
					.contains("7704"));
		}
	}

	@Test
	public void openedNotificationOpensItsScreenByType() {
		// Each row pairs a push type with the screen that opening its notification must start.
		Object[][] screens = { { MyReceiver.VERSION_UPDATE, PersonalSettingAbout.class },
				{ MyReceiver.BREAK_PROMISES, PersonalInfoUpdate.class },
				{ MyReceiver.REQUEST_FOR_FINISH, PersonalServiceDetail.class },
				{ MyReceiver.CONFIRM_SERVICE, PersonalServiceDetail.class },
				{ MyReceiver.MERCHANT_REPLY, PersonalServiceDetail.class },
				{ MyReceiver.SERVICE_PROGRESS, PersonalServiceDetail.class },
				{ MyReceiver.CONFIRM_EXPRESS_NUMBER, PersonalServiceDetail.class },
				{ MyReceiver.FOUND_FREEACTION_PRIZE, FoundFreeActions.class },
				{ MyReceiver.FOUND_FREEACTION_STARTED, FoundFreeActions.class },
				{ MyReceiver.SYSTEM_DIY, MsgSystems.class }, { MyReceiver.ZERO_KM_ZONE, MsgSystems.class } };
		for (Object[] screen : screens) {
			// Every type uses id "7702", which the service-detail screens receive as
			// "service_detail".
			int id = push((Integer) screen[0], "7702");
			// Clearing first ensures the intent read below comes from opening the notification.
			shadowOf(app).clearNextStartedActivities();
			assertTrue(JPushInterface.openNotification(app, id));
			shadowOf(Looper.getMainLooper()).idle();
			Intent opened = shadowOf(app).getNextStartedActivity();
			assertEquals(((Class<?>) screen[1]).getName(), opened.getComponent().getClassName());
			if (screen[1] == PersonalServiceDetail.class) {
				assertEquals("7702", opened.getStringExtra("service_detail"));
			}
		}
		// Type 299, which is in no row, opens nothing.
		int unknown = push(299, "7702");
		shadowOf(app).clearNextStartedActivities();
		JPushInterface.openNotification(app, unknown);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
