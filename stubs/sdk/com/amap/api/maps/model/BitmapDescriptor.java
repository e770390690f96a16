// Stand-in for the AMap SDK (com.amap.api.maps.model.BitmapDescriptor): a map renderer.
package com.amap.api.maps.model;

/** A marker icon; the stand-in knows only the default pin's hue. */
public final class BitmapDescriptor {
	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
