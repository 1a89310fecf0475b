/*
 * Robolectric tests of SIP calling through the core service, the session manager and the
 * call-status screen. Before each test the account is registered and the service it starts is
 * created by hand; after each test that service is destroyed. pjsua far_* calls act as the other
 * party: placing a call, ringing, answering, ending with a status code, and reporting received
 * DTMF. Because callbacks are posted to the main looper, the tests run it with idle(), or with
 * refresh() when the screen's one-second update is involved. They then assert on the screen's
 * texts, the vibrator, the notification with the fixed id, and the single call-log insert.
 */
package com.mellalix.didi.client.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.CallLog;
import android.widget.TextView;

import com.ixberia.core.db.SystemDBOperate;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.service.SipCoreService;
import com.normetix.core.SipManager;
import com.normetix.core.SipSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SipCallTest {
	/**
	 * The account id under which the seed user's SIP profile is registered and looked up.
	 */
	private static final String ACCOUNT = "79@" + SipConfig.server;
	/**
	 * The id the service posts its call notification under; the assertions look the notification
	 * up by it.
	 */
	private static final int NOTIFICATION_ID = 19853892;

	private Application app;
	private ServiceController<SipCoreService> service;

	/** Signs the seed user's SIP account in, as Login.sipLogin does, and runs the service it starts. */
	@Before
	public void signIn() {
		app = RuntimeEnvironment.getApplication();
		SystemDBOperate.mContext = null;
		SipCoreService.register("79", "sip79");
		// register only requests the service start, so the recorded intent is taken and the
		// service is built from it.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SipCoreService.class.getName(), started.getComponent().getClassName());
		// Runs create and then onStartCommand with flags 0 and start id 1, as the system would.
		service = Robolectric.buildService(SipCoreService.class, started).create().startCommand(0, 1);
		idle();
	}

	@After
	public void signOut() {
		service.destroy();
		idle();
	}

	@Test
	public void accountRegistersAfterSignInAndLeavesOnSignOut() {
		assertTrue(SipManager.getInstance().isSipRegisteredByAccountId(ACCOUNT));

		SipCoreService.unregister();
		// unregister asks to stop the service; the destroy is then done here, as the system would
		// do it.
		assertEquals(SipCoreService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		idle();
		assertTrue(SipManager.getInstance().isSipUnregisterByAccountId(ACCOUNT));
		assertFalse(SipManager.getInstance().isCreated());
	}

	@Test
	public void incomingCallRingsIsAnsweredHungUpAndLogged() throws Exception {
		// The far side 1002 calls this account; the account's pjsua id routes the call.
		pjsua.far_call(accountPjsuaId(), "1002");
		idle();
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(SipCallStatus.class.getName(), screen.getComponent().getClassName());
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertNotification("1002 来电", "正在响铃");

		SipCallStatus activity = Robolectric.buildActivity(SipCallStatus.class, screen).setup().get();
		TextView tip = activity.findViewById(R.id.tvMCContentTip);
		TextView button = activity.findViewById(R.id.tvMCHangUp);
		assertEquals("正在响铃", tip.getText().toString());
		assertEquals("接受", button.getText().toString());

		// The same button first accepts the call, then hangs it up; its label changes accordingly.
		button.performClick();
		refresh();
		assertEquals("正在通话...", tip.getText().toString());
		assertEquals("挂断", button.getText().toString());
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertNotification("1002 来电", "正在通话中");

		button.performClick();
		refresh();
		assertEquals("通话结束", tip.getText().toString());
		// Ending the call removes the notification and writes one incoming entry to the call log.
		assertNull(shadowOf(notificationManager()).getNotification(NOTIFICATION_ID));
		assertCallLogged(CallLog.Calls.INCOMING_TYPE, "1002");
		// Advancing the main looper clock one second lets the screen's delayed finish run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.isFinishing());
	}

	/** On a phone set to silent an incoming call shows its screen but does not vibrate. */
	@Test
	public void incomingCallOnASilentPhoneDoesNotVibrate() {
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		int callId = pjsua.far_call(accountPjsuaId(), "1004");
		idle();
		assertEquals(SipCallStatus.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// 487 (Request Terminated) ends the still-ringing call, and idle() runs its callbacks.
		pjsua.far_end(callId, 487);
		idle();
	}

	/** A second caller during a call is refused busy; that refusal does not swallow the first call's own end. */
	@Test
	public void refusedSecondCallLeavesTheFirstCallsEndToIt() throws Exception {
		pjsua.far_call(accountPjsuaId(), "6021");
		idle();
		SipCallStatus activity = Robolectric.buildActivity(SipCallStatus.class, shadowOf(app).getNextStartedActivity()).setup().get();
		TextView tip = activity.findViewById(R.id.tvMCContentTip);
		TextView button = activity.findViewById(R.id.tvMCHangUp);
		button.performClick();
		refresh();
		assertEquals("正在通话...", tip.getText().toString());

		pjsua.far_call(accountPjsuaId(), "8899");
		idle();
		// The second caller is refused while a call is active, so no call to 8899 remains.
		assertEquals(-1, pjsua.far_find("8899"));

		button.performClick();
		refresh();
		assertEquals("通话结束", tip.getText().toString());
		assertNull(shadowOf(notificationManager()).getNotification(NOTIFICATION_ID));
		// Exactly one call-log insert, for 6021, shows the refused call did not take the first
		// call's end or log.
		assertCallLogged(CallLog.Calls.INCOMING_TYPE, "6021");
	}

	@Test
	public void outgoingCallShowsItsStatesUntilTheFarSideEndsIt() throws Exception {
		SipSessionManager.getInstance().makeSipSession("1001", SipSession.CallType.OutgoCall);
		idle();
		SipCallStatus activity = Robolectric.buildActivity(SipCallStatus.class, shadowOf(app).getNextStartedActivity()).setup().get();
		TextView tip = activity.findViewById(R.id.tvMCContentTip);
		// The screen shows the first state before the account has placed the call.
		assertEquals("正在连接服务器", tip.getText().toString());

		int callId = waitForCallTo("1001");
		refresh();
		assertEquals("正在连接对方", tip.getText().toString());

		pjsua.far_ring(callId);
		refresh();
		assertEquals("对方正在响铃", tip.getText().toString());
		assertNotification("1001 去电", "对方正在响铃");

		pjsua.far_answer(callId);
		refresh();
		assertEquals("正在通话...", tip.getText().toString());

		pjsua.far_end(callId, 200);
		refresh();
		assertEquals("通话结束", tip.getText().toString());
		assertCallLogged(CallLog.Calls.OUTGOING_TYPE, "1001");
	}

	/** A number with post-dial digits is its call: the screen follows it, and the digits go once connected. */
	@Test
	public void postDialDigitsFollowTheCallTheyBelongTo() throws Exception {
		// The part before the comma is dialled; the digits after it are sent as DTMF once the call
		// is answered.
		SipSessionManager.getInstance().makeSipSession("7001,55", SipSession.CallType.OutgoCall);
		idle();
		SipCallStatus activity = Robolectric.buildActivity(SipCallStatus.class, shadowOf(app).getNextStartedActivity()).setup().get();
		int callId = waitForCallTo("7001");
		pjsua.far_answer(callId);
		refresh();
		assertEquals("正在通话...", ((TextView) activity.findViewById(R.id.tvMCContentTip)).getText().toString());
		assertEquals("55", pjsua.far_dtmf(callId));
	}

	/** Nobody answers within the 30 s of the call screen: the call is declined and logged as missed. */
	@Test
	public void unansweredIncomingCallEndsAsMissed() {
		int callId = pjsua.far_call(accountPjsuaId(), "1003");
		idle();
		Robolectric.buildActivity(SipCallStatus.class, shadowOf(app).getNextStartedActivity()).setup();
		// TimeOut is in milliseconds; advancing the looper clock by it in seconds fires the
		// screen's unanswered timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(SipCallStatus.TimeOut / 1000));
		assertEquals(-1, pjsua.far_find("1003"));
		assertCallLogged(CallLog.Calls.MISSED_TYPE, "1003");
		// The session stays findable by number after the call ends, with status ConnectOver.
		assertEquals(SipSession.CallStatus.ConnectOver, SipSessionManager.getInstance().hasSipSessionByNumber("1003").getCallStatus());
	}

	/** A number the server does not know (404 Not Found) ends the call like any other answer. */
	@Test
	public void numberNotFoundEndsTheOutgoingCall() throws Exception {
		SipSession session = SipSessionManager.getInstance().makeSipSession("1009", SipSession.CallType.OutgoCall);
		idle();
		// 404 is sent as the far side's final answer to the placed call.
		pjsua.far_end(waitForCallTo("1009"), 404);
		idle();
		assertEquals(SipSession.CallStatus.ConnectOver, session.getCallStatus());
		assertCallLogged(CallLog.Calls.OUTGOING_TYPE, "1009");
	}

	private int accountPjsuaId() {
		// The profile's pjsua id is a long; it is narrowed to int for the far_* calls.
		return (int) SipManager.getInstance().hasSipProfileState(ACCOUNT).getPjsuaId();
	}

	private static void idle() {
		// Runs every task already due on the main looper, without advancing its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the call screen's one-second refresh run. */
	private static void refresh() throws InterruptedException {
		// The first idle delivers posted work, the real 1.1 s sleep lets the one-second refresh
		// come due, and the second idle runs what it posted.
		idle();
		Thread.sleep(1100);
		idle();
	}

	/** The session task places the call once the account is registered (after a few seconds). */
	private static int waitForCallTo(String number) throws InterruptedException {
		// Polls at most 100 times at 100 ms, about 10 s. Returns -1 if the call never appears.
		for (int i = 0; i < 100 && pjsua.far_find(number) < 0; i++) {
			Thread.sleep(100);
		}
		idle();
		return pjsua.far_find(number);
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void assertNotification(String title, String text) {
		Notification notification = shadowOf(notificationManager()).getNotification(NOTIFICATION_ID);
		assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	private void assertCallLogged(int type, String number) {
		// Exactly one insert is allowed in the whole test, so an extra or missing call-log entry
		// fails here.
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
		assertEquals(1, inserts.size());
		assertEquals(CallLog.Calls.CONTENT_URI, inserts.get(0).getUri());
		ContentValues values = inserts.get(0).getContentValues();
		assertEquals(type, (int) values.getAsInteger(CallLog.Calls.TYPE));
		assertEquals(number, values.getAsString(CallLog.Calls.NUMBER));
	}
}
