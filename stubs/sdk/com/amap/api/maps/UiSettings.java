// Stand-in for the AMap SDK (com.amap.api.maps.UiSettings): a map renderer.
package com.amap.api.maps;

/** Which map controls are on; the stand-in keeps them and draws none. */
public final class UiSettings {
	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}
}
