/*
 * Country node of a geocoding answer. It sits between the address details and the administrative
 * area, holding the country code and name with public fields and plain accessors, so callers can
 * walk down the nested levels.
 */
package com.pelrotix.apps.bean.googleMap;

/**
 * Country level: its code (e.g. "CN"), its name (e.g. "中国") and the administrative area nested
 * under it.
 */
public class GoogleMapCountryVO {
	public String CountryNameCode;
	public String CountryName;
	public GoogleMapAdministrativeAreaVO AdministrativeArea;

	public String getCountryNameCode() {
		return CountryNameCode;
	}
	public void setCountryNameCode(String countryNameCode) {
		CountryNameCode = countryNameCode;
	}
	public String getCountryName() {
		return CountryName;
	}
	public GoogleMapAdministrativeAreaVO getAdministrativeArea() {
		return AdministrativeArea;
	}
	public void setAdministrativeArea(GoogleMapAdministrativeAreaVO administrativeArea) {
		AdministrativeArea = administrativeArea;
	}
}
