/*
 * Walks the forgotten-password path from the sign-in screen. Login passes the typed mobile to
 * SeekPassword, which requests a type "2" SMS code, accepts it, reveals the new-password step and
 * submits the change. Once the reset finishes, its result is handed back to Login. Two sign-ins
 * through LoginTest.signIn then show that the old password is refused and the new one signs in as
 * user 79.
 */
package com.mellalix.didi.client.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.ShellTestSupport;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Callable;

import stubs.server.BackendServer;

/** Forgotten password: code, the new password twice, then sign-in works with it. */
@RunWith(RobolectricTestRunner.class)
public class SeekPasswordTest {

	/**
	 * Only used by the LoginTest.signIn calls; the reset requests are awaited by polling.
	 */
	private PausedExecutorService executor;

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
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void resetWithCodeThenSignInWithNewPassword() throws Exception {
		Login login = LoginTest.open(new Intent());
		type(login, R.id.etLoginMobile, "13800000079");
		login.findViewById(R.id.tvSeekPassword).performClick();
		// Login starts SeekPassword for a result, carrying the mobile typed into its field under
		// "mobile".
		Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals("13800000079", intent.getStringExtra("mobile"));
		final SeekPassword seek = Robolectric.buildActivity(SeekPassword.class, intent).setup().get();

		RegisterTest.tapAndWaitForTip(seek, R.id.tvSPGetVerificationCode);
		type(seek, R.id.etSPVerificationCode, RegisterTest.smsCode("13800000079", "2"));
		// With the code typed, the next tap reveals the step that takes the new password; the
		// visibility is checked at once, without waiting.
		seek.findViewById(R.id.tvSPNext).performClick();
		assertEquals(View.VISIBLE, seek.findViewById(R.id.llSPToFinish).getVisibility());
		type(seek, R.id.etSPPassword, "newdrive2015");
		type(seek, R.id.etSPConfirmPwd, "newdrive2015");
		seek.findViewById(R.id.tvSPFinish).performClick();
		// SeekPassword finishing means the server accepted the new password.
		ShellTestSupport.waitFor("the reset", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return seek.isFinishing();
			}
		});
		assertEquals("密码已重置，请用新密码登录", ShellTestSupport.lastTip());

		// Delivers the reset's result to Login under the same intent it started.
		shadowOf(login).receiveResult(intent, Activity.RESULT_OK, shadowOf(seek).getResultIntent());
		// The seeded password no longer works after the reset.
		LoginTest.signIn(login, "13800000079", "driver2014", executor);
		assertEquals("密码错误", ShellTestSupport.lastTip());
		LoginTest.signIn(login, "13800000079", "newdrive2015", executor);
		assertEquals("79", ClientApplication.getApplication().getLoginInfo().getUserid());
		// A Login opened without the guide flag also finishes after a successful sign-in.
		assertTrue(login.isFinishing());
	}
}
