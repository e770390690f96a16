/*
 * Serializable row with public fields. Most values, including coordinates, elevation, length and
 * take_date, are kept as strings, while isForeign, group_uuid_num, p_type, sound_time, width and
 * height are ints. Rows that share a group_uuid belong to one group, group_uuid_num holds the
 * group's size, and isCoverphoto "y" marks a cover row.
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;

/**
 * 未上传照片表（NoUploadPhotoDB）的一行:上传一张照片所需的全部信息.也用作多图上传页的状态保存
 * （Global.multiUploadStateSaveVO）.
 */
public class NoUploadPhotoTableVO implements Serializable {
	public String userid;
	//照片文件名（s_开头）
	public String photoname;
	//风景id
	public String sceneryId;
	//描述
	public String description;
	//海拔
	public String elevation;
	//滤镜
	public String filter;
	//相机
	public String DC;
	//地址
	public String address;
	/**
	 * lat and lng are strings, so code that parses them as numbers must handle null, empty or
	 * malformed text.
	 */
	public String lat;
	public String lng;
	//照片uuid
	public String UUID;
	//提醒的好友（AtFriendsVO的JSON）
	public String alertFriends;
	//权限好友（p_userids）
	public String alertFriendsForPremission;
	//是否国外
	public int isForeign;
	/**
	 * The place names have no field comments; they go with isForeign, and any of them may be null.
	 */
	public String countryname;
	public String proname;
	public String cityname;
	public String countyname;
	//校验串
	public String imei;
	//文件长度
	public String length;
	//文件MD5
	public String filemd5;
	//拍摄时间（秒）
	public String take_date;
	//分享类型
	public String weibotype;
	//足迹开关
	public String switch_footmark;
	//组图（相册）uuid
	public String group_uuid;
	//组图张数
	public int group_uuid_num;
	//是否封面 y/n
	public String isCoverphoto;
	//权限类型
	public int p_type;
	//语音文件名
	public String soundFile;
	//语音时长
	public int sound_time;
	/**
	 * width, height, soundFile and sound_time have no accessors and are used only as public
	 * fields.
	 */
	public int width;
	public int height;

	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getPhotoname() {
		return photoname;
	}
	public void setPhotoname(String photoname) {
		this.photoname = photoname;
	}
	public String getSceneryId() {
		return sceneryId;
	}
	public void setSceneryId(String sceneryId) {
		this.sceneryId = sceneryId;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getElevation() {
		return elevation;
	}
	public void setElevation(String elevation) {
		this.elevation = elevation;
	}
	public String getFilter() {
		return filter;
	}
	public void setFilter(String filter) {
		this.filter = filter;
	}
	public String getDC() {
		return DC;
	}
	public void setDC(String DC) {
		this.DC = DC;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	/**
	 * The photo's own uuid, separate from group_uuid, which rows in the same group share.
	 */
	public String getUUID() {
		return UUID;
	}
	public void setUUID(String UUID) {
		this.UUID = UUID;
	}
	public String getAlertFriends() {
		return alertFriends;
	}
	public void setAlertFriends(String alertFriends) {
		this.alertFriends = alertFriends;
	}
	public String getAlertFriendsForPremission() {
		return alertFriendsForPremission;
	}
	public void setAlertFriendsForPremission(String alertFriendsForPremission) {
		this.alertFriendsForPremission = alertFriendsForPremission;
	}
	public int getIsForeign() {
		return isForeign;
	}
	public void setIsForeign(int isForeign) {
		this.isForeign = isForeign;
	}
	public String getCountryname() {
		return countryname;
	}
	public void setCountryname(String countryname) {
		this.countryname = countryname;
	}
	public String getProname() {
		return proname;
	}
	public void setProname(String proname) {
		this.proname = proname;
	}
	public String getCityname() {
		return cityname;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
	public String getCountyname() {
		return countyname;
	}
	public void setCountyname(String countyname) {
		this.countyname = countyname;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	/**
	 * The file size as text, so it must be parsed before it can be compared with a File length.
	 */
	public String getLength() {
		return length;
	}
	public void setLength(String length) {
		this.length = length;
	}
	public String getFilemd5() {
		return filemd5;
	}
	public void setFilemd5(String filemd5) {
		this.filemd5 = filemd5;
	}
	public String getTake_date() {
		return take_date;
	}
	public void setTake_date(String take_date) {
		this.take_date = take_date;
	}
	public String getWeibotype() {
		return weibotype;
	}
	public void setWeibotype(String weibotype) {
		this.weibotype = weibotype;
	}
	public String getSwitch_footmark() {
		return switch_footmark;
	}
	public void setSwitch_footmark(String switch_footmark) {
		this.switch_footmark = switch_footmark;
	}
	/**
	 * A null or empty group_uuid marks a single photo; a non-empty one marks a group member.
	 */
	public String getGroup_uuid() {
		return group_uuid;
	}
	public void setGroup_uuid(String group_uuid) {
		this.group_uuid = group_uuid;
	}
	/**
	 * 0 when unset, which is also what a row outside any group holds.
	 */
	public int getGroup_uuid_num() {
		return group_uuid_num;
	}
	public void setGroup_uuid_num(int group_uuid_num) {
		this.group_uuid_num = group_uuid_num;
	}
	/**
	 * A "y" or "n" string rather than a boolean; compare it with equals.
	 */
	public String getIsCoverphoto() {
		return isCoverphoto;
	}
	public void setIsCoverphoto(String isCoverphoto) {
		this.isCoverphoto = isCoverphoto;
	}
	/**
	 * An int with no fixed range here; the value is stored as given.
	 */
	public int getP_type() {
		return p_type;
	}
	public void setP_type(int p_type) {
		this.p_type = p_type;
	}
}
