package com.mellalix.xmpp.core.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class XmppTimeHelper {
	/** The format of the chat's message times. */
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Milliseconds of a time "yyyy-MM-dd HH:mm:ss" (device time zone); 0 if it is not one. */
	public static long getStringtoLong(String time) {
		if (time == null) {
			return 0;
		}
		try {
			return new SimpleDateFormat(FORMAT, Locale.US).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
