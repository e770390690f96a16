/*
 * Extends RequestBaseVO with two public invite fields and no accessors.
 */
package com.pelrotix.apps.bean;

public class InviteFriendVO extends RequestBaseVO{

	//邀请朋友链接
	public String invite_link;
	
	//成功邀请数量
	public int invite_count;
	
}
