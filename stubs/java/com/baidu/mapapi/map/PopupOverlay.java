/*
 * Stand-in for com.baidu.mapapi.map.PopupOverlay of the Baidu Map SDK v2, which no registry
 * serves: a bubble made of bitmaps in a row, centred above a point (its bottom yOffset pixels
 * above it), drawn over the map's overlays until hidden. A tap on bitmap i calls
 * onClickedPopup(i). It is not one of MapView.getOverlays().
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay {

	private final MapView mapView;
	private final PopupClickListener listener;
	private Bitmap[] bitmaps;
	private GeoPoint point;
	private int yOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}

	public void showPopup(Bitmap[] bitmaps, GeoPoint point, int yOffset) {
		this.bitmaps = bitmaps;
		this.point = point;
		this.yOffset = yOffset;
		if (!mapView.popups.contains(this)) {
			mapView.popups.add(this);
		}
		mapView.invalidate();
	}

	public void hidePop() {
		mapView.popups.remove(this);
		mapView.invalidate();
	}

	private float left() {
		float width = 0;
		for (Bitmap b : bitmaps) {
			width += b.getWidth();
		}
		return mapView.getProjection().x(point) - width / 2;
	}

	private float bottom() {
		return mapView.getProjection().y(point) - yOffset;
	}

	boolean tap(float x, float y) {
		float left = left();
		float bottom = bottom();
		for (int i = 0; i < bitmaps.length; i++) {
			if (x >= left && x < left + bitmaps[i].getWidth() && y >= bottom - bitmaps[i].getHeight() && y < bottom) {
				if (listener != null) {
					listener.onClickedPopup(i);
				}
				return true;
			}
			left += bitmaps[i].getWidth();
		}
		return false;
	}

	void draw(Canvas canvas) {
		float left = left();
		float bottom = bottom();
		for (Bitmap b : bitmaps) {
			canvas.drawBitmap(b, left, bottom - b.getHeight(), null);
			left += b.getWidth();
		}
	}
}
