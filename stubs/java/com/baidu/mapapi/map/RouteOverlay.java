/*
 * Stand-in for com.baidu.mapapi.map.RouteOverlay of the Baidu Map SDK v2, which no registry
 * serves: draws a route of the search stand-in as a line through its points, with the start and
 * end markers at its ends, and tells the span of the route.
 */
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Draw paints nothing until setData supplies a route; the constructor keeps neither argument, and
 * each marker that has a size is drawn with its bottom centre on the route's first or last point.
 */
public class RouteOverlay extends Overlay {

	private MKRoute route;
	private Drawable startMarker;
	private Drawable endMarker;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	public void setStMarker(Drawable marker) {
		startMarker = marker;
	}

	public void setEnMarker(Drawable marker) {
		endMarker = marker;
	}

	public int getLatSpanE6() {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (GeoPoint p : route.getPoints()) {
			min = Math.min(min, p.getLatitudeE6());
			max = Math.max(max, p.getLatitudeE6());
		}
		return max - min;
	}

	public int getLonSpanE6() {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (GeoPoint p : route.getPoints()) {
			min = Math.min(min, p.getLongitudeE6());
			max = Math.max(max, p.getLongitudeE6());
		}
		return max - min;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (route == null) {
			return;
		}
		GeoPoint[] points = route.getPoints();
		Paint paint = mapView.paint;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6 * mapView.getResources().getDisplayMetrics().density);
		paint.setColor(0xC03070FF);
		Projection p = mapView.getProjection();
		for (int i = 1; i < points.length; i++) {
			canvas.drawLine(p.x(points[i - 1]), p.y(points[i - 1]), p.x(points[i]), p.y(points[i]), paint);
		}
		drawMarker(canvas, p, startMarker, points[0]);
		drawMarker(canvas, p, endMarker, points[points.length - 1]);
	}

	private void drawMarker(Canvas canvas, Projection p, Drawable marker, GeoPoint pt) {
		if (marker == null || marker.getIntrinsicWidth() <= 0 || marker.getIntrinsicHeight() <= 0) {
			return;
		}
		int x = (int) p.x(pt), y = (int) p.y(pt);
		marker.setBounds(x - marker.getIntrinsicWidth() / 2, y - marker.getIntrinsicHeight(),
				x - marker.getIntrinsicWidth() / 2 + marker.getIntrinsicWidth(), y);
		marker.draw(canvas);
	}
}
