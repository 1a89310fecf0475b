/*
 * Reports whether the device has an active network that is connected, asking the
 * ConnectivityManager system service.
 */
package com.mellalix.xmpp.core.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class XmppNetworkHelper {

	/** Whether the device has a connected network. */
	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no ConnectivityManager returned, the device is treated as having no network.
		if (connectivity == null) {
			return false;
		}
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
