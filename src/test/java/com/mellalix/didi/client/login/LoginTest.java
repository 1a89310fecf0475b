/*
 * Drives the sign-in screen under Robolectric against a stub backend that is started once for the
 * class and reset before each test. Each test opens a Login activity, fills the mobile and
 * password fields through signIn, and then checks the last tip shown, the login info stored on the
 * application, and what the screen starts or returns. Background requests are held on a paused
 * executor that replaces the AsyncTask executor. For that reason signIn must run the executor and
 * then idle the main looper before any result can be asserted.
 */
package com.mellalix.didi.client.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.ShellTestSupport;
import com.mellalix.didi.client.TabHome;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.server.BackendServer;

/** Sign-in: the rules checked before sending, the server's refusal shown, success stored. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Replaced in every setUp, so AsyncTask work queued by one test never runs in another; queued
	 * tasks wait here until runAll.
	 */
	private PausedExecutorService executor;

	/**
	 * The server runs for the whole class, and reset in setUp gives each test the same seeded
	 * accounts.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		BackendServer.start();
	}

	@AfterClass
	public static void stopServer() {
		BackendServer.stop();
	}

	@Before
	public void setUp() throws Exception {
		BackendServer.reset();
		// The new executor must be installed before the activity is built, or its requests would
		// go to the real AsyncTask executor.
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	static Login open(Intent intent) {
		// setup() takes the activity through create, start and resume so its views exist before
		// fields are typed; RegisterTest and SeekPasswordTest reuse this.
		return Robolectric.buildActivity(Login.class, intent).setup().get();
	}

	/** Types the mobile and password, taps sign in and lets the request answer. */
	static void signIn(Login login, String mobile, String password, PausedExecutorService executor) {
		((EditText) login.findViewById(R.id.etLoginMobile)).setText(mobile);
		((EditText) login.findViewById(R.id.etLoginPassword)).setText(password);
		// The click only queues the request; runAll runs its background part, and idle delivers
		// the result callback on the main looper, without which no tip or login info would appear
		// yet.
		login.findViewById(R.id.tvLogin).performClick();
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rulesCheckedBeforeSending() {
		Login login = open(new Intent());
		// Rows are mobile, password, expected tip: empty mobile, a ten-digit mobile (one short of
		// the eleven in the valid cases), empty password, and a password made only of digits.
		String[][] cases = { { "", "driver2014", login.getString(R.string.mobile_null) },
				{ "1380000007", "driver2014", login.getString(R.string.mobile_format) },
				{ "13800000079", "", login.getString(R.string.password_null) },
				{ "13800000079", "20142014", login.getString(R.string.password_format) } };
		for (String[] c : cases) {
			signIn(login, c[0], c[1], executor);
			assertEquals(c[2], ShellTestSupport.lastTip());
		}
		assertTrue(!executor.hasQueuedTasks());
		// None of the four refused attempts stored a login.
		assertNull(ClientApplication.getApplication().getLoginInfo());
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		Login login = open(new Intent());
		signIn(login, "13800000079", "driver2015", executor);
		// The tip carries the server's own message text rather than a string resource.
		assertEquals("密码错误", ShellTestSupport.lastTip());
		assertNull(ClientApplication.getApplication().getLoginInfo());
	}

	@Test
	public void successFromGuideStoresLoginAndOpensHomeTabs() {
		Intent fromGuide = new Intent();
		// The guide flag picks the success path that also opens the home tabs.
		fromGuide.putExtra(Login.ISFROM_DIDI_GUIDE, true);
		Login login = open(fromGuide);
		signIn(login, "13800000079", "driver2014", executor);

		ClientApplication app = ClientApplication.getApplication();
		// User id "79" belongs to the seeded account with mobile 13800000079.
		assertEquals("79", app.getLoginInfo().getUserid());
		assertEquals(login.getString(R.string.didi_login_login_success), ShellTestSupport.lastTip());
		assertEquals(TabHome.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The finished screen returns the signed-in user bean under "user_info_update".
		assertEquals("79", ((LoginUserInfoBean) shadowOf(login).getResultIntent()
				.getSerializableExtra("user_info_update")).getUserid());

		// A new Login screen pre-fills the mobile of the last successful sign-in.
		Login next = open(new Intent());
		assertEquals("13800000079", ((EditText) next.findViewById(R.id.etLoginMobile)).getText().toString());
	}

	@Test
	public void spaceAfterPasswordSignsIn() {
		Login login = open(new Intent());
		// A trailing space after the seeded password still signs in.
		signIn(login, "13800000079", "driver2014 ", executor);
		assertEquals("79", ClientApplication.getApplication().getLoginInfo().getUserid());
	}
}
