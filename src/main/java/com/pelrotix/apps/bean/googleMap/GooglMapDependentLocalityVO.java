/*
 * Holds a dependent locality's name and the thoroughfare object nested inside it, the level a
 * locality reaches through its DependentLocality field.
 */
package com.pelrotix.apps.bean.googleMap;

public class GooglMapDependentLocalityVO {
	public GoogleMapThoroughfareVO Thoroughfare;
	public String DependentLocalityName;
	public String getDependentLocalityName() {
		return DependentLocalityName;
	}
	public void setDependentLocalityName(String dependentLocalityName) {
		DependentLocalityName = dependentLocalityName;
	}
	public GoogleMapThoroughfareVO getThoroughfare() {
		return Thoroughfare;
	}
	public void setThoroughfare(GoogleMapThoroughfareVO thoroughfare) {
		Thoroughfare = thoroughfare;
	}
}
