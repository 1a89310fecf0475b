/*
 * Static helpers that read typed values from an Android Cursor row or from a JSON or BSON object.
 * A missing column or key, a null and any caught exception all turn into a fixed fallback value
 * instead of an error. Epoch milliseconds are formatted through five shared public
 * SimpleDateFormat fields in the default time zone. A count of seconds is rendered as zero-padded
 * hours, minutes and seconds, and how long ago a timestamp was is phrased in Chinese. The only
 * state is the formatter fields, so the methods can be called in any order.
 */
package com.ixberia.core.utils;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.bson.BasicBSONObject;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
* 功能描述: 数据库操作，解析JSON数据等
 */
public class DataHelp {
	/**
	 * Used by getYearMonDay; reassigning any of these public fields, or changing its pattern,
	 * changes the output for every caller.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy/MM/dd");
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	public static SimpleDateFormat fulTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat hourTimeFormat = new SimpleDateFormat(
			"HH:mm");
	public static SimpleDateFormat monthTimeFormat = new SimpleDateFormat(
			"MM-dd HH:mm");

	/**
	 * 
	 * @Title:getStringByCursor
	 * @Description:从Cursor中获取字段名称为colName的String数据，如果为空或者不存在，则会返回空串""
	 * @param cursor
	 * @param colName
	 * @return String
	 */
	public static String getStringByCursor(Cursor cursor, String colName) {
		// The cursor must already be positioned on a row; reading an unpositioned cursor throws,
		// and that exception is swallowed so the result stays "".
		String ret = "";
		try {
			int index = cursor.getColumnIndex(colName);
			if (index == -1) // 空串
				ret = "";
			else {
				ret = cursor.getString(index);
				if (ret == null)
					ret = "";
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 
	 * @Title:getIntByCursor
	 * @Description:从Cursor中获取字段名称为colName的Int数据，如果不存在，则会返回-1
	 * @param cursor
	 * @param colName
	 * @return int
	 */
	public static int getIntByCursor(Cursor cursor, String colName) {
		// -1 is returned for a missing column and for a caught exception, so callers cannot tell
		// either case apart from a stored -1.
		int ret = -1;
		try {
			int index = cursor.getColumnIndex(colName);
			if (index == -1) // 没有该字段
				ret = -1;
			else
				ret = cursor.getInt(index);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 
	 * @Title:getLongByCursor
	 * @Description:从Cursor中获取字段名称为colName的Long数据，如果不存在，则会返回0
	 * @param cursor
	 * @param colName
	 * @return long
	 */
	public static long getLongByCursor(Cursor cursor, String colName) {
		// The fallback here is 0, unlike the -1 returned by the int and float readers.
		long ret = 0L;
		try {
			int index = cursor.getColumnIndex(colName);
			if (index == -1) // 没有该字段
				ret = 0L;
			else
				ret = cursor.getLong(index);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 
	 * @Title:getFloatByCursor
	 * @Description:从Cursor中获取字段名称为colName的Float数据，如果不存在，则会返回-1
	 * @param cursor
	 * @param colName
	 * @return float
	 */
	public static float getFloatByCursor(Cursor cursor, String colName) {
		float ret = -1;
		try {
			int index = cursor.getColumnIndex(colName);
			if (index == -1) // 没有该字段
				ret = -1;
			else
				ret = cursor.getFloat(index);
		} catch (Exception e) {
		}
		return ret;
	}

	public static String getSecondTimeString(long second) {
		String time = "00:00:00";
		// Zero and negative counts both give "00:00:00".
		if (second <= 0) {
			return time;
		}
		// Example: 3725 gives hour 1, minute (3725 - 3600) / 60 = 2 and second 5, so "01:02:05";
		// hours are not wrapped at 24, so 90000 gives "25:00:00".
		long hour = second / 60 / 60;
		long minute = (second - hour * 60 * 60) / 60;
		long seconde = second % 60;
		String sh;
		if (hour < 10) {
			sh = "0" + hour;
		} else {
			sh = hour + "";
		}
		String sm;
		if (minute < 10) {
			sm = "0" + minute;
		} else {
			sm = minute + "";
		}
		String ss;
		if (seconde < 10) {
			ss = "0" + seconde;
		} else {
			ss = seconde + "";
		}

		time = sh + ":" + sm + ":" + ss;
		return time;
	}

	// 根据时间值转化为日期
	public static String getFullTime(long time) {
		// time is in epoch milliseconds and is shown in the formatter's default time zone.
		Date mDate = new Date(time);
		return fulTimeFormat.format(mDate);
	}

	// 根据时间值转化为日期
	public static String getYearMonDay(long time) {
		Date mDate = new Date(time);
		return dateFormat.format(mDate);
	}

	/**
	 * 
	 * @Title:gethourTimeString
	 * @Description:根据时间值转化为小时分钟
	 * @param calltime
	 * @return String
	 */
	public static String gethourTimeString(long calltime) {
		Date callTime = new Date(calltime);
		return hourTimeFormat.format(callTime);
	}

	public static String getMonthTimeString(long calltime) {
		Date callTime = new Date(calltime);
		return monthTimeFormat.format(callTime);
	}

	public static String getDataString(String key, JSONObject jsonObject) {
		String ret = "";
		// A missing key and an explicit JSON null both give ""; a failing getString is printed and
		// also yields "".
		if (jsonObject.has(key) && !jsonObject.isNull(key)) {
			try {
				ret = jsonObject.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public static String getDataString(String key, BasicBSONObject jsonObject) {
		String ret = "";
		// A field that is present but holds null counts as absent; exceptions from the read are
		// swallowed without printing, unlike in the JSON variant.
		if (jsonObject.containsField(key) && jsonObject.get(key) != null) {
			try {
				ret = jsonObject.getString(key);
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public static int getDataInt(String key, JSONObject jsonObject) {
		// 0 is the fallback for a missing, null or unconvertible value, so a stored 0 looks the
		// same as a failure.
		int ret = 0;
		if (jsonObject.has(key) && !jsonObject.isNull(key)) {
			try {
				ret = jsonObject.getInt(key);
			} catch (JSONException e) {
			}
		}
		return ret;
	}

	public static int getDataInt(String key, BasicBSONObject jsonObject) {
		int ret = 0;
		if (jsonObject.containsField(key) && jsonObject.get(key) != null) {
			try {
				ret = jsonObject.getInt(key);
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public static long getDataLong(String key, JSONObject jsonObject) {
		long ret = 0L;
		if (jsonObject.has(key) && !jsonObject.isNull(key)) {
			try {
				ret = jsonObject.getLong(key);
			} catch (JSONException e) {
			}
		}
		return ret;
	}

	public static long getDataLong(String key, BasicBSONObject jsonObject) {
		long ret = 0L;
		if (jsonObject.containsField(key) && jsonObject.get(key) != null) {
			try {
				ret = jsonObject.getLong(key);
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public static double getDataDouble(String key, JSONObject jsonObject) {
		double ret = 0;
		if (jsonObject.has(key) && !jsonObject.isNull(key)) {
			try {
				ret = jsonObject.getDouble(key);
			} catch (JSONException e) {
			}
		}
		return ret;
	}

	public static double getDataDouble(String key, BasicBSONObject jsonObject) {
		double ret = 0;
		if (jsonObject.containsField(key) && jsonObject.get(key) != null) {
			try {
				ret = jsonObject.getDouble(key);
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * {getStandardDate 描述：获取距离现在时间的标准说法}.
	 *
	 * @param t
	 *            the t
	 * @return the string
	 */
	public static String getStandardDate(long t) {
		StringBuffer sb = new StringBuffer();

		// Elapsed milliseconds; a timestamp in the future makes this negative, so every unit fails
		// its greater-than-1 test and the result is "刚刚".
		long time = System.currentTimeMillis() - (t);
		// Seconds are truncated because the long division happens before ceil; the other units
		// divide by a float last and so round up. Example: 90000 ms gives mill 90, minute
		// ceil(1.5) = 2, hour 1 and day 1, so the minute branch yields "2分钟前".
		long mill = (long) Math.ceil(time / 1000);// 秒前
		long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟前
		long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时
		long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);// 天前

		// Each unit is used only when it exceeds 1. For example, day 45 gives month 45 / 30 = 1 by
		// integer division, and a month count of 12 or more is always reported as one year.
		if (day - 1 > 0) {
			if (day >= 30) {
				long month = (long) Math.ceil(day / 30);
				if (month >= 12) {
					long year = 1;
					sb.append(year + "年");
				} else {
					sb.append(month + "月");
				}
			} else {
				sb.append(day + "天");
			}
		} else {
			if (hour - 1 > 0) {
				// When a rounded-up value reaches the size of the next unit (24 hours, 60 minutes
				// or 60 seconds), it is shown as one of that larger unit instead.
				if (hour >= 24) {
					sb.append("1天");
				} else {
					sb.append(hour + "小时");
				}
			} else {
				if (minute - 1 > 0) {
					if (minute == 60) {
						sb.append("1小时");
					} else {
						sb.append(minute + "分钟");
					}
				} else {
					if (mill - 1 > 0) {
						if (mill == 60) {
							sb.append("1分钟");
						} else {
							sb.append(mill + "秒");
						}
					} else {
						sb.append("刚刚");
					}
				}
			}
		}
		// Every phrase except "刚刚" gets the "前" suffix.
		if (!sb.toString().equals("刚刚")) {
			sb.append("前");
		}
		return sb.toString();
	}
}
