/*
 * Stand-in for com.baidu.mapapi.search.MKAddrInfo of the Baidu Map SDK v2, which no registry
 * serves: the answer to a geocode (type 0) or a reverse geocode (type 1, with the places nearby
 * in poiList, null when there are none).
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class MKAddrInfo {

	public static class AddressComponents {
		public String province;
		public String city;
		public String district;
		public String street;
	}

	public int type;
	public GeoPoint geoPt;
	public String strAddr;
	public AddressComponents addressComponents;
	public List<MKPoiInfo> poiList;
}
