/*
 * A RequestBaseVO reply that adds the friend list, friend groups and an ICONPATH string.
 */
package com.pelrotix.apps.bean;

import java.util.List;

/**
 * 整理出的好友列表
 */
public class SimpUserListVO extends RequestBaseVO {
	private static final long serialVersionUID = -3663844909053334318L;

	public List<SimpUserVO> friends;
	
	public List<UserGroupVo> allfriendgroup;
	public String ICONPATH;
	
}
