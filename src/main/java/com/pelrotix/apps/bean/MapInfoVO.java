/*
 * Serializable location record with public fields and accessors. Coordinates and elevation are
 * doubles that default to 0 when unset, and the place names stay null.
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;

/**
 * 当前（或照片）所在位置:经纬度、海拔,以及反查得到的地址和国家/省/市/区县.
 */
public class MapInfoVO implements Serializable {
	//纬度
	public double lat;
	//经度
	public double lng;
	//海拔
	public double elevation;
	//地址
	public String address;
	//0国内 1国外
	public int isForeign;
	//国家
	public String countryname;
	//省
	public String proname;
	//市
	public String cityname;
	//区县
	public String countyname;

	/**
	 * 0.0 is a valid coordinate, so an unset latitude or longitude cannot be told apart from a
	 * real one by value alone.
	 */
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public double getElevation() {
		return elevation;
	}
	public void setElevation(double elevation) {
		this.elevation = elevation;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * Defaults to 0, which the field comment reads as domestic, so an unset record counts as
	 * domestic.
	 */
	public int getIsForeign() {
		return isForeign;
	}
	public void setIsForeign(int isForeign) {
		this.isForeign = isForeign;
	}
	public String getCountryname() {
		return countryname;
	}
	public void setCountryname(String countryname) {
		this.countryname = countryname;
	}
	public String getProname() {
		return proname;
	}
	public void setProname(String proname) {
		this.proname = proname;
	}
	public String getCityname() {
		return cityname;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
	public String getCountyname() {
		return countyname;
	}
	public void setCountyname(String countyname) {
		this.countyname = countyname;
	}
}
