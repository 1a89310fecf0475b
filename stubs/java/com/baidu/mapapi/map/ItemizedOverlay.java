/*
 * Stand-in for com.baidu.mapapi.map.ItemizedOverlay of the Baidu Map SDK v2, which no registry
 * serves: keeps its items in the order they were added, each with its own copy of its marker
 * image, made by addItem and updateItem as the SDK makes it (the caller may then recycle its
 * bitmap), and draws each marker with its bottom centre on the item's point. A tap on the map
 * goes to onTap(GeoPoint, MapView), which passes a tap on a marker (the topmost one) to
 * onTap(index).
 */
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	/** Each item's copy of its marker image. */
	private final Map<Item, Drawable> images = new HashMap<Item, Drawable>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public void addItem(Item item) {
		items.add(item);
		updateItem(item);
	}

	public void removeItem(Item item) {
		items.remove(item);
		images.remove(item);
	}

	/** The item keeps its place; a copy of its marker as it is now shows at the next refresh. */
	public void updateItem(Item item) {
		Drawable marker = item.marker != null ? item.marker : defaultMarker;
		int w = marker == null ? 0 : marker.getIntrinsicWidth();
		int h = marker == null ? 0 : marker.getIntrinsicHeight();
		if (w > 0 && h > 0) {
			Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Rect bounds = marker.copyBounds();
			marker.setBounds(0, 0, w, h);
			marker.draw(new Canvas(image));
			marker.setBounds(bounds);
			marker = new BitmapDrawable(Resources.getSystem(), image);
		}
		images.put(item, marker);
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	public void removeAll() {
		items.clear();
		images.clear();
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
		return images.get(item);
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
