/*
 * Stand-in for the route of a route plan (Baidu Map SDK v2), which no registry serves: the points
 * the route goes through, start first; RouteOverlay draws it.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {

	private final GeoPoint[] points;

	MKRoute(GeoPoint[] points) {
		this.points = points;
	}

	public GeoPoint[] getPoints() {
		return points;
	}
}
