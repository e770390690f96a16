/*
 * A serializable reply base holding an error code and text, a state, an id and a link. It also
 * holds a Sina user, a list of users allowed to see private photos, p_type, a String result and an
 * alert string. Subclasses add their own payload fields.
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;
import java.util.List;

public class ResultVO implements Serializable{
	private static final long serialVersionUID = -656840174785743493L;
	public int error;
	public String errorInfo;
	/**
	 * Starts at -1, so a reply that never sets state can be told apart from one that sets 0.
	 */
	public int state = -1;
	public int id;
	public String link;
	/**
	 * Private and not transient, so it is written with this object. If SinaUserVO is not
	 * Serializable, serializing a ResultVO with a user set fails.
	 */
	private SinaUserVO user;//新浪微博用户信息
		
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	
	public SinaUserVO getUser() {
		return user;
	}
	public void setUser(SinaUserVO user) {
		this.user = user;
	}	
	
	
	public List<userVO> per_users;				//可以查看私密照片的用户列表

	public List<userVO> getPer_users() {
		return per_users;
	}
	public void setPer_users(List<userVO> per_users) {
		this.per_users = per_users;
	}


	public int p_type;
	
	public int getP_type() {
		return p_type;
	}
	public void setP_type(int p_type) {
		this.p_type = p_type;
	}
	/**
	 * A String here, unlike the int result in RequestBaseVO, so compare it as text.
	 */
	public String result;
	

	/**
	 * @return the result
	 */
	public String getResult() {
		return result;
	}
	/**
	 * @param result the result to set
	 */
	public void setResult(String result) {
		this.result = result;
	}
	
	/**
	 * Package-private, so outside the package it is reached only through its getter and setter.
	 */
	String photoAlertStr;
	/**
	 * @return the photoAlertStr
	 */
	public String getPhotoAlertStr() {
		return photoAlertStr;
	}
	/**
	 * @param photoAlertStr the photoAlertStr to set
	 */
	public void setPhotoAlertStr(String photoAlertStr) {
		this.photoAlertStr = photoAlertStr;
	}
	
}
