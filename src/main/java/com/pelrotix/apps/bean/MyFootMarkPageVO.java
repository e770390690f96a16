/*
 * Carries a user id, a single photoVO held apart from the list, and a list of photos, as public
 * fields with matching getter and setter pairs.
 */
package com.pelrotix.apps.bean;

import java.util.List;

public class MyFootMarkPageVO {

	public String userid;

	public photoVO lastphoto;

	public photoVO getLastphoto() {
		return lastphoto;
	}

	public void setLastphoto(photoVO lastphoto) {
		this.lastphoto = lastphoto;
	}

	public  String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public List<photoVO> list;

	public List<photoVO> getList() {
		return list;
	}

	public void setList(List<photoVO> list) {
		this.list = list;
	}
}
