/*
 * Stand-in for com.baidu.mapapi.navi.NaviPara of the Baidu Map SDK v2, which no registry serves:
 * the start and end of a navigation.
 */
package com.baidu.mapapi.navi;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class NaviPara {

	public GeoPoint startPoint;
	public GeoPoint endPoint;
}
