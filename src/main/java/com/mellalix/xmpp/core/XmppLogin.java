package com.mellalix.xmpp.core;

import android.content.Context;
import android.content.Intent;

import com.mellalix.xmpp.core.manager.LoginManager;
import com.mellalix.xmpp.core.service.ImService;

/**
 * Entry of the chat login. Both calls return at once: ImService does the network work on its own
 * thread and reports through the broadcast client.im.xmppchanged.
 */
public class XmppLogin {

	/**
	 * Logs in as user/pwd/resource (the app uses "<userid>_1_dd", "android", "android") and keeps
	 * the connection until cancel.
	 */
	public static void login(Context context, String user, String pwd, String resource) {
		LoginManager.getInstance().setAccount(context, user, pwd, resource);
		Intent intent = new Intent(context, ImService.class);
		intent.putExtra(ImService.EXTRA_USER, user);
		intent.putExtra(ImService.EXTRA_PASSWORD, pwd);
		intent.putExtra(ImService.EXTRA_RESOURCE, resource);
		context.startService(intent);
	}

	/**
	 * Logs out and stops reconnecting. status goes out as the status text of the unavailable
	 * presence ("" sends none).
	 */
	public static void cancel(Context context, String status) {
		// Forgotten at once, so no retry or reconnect logs in again meanwhile.
		LoginManager.getInstance().setAccount(context, null, null, null);
		Intent intent = new Intent(context, ImService.class);
		intent.putExtra(ImService.EXTRA_CANCEL, status == null ? "" : status);
		context.startService(intent);
	}
}
