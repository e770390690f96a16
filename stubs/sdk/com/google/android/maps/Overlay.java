// Stand-in for the Google Maps add-on (com.google.android.maps.Overlay): a map renderer.
package com.google.android.maps;

import android.graphics.Canvas;

/** A layer drawn over a {@link MapView}; by default it draws nothing and ignores taps. */
public abstract class Overlay {

	/** Draws the layer; called twice a frame, first with shadow true. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap at p; true when the layer handled it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
