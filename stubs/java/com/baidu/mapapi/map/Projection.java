/*
 * Stand-in for the projection of a com.baidu.mapapi.map.MapView (Baidu Map SDK v2), which no
 * registry serves: screen pixels to points and back, Web Mercator with 256 pixel tiles, the
 * view's centre at the middle of the view.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public GeoPoint fromPixels(int x, int y) {
		double[] p = latLon(x, y);
		return new GeoPoint((int) Math.round(p[0] * 1E6), (int) Math.round(p[1] * 1E6));
	}

	/** Width of the whole world in pixels at the view's zoom. */
	double worldSize() {
		return 256 * Math.pow(2, mapView.zoom);
	}

	static double mercator(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}

	float x(double longitude) {
		return (float) (mapView.getWidth() / 2.0 + (longitude - mapView.centerLongitude) / 360 * worldSize());
	}

	float y(double latitude) {
		return (float) (mapView.getHeight() / 2.0
				+ (mercator(mapView.centerLatitude) - mercator(latitude)) / (2 * Math.PI) * worldSize());
	}

	float x(GeoPoint pt) {
		return x(pt.getLongitudeE6() / 1E6);
	}

	float y(GeoPoint pt) {
		return y(pt.getLatitudeE6() / 1E6);
	}

	/** Latitude and longitude in degrees at the screen point (x, y). */
	double[] latLon(float x, float y) {
		double lon = mapView.centerLongitude + (x - mapView.getWidth() / 2.0) * 360 / worldSize();
		double m = mercator(mapView.centerLatitude) - (y - mapView.getHeight() / 2.0) * 2 * Math.PI / worldSize();
		return new double[] { Math.toDegrees(2 * Math.atan(Math.exp(m)) - Math.PI / 2), lon };
	}

	/** Metres on the ground per pixel at the latitude. */
	double metresPerPixel(double latitude) {
		return 2 * Math.PI * 6378137 * Math.cos(Math.toRadians(latitude)) / worldSize();
	}
}
