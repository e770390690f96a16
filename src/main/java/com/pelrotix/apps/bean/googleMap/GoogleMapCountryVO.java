package com.pelrotix.apps.bean.googleMap;

/**
 * Country level: its code (e.g. "CN") and the administrative area nested under it.
 */
public class GoogleMapCountryVO {
	public String CountryNameCode;
	public GoogleMapAdministrativeAreaVO AdministrativeArea;

	public String getCountryNameCode() {
		return CountryNameCode;
	}
	public void setCountryNameCode(String countryNameCode) {
		CountryNameCode = countryNameCode;
	}
	public GoogleMapAdministrativeAreaVO getAdministrativeArea() {
		return AdministrativeArea;
	}
	public void setAdministrativeArea(GoogleMapAdministrativeAreaVO administrativeArea) {
		AdministrativeArea = administrativeArea;
	}
}
