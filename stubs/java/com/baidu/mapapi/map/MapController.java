/*
 * Stand-in for com.baidu.mapapi.map.MapController of the Baidu Map SDK v2, which no registry
 * serves: moves and zooms its MapView. Moves are not animated.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(float level) {
		mapView.setZoom(level);
	}

	/** Whether the map takes taps on the map, its overlays and popups. */
	public void enableClick(boolean enable) {
		mapView.clickEnabled = enable;
	}

	public void animateTo(GeoPoint pt) {
		setCenter(pt);
	}

	public void setCenter(GeoPoint pt) {
		mapView.setCenter(pt.getLatitudeE6() / 1E6, pt.getLongitudeE6() / 1E6);
	}

	/** The largest whole zoom level at which the spans fit in the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int width = mapView.getWidth() > 0 ? mapView.getWidth() : mapView.getResources().getDisplayMetrics().widthPixels;
		int height = mapView.getHeight() > 0 ? mapView.getHeight() : mapView.getResources().getDisplayMetrics().heightPixels;
		double lat = mapView.centerLatitude;
		double lonSpan = Math.abs(lonSpanE6) / 1E6;
		double mercatorSpan = Math.abs(Projection.mercator(lat + latSpanE6 / 2E6) - Projection.mercator(lat - latSpanE6 / 2E6));
		double zoomLon = Math.log(width * 360 / (256 * lonSpan)) / Math.log(2);
		double zoomLat = Math.log(height * 2 * Math.PI / (256 * mercatorSpan)) / Math.log(2);
		mapView.setZoom((float) Math.floor(Math.min(zoomLon, zoomLat)));
	}
}
