package com.mellalix.didi.client.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the server and the screens write them: "yyyy-MM-dd HH:mm:ss".
 */
public class TimeHelper {

	private static final String FULL = "yyyy-MM-dd HH:mm:ss";

	/** Now, as "yyyy-MM-dd HH:mm:ss". */
	public static String getStringTime() {
		return getStringTime(0);
	}

	/** Now moved by offset milliseconds (the server's time difference). */
	public static String getStringTime(long offset) {
		return new SimpleDateFormat(FULL, Locale.CHINA).format(new Date(System.currentTimeMillis() + offset));
	}

	/** Now as a stamp fit for a file name. */
	public static String getFileStringTime() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
	}

	/** Milliseconds of a "yyyy-MM-dd HH:mm[:ss]" time; 0 when it can't be read. */
	public static long getStringtoLong(String time) {
		Date date = parse(time);
		return date == null ? 0 : date.getTime();
	}

	/** True when the time (with or without seconds) lies before now. */
	public static boolean isEarly(String time) {
		Date date = parse(time);
		return date != null && date.getTime() < System.currentTimeMillis();
	}

	/** "yyyy-MM-dd HH:mm:ss" shown to the minute: "yyyy-MM-dd HH:mm". */
	public static String toDateYYYYMMDD5(String time) {
		Date date = parse(time);
		return date == null ? time : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/** The day of a time: "yyyy-MM-dd". */
	public static String toDateYYYYMMDD6(String time) {
		Date date = parse(time);
		return date == null ? time : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/** A time told the friendly way: just now, minutes or hours ago, yesterday, or the day. */
	public static String friendly_time(String time) {
		Date date = parse(time);
		if (date == null) {
			return "";
		}
		long diff = System.currentTimeMillis() - date.getTime();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar today = Calendar.getInstance();
		int days = today.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				? today.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR) : Integer.MAX_VALUE;
		if (days == 0) {
			if (diff < 60000) {
				return "刚刚";
			} else if (diff < 3600000) {
				return diff / 60000 + "分钟前";
			}
			return diff / 3600000 + "小时前";
		} else if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	public static MyDate GetMyDate() {
		return new MyDate(Calendar.getInstance());
	}

	private static Date parse(String time) {
		if (time == null) {
			return null;
		}
		String[] patterns = { FULL, "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(time.trim());
			} catch (ParseException e) {
				// try the next, shorter pattern
			}
		}
		return null;
	}

	/** The parts of a moment; the month counts from 1. */
	public static class MyDate {
		private int year, month, day, hour, minute;

		MyDate(Calendar calendar) {
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH) + 1;
			day = calendar.get(Calendar.DAY_OF_MONTH);
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
		}

		public int getYear() {
			return year;
		}

		public int getMonth() {
			return month;
		}

		public int getDay() {
			return day;
		}

		public int getHour() {
			return hour;
		}

		public int getMinute() {
			return minute;
		}
	}
}
