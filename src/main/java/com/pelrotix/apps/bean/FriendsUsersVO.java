/*
 * Serializable wrapper around one list of userVO; the list is null until it is set or filled from
 * a response.
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 好友（用户）列表:服务器返回的常联系人/好友列表,也用于在页面之间传递选中的好友.
 */
public class FriendsUsersVO implements Serializable {
	public List<userVO> users;

	public List<userVO> getUsers() {
		return users;
	}
	public void setUsers(List<userVO> users) {
		this.users = users;
	}
}
