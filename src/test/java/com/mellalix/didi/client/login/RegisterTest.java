/*
 * Drives registration from the sign-in screen against the stub backend. openFromLogin taps the
 * register link and builds Register from the intent that Login started for a result. The test
 * requests an SMS code, reads it back from the server state through smsCode, and types it in as a
 * user would. Server answers come back on other threads here, so tapAndWaitForTip and
 * ShellTestSupport.waitFor poll until the tip changes or the screen finishes. The final sign-in
 * reuses LoginTest.signIn with the paused executor. SeekPasswordTest also calls smsCode and
 * tapAndWaitForTip.
 */
package com.mellalix.didi.client.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.ShellTestSupport;
import com.mellalix.didi.client.database.LHEDBOperationMethod;
import com.mellalix.didi.client.msgcenter.SystemBeanMsg;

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

/** Register with an SMS code, then sign in as the new user; the refusals show the code's messages. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Only LoginTest.signIn runs this executor; registration requests are awaited by polling
	 * instead.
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

	/** The code the server sent to the mobile, as its user reads it off the SMS. */
	static String smsCode(String mobile, String type) throws Exception {
		// The key joins mobile and type, e.g. "13912345678:1" for registration; SeekPasswordTest
		// asks for type "2". If no code was sent, get returns null and the call throws.
		return BackendServer.state().getAsJsonObject("sms_codes").get(mobile + ":" + type).getAsString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the control and waits for the tip the answer brings. */
	static void tapAndWaitForTip(Activity activity, int id) throws Exception {
		// The tip is captured before the tap so the wait ends only on a new one; an answer with
		// the same text as the previous tip would not count as new.
		final String before = ShellTestSupport.lastTip();
		activity.findViewById(id).performClick();
		ShellTestSupport.waitFor("the answer's tip", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShellTestSupport.lastTip() != null && !ShellTestSupport.lastTip().equals(before);
			}
		});
	}

	private Register openFromLogin(Login login) {
		login.findViewById(R.id.tvToRegister).performClick();
		// Reading the activity started for a result confirms Login launched Register that way,
		// which lets the test later hand Register's result back to Login.
		Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(Register.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Register.class, intent).setup().get();
	}

	@Test
	public void registerWithCodeThenSignIn() throws Exception {
		Login login = LoginTest.open(new Intent());
		final Register register = openFromLogin(login);
		type(register, R.id.etRegisterMobile, "13912345678");
		type(register, R.id.etRegisterPassword, "drive2015");
		tapAndWaitForTip(register, R.id.tvRegisterVerificationCodeGet);
		assertEquals("验证码已发送，请注意查收", ShellTestSupport.lastTip());
		// Type "1" is the code sent for registration.
		type(register, R.id.etRegisterVerificationCode, smsCode("13912345678", "1"));
		register.findViewById(R.id.tvRegister).performClick();
		// Register finishing marks the end of a successful registration.
		ShellTestSupport.waitFor("registration", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return register.isFinishing();
			}
		});
		assertEquals(register.getString(R.string.didi_login_regist_success), ShellTestSupport.lastTip());
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

		// Feeds Register's result back to Login as the system would; Login fills its mobile field
		// from it.
		shadowOf(login).receiveResult(new Intent(login, Register.class), Activity.RESULT_OK,
				shadowOf(register).getResultIntent());
		assertEquals("13912345678", ((EditText) login.findViewById(R.id.etLoginMobile)).getText().toString());
		LoginTest.signIn(login, "13912345678", "drive2015", executor);
		assertEquals("13912345678", ClientApplication.getApplication().getLoginInfo().getMobile());
		// Registering leaves a welcome system message of type 109 in the local database, read here
		// after the sign-in.
		SystemBeanMsg welcome = LHEDBOperationMethod.getInstance().getLastSystemMsg();
		assertEquals(109, welcome.getSystemType());
		assertEquals("欢迎加入嘀嘀车服，请完善您的个人信息", welcome.getContent());
	}

	@Test
	public void wrongCodeTakenMobileAndWeakPasswordRefused() throws Exception {
		Register register = openFromLogin(LoginTest.open(new Intent()));
		type(register, R.id.etRegisterMobile, "13800000079");
		tapAndWaitForTip(register, R.id.tvRegisterVerificationCodeGet);
		// 13800000079 is the seeded account, so the server refuses to send it a code.
		assertEquals("该手机号已注册", ShellTestSupport.lastTip());

		type(register, R.id.etRegisterMobile, "13912345678");
		type(register, R.id.etRegisterPassword, "20152015");
		// A password made only of digits is refused on the screen, so the tip can be checked
		// without waiting.
		register.findViewById(R.id.tvRegister).performClick();
		assertEquals(register.getString(R.string.password_format), ShellTestSupport.lastTip());

		type(register, R.id.etRegisterPassword, "drive2015");
		tapAndWaitForTip(register, R.id.tvRegisterVerificationCodeGet);
		String code = smsCode("13912345678", "1");
		// Picks a code that surely differs from the real one: "000001" if the sent code is
		// "000000", otherwise "000000".
		type(register, R.id.etRegisterVerificationCode, code.equals("000000") ? "000001" : "000000");
		register.findViewById(R.id.tvRegister).performClick();
		assertEquals(register.getString(R.string.code_error), ShellTestSupport.lastTip());
		// Only the seeded user remains, so none of the refused attempts created an account.
		assertEquals(1, BackendServer.state().getAsJsonArray("users").size());
	}
}
