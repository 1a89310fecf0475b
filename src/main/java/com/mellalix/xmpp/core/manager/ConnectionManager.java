package com.mellalix.xmpp.core.manager;

import android.util.Log;

import com.mellalix.didi.client.common.CommonHttpURL;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * Holds the one XMPP connection of the app.
 * <p>
 * The server is host:port. Where they are used, the system properties xmpp.host and xmpp.port
 * win over both fields (whatever a caller assigned to them), so a run can point every connection
 * at 127.0.0.1.
 */
public class ConnectionManager {
	private static final String TAG = "ConnectionManager";

	/** The app's XMPP server (CommonHttpURL.XMPP_SERVER_IP). */
	public static String host = CommonHttpURL.XMPP_SERVER_IP;
	public static int port = 5222;

	/**
	 * The XMPP domain the app's accounts live on; the app's XmppPropetity falls back to the same
	 * name until a connection has told it the server's.
	 */
	static final String SERVICE_NAME = "chat.example";

	private static volatile XMPPConnection connection;

	/**
	 * The current connection, connected or not. Throws when there is none: no login yet, or the
	 * last one was cancelled or failed.
	 */
	public static Connection getConnection() throws XMPPException {
		XMPPConnection current = connection;
		if (current == null) {
			throw new XMPPException("No XMPP connection");
		}
		return current;
	}

	/**
	 * Logs in again on a new connection with the last account that XmppLogin.login was given.
	 * Returns at once; the result comes as the broadcast client.im.xmppchanged.
	 */
	public static void connect() {
		LoginManager.getInstance().relogin();
	}

	/**
	 * Closes the current connection and opens a new one, connected but not logged in, with the
	 * message and presence listeners on it.
	 */
	static synchronized XMPPConnection open() throws XMPPException {
		close(null);
		String useHost = System.getProperty("xmpp.host", host);
		int usePort = Integer.getInteger("xmpp.port", port).intValue();
		ConnectionConfiguration config = new ConnectionConfiguration(useHost, usePort, SERVICE_NAME);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(true);
		XMPPConnection newConnection = new XMPPConnection(config);
		MessageManager.attach(newConnection);
		PresenceManager.attach(newConnection);
		Log.d(TAG, "connect " + useHost + ":" + usePort + " (" + SERVICE_NAME + ")");
		newConnection.connect();
		connection = newConnection;
		return newConnection;
	}

	/**
	 * Ends the current connection with an unavailable presence carrying status ("" or null: no
	 * status text). Returns whether there was one.
	 */
	static synchronized boolean close(String status) {
		if (connection == null) {
			return false;
		}
		Presence presence = new Presence(Presence.Type.unavailable);
		if (status != null && status.length() > 0) {
			presence.setStatus(status);
		}
		try {
			connection.disconnect(presence);
		} catch (Exception e) {
			// A connection the server already ended may fail to close cleanly; it is dropped
			// anyway.
			Log.w(TAG, "disconnect: " + e);
		}
		connection = null;
		return true;
	}
}
