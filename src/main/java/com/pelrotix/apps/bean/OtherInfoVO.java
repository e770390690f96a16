/*
 * Pairs a result string with a userVO holding another user's details.
 */
package com.pelrotix.apps.bean;

public class OtherInfoVO {

	public String result;
	
	public userVO otherUserDetailInfo;
}
