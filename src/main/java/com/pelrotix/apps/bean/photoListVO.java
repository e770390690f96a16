/*
 * Groups a list of photos with the time, place, weather, counts and path data shown for that
 * group. It extends ResultVO and adds Serializable, so every field type must also be serializable
 * for the group to be written. Only a few fields have getters and setters; the rest are public and
 * read directly.
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;
import java.util.List;

public class photoListVO extends ResultVO implements
		Serializable {

	/**
	 * Fixed so that groups serialized earlier still read back while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1693611662493550138L;
	public List<photoVO> photoList;
	public int num;

	public String time;
	public String places;
	public String place;
	public String scenerys;
	public int index;
	public int headIndex;
	public long date;
	public boolean isHead;
	public boolean isLoadComplate = false;
	public boolean needShow = false;
	public String weatherLow;// 最低温度
	public String weatherHigh;// 最高温度
	public int uploadnums;// 该地点，有数据相册的数量
	public int photonums;// 该地点拥有图片的总数量
	public int albumnums;// 该地点相册的数量
	/**
	 * A second photo list beside photoList; nothing here keeps the two lists in step.
	 */
	public List<photoVO> realPhotoList;
	public boolean itemTips = false;

	public List<PathVo> pathList;
	public String weatherCodeConver;// 天气状况代码
	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public List<photoVO> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<photoVO> photoList) {
		this.photoList = photoList;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getScenerys() {
		return scenerys;
	}

	public void setScenerys(String scenerys) {
		this.scenerys = scenerys;
	}
}
