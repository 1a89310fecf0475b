/*
 * Stand-in for cn.jpush.android.api.JPushInterface of JPush 1.x, which no registry serves.
 * Nothing is sent to or received from a push server. Its state lives in the app's shared
 * preferences "jpush", as the SDK keeps its own:
 *  - init() gives the install a registration id (random, made once) and broadcasts
 *    ACTION_REGISTRATION_ID with it (EXTRA_REGISTRATION_ID) to the app's package, as the SDK does
 *    once it has registered; getRegistrationID() reads it ("" before).
 *  - stopPush/resumePush/isPushStopped, the alias and tags (a test reads them with getAlias and
 *    getTags), the push time and the number of notifications kept are kept there.
 *  - deliverNotification() is the push service's side, for a run to push a notification: unless
 *    push is stopped or it is outside the push time, it shows in the status bar (only the latest
 *    setLatestNotifactionNumber ones stay) and is broadcast as ACTION_NOTIFICATION_RECEIVED.
 *    openNotification() is the user tapping it: it leaves the bar and ACTION_NOTIFICATION_OPENED
 *    is broadcast. Both broadcasts carry EXTRA_NOTIFICATION_ID, EXTRA_MSG_ID, EXTRA_ALERT and
 *    EXTRA_EXTRA.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String CHANNEL = "jpush";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		SharedPreferences prefs = prefs(context);
		String id = prefs.getString("registration_id", null);
		if (id == null) {
			id = String.format("%016x", new SecureRandom().nextLong());
			prefs.edit().putString("registration_id", id).commit();
		}
		Intent intent = new Intent(ACTION_REGISTRATION_ID);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, id);
		context.sendBroadcast(intent);
	}

	public static String getRegistrationID(Context context) {
		return prefs(context).getString("registration_id", "");
	}

	/** The SDK's debug log; this stand-in writes none. */
	public static void setDebugMode(boolean debug) {
	}

	/** The SDK counts app use for its statistics here; nothing is counted. */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** The SDK tells its server; nothing is sent. */
	public static void reportNotificationOpened(Context context, String msgId) {
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean("stopped", true).commit();
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("stopped", false).commit();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean("stopped", false);
	}

	/** A null alias or null tags leave the kept ones as they are; "" and an empty set clear them. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (alias != null) {
			editor.putString("alias", alias);
		}
		if (tags != null) {
			editor.putStringSet("tags", new HashSet<String>(tags));
		}
		editor.commit();
	}

	public static String getAlias(Context context) {
		return prefs(context).getString("alias", "");
	}

	public static Set<String> getTags(Context context) {
		return new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
	}

	/** Days 0 (Sunday) to 6 on which, and the hours from startHour to endHour in which, notifications show. */
	public static void setPushTime(Context context, Set<Integer> days, int startHour, int endHour) {
		Set<String> dayNames = new HashSet<String>();
		for (Integer day : days) {
			dayNames.add(String.valueOf(day));
		}
		prefs(context).edit().putStringSet("push_days", dayNames).putInt("push_start", startHour)
				.putInt("push_end", endHour).commit();
	}

	public static void setLatestNotifactionNumber(Context context, int number) {
		prefs(context).edit().putInt("latest_number", number).commit();
	}

	/** Notifications delivered here name no builder, so they take the default style. */
	public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
	}

	/**
	 * Pushes a notification to this app as the push service would. Returns its notification id,
	 * or 0 when push is stopped or it is outside the push time (nothing is shown or broadcast).
	 */
	public static int deliverNotification(Context context, String alert, String extra) {
		SharedPreferences prefs = prefs(context);
		if (prefs.getBoolean("stopped", false) || !inPushTime(prefs)) {
			return 0;
		}
		int id = prefs.getInt("next_id", 1);
		prefs.edit().putInt("next_id", id + 1).commit();
		Bundle extras = new Bundle();
		extras.putInt(EXTRA_NOTIFICATION_ID, id);
		extras.putString(EXTRA_MSG_ID, String.valueOf(id));
		extras.putString(EXTRA_ALERT, alert);
		extras.putString(EXTRA_EXTRA, extra);

		Intent opened = new Intent(ACTION_NOTIFICATION_OPENED);
		opened.setPackage(context.getPackageName());
		opened.putExtras(extras);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, "JPush", NotificationManager.IMPORTANCE_DEFAULT));
		int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
				: android.R.drawable.stat_notify_chat;
		Notification notification = new Notification.Builder(context, CHANNEL)
				.setSmallIcon(icon)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(alert)
				.setContentIntent(PendingIntent.getBroadcast(context, id, opened,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true)
				.build();
		manager.notify(id, notification);

		List<Integer> shown = new ArrayList<Integer>();
		for (StatusBarNotification n : manager.getActiveNotifications()) {
			if (CHANNEL.equals(n.getNotification().getChannelId())) {
				shown.add(n.getId());
			}
		}
		Collections.sort(shown);
		int keep = prefs.getInt("latest_number", Integer.MAX_VALUE);
		for (int i = 0; i < shown.size() - keep; i++) {
			manager.cancel(shown.get(i));
		}

		Intent received = new Intent(ACTION_NOTIFICATION_RECEIVED);
		received.setPackage(context.getPackageName());
		received.putExtras(extras);
		context.sendBroadcast(received);
		return id;
	}

	/**
	 * The user taps the notification with this id: it leaves the status bar and
	 * ACTION_NOTIFICATION_OPENED is broadcast. Returns false when it is not showing.
	 */
	public static boolean openNotification(Context context, int id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification n : manager.getActiveNotifications()) {
			if (n.getId() == id && CHANNEL.equals(n.getNotification().getChannelId())) {
				manager.cancel(id);
				try {
					n.getNotification().contentIntent.send();
				} catch (PendingIntent.CanceledException e) {
					throw new RuntimeException(e);
				}
				return true;
			}
		}
		return false;
	}

	private static boolean inPushTime(SharedPreferences prefs) {
		Set<String> days = prefs.getStringSet("push_days", null);
		if (days == null) {
			return true;
		}
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		return days.contains(String.valueOf(now.get(Calendar.DAY_OF_WEEK) - 1))
				&& hour >= prefs.getInt("push_start", 0) && hour <= prefs.getInt("push_end", 23);
	}
}
