/*
 * Share reply holding a state code plus a url, content and title.
 */
package com.pelrotix.apps.bean;

public class ShareUserChangeCitysResultVO {
	
	public int state;
	public String url;
	public String content;
	public String title;

}
