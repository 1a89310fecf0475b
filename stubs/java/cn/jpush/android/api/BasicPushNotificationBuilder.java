/*
 * Stand-in for cn.jpush.android.api.BasicPushNotificationBuilder of JPush 1.x, which no registry
 * serves: a notification style (status bar icon, Notification flags and defaults).
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

	public int statusBarDrawable;
	public int notificationFlags;
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
