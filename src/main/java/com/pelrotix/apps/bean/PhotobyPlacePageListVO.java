/*
 * Carries one page of another user's photos grouped by place, with both ids, the page number and
 * the relation state. Both lists hold photoListVO items.
 */
package com.pelrotix.apps.bean;

import java.util.List;

public class PhotobyPlacePageListVO{
	
	public String userid;//登录人id
	public String otherid;//被查看主人id
	public int curPage ;//页码
	public int relationstate;//登录人和被查看主人的状态
	public List<photoListVO> photolistByPlace;//照片分组列表
	/**
	 * Holds the pictures under one place, while photolistByPlace holds the groups. It has no
	 * getter or setter, so callers read and write the public field.
	 */
	public List<photoListVO> photos;//该地点下的图
	
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getOtherid() {
		return otherid;
	}
	public void setOtherid(String otherid) {
		this.otherid = otherid;
	}
	public int getCurPage() {
		return curPage;
	}
	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}
	public int getRelationstate() {
		return relationstate;
	}
	public void setRelationstate(int relationstate) {
		this.relationstate = relationstate;
	}
	public List<photoListVO> getPhotolistByPlace() {
		return photolistByPlace;
	}
	public void setPhotolistByPlace(List<photoListVO> photolistByPlace) {
		this.photolistByPlace = photolistByPlace;
	}
}
