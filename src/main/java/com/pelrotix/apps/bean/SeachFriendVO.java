/*
 * Serializable result of a friend search, holding the found users as a list of userVO entries.
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索好友的返回结果:找到的用户列表.
 */
public class SeachFriendVO implements Serializable {
	public List<userVO> users;

	public List<userVO> getUsers() {
		return users;
	}
	public void setUsers(List<userVO> users) {
		this.users = users;
	}
}
