/*
 * Holds an integer accuracy and the country object at the top of an address breakdown, each with a
 * plain getter and setter.
 */
package com.pelrotix.apps.bean.googleMap;

public class GoogleMapAddressDetailsVO {

	public int Accuracy;
	public GoogleMapCountryVO Country;
	public int getAccuracy() {
		return Accuracy;
	}
	public void setAccuracy(int accuracy) {
		Accuracy = accuracy;
	}
	public GoogleMapCountryVO getCountry() {
		return Country;
	}
	public void setCountry(GoogleMapCountryVO country) {
		Country = country;
	}
	
	
}
