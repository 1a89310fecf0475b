/*
 * Opens TabHome under the RealTabs shadows, so the framework's TabHost builds real tab views and
 * starts the tab screens, against the backend server started once per class. Each test sets login
 * state on the application and the message center, builds the activity, then checks what it
 * started, toasted, popped up or registered. Work done on worker threads reaches the main looper
 * only when a test idles it, so tests poll with ShellTestSupport.waitFor. The chat account sits in
 * a singleton that can carry over from an earlier test, so tests that check it clear it first.
 */
package com.mellalix.didi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TabWidget;
import android.widget.TextView;

import com.mellalix.didi.client.didi.DiDi;
import com.mellalix.didi.client.found.FoundCenter;
import com.mellalix.didi.client.login.Login;
import com.mellalix.didi.client.login.LoginUserInfoBean;
import com.mellalix.didi.client.msgcenter.MsgCenter;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.SystemBeanMsg;
import com.mellalix.didi.client.service.NewVersionService;
import com.mellalix.didi.client.service.SipCoreService;
import com.mellalix.didi.client.sip.SipCallStatus;
import com.mellalix.didi.client.sip.SipConfig;
import com.mellalix.didi.client.util.TimeHelper;
import com.mellalix.xmpp.core.manager.LoginManager;
import com.normetix.core.SipManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.BackendServer;

