/*
 * Public-field login reply: result and version strings, a token and a userVO.
 */
package com.pelrotix.apps.bean;

public class LoginVO {
	
	public String result;
	
	public String version;
	
	public String u_token;
	
	public userVO user;
}
