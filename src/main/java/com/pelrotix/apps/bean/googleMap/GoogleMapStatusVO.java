/*
 * Holds the numeric status code of a geocoding answer, where 200 means found.
 */
package com.pelrotix.apps.bean.googleMap;

/**
 * Status node of the geocoding answer: code 200 means the address was found.
 */
public class GoogleMapStatusVO {
	public int code;

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
}
