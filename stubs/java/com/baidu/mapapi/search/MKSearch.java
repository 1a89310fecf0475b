/*
 * Stand-in for com.baidu.mapapi.search.MKSearch of the Baidu Map SDK v2, which no registry serves.
 * No network: geocoding, reverse geocoding and suggestions are answered from the place list in
 * stubs/places.txt (see stubs.Places), and a driving route is the straight line between the two
 * plan nodes. Answers reach the listener on the main looper, after the call returns, as the
 * SDK's do; after destory() none are delivered. A search that finds nothing answers error 100.
 *  - reverseGeocode: the address of the nearest place within 5 km, and the places within 2 km,
 *    nearest first, as poiList.
 *  - geocode: the place in the city (null for any city) whose name or address is the text,
 *    else the first whose name or address contains it.
 *  - suggestionSearch: the places in the city whose name or address contains the text.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import stubs.Places;

public class MKSearch {

	private static final int NOT_FOUND = 100;
	private static final int ADDRESS_RANGE = 5000;
	private static final int POI_RANGE = 2000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public void init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
	}

	public void destory() {
		listener = null;
	}

	/** A straight route is the same under every driving policy. */
	public void setDrivingPolicy(int policy) {
	}

	public void reverseGeocode(GeoPoint pt) {
		double lat = pt.getLatitudeE6() / 1E6;
		double lon = pt.getLongitudeE6() / 1E6;
		Places.Place place = Places.nearest(lat, lon, ADDRESS_RANGE);
		MKAddrInfo res = null;
		if (place != null) {
			res = addrInfo(place);
			res.type = 1;
			res.geoPt = pt;
			List<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
			for (Places.Place p : Places.near(lat, lon, POI_RANGE)) {
				MKPoiInfo poi = new MKPoiInfo();
				poi.pt = point(p);
				poi.name = p.name;
				poi.address = p.address;
				pois.add(poi);
			}
			res.poiList = pois.isEmpty() ? null : pois;
		}
		deliverAddr(res);
	}

	public void geocode(String address, String city) {
		Places.Place found = null;
		for (Places.Place p : Places.all()) {
			if (inCity(p, city) && (p.name.equals(address) || p.address.equals(address))) {
				found = p;
				break;
			}
		}
		if (found == null) {
			for (Places.Place p : Places.all()) {
				if (inCity(p, city) && (p.name.contains(address) || p.address.contains(address))) {
					found = p;
					break;
				}
			}
		}
		MKAddrInfo res = null;
		if (found != null) {
			res = addrInfo(found);
			res.type = 0;
			res.geoPt = point(found);
		}
		deliverAddr(res);
	}

	public void suggestionSearch(String key, String city) {
		final MKSuggestionResult res = new MKSuggestionResult();
		for (Places.Place p : Places.all()) {
			if (inCity(p, city) && (p.name.contains(key) || p.address.contains(key))) {
				MKSuggestionResult.Suggestion s = new MKSuggestionResult.Suggestion();
				s.key = p.name;
				s.city = p.city;
				s.district = p.district;
				res.suggestions.add(s);
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					if (res.getSuggestionNum() > 0) {
						listener.onGetSuggestionResult(res, 0);
					} else {
						listener.onGetSuggestionResult(null, NOT_FOUND);
					}
				}
			}
		});
	}

	public void drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		MKDrivingRouteResult result = null;
		if (start != null && start.pt != null && end != null && end.pt != null) {
			MKRoute route = new MKRoute(new GeoPoint[] { start.pt, end.pt });
			result = new MKDrivingRouteResult(start, new MKRoutePlan(route));
		}
		final MKDrivingRouteResult res = result;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(res, res != null ? 0 : NOT_FOUND);
				}
			}
		});
	}

	private void deliverAddr(final MKAddrInfo res) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetAddrResult(res, res != null ? 0 : NOT_FOUND);
				}
			}
		});
	}

	private static MKAddrInfo addrInfo(Places.Place p) {
		MKAddrInfo res = new MKAddrInfo();
		res.strAddr = p.address;
		res.addressComponents = new MKAddrInfo.AddressComponents();
		res.addressComponents.province = p.province;
		res.addressComponents.city = p.city;
		res.addressComponents.district = p.district;
		res.addressComponents.street = p.street;
		return res;
	}

	private static GeoPoint point(Places.Place p) {
		return new GeoPoint((int) Math.round(p.latitude * 1E6), (int) Math.round(p.longitude * 1E6));
	}

	/** "上海" and "上海市" name the same city; null is any city. */
	private static boolean inCity(Places.Place p, String city) {
		return city == null || strip(p.city).equals(strip(city));
	}

	private static String strip(String city) {
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}
}
