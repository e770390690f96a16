/*
 * Bundles one photo with its owner, the photo and user ids, and a like state. All are private and
 * reached only through plain getters and setters.
 */
package com.pelrotix.apps.bean;

public class SinglePhotoInfoVO{
	private userVO user;
	private String photoid;
	/**
	 * The accessors keep this spelling as getUsesrid and setUsesrid.
	 */
	private String usesrid;
	private int likeState;
	private photoVO photo;
	public userVO getUser() {
		return user;
	}
	public void setUser(userVO user) {
		this.user = user;
	}
	public String getPhotoid() {
		return photoid;
	}
	public void setPhotoid(String photoid) {
		this.photoid = photoid;
	}
	public String getUsesrid() {
		return usesrid;
	}
	public void setUsesrid(String usesrid) {
		this.usesrid = usesrid;
	}
	public int getLikeState() {
		return likeState;
	}
	public void setLikeState(int likeState) {
		this.likeState = likeState;
	}
	public photoVO getPhoto() {
		return photo;
	}
	public void setPhoto(photoVO photo) {
		this.photo = photo;
	}
	
}
