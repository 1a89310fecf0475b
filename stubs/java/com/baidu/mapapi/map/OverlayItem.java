/*
 * Stand-in for com.baidu.mapapi.map.OverlayItem of the Baidu Map SDK v2, which no registry
 * serves: a point on the map with its own marker, or the overlay's default marker when none is
 * set. Title and snippet are not shown (the map shows neither by itself).
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {

	final GeoPoint point;
	Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
