package com.mellalix.xmpp.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.mellalix.xmpp.core.manager.ConnectionManager;
import com.mellalix.xmpp.core.manager.LoginManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;

/**
 * Keeps the XMPP connection (intent-filter action client.im.xmppservice). XmppLogin starts it to
 * log in or out; the work runs on one thread of its own, in the order asked.
 * <p>
 * Broadcasts, to the app's own package:
 * <ul>
 * <li>client.im.xmppchanged with the int extra "status": 0 offline (logged out, or the connection
 * was lost: Smack then reconnects), 1 logged in (after a login or a reconnect), 4 a login was asked
 * for while already logged in as that account, 6 the login failed (it is tried again after
 * RETRY_DELAY seconds while the account stands).</li>
 * <li>client.im.xmppconnectreset after each login on a new connection: chats made on the old one
 * (or made while there was none) must be made again.</li>
 * </ul>
 * When the server ends the stream with a conflict (the same account logged in elsewhere) there is
 * no reconnect, and the app's ConflictDialogActivity is opened.
 */
public class ImService extends Service {
	private static final String TAG = "ImService";

	public static final String EXTRA_USER = "user";
	public static final String EXTRA_PASSWORD = "password";
	public static final String EXTRA_RESOURCE = "resource";
	/** Logs out; its value is the status text of the unavailable presence. */
	public static final String EXTRA_CANCEL = "cancel";

	private static final String ACTION_XMPP_CHANGED = "client.im.xmppchanged";
	private static final String ACTION_XMPP_CONNECT_RESET = "client.im.xmppconnectreset";
	private static final int STATUS_OFFLINE = 0;
	private static final int STATUS_LOGIN = 1;
	private static final int STATUS_ALREADY_LOGIN = 4;
	private static final int STATUS_LOGIN_FAILED = 6;
	private static final int RETRY_DELAY = 10;
	/** Started by name: the app's activity, outside this library. */
	private static final String CONFLICT_ACTIVITY = "com.mellalix.didi.client.xmpp.ConflictDialogActivity";

	private ScheduledExecutorService worker;
	private ScheduledFuture<?> retry;

	private ConnectionListener connectionListener = new ConnectionListener() {

		@Override
		public void connectionClosed() {
			// Our own logout, which has reported itself.
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			Log.w(TAG, "connection lost: " + e);
			sendStatus(STATUS_OFFLINE);
			if (isConflict(e)) {
				openConflictDialog();
			}
		}

		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionSuccessful() {
			sendStatus(STATUS_LOGIN);
		}

		@Override
		public void reconnectionFailed(Exception e) {
			Log.w(TAG, "reconnection failed: " + e);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		worker = Executors.newSingleThreadScheduledExecutor();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (intent != null) {
			if (intent.hasExtra(EXTRA_CANCEL)) {
				final String status = intent.getStringExtra(EXTRA_CANCEL);
				worker.execute(new Runnable() {

					@Override
					public void run() {
						logout(status);
						// Only when no later login was asked for.
						stopSelf(startId);
					}
				});
			} else if (intent.hasExtra(EXTRA_USER)) {
				final String user = intent.getStringExtra(EXTRA_USER);
				final String password = intent.getStringExtra(EXTRA_PASSWORD);
				final String resource = intent.getStringExtra(EXTRA_RESOURCE);
				worker.execute(new Runnable() {

					@Override
					public void run() {
						login(user, password, resource);
					}
				});
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		worker.execute(new Runnable() {

			@Override
			public void run() {
				logout("");
			}
		});
		worker.shutdown();
	}

	private void login(final String user, final String password, final String resource) {
		LoginManager manager = LoginManager.getInstance();
		// Cancelled, or another account asked for, since this login was.
		if (!manager.isAccount(user)) {
			return;
		}
		if (manager.isLoginAs(user)) {
			sendStatus(STATUS_ALREADY_LOGIN);
			return;
		}
		cancelRetry();
		try {
			manager.login(user, password, resource);
			ConnectionManager.getConnection().addConnectionListener(connectionListener);
			sendStatus(STATUS_LOGIN);
			sendBroadcast(newIntent(ACTION_XMPP_CONNECT_RESET));
		} catch (XMPPException e) {
			loginFailed(e, user, password, resource);
		} catch (IllegalStateException e) {
			loginFailed(e, user, password, resource);
		}
	}

	private void loginFailed(Exception e, final String user, final String password, final String resource) {
		Log.w(TAG, "login " + user + " failed: " + e);
		sendStatus(STATUS_LOGIN_FAILED);
		retry = worker.schedule(new Runnable() {

			@Override
			public void run() {
				login(user, password, resource);
			}
		}, RETRY_DELAY, TimeUnit.SECONDS);
	}

	private void logout(String status) {
		cancelRetry();
		if (LoginManager.getInstance().logout(status)) {
			sendStatus(STATUS_OFFLINE);
		}
	}

	private void cancelRetry() {
		if (retry != null) {
			retry.cancel(false);
			retry = null;
		}
	}

	private boolean isConflict(Exception e) {
		if (e instanceof XMPPException) {
			StreamError error = ((XMPPException) e).getStreamError();
			return error != null && "conflict".equals(error.getCode());
		}
		return false;
	}

	private void openConflictDialog() {
		Intent intent = new Intent();
		intent.setClassName(this, CONFLICT_ACTIVITY);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void sendStatus(int status) {
		Intent intent = newIntent(ACTION_XMPP_CHANGED);
		intent.putExtra("status", status);
		sendBroadcast(intent);
	}

	/** To the app's own package, so its manifest receivers get it too. */
	private Intent newIntent(String action) {
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		return intent;
	}
}
