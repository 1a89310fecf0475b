/*
 * Provides stateless static helpers for device and service checks, keyboard and clipboard access,
 * rendering a View to a Bitmap, waiting on external storage, hashing a file with MD5, dialing on a
 * chosen SIM slot, comparing and formatting call times, and converting BSON containers to org.json
 * types. The methods share no state. The date helpers rely on DateCalculate, and isSameDay also
 * uses DataHelp.dateFormat.
 */
package com.ixberia.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.ClipboardManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixberia.core.utils.day.DateCalculate;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.bson.BasicBSONObject;
import org.bson.types.BasicBSONList;
import org.json.JSONArray;
import org.json.JSONObject;

public class APIHelp {

	/**
	 * 判断是否是模拟器
	 * 
	 */
	public static boolean isEmulator() {

		// Returns true only for the exact MODEL values sdk or google_sdk.
		return Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk");
	}

	/**
	 * 根据Xmpp账号返回姓名
	 * 
	 */
	public static String getNameFromXmppAccount(String xmppAccount) {
		// Keeps the text before the first @, e.g. user1@host gives user1; a string without @ is
		// returned whole, and a null argument throws.
		if (xmppAccount.contains("@")) {
			return xmppAccount.substring(0, xmppAccount.indexOf("@"));
		}
		return xmppAccount;
	}

	/**
	 * 判断service是否正在执行
	 * 
	 */
	public static boolean isRunningByService(Context context, String serviceClassName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service. The match uses the fully qualified
		// class name, so a simple name never matches.
		List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
			if (serviceClassName.equals(serviceInfo.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static void hideSoftKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
	}

	public static Bitmap getBitmapFromView(View view) {
		// Drops the old cache first so the bitmap reflects the current content. Measuring with
		// UNSPECIFIED lets the view choose its own size, and layout places it at 0,0 before the
		// cache is built.
		view.destroyDrawingCache();
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		return view.getDrawingCache(true);
	}

	/**
	 * 判断内存是否处于锁定状态
	 * 
	 */
	public static boolean isMemoryLocking() {
		try {
			// Returns true while external storage is shared or being checked; any exception gives
			// false.
			return Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)
					|| Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)
					|| Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 线程判断
	 * 
	 */
	public static void onCheckMemoryByThread() {
		try {
			// Blocks the calling thread, polling every 3 seconds until storage is no longer
			// locked. An interrupt ends the wait early.
			while (isMemoryLocking()) {
				Thread.sleep(3000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取文件md5值
	 * 
	 */
	public static String getFileMD5(String filePath) {
		try {
			File file = new File(filePath);
			// Paths that are missing or are directories, and any read error, give an empty string.
			if (file != null && file.isFile()) {
				byte[] buffer = new byte[1024];
				int len;
				MessageDigest digest = MessageDigest.getInstance("MD5");
				FileInputStream in = new FileInputStream(file);
				try {
					while ((len = in.read(buffer, 0, 1024)) != -1) {
						digest.update(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				// Signum 1 reads the digest as positive. toString(16) drops leading zeros, so the
				// result can have fewer than 32 hex digits.
				BigInteger bigInt = new BigInteger(1, digest.digest());
				return bigInt.toString(16);
			} else
				return "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 获取当前系统时间
	 * 
	 */
	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/** 启动系统拨号程序 **/
	public static void callSD(Context context, int sd, String number) {
		Intent i = new Intent();

		i.setAction(Intent.ACTION_CALL);
		i.setData(Uri.parse("tel:" + number));

		// An sd of -1 adds no slot extra. Models containing sch- get a 1-based simnum (sd 0
		// becomes 1), while all others get the 0-based subscription value.
		if (sd != -1) {
			String model = Build.MODEL;
			if (model.toLowerCase().contains("sch-")) {
				i.putExtra("simnum", ((sd + 1)));
			} else {
				i.putExtra("subscription", sd);
			}
		}
		// NEW_TASK lets a non-Activity context start the call screen. ACTION_CALL dials directly
		// and needs the CALL_PHONE permission.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	public static void clipToboard(@SuppressWarnings("deprecation") Context context, String content) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content);
	}

	/**
	 * two time in that day
	 * 
	 * @param time1
	 * @param time2
	 * @return true-that day,false-not that day
	 */
	public static boolean isSameDay(long time1, long time2) {
		// 2*24*60*60*1000 is 172,800,000 ms, which is inside int range. Times that far apart skip
		// the date comparison and return false.
		if (Math.abs(time1 - time2) >= 2 * 24 * 60 * 60 * 1000) {
			return false;
		} else {
			try {
				Date date1 = new Date(time1);
				Date date2 = new Date(time2);
				DateCalculate dateCalculate = DateCalculate.calculate(DataHelp.dateFormat.format(date1),
						DataHelp.dateFormat.format(date2));
				long offerDay = dateCalculate.getDifferenceOfDays();
				long offerMon = dateCalculate.getDifferenceOfMonths();
				// Returns true only when DateCalculate reports zero days and zero months between
				// the two formatted dates; any exception gives false.
				return (offerDay == 0 && offerMon == 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * 根据不同情况显示时间
	 * 
	 * @param calltime
	 *            电话接通时间
	 * @return
	 */
	public static String getTimeString(long calltime, String timeFormat) {
		Date date;
		Date newTime = new Date(System.currentTimeMillis());
		Date callTime = new Date(calltime);
		// These defaults force the M月dd日 branch when the call is more than five days old or the
		// calculation throws.
		long offerDay = 2;
		long offerMon = 1;

		// 5*24*60*60*1000 is 432,000,000 ms, still inside int range.
		if ((System.currentTimeMillis() - calltime) <= 5 * 24 * 60 * 60 * 1000) {
			try {

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
				DateCalculate dateCalculate = DateCalculate.calculate(dateFormat.format(callTime),
						dateFormat.format(newTime));
				offerDay = dateCalculate.getDifferenceOfDays();
				offerMon = dateCalculate.getDifferenceOfMonths();
			} catch (Exception e) {

			}
		}
		// An offerDay of 0 gives HH:mm such as 09:05, 1 gives 昨天 and 2 gives 前天. Any larger value,
		// or a nonzero month difference, gives a date such as 3月07日.
		if (offerDay < 1 && offerMon == 0) {
			SimpleDateFormat hourTimeFormat = new SimpleDateFormat("HH:mm");
			date = callTime;
			return hourTimeFormat.format(date);

		} else if (offerDay >= 1 && offerDay < 2 && offerMon == 0) {
			return "昨天";

		} else if (offerDay >= 2 && offerDay < 3 && offerMon == 0) {
			return "前天";

		} else {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M月dd日");
			return simpleDateFormat.format(new Date(calltime));
		}
	}
	
	/**
	 * Bson To Json
	 * @param basicBSONObject
	 * @return
	 * @throws Exception
	 */
	public static JSONObject BsonToJson(BasicBSONObject basicBSONObject) throws Exception{
		// Goes through toMap, so the BSON object's keys and values become the JSONObject's
		// entries.
		return new JSONObject(basicBSONObject.toMap());
	}
	
	/**
	 * Bson To Json
	 * @param basicBSONList
	 * @return
	 * @throws Exception
	 */
	public static JSONArray BsonToJson(BasicBSONList basicBSONList) throws Exception{
		// BasicBSONList is a List, so JSONArray's Collection constructor takes its elements in
		// index order.
		return new JSONArray(basicBSONList);
	}
	
}
