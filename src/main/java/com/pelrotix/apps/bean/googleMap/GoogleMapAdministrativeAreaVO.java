/*
 * Holds an administrative area's name and the locality object nested under it. From there the
 * chain runs through locality and dependent locality down to thoroughfare.
 */
package com.pelrotix.apps.bean.googleMap;

public class GoogleMapAdministrativeAreaVO {
	
	public String AdministrativeAreaName;
	public GoogleMapLocalityVO Locality;
	public String getAdministrativeAreaName() {
		return AdministrativeAreaName;
	}
	public void setAdministrativeAreaName(String administrativeAreaName) {
		AdministrativeAreaName = administrativeAreaName;
	}
	public GoogleMapLocalityVO getLocality() {
		return Locality;
	}
	public void setLocality(GoogleMapLocalityVO locality) {
		Locality = locality;
	}
	
}
