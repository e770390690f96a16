/*
 * Reply for adding Sina users: a String result flag and a user list, both private behind
 * accessors.
 */
package com.pelrotix.apps.bean;

import java.util.List;

/**
 * 新浪用户
 *
 */
public class SinaAddFriendVO {
	
	private String result;//result：用户是否存在：1：存在，0不存在
	private List<userVO> wlist;

	public String getResult() {
		return result;
	}



	public void setResult(String result) {
		this.result = result;
	}



	public List<userVO> getWlist() {
		return wlist;
	}

	public void setWlist(List<userVO> wlist) {
		this.wlist = wlist;
	}

}
