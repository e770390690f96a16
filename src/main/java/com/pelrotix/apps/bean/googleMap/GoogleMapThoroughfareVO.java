/*
 * Holds a thoroughfare name, the innermost level reached through the locality and dependent
 * locality objects.
 */
package com.pelrotix.apps.bean.googleMap;

public class GoogleMapThoroughfareVO {
	//地名
	public String ThoroughfareName;

	public String getThoroughfareName() {
		return ThoroughfareName;
	}

	public void setThoroughfareName(String thoroughfareName) {
		ThoroughfareName = thoroughfareName;
	}
    
	
}
