// Stand-in for the AMap SDK (com.amap.api.maps.model.BitmapDescriptorFactory): a map renderer.
package com.amap.api.maps.model;

/** Makes marker icons. */
public final class BitmapDescriptorFactory {

	/** The default pin tinted with the hue, 0 to 360. */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
