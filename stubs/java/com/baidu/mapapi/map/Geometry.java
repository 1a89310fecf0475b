/*
 * Stand-in for com.baidu.mapapi.map.Geometry of the Baidu Map SDK v2, which no registry serves:
 * the shape of a Graphic, here a polyline through points.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {

	GeoPoint[] polyLine;

	public void setPolyLine(GeoPoint[] points) {
		polyLine = points;
	}
}
