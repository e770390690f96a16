// Stand-in for the Google Maps add-on (com.google.android.maps.Projection): a map renderer.
package com.google.android.maps;

import android.graphics.Point;

/** Converts between places and pixels of a map view, as the view stands now. */
public interface Projection {
	/** Pixel of the place, written into out (or a new Point when out is null). */
	Point toPixels(GeoPoint in, Point out);

	/** Place shown at the pixel. */
	GeoPoint fromPixels(int x, int y);
}
