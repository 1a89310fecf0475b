/*
 * Static helpers for the SIP layer, which turn pjsua strings into Java strings and pick the
 * preference key for the codec band from the network type.
 */
package com.normetix.api;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import org.pjsip.pjsua.pj_str_t;

public class SipApi {

	public static String pjStrToString(pj_str_t str) {
		// A null pj_str_t becomes "", so readCallInfo's remote contact and status text are never
		// null.
		return str == null ? "" : str.getPtr();
	}

	/**
	 * Preference key holding the codec band ("wb" or "nb") for a network: Wi-Fi, 3G, GPRS, EDGE or
	 * any other.
	 */
	public static String getBandTypeKey(int netType, int netSubtype) {
		if (netType == ConnectivityManager.TYPE_WIFI) {
			return "band_for_wifi";
		}
		if (netType == ConnectivityManager.TYPE_MOBILE) {
			// Mobile subtypes not listed here, such as LTE, fall through to band_for_other, as
			// does any network type other than Wi-Fi or mobile.
			switch (netSubtype) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return "band_for_gprs";
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return "band_for_edge";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return "band_for_3g";
			}
		}
		return "band_for_other";
	}
}
