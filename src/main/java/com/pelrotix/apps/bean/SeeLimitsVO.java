/*
 * Holds a private list of user ids as strings, set and read through its accessors.
 */
package com.pelrotix.apps.bean;

import java.util.List;

/**
 *权限相关属性
 */
public class SeeLimitsVO{
	
	private List<String> p_userids;

	public List<String> getP_userids() {
		return p_userids;
	}

	public void setP_userids(List<String> p_userids) {
		this.p_userids = p_userids;
	}
	

}
