/*
 * Holds a point's coordinates as one string, stored and returned without parsing.
 */
package com.pelrotix.apps.bean.googleMap;

public class GoogleMapPointVO {
 
	/**
	 * 坐标信息
	 */
	public String coordinates;

	public String getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(String coordinates) {
		this.coordinates = coordinates;
	}
}
