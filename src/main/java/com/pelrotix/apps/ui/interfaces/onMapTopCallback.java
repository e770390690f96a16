/*
 * Callback that receives a latitude and longitude as two doubles.
 */
package com.pelrotix.apps.ui.interfaces;

public interface onMapTopCallback {
	void onTop(double lat,double lng);
}
