/*
 * Robolectric tests of the settings screens against the in-process backend, each opened with a
 * signed-in user. They cover password validation, the notice switches, the cache size and
 * clearing, sharing, the version check, the guide, feedback and signing out. Most checks read
 * either a view's text or the backend's JSON state once an asynchronous reply has been awaited.
 */
package com.mellalix.didi.client.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.DidiClientGuide;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.ShellTestSupport;
import com.mellalix.didi.client.didi.DidiTestSupport;
import com.mellalix.didi.client.service.NewVersionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.BackendServer;

/** Settings: password, notices, cache, sharing, version, feedback, signing out. */
@RunWith(RobolectricTestRunner.class)
public class PersonalSettingsTest {

	/**
	 * Runs before each test, so every settings screen opens with a started backend and a signed-in
	 * user.
	 */
	@Before
	public void setUp() throws Exception {
		DidiTestSupport.startServer();
		DidiTestSupport.signIn();
	}

	/**
	 * Sets the text of the TextView or EditText with the given id on the screen.
	 */
	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	@Test
	public void aNewPasswordMustFollowTheRules() throws Exception {
		PersonalSettingAccount screen = Robolectric.buildActivity(PersonalSettingAccount.class).setup().get();
		TextView error = (TextView) screen.findViewById(R.id.tvPSAErrorInfo);
		type(screen, R.id.etPSACurrentPwd, "driver2014");
		// "12345678" has digits only, so it fails the letters-plus-digits rule shown in the error
		// text.
		type(screen, R.id.etPSANewPwd, "12345678");
		screen.findViewById(R.id.tvPSAConfirm).performClick();
		assertEquals("新密码格式不正确，请输入8-16位字母+数字组合的密码", error.getText().toString());
		type(screen, R.id.etPSANewPwd, "road2015go");
		// Both values are valid on their own but differ, so the mismatch error replaces the format
		// error.
		type(screen, R.id.etPSANewPwdConfirm, "road2015gone");
		screen.findViewById(R.id.tvPSAConfirm).performClick();
		assertEquals("密码输入不一致", error.getText().toString());
		type(screen, R.id.etPSANewPwdConfirm, "road2015go");
		screen.findViewById(R.id.tvPSAConfirm).performClick();
		// A successful change closes the screen, and only then is the backend's first user checked
		// for the new password.
		DidiTestSupport.waitFor(() -> screen.isFinishing());
		assertEquals("road2015go", BackendServer.state().getAsJsonArray("users").get(0).getAsJsonObject()
				.get("password").getAsString());
	}

	@Test
	public void aNoticeSwitchIsKept() {
		PersonalSettingNotice screen = Robolectric.buildActivity(PersonalSettingNotice.class).setup().get();
		View bell = screen.findViewById(R.id.sbPSNBellNotice);
		long now = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same time and point (5, 5) act as a tap on the bell switch.
		bell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		bell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(ClientApplication.getApplication().isCloseBell());
		// The vibration setting is untouched, showing the two switches are stored independently.
		assertFalse(ClientApplication.getApplication().isCloseVibrator());
	}

	@Test
	public void cacheClearedAppSharedThenSignedOut() throws Exception {
		// The screen sizes the voice cache under external storage, so one 2048-byte file is placed
		// there first.
		File cache = new File(Environment.getExternalStorageDirectory(), "htCache/VoiceCache");
		cache.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(cache, "a.amr"));
		out.write(new byte[2048]);
		out.close();
		PersonalSettingCenter screen = Robolectric.buildActivity(PersonalSettingCenter.class).setup().get();
		TextView size = (TextView) screen.findViewById(R.id.tvPSCCache);
		// 2048 bytes / 1024 gives 2 KB, shown with two decimals as "2.00KB".
		assertEquals("2.00KB", size.getText().toString());
		screen.findViewById(R.id.flClearCache).performClick();
		// The left button of the confirmation dialog confirms the clearing; the size then reads
		// "0B".
		ShadowDialog.getLatestDialog().findViewById(R.id.tvDFCLeft).performClick();
		assertEquals("0B", size.getText().toString());

		screen.findViewById(R.id.flShareToFriends).performClick();
		shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvShareQzone).performClick();
		// The share result arrives asynchronously, so the test waits for the last tip to end with
		// the success text.
		ShellTestSupport.waitFor("the share", () -> String.valueOf(ShellTestSupport.lastTip()).endsWith("分享成功"));

		screen.findViewById(R.id.tvPSClogout).performClick();
		// Signing out clears the login info, sets RESULT_OK and finishes the settings screen.
		assertNull(ClientApplication.getApplication().getLoginInfo());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aboutOffersTheNewVersionTheGuideAndFeedback() throws Exception {
		PersonalSettingAbout screen = Robolectric.buildActivity(PersonalSettingAbout.class).setup().get();
		screen.findViewById(R.id.flVersionsUpdate).performClick();
		// The version check replies asynchronously, so the test waits until the latest dialog has
		// its left button.
		ShellTestSupport.waitFor("the new version", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tvDFCLeft) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvDFCLeft).performClick();
		// Accepting starts the download service with the URL taken from the backend's "version"
		// entry.
		Intent download = shadowOf(screen).getNextStartedService();
		assertEquals(NewVersionService.class.getName(), download.getComponent().getClassName());
		assertEquals(BackendServer.state().getAsJsonObject("version").get("url").getAsString(), download.getStringExtra("url"));
		screen.findViewById(R.id.flFunctionIntroduce).performClick();
		assertEquals(DidiClientGuide.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// The feedback screen is built on its own; the text stored by the backend must match what
		// was typed.
		PersonalSettingFeedback feedback = Robolectric.buildActivity(PersonalSettingFeedback.class).setup().get();
		type(feedback, R.id.etPSFContent, "希望增加洗车服务");
		feedback.findViewById(R.id.tvPSFSubmit).performClick();
		ShellTestSupport.waitFor("the feedback", () -> "提交成功".equals(ShellTestSupport.lastTip()));
		assertEquals("希望增加洗车服务", BackendServer.state().getAsJsonArray("feedback").get(0).getAsJsonObject()
				.get("content").getAsString());
	}

	@Test
	public void theDownloadEntryClosesAtOnce() {
		// Only create() is run: the screen finishes itself inside onCreate.
		assertTrue(Robolectric.buildActivity(ForDownloadActivity.class).create().get().isFinishing());
	}
}
