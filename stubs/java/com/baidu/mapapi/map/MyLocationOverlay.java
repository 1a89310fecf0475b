/*
 * Stand-in for com.baidu.mapapi.map.MyLocationOverlay of the Baidu Map SDK v2, which no registry
 * serves: shows the LocationData set on it as its marker (a blue dot when none is set) inside a
 * circle of the accuracy's radius. A tap on it goes to dispatchTap().
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {

	public enum LocationMode {
		NORMAL
	}

	private LocationData data;
	private Drawable marker;

	public MyLocationOverlay(MapView mapView) {
	}

	/** NORMAL, the only mode asked for, shows the location without moving the map. */
	public void setLocationMode(LocationMode mode) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	/** No compass is read on this host, so none is shown. */
	public void enableCompass() {
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	protected boolean dispatchTap() {
		return false;
	}

	private Rect bounds(MapView mapView) {
		int size = (int) (16 * mapView.getResources().getDisplayMetrics().density);
		int w = marker != null && marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : size;
		int h = marker != null && marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : size;
		int x = (int) mapView.getProjection().x(data.longitude);
		int y = (int) mapView.getProjection().y(data.latitude);
		return new Rect(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
	}

	@Override
	boolean tap(GeoPoint pt, MapView mapView) {
		return data != null
				&& bounds(mapView).contains((int) mapView.getProjection().x(pt), (int) mapView.getProjection().y(pt))
				&& dispatchTap();
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (data == null) {
			return;
		}
		Paint paint = mapView.paint;
		float x = mapView.getProjection().x(data.longitude);
		float y = mapView.getProjection().y(data.latitude);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x303070FF);
		canvas.drawCircle(x, y, (float) (data.accuracy / mapView.getProjection().metresPerPixel(data.latitude)), paint);
		Rect r = bounds(mapView);
		if (marker != null) {
			marker.setBounds(r);
			marker.draw(canvas);
		} else {
			paint.setColor(0xFF3070FF);
			canvas.drawCircle(x, y, r.width() / 2f, paint);
		}
	}
}
