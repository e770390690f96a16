// Stand-in for the AMap SDK (com.amap.api.maps.model.CameraPosition): a map renderer.
package com.amap.api.maps.model;

/** Where the map looks: the place at its centre and the zoom level. */
public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
