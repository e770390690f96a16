/*
 * Serializable holder for two user lists, one for ordinary users and one for blacklisted users.
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一般用户列表实体，<br/>
 * 通常含有users
 */
public class UserListVo implements Serializable {

	private static final long serialVersionUID = -4894925637772528208L;

	public List<userVO> users;// 用户列表
	public List<userVO> blackUsers;// 黑名单列表

}
