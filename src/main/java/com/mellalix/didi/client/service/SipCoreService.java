/*
 * The static register and unregister helpers start and stop the service through the application
 * context, so callers need no Context of their own. onCreate sets up the session configuration
 * once for each lifetime of the service. Each start command builds a SipProfile from the extras,
 * keeps it in SipSessionManager.currUserProfile, installs the status listener and adds the
 * account. onDestroy reverses this: it deletes that account, clears the shared profile, then stops
 * the stack and releases both configurations.
 */
package com.mellalix.didi.client.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.normetix.api.SameThreadException;
import com.normetix.core.ISipStatusListener;
import com.normetix.core.SipManager;
import com.normetix.data.SipProfile;
import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.sip.SipConfig;
import com.mellalix.didi.client.sip.SipSessionManager;

/**
 * Runs the SIP stack while a user is signed in. register (from Login.sipLogin) starts it and adds
 * the user's SIP account on the server of sip.SipConfig; unregister (on sign-out) stops it, which
 * removes the account and stops the stack.
 */
public class SipCoreService extends Service {
	private static final String TAG = SipCoreService.class.getCanonicalName();
	private static final String EXTRA_USER = "sipuser";
	private static final String EXTRA_PASSWORD = "sippassword";

	/**
	 * The credentials travel as intent extras, so a redelivered intent can sign in again with the
	 * same user and password.
	 */
	public static void register(String user, String pwd) {
		Context app = ClientApplication.getApplication();
		Intent intent = new Intent(app, SipCoreService.class);
		intent.putExtra(EXTRA_USER, user);
		intent.putExtra(EXTRA_PASSWORD, pwd);
		app.startService(intent);
	}

	public static void unregister() {
		Context app = ClientApplication.getApplication();
		app.stopService(new Intent(app, SipCoreService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SipSessionManager.getInstance().initConfig(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The null check skips building a profile when no intent is delivered, so no account is
		// added on such a start.
		if (intent != null) {
			SipProfile profile = new SipProfile(intent.getStringExtra(EXTRA_USER), intent.getStringExtra(EXTRA_PASSWORD), SipConfig.server,
					SipConfig.port);
			// Static state shared with the listener and onDestroy; a second register replaces it,
			// so onDestroy deletes only the latest account.
			SipSessionManager.currUserProfile = profile;
			SipSessionManager.getInstance().mSipStatusListener = new SipStatusListener();
			try {
				SipManager.getInstance().addAccount(profile);
			} catch (SameThreadException e) {
				e.printStackTrace();
			}
		}
		// If the process is killed, the system restarts the service and hands back the last
		// intent, so the account is added again.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		try {
			// Null when no start command ran, in which case no account is deleted.
			if (SipSessionManager.currUserProfile != null) {
				SipManager.getInstance().delAccount(SipSessionManager.currUserProfile);
			}
		} catch (SameThreadException e) {
			e.printStackTrace();
		}
		// The listener logs nothing once the profile is null, so clearing it before the stack
		// stops quiets late status callbacks.
		SipSessionManager.currUserProfile = null;
		SipSessionManager.getInstance().releaseConfig();
		SipManager.getInstance().stopSipStack();
		SipManager.getInstance().releaseConfig();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Logs the signed-in user's registration state whenever it changes. */
	public static class SipStatusListener implements ISipStatusListener {
		/**
		 * Called when the registration state changes; it reads the shared profile and skips the
		 * log if there is none.
		 */
		@Override
		public void onSipStatusChange() {
			if (SipSessionManager.currUserProfile != null) {
				Log.d(TAG, SipSessionManager.currUserProfile.getAccId() + " registered: "
						+ SipManager.getInstance().isSipRegisteredByAccountId(SipSessionManager.currUserProfile.getAccId()));
			}
		}
	}
}
