/*
 * Static accessors that return user-facing tip texts, each looked up by one R.string id through
 * XMLPropertyReader, so the wording lives in resources rather than code.
 */
package com.mellalix.didi.client.common;

import com.mellalix.didi.client.R;

public class CommonTips {
	public static String getNetworkErrorTip() {
		return XMLPropertyReader.getString(R.string.network_error);
	}

	public static String getNetworkTimeOutTip() {
		return XMLPropertyReader.getString(R.string.network_timeout);
	}
	
	public static String getXmppConnectError() {
		return XMLPropertyReader.getString(R.string.network_xmpperror);
	}
	
	public static String getTimeExpired() {
		return XMLPropertyReader.getString(R.string.publish_timeexpired);
	}

}
