// Stand-in for the AMap SDK (com.amap.api.maps.model.Marker): a map renderer.
package com.amap.api.maps.model;

import java.util.List;

/** A marker on a map, made by AMap.addMarker from its options; remove() takes it off. */
public final class Marker {
	private final List<Marker> map;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private Object object;

	/** @param map the live marker list of the map it is on */
	public Marker(List<Marker> map, MarkerOptions options) {
		this.map = map;
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public Object getObject() {
		return object;
	}

	/** Attaches any object of the app's to the marker. */
	public void setObject(Object object) {
		this.object = object;
	}

	public void remove() {
		map.remove(this);
	}
}
