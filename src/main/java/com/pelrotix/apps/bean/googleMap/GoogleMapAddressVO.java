/*
 * Holds an address lookup result as a name, a status object and a list of placemark objects. The
 * list accessors pass the same list reference in and out without copying it.
 */
package com.pelrotix.apps.bean.googleMap;

import java.util.List;

public class GoogleMapAddressVO {
	public String name;
	public GoogleMapStatusVO Status;
	public List<GoogleMapPlacemarkVO> Placemark;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public GoogleMapStatusVO getStatus() {
		return Status;
	}
	public void setStatus(GoogleMapStatusVO status) {
		Status = status;
	}
	public List<GoogleMapPlacemarkVO> getPlacemark() {
		return Placemark;
	}
	public void setPlacemark(List<GoogleMapPlacemarkVO> placemark) {
		Placemark = placemark;
	}
	
}
