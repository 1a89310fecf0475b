/*
 * Stand-in for com.baidu.mapapi.map.Overlay of the Baidu Map SDK v2, which no registry serves:
 * the common base of what MapView.getOverlays() holds. Each overlay draws itself and may take
 * a tap on the map.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class Overlay {

	abstract void draw(Canvas canvas, MapView mapView);

	/** A tap on the map at pt; true when this overlay took it. */
	boolean tap(GeoPoint pt, MapView mapView) {
		return false;
	}
}
