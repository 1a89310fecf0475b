/*
 * Stand-in for com.baidu.mapapi.map.MapView of the Baidu Map SDK v2, which no registry serves.
 * A plain View with no map tiles and no network: it keeps a centre and a zoom level (3 to 19,
 * Web Mercator with 256 pixel tiles, see Projection), draws its overlays and popups over a plain
 * background, pans when dragged, and passes taps to popups, overlays and the MKMapTouchListener.
 * Until a centre is set it shows Beijing (39.915, 116.404) at zoom 12.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 19;

	double centerLatitude = 39.915;
	double centerLongitude = 116.404;
	float zoom = 12;
	boolean clickEnabled = true;
	private boolean zoomControls = false;
	private boolean doubleClickZooming = true;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	final List<PopupOverlay> popups = new ArrayList<PopupOverlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private MKMapTouchListener touchListener;
	private final GestureDetector gestures;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				double[] c = projection.latLon(getWidth() / 2f + dx, getHeight() / 2f + dy);
				setCenter(c[0], c[1]);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				tap(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (doubleClickZooming) {
					setZoom(zoom + 1);
				}
				if (touchListener != null) {
					touchListener.onMapDoubleClick(projection.fromPixels((int) e.getX(), (int) e.getY()));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (touchListener != null) {
					touchListener.onMapLongClick(projection.fromPixels((int) e.getX(), (int) e.getY()));
				}
			}
		});
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
		zoomControls = on;
		invalidate();
	}

	public void setDoubleClickZooming(boolean on) {
		doubleClickZooming = on;
	}

	public void regMapTouchListner(MKMapTouchListener listener) {
		touchListener = listener;
	}

	public void refresh() {
		invalidate();
	}

	public void destroy() {
		overlays.clear();
		popups.clear();
		touchListener = null;
	}

	/** Nothing runs in the background to pause: the view draws only when asked. */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putDouble("mapview_latitude", centerLatitude);
		outState.putDouble("mapview_longitude", centerLongitude);
		outState.putFloat("mapview_zoom", zoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state.containsKey("mapview_zoom")) {
			setZoom(state.getFloat("mapview_zoom"));
			setCenter(state.getDouble("mapview_latitude"), state.getDouble("mapview_longitude"));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}

	void setCenter(double latitude, double longitude) {
		centerLatitude = Math.max(-85, Math.min(85, latitude));
		centerLongitude = longitude;
		invalidate();
	}

	void setZoom(float level) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		invalidate();
	}

	/** A tap goes to the zoom buttons, then the popups, then the overlays from the top; if none takes it, to the map. */
	private void tap(float x, float y) {
		if (zoomControls) {
			if (zoomButton(0).contains(x, y)) {
				setZoom(zoom + 1);
				return;
			}
			if (zoomButton(1).contains(x, y)) {
				setZoom(zoom - 1);
				return;
			}
		}
		if (!clickEnabled) {
			return;
		}
		for (int i = popups.size() - 1; i >= 0; i--) {
			if (popups.get(i).tap(x, y)) {
				return;
			}
		}
		GeoPoint pt = projection.fromPixels((int) x, (int) y);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			if (overlay.tap(pt, this)) {
				return;
			}
		}
		if (touchListener != null) {
			touchListener.onMapClick(pt);
		}
	}

	/** Button 0 is "+", button 1 below it is "-", at the bottom right. */
	private RectF zoomButton(int index) {
		float d = getResources().getDisplayMetrics().density;
		float size = 40 * d;
		float right = getWidth() - 8 * d;
		float bottom = getHeight() - 8 * d - (1 - index) * size;
		return new RectF(right - size, bottom - size, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFEEEAE0);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this);
		}
		for (PopupOverlay popup : popups) {
			popup.draw(canvas);
		}
		if (zoomControls) {
			float d = getResources().getDisplayMetrics().density;
			paint.setTextSize(24 * d);
			paint.setTextAlign(Paint.Align.CENTER);
			for (int i = 0; i < 2; i++) {
				RectF r = zoomButton(i);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xFFFFFFFF);
				canvas.drawRect(r, paint);
				paint.setColor(0xFF444444);
				canvas.drawText(i == 0 ? "+" : "-", r.centerX(), r.centerY() + 8 * d, paint);
			}
		}
	}
}
