/*
 * Turns two coordinate pairs, or an already known meter value, into a distance: either an int
 * meter count or a label ending in "M" or "KM".
 */
package com.mellalix.didi.client.util;

import android.location.Location;

import java.math.BigDecimal;

public class DistanceUtils {
	public static String getDistance(double lat1,double lon1,double lat2,double lon2){
		// A zero in any coordinate is treated as no position and yields "0M" without calling
		// distanceBetween.
		if (lat1 == 0 || lon1 == 0 || lat2 == 0 || lon2 == 0) {
			return "0M";
		} else {
			float[] results = new float[1];
			Location.distanceBetween(lat1, lon1, lat2, lon2, results);
			//需要将获取到的米转换成公里,
			if(results[0] > 1000){
				results[0] = results[0]/1000;
				BigDecimal bd = new BigDecimal(results[0]);
				// Rounds to whole units. For example, 1534.6 m becomes 1.5346 and prints as "2KM".
				// Exactly 1000 m stays in the meter branch.
				bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);   //四舍五入
				return bd + "KM";
			}else{
				BigDecimal bd = new BigDecimal(results[0]);
				bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);   //四舍五入
				return bd + "M";
			}
		}
	}
	
	public static int getDistanceForM(double lat1,double lon1,double lat2,double lon2){
		if (lat1 == 0 || lon1 == 0 || lat2 == 0 || lon2 == 0) {
			return 0;
		} else {
			float[] results = new float[1];
			Location.distanceBetween(lat1, lon1, lat2, lon2, results);
			// The cast truncates, so 999.9 m returns 999.
			return (int) results[0];
		}
	}
	
	public static String getDistance(float distanceToMan){
		if (distanceToMan == 0) {
			return "0M";
		} else {
			//需要将获取到的米转换成公里,
			if(distanceToMan > 1000){
				// Rounds to two decimals: 1234.567 m gives 1.23, printed as "1.23KM". The float
				// text drops trailing zeros, so 1500 m prints as "1.5KM".
				float km = (float) (Math.round((distanceToMan/1000) * 100) / 100.0);
				return km + "KM";
			}else{
				float m = (float) (Math.round(distanceToMan * 100) / 100.0);
				return m + "M";
			}
		}
	}
	
}
