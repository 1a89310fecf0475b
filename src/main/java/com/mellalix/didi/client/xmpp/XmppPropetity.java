/*
 * Stores and reads the XMPP service name and register ID in the private preferences file named
 * xmpp. Setters ignore null and write with commit; getters fall back to a fixed default service
 * name or an empty register ID.
 */
package com.mellalix.didi.client.xmpp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * xmpp相关配置
 */
public class XmppPropetity {
	/**
	 * 设置xmpp serviceName
	 * 
	 * @param context
	 * @param serviceName
	 */
	public static void setXmppServiceName(Context context, String serviceName) {
		if (serviceName != null) {
			SharedPreferences sp = context.getSharedPreferences("xmpp", 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("servicename", serviceName);
			editor.commit();
		}
	}
	/**
	 * 得到xmpp的serviceName
	 * 
	 * @return
	 */
	public static String getXmppServiceName(Context context) {
		SharedPreferences sp = context.getSharedPreferences("xmpp", 0);
		return sp.getString("servicename", "chat.example");
	}
	/**
	 * 设置xmpp registerID
	 * 
	 * @param context
	 * @param registerID
	 */
	public static void setXmppRegisterID(Context context, String registerID) {
		if (registerID != null) {
			SharedPreferences sp = context.getSharedPreferences("xmpp", 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("registerID", registerID);
			editor.commit();
		}
	}

	/**
	 * 得到xmpp的registerID
	 * 
	 * @return
	 */
	public static String getXmppRegisterID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("xmpp", 0);
		// The empty default passes the null check in sendOnlineIQ, so an online IQ can go out with
		// an empty register ID.
		return sp.getString("registerID", "");
	}
}
