package com.pelrotix.apps.bean;

public class ChangeCityNumVO {

	public ChangeCityVO changeCity;
	public ChangeCityVO lastSameCity;
}
