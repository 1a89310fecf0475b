/*
 * Stand-in for com.baidu.mapapi.navi.BaiduMapNavigation of the Baidu Map SDK v2, which no
 * registry serves. Instead of Baidu's web navigation it hands the trip to whatever map app the
 * device has, with Android's plain geo URI: the map at the start point, the end point as what is
 * looked for ("geo:startLat,startLon?q=endLat,endLon"). With no such app startActivity throws
 * ActivityNotFoundException, as the SDK's call may.
 */
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

public class BaiduMapNavigation {

	public static void openWebBaiduMapNavi(NaviPara para, Context context) {
		String uri = String.format(Locale.US, "geo:%.6f,%.6f?q=%.6f,%.6f",
				para.startPoint.getLatitudeE6() / 1E6, para.startPoint.getLongitudeE6() / 1E6,
				para.endPoint.getLatitudeE6() / 1E6, para.endPoint.getLongitudeE6() / 1E6);
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}
}
