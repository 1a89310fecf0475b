/*
 * Stand-in for com.baidu.mapapi.map.ItemizedOverlay of the Baidu Map SDK v2, which no registry
 * serves: keeps its items in the order they were added and draws each marker with its bottom
 * centre on the item's point. A tap on the map goes to onTap(GeoPoint, MapView), which passes a
 * tap on a marker (the topmost one) to onTap(index).
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public void removeItem(Item item) {
		items.remove(item);
	}

	/** The item keeps its place; its marker as it is now shows at the next refresh. */
	public void updateItem(Item item) {
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	public void removeAll() {
		items.clear();
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint pt, MapView mapView) {
		float x = mapView.getProjection().x(pt);
		float y = mapView.getProjection().y(pt);
		for (int i = items.size() - 1; i >= 0; i--) {
			if (bounds(items.get(i), mapView).contains((int) x, (int) y)) {
				return onTap(i);
			}
		}
		return false;
	}

	@Override
	boolean tap(GeoPoint pt, MapView mapView) {
		return onTap(pt, mapView);
	}

	private Drawable marker(Item item) {
		return item.marker != null ? item.marker : defaultMarker;
	}

	private Rect bounds(Item item, MapView mapView) {
		Drawable marker = marker(item);
		int size = (int) (24 * mapView.getResources().getDisplayMetrics().density);
		int w = marker != null && marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : size;
		int h = marker != null && marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : size;
		int x = (int) mapView.getProjection().x(item.point);
		int y = (int) mapView.getProjection().y(item.point);
		return new Rect(x - w / 2, y - h, x - w / 2 + w, y);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (Item item : items) {
			Drawable marker = marker(item);
			if (marker != null) {
				marker.setBounds(bounds(item, mapView));
				marker.draw(canvas);
			}
		}
	}
}
