package com.pelrotix.apps.bean;

/**
 * 微博 token和key
 *
 */
public class WeiboVO {
	public String id;//	否	String
	public String url;//	否	String
	/**
	 * state is a string, so test it against "1", not an int.
	 */
	public String state;//	否	1成功，0失败

}
