/*
 * Stand-in for com.baidu.mapapi.map.GraphicsOverlay of the Baidu Map SDK v2, which no registry
 * serves: draws the graphics set on it (polylines in their symbol's colour and width).
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay extends Overlay {

	private final List<Graphic> graphics = new ArrayList<Graphic>();

	public GraphicsOverlay(MapView mapView) {
	}

	public void setData(Graphic graphic) {
		graphics.add(graphic);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		Paint paint = mapView.paint;
		Projection p = mapView.getProjection();
		for (Graphic g : graphics) {
			GeoPoint[] points = g.geometry.polyLine;
			Symbol.Color c = g.symbol.lineColor;
			if (points == null || c == null) {
				continue;
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(g.symbol.lineWidth);
			paint.setColor(android.graphics.Color.argb(c.alpha, c.red, c.green, c.blue));
			for (int i = 1; i < points.length; i++) {
				canvas.drawLine(p.x(points[i - 1]), p.y(points[i - 1]), p.x(points[i]), p.y(points[i]), paint);
			}
		}
	}
}
