/*
 * Stand-in for com.baidu.mapapi.search.MKPoiInfo of the Baidu Map SDK v2, which no registry
 * serves: one place.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {

	public GeoPoint pt;
	public String name;
	public String address;
}
