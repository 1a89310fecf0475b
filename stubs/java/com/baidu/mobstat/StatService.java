/*
 * Stand-in for com.baidu.mobstat.StatService (Baidu mobile statistics), which no registry serves.
 * The SDK counts page views and sends them to Baidu; nothing is counted or sent here.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void setDebugOn(boolean on) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
