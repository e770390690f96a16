/*
 * Plain holder with public fields for a user, a photo and profile values; it has no methods.
 */
package com.pelrotix.apps.bean;

public class commentUserVO {

	public String version;
	public userVO user;
	public photoVO photo;
	public String state;
	public int id;
	public String email;
	public String icon;
	public String nickname;
	public int sex;
	public int birthday;
	public long create_date;
	public String photoId;

}
