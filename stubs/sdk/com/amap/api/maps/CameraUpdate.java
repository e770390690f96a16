// Stand-in for the AMap SDK (com.amap.api.maps.CameraUpdate): a map renderer.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/** A camera move, made by {@link CameraUpdateFactory} and applied by AMap.moveCamera. */
public final class CameraUpdate {
	/** New centre and zoom, or null. */
	final LatLng target;
	final float zoom;
	/** Box to fit with padding pixels around it, or null. */
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
