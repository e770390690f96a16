package com.pelrotix.apps.bean;

public class ChangeCityVO {

	public int changeNum;
	public int id;
	public int photoNum;
	public int sameCityNum;
	public int userId;
	public int uploadNum;
	public String cityId;
	public String cityName;
	public long createDate;
	public long updateDate;
}
