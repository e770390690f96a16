/*
 * One geocoding placemark, giving the full address as a single line and, through AddressDetails,
 * the same address split into nested levels.
 */
package com.pelrotix.apps.bean.googleMap;

/**
 * One placemark of the geocoding answer: the whole address as one line, and its details by level.
 */
public class GoogleMapPlacemarkVO {
	public String address;
	public GoogleMapAddressDetailsVO AddressDetails;

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public GoogleMapAddressDetailsVO getAddressDetails() {
		return AddressDetails;
	}
	public void setAddressDetails(GoogleMapAddressDetailsVO addressDetails) {
		AddressDetails = addressDetails;
	}
}
