/*
 * One city record for a user: its id, name, several counts, and create and update times held as
 * longs.
 */
package com.pelrotix.apps.bean;

public class UserChangeCitys_v260_Item_VO {
	
	public int id;
	public int userId;
	public String cityId;
	public String cityName;
	public int changeNum;
	public int photoNum;
	public int uploadNum;
	public int sameCityNum;
	public long createDate;
	public long updateDate;

}
