/*
 * Stand-in for com.baidu.mapapi.map.MKMapTouchListener of the Baidu Map SDK v2, which no registry
 * serves: told where the map was tapped (when no popup or overlay took the tap), double-tapped or
 * long-pressed.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface MKMapTouchListener {

	void onMapClick(GeoPoint point);

	void onMapDoubleClick(GeoPoint point);

	void onMapLongClick(GeoPoint point);
}
