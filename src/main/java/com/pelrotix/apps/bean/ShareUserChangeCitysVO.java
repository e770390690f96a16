/*
 * Share request holding a user id, a weibo state and a nested result.
 */
package com.pelrotix.apps.bean;

public class ShareUserChangeCitysVO {
	
	public int userid;
	public int weiboState;
	public ShareUserChangeCitysResultVO result;

}
