/*
 * Pairs a group uuid with an int group count that defaults to 0.
 */
package com.pelrotix.apps.bean;

public class LocalPhotoGroupVO {

	public String group_uuid;
	
	public int group_num;
	
}
