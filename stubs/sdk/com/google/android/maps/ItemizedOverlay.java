// Stand-in for the Google Maps add-on (com.google.android.maps.ItemizedOverlay): a map renderer.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of markers, one per item. Subclasses give the items through size() and createItem()
 * and call populate() once they are ready. A tap on a marker calls onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	/** Told when the focused item changes. */
	public interface OnFocusChangeListener {
		@SuppressWarnings("rawtypes")
		void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
	}

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private Item focus;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the marker's bounds so that its bottom centre sits on the item's place. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = Math.max(marker.getIntrinsicWidth(), 0);
		int height = Math.max(marker.getIntrinsicHeight(), 0);
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items from size() and createItem(). */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
		focus = null;
	}

	/** Called when the marker of item index is tapped; true when handled. */
	protected boolean onTap(int index) {
		return false;
	}

	public void setFocus(Item item) {
		focus = item;
	}

	/** Draws each item's marker at its place (nothing in the shadow pass). */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Nothing is drawn in the shadow pass here, unlike the add-on, which draws each marker's
		// shadow in that pass.
		if (shadow) {
			return;
		}
		Point at = new Point();
		for (Item item : items) {
			mapView.getProjection().toPixels(item.getPoint(), at);
			canvas.save();
			canvas.translate(at.x, at.y);
			// Every item gets the default marker here; in the add-on, an item's own marker is
			// drawn instead when one is set.
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	/** Finds the topmost item whose marker covers the tapped pixel and hands it to onTap(int). */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point at = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			projection.toPixels(items.get(i).getPoint(), at);
			if (defaultMarker.getBounds().contains(tap.x - at.x, tap.y - at.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
