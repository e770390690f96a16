/*
 * Serializable record with public fields and matching accessors; every value, including the ids
 * and the flag, is a string.
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;

/**
 * 提醒（@）的一位朋友,放在AtFriendsVO.inviteFriends里以JSON发给服务器.
 * flag "0":驴片好友(friid);flag "1":通讯录联系人(fri_phone_num, username).
 */
public class AtUserVO implements Serializable {
	//当前用户id
	public String userid;
	//被提醒好友的id
	public String friid;
	//通讯录联系人的手机号
	public String fri_phone_num;
	//通讯录联系人的名字
	public String username;
	//0好友 1通讯录
	public String flag;
	/**
	 * Kept as strings like the user ids; no accessor converts them.
	 */
	public String photoid;
	public String albumid;

	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getFriid() {
		return friid;
	}
	public void setFriid(String friid) {
		this.friid = friid;
	}
	public String getFri_phone_num() {
		return fri_phone_num;
	}
	public void setFri_phone_num(String fri_phone_num) {
		this.fri_phone_num = fri_phone_num;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	/**
	 * flag is a string, so compare it with equals against "0" or "1", not as a number.
	 */
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getPhotoid() {
		return photoid;
	}
	public void setPhotoid(String photoid) {
		this.photoid = photoid;
	}
	public String getAlbumid() {
		return albumid;
	}
	public void setAlbumid(String albumid) {
		this.albumid = albumid;
	}
}
