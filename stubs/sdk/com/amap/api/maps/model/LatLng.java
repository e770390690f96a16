// Stand-in for the AMap SDK (com.amap.api.maps.model.LatLng): a map renderer.
package com.amap.api.maps.model;

/** A place in degrees: latitude kept within ±90, longitude wrapped into [-180, 180). */
public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = Math.max(-90, Math.min(90, latitude));
		if (longitude >= -180 && longitude < 180) {
			this.longitude = longitude;
		} else {
			this.longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
		}
	}
}
