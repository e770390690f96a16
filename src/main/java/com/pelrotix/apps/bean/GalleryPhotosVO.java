package com.pelrotix.apps.bean;

import java.util.List;

public class GalleryPhotosVO {

	private String photoid;
	private userVO user;		//用户信息
	private String userid;		//用户ID
	private List<photoVO> photos;//照片列表
	
	public String getPhotoid() {
		return photoid;
	}
	public void setPhotoid(String photoid) {
		this.photoid = photoid;
	}
	public List<photoVO> getPhotos() {
		return photos;
	}
	public void setPhotos(List<photoVO> photos) {
		this.photos = photos;
	}
	public userVO getUser() {
		return user;
	}
	public void setUser(userVO user) {
		this.user = user;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	

}
