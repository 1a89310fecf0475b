package com.mellalix.xmpp.core.manager;

import android.content.Context;
import android.util.Log;

import com.mellalix.xmpp.core.XmppLogin;

import java.util.Date;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.Time;

/**
 * The account the app logs in with, and the state of that login.
 */
public class LoginManager {
	private static final String TAG = "LoginManager";
	private static LoginManager instance;

	private Context context;
	/** The account asked for by the last XmppLogin.login, null after cancel. */
	private String user;
	private String password;
	private String resource;
	/** The account of the current connection's login. */
	private String loginUser;
	private String imuser;
	private long timedifference = 0;

	private LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/** Whether the connection is up and logged in. */
	public boolean isIslogin() {
		try {
			Connection connection = ConnectionManager.getConnection();
			return connection.isConnected() && connection.isAuthenticated();
		} catch (XMPPException e) {
			return false;
		}
	}

	/**
	 * Milliseconds to add to the device clock to get the server's, measured at login (0 when the
	 * server did not tell its time).
	 */
	public long getTimedifference() {
		return timedifference;
	}

	/**
	 * The own full JID, e.g. 79_1_dd@chat.example/android: the one the server gave at login, or
	 * before that the one the account asked for gives. null when there is no account.
	 */
	public synchronized String getImuser() {
		if (imuser != null && isIslogin()) {
			return imuser;
		}
		if (user == null) {
			return null;
		}
		return user + "@" + ConnectionManager.SERVICE_NAME + "/" + resource;
	}

	/** Keeps the account for logins, relogins and retries; a null user forgets it. */
	public synchronized void setAccount(Context context, String user, String password, String resource) {
		if (context != null) {
			this.context = context.getApplicationContext();
		}
		this.user = user;
		this.password = password;
		this.resource = resource;
	}

	/** Whether user is still the account asked for. */
	public synchronized boolean isAccount(String user) {
		return user != null && user.equals(this.user);
	}

	/** Whether the connection is logged in as user. */
	public synchronized boolean isLoginAs(String user) {
		return user != null && user.equals(loginUser) && isIslogin();
	}

	/**
	 * Logs in on a new connection (closing the old one). Blocks: run off the UI thread.
	 */
	public void login(String user, String password, String resource) throws XMPPException {
		synchronized (this) {
			loginUser = null;
			imuser = null;
		}
		XMPPConnection connection = ConnectionManager.open();
		try {
			connection.login(user, password, resource);
		} catch (XMPPException e) {
			// A connection that could not log in is of no use.
			ConnectionManager.close(null);
			throw e;
		}
		long difference = askTimedifference(connection);
		synchronized (this) {
			loginUser = user;
			imuser = connection.getUser();
			timedifference = difference;
		}
		Log.d(TAG, "login " + imuser + ", time difference " + difference + " ms");
	}

	/** Logs out; returns whether there was a connection to close. */
	public boolean logout(String status) {
		synchronized (this) {
			loginUser = null;
			imuser = null;
		}
		return ConnectionManager.close(status);
	}

	/** Logs in again with the kept account, if there is one. */
	public void relogin() {
		Context loginContext;
		String loginUser;
		String loginPassword;
		String loginResource;
		synchronized (this) {
			loginContext = context;
			loginUser = user;
			loginPassword = password;
			loginResource = resource;
		}
		if (loginContext != null && loginUser != null) {
			XmppLogin.login(loginContext, loginUser, loginPassword, loginResource);
		}
	}

	/** Asks the server for its time (jabber:iq:time) and returns server minus device clock. */
	private long askTimedifference(XMPPConnection connection) {
		Time request = new Time();
		request.setType(IQ.Type.GET);
		request.setTo(connection.getServiceName());
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(request.getPacketID()));
		long sent = System.currentTimeMillis();
		connection.sendPacket(request);
		Packet reply = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		long received = System.currentTimeMillis();
		collector.cancel();
		if (reply instanceof Time && ((Time) reply).getType() == IQ.Type.RESULT) {
			Date serverTime = ((Time) reply).getTime();
			if (serverTime != null) {
				return serverTime.getTime() - (sent + received) / 2;
			}
		}
		return 0;
	}
}
