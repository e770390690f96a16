// Stand-in for the Google Maps add-on (com.google.android.maps.MyLocationOverlay): a map renderer.
package com.google.android.maps;

import android.content.Context;

/** The "my location" layer; it keeps whether location and compass are on and draws nothing. */
public class MyLocationOverlay extends Overlay {
	private boolean myLocationEnabled;
	private boolean compassEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		myLocationEnabled = true;
		// Always true, and no location updates are asked for, unlike the add-on.
		return true;
	}

	public void disableMyLocation() {
		myLocationEnabled = false;
	}

	public boolean enableCompass() {
		compassEnabled = true;
		return true;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public boolean isCompassEnabled() {
		return compassEnabled;
	}
}
