/*
 * Serializable holder for one photo entry with its author, like state, review list with a total,
 * and an optional sound url and duration. Each value is a public field that also has a getter and
 * setter.
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;
import java.util.List;

public class NewPhotoInfoVO implements Serializable{

	public List<MessageVO> getMessageList() {
		return messageList;
	}

	public void setMessageList(List<MessageVO> messageList) {
		this.messageList = messageList;
	}

	public List<MessageVO> messageList;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Count kept next to messageList; nothing here ties it to the list's size, so the two can
	 * differ.
	 */
	public int total;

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

	public int likeState;// 0 没点赞 1以点赞

	public photoVO photo;

	/**
	 * Photo id as text, kept apart from the photo object; setting one does not update the other.
	 */
	public String photoid;

	public String getPhotoid() {
		return photoid;
	}

	public void setPhotoid(String photoid) {
		this.photoid = photoid;
	}

	public userVO user;

	public userVO getUser() {
		return user;
	}

	public void setUser(userVO user) {
		this.user = user;
	}

	public String userid;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String sound_url;

	public String getSound_url() {
		return sound_url;
	}

	public void setSound_url(String sound_url) {
		this.sound_url = sound_url;
	}

	/**
	 * Explicitly set to 0, the same value an unset int field gets, so a record without sound
	 * reports a duration of 0.
	 */
	public int sound_time = 0;

	public int getSound_time() {
		return sound_time;
	}

	public void setSound_time(int sound_time) {
		this.sound_time = sound_time;
	}
}
