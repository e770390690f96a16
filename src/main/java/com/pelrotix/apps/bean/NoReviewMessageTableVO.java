/*
 * Serializable row with public fields: the user ids and photo and album ids are ints, while userid
 * and both uuids are strings.
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;

/**
 * 未发送消息表（NoReviewMessageDB）的一行:离线时暂存的评论、回复、点赞或删除照片操作.
 */
public class NoReviewMessageTableVO implements Serializable {
	//发送者id
	public String userid;
	//评论者id
	public int reviewuserid;
	//被回复者id
	public int receiveuserid;
	/**
	 * albumid and photoUUID have no accessors, unlike the other fields, so they are read and
	 * written directly.
	 */
	public int photoid;
	public int albumid;
	//评论内容
	public String content;
	//本条消息uuid
	public String UUID;
	//照片uuid
	public String photoUUID;
	//0评论 1回复 2点赞 3删除照片
	public int type;

	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public int getReviewuserid() {
		return reviewuserid;
	}
	public void setReviewuserid(int reviewuserid) {
		this.reviewuserid = reviewuserid;
	}
	public int getReceiveuserid() {
		return receiveuserid;
	}
	public void setReceiveuserid(int receiveuserid) {
		this.receiveuserid = receiveuserid;
	}
	public int getPhotoid() {
		return photoid;
	}
	public void setPhotoid(int photoid) {
		this.photoid = photoid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUUID() {
		return UUID;
	}
	public void setUUID(String UUID) {
		this.UUID = UUID;
	}
	/**
	 * An int code with the meanings given in the field comment; it is stored as given.
	 */
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
