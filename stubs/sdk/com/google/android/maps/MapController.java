// Stand-in for the Google Maps add-on (com.google.android.maps.MapController): a map renderer.
package com.google.android.maps;

import android.util.DisplayMetrics;

/** Moves and zooms its {@link MapView}; moves happen at once, without animation. */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	/** Sets the zoom level (1 to 21) and returns the level set. */
	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}

	/**
	 * Zooms to the closest level at which the given spans, in microdegrees, around the present
	 * centre fit in the view (the screen, before the view is laid out).
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		DisplayMetrics screen = mapView.getResources().getDisplayMetrics();
		int width = mapView.getWidth() > 0 ? mapView.getWidth() : screen.widthPixels;
		int height = mapView.getHeight() > 0 ? mapView.getHeight() : screen.heightPixels;
		GeoPoint center = mapView.getCenter();
		GeoPoint north = new GeoPoint(center.getLatitudeE6() + latSpanE6 / 2, 0);
		GeoPoint south = new GeoPoint(center.getLatitudeE6() - latSpanE6 / 2, 0);
		int level = MapView.MAX_ZOOM;
		while (level > MapView.MIN_ZOOM) {
			double size = MapView.worldSize(level);
			double spanX = lonSpanE6 / 1E6 / 360 * size;
			double spanY = MapView.worldY(south, size) - MapView.worldY(north, size);
			if (spanX <= width && spanY <= height) {
				break;
			}
			level--;
		}
		mapView.setZoom(level);
	}
}
