package com.ixberia.core.db;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.CallLog;

/**
 * Writes calls made through the app into the phone's call log. initConfig (from SystemDBOperate)
 * must run first.
 */
public class SystemCallLogOperate extends SystemDBOperate {

	/**
	 * @param type
	 *            CallLog.Calls type: 1 answered, 2 outgoing, 3 missed
	 * @param date
	 *            start of the call, epoch milliseconds
	 * @param duration
	 *            seconds
	 */
	public Uri insertEotuCallLog(int type, String number, String name, long date, long duration) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.CACHED_NAME, name);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DATE, date);
		values.put(CallLog.Calls.DURATION, duration);
		// A missed call shows as new until the user has seen it.
		values.put(CallLog.Calls.NEW, type == CallLog.Calls.MISSED_TYPE ? 1 : 0);
		return getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}
}
