/*
 * Stand-in for com.baidu.location.LocationClient of the Baidu location SDK, which no registry
 * serves. It makes no network call and reads no sensor: the position is the one the run sets in
 * the system property stubs.location, "latitude,longitude" or "latitude,longitude,gps" (degrees,
 * bd09ll), read at each fix. With "gps" and setOpenGps(true) the fix is a GPS fix (61), else a
 * network fix (161). With setIsNeedAddress(true) it carries the address of the nearest place in
 * stubs/places.txt within 5 km (none farther away). With the property unset every fix fails:
 * the listeners get null.
 * Fixes reach the listeners on the main looper: after start(), one fix when the scan span is
 * below 1000 ms, else one every scan span until stop(); and one for each requestLocation() while
 * started.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubs.Places;

public class LocationClient {

	private static final int ADDRESS_RANGE = 5000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			report();
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (started) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					report();
				}
			});
		}
	}

	private void report() {
		if (!started) {
			return;
		}
		BDLocation location = locate();
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(location);
		}
	}

	private BDLocation locate() {
		String setting = System.getProperty("stubs.location");
		if (setting == null || setting.trim().length() == 0) {
			return null;
		}
		String[] f = setting.split(",");
		BDLocation location = new BDLocation();
		location.latitude = Double.parseDouble(f[0].trim());
		location.longitude = Double.parseDouble(f[1].trim());
		boolean gps = f.length > 2 && f[2].trim().equals("gps") && option.openGps;
		location.locType = gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		if (option.needAddress) {
			Places.Place p = Places.nearest(location.latitude, location.longitude, ADDRESS_RANGE);
			if (p != null) {
				location.province = p.province;
				location.city = p.city;
				location.district = p.district;
				location.street = p.street;
				location.addrStr = p.address;
			}
		}
		return location;
	}
}
