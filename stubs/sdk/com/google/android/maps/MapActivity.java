// Stand-in for the Google Maps add-on (com.google.android.maps.MapActivity): a map renderer.
package com.google.android.maps;

import android.app.Activity;

/** An activity showing a {@link MapView}; it needs no uses-library entry. */
public abstract class MapActivity extends Activity {

	/** Whether the screen shows a route (the maps service's terms ask for it). */
	protected abstract boolean isRouteDisplayed();
}