/** The home tabs: switching, the "more" button signed out and signed in, the badges, the version check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Sandbox.class,
		RealTabs.Activity.class, RealTabs.Group.class })
public class TabHomeTest {

	@BeforeClass
	public static void startServer() throws Exception {
		BackendServer.start();
	}

	@AfterClass
	public static void stopServer() {
		BackendServer.stop();
	}

	// Runs after each test, whether it passed or failed.
	@After
	public void settle() throws Exception {
		ShellTestSupport.settle();
	}

	// Stores login info built from a JSON object directly on the application, so screens built
	// afterwards see user 79 as signed in.
	private static void signIn() throws Exception {
		ClientApplication.getApplication().setLoginInfo(LoginUserInfoBean.getLoginUserInfo(new JSONObject(
				"{\"userid\":\"79\",\"mobile\":\"13800000079\",\"nickname\":\"小周\",\"cityname\":\"深圳\"}")));
	}

	@Test
	public void tabsSwitchAndSignedOutMoreAsksToSignIn() {
		TabHome home = Robolectric.buildActivity(TabHome.class).setup().get();
		TabWidget tabs = home.getTabWidget();
		assertEquals(3, tabs.getTabCount());
		Class<?>[] screens = { DiDi.class, MsgCenter.class, FoundCenter.class };
		// Walking from the last tab down to the first ends on the first tab; each step checks both
		// the selected index and the class of the activity that tab started.
		for (int i = screens.length - 1; i >= 0; i--) {
			tabs.getChildTabViewAt(i).performClick();
			assertEquals(i, home.getTabHost().getCurrentTab());
			assertEquals(screens[i], home.getCurrentActivity().getClass());
		}
		home.findViewById(R.id.ivMainMore).performClick();
		assertEquals("请先登录!", ShellTestSupport.lastTip());
		// Signed out, the more button starts the login screen for a result, so it is read from the
		// started-for-result queue, not the plain started-activity queue.
		Intent login = shadowOf((Activity) home).getNextStartedActivityForResult().intent;
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void signedInMoreOpensPersonalMenuWithBadges() throws Exception {
		signIn();
		// The unread notice is added before the activity is built, so both badges must come from
		// the state TabHome reads as it starts.
		addSystemNotice();
		LoginManager.getInstance().setAccount(null, null, null, null); // none left by an earlier test

		TabHome home = Robolectric.buildActivity(TabHome.class).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.ivMainMoreNotice).getVisibility());
		assertEquals(View.VISIBLE, home.tvMsgCenter.getVisibility());
		// The account name checked is the user id followed by "_1_dd".
		ShellTestSupport.waitFor("the chat login asked for", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// idleFor also moves the looper's clock on by 100 ms per poll, so posts delayed
				// into the future run too, not only those already due.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return LoginManager.getInstance().isAccount("79_1_dd");
			}
		});

		home.findViewById(R.id.ivMainMore).performClick();
		// The personal menu is a PopupWindow, and Robolectric records these on the application,
		// not on the activity.
		PopupWindow menu = shadowOf(ClientApplication.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		View content = menu.getContentView();
		assertEquals("小周", ((TextView) content.findViewById(R.id.tvPMRMName)).getText().toString());
		assertEquals("深圳", ((TextView) content.findViewById(R.id.tvPMRMLocation)).getText().toString());
		// This dot reflects the unread system notice added before the tabs opened.
		assertEquals(View.VISIBLE, content.findViewById(R.id.ivPMRMSettingCenterNotice).getVisibility());
	}

	@Test
	public void moreMenuListensWhileShownAndLetsGoWhenClosed() throws Exception {
		signIn();
		ActivityController<TabHome> tabs = Robolectric.buildActivity(TabHome.class).setup();
		tabs.get().findViewById(R.id.ivMainMore).performClick();
		PopupWindow menu = shadowOf(ClientApplication.getApplication()).getLatestPopupWindow();
		menu.dismiss();
		tabs.get().findViewById(R.id.ivMainMore).performClick();
		// The dot is read through the popup from the first click, so this relies on the second
		// click showing that same popup again.
		View dot = menu.getContentView().findViewById(R.id.ivPMRMSettingCenterNotice);
		assertEquals(View.GONE, dot.getVisibility());
		// The dot must turn visible while the menu is still open, with no reopening, which shows
		// the shown menu listens to the message center.
		addSystemNotice();
		assertEquals(View.VISIBLE, dot.getVisibility());

		menu.dismiss();
		// After the menu is dismissed and the activity torn down, the manager's private listener
		// list is read by reflection; the popup must no longer be in it, or the singleton would
		// keep it reachable.
		tabs.pause().stop().destroy();
		Field listeners = MsgCenterManager.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		assertFalse(((List<?>) listeners.get(MsgCenterManager.getInstance())).contains(menu));
	}

	@Test
	public void settingsAnswerReachesTabsRecreatedMeanwhile() throws Exception {
		signIn();
		// recreate() destroys the activity and builds a new one, so the result below is delivered
		// to the rebuilt instance.
		TabHome home = Robolectric.buildActivity(TabHome.class).setup().recreate().get();
		// Calls onActivityResult directly with the logout request code and RESULT_OK; afterwards
		// the more button must still open a showing menu.
		home.onActivityResult(TabHome.SETTING_LOGOUT, Activity.RESULT_OK, null);
		home.findViewById(R.id.ivMainMore).performClick();
		assertTrue(shadowOf(ClientApplication.getApplication()).getLatestPopupWindow().isShowing());
	}

	/** A stored login opening the tabs, with no password sign-in, registers its SIP account: a call reaches it. */
	@Test
	public void storedLoginRegistersSipAndTakesCalls() throws Exception {
		ClientApplication app = ClientApplication.getApplication();
		// This login carries SIP user and password, and no password sign-in runs; the tabs alone
		// must start the SIP service.
		app.setLoginInfo(LoginUserInfoBean.getLoginUserInfo(new JSONObject(
				"{\"userid\":\"79\",\"mobile\":\"13800000079\",\"sipuser\":\"79\",\"sippassword\":\"sip79\"}")));
		Robolectric.buildActivity(TabHome.class).setup();
		// Other services may be started first, so the queue is drained until the SIP one appears.
		// Robolectric does not run started services, so it is then built by hand from that intent.
		Intent started = shadowOf(app).getNextStartedService();
		while (!SipCoreService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedService();
		}
		ServiceController<SipCoreService> sip = Robolectric.buildService(SipCoreService.class, started).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Activities started during SIP setup are cleared, so the next one read is the one the
		// call starts.
		shadowOf(app).clearNextStartedActivities();

		// Places a call to "6021" from the pjsua id of the profile registered as user 79 at the
		// SIP server; a non-negative result is required, and the looper must then start
		// SipCallStatus.
		assertTrue(pjsua.far_call((int) SipManager.getInstance().hasSipProfileState("79@" + SipConfig.server).getPjsuaId(), "6021") >= 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SipCallStatus.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		sip.destroy();
	}

	@Test
	public void versionCheckOffersTheNewVersionForDownload() throws Exception {
		// No sign-in here: the version check runs by itself as the tabs open.
		final TabHome home = Robolectric.buildActivity(TabHome.class).setup().get();
		ShellTestSupport.waitFor("the new version dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				// getLatestDialog stays null until the check's answer arrives, hence the null test
				// before isShowing.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Window dialog = ShadowDialog.getLatestDialog().getWindow();
		assertEquals(home.getString(R.string.version_update), ((TextView) dialog.findViewById(R.id.tvDFCTitle)).getText().toString());
		assertEquals(BackendServer.state().getAsJsonObject("version").get("intro").getAsString(),
				((TextView) dialog.findViewById(R.id.tvDFCContent)).getText().toString());
		// Once the dialog shows, the stored update time must equal the application's current
		// formatted time.
		assertEquals(ClientApplication.getApplication().getFormatTimeInt(), ClientApplication.getApplication().getUpdateFormatTimeInt());
		// The left button of the dialog starts NewVersionService with the URL from the server's
		// version entry.
		dialog.findViewById(R.id.tvDFCLeft).performClick();
		Intent download = shadowOf((Activity) home).getNextStartedService();
		assertEquals(NewVersionService.class.getName(), download.getComponent().getClassName());
		assertEquals(BackendServer.state().getAsJsonObject("version").get("url").getAsString(), download.getStringExtra("url"));
	}

	@Test
	public void discoveryAnswersAfterTheHomeMessageAndPersonalScreens() throws Exception {
		signIn();
		TabHome home = Robolectric.buildActivity(TabHome.class).setup().get();
		// Opens the message tab, then the more menu, then the discovery tab; the discovery title
		// must still fill in after the other screens have started their own requests.
		home.getTabWidget().getChildTabViewAt(1).performClick();
		home.findViewById(R.id.ivMainMore).performClick();
		home.getTabWidget().getChildTabViewAt(2).performClick();
		final TextView title = (TextView) home.getCurrentActivity().findViewById(R.id.tvFCTitle);
		ShellTestSupport.waitFor("the newest event", () -> {
			// Idles 100 ms of looper time per poll so the discovery answer, posted from a worker
			// thread, gets handled.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return title.getText().length() > 0;
		});
	}

	/** An unread system notice of a new version, as the message center stores it. */
	private static void addSystemNotice() {
		SystemBeanMsg notice = new SystemBeanMsg();
		notice.setTitle("系统消息");
		notice.setContent("新版本1.1已发布");
		notice.setMsgtime(TimeHelper.getStringTime());
		// The type, system type and id are the values the settings-center dot and the message
		// badge react to in the tests above; readstate 0 keeps the notice unread.
		notice.setType(-23);
		notice.setSystemType(100);
		notice.setId("-23");
		notice.setReadstate(0);
		MsgCenterManager.getInstance().addMsgCenter(notice);
	}
}
