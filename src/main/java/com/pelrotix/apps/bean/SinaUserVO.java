/*
 * Serializable Sina Weibo user profile with public fields for id, names, gender, avatar URL and
 * description, plus getters and setters for each of them.
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;

/**
 * 新浪微博用户信息:微博SDK UsersAPI.show返回的用户,也是服务器ResultVO.user.
 */
public class SinaUserVO implements Serializable {
	//微博用户id
	public int id;
	//名字
	public String name;
	//显示名
	public String screen_name;
	//性别,"0"男 "1"女（调用方以Integer.valueOf读取）
	public String gender;
	//头像地址
	public String profile_image_url;
	//个人描述
	public String description;

	/**
	 * The accessors only read or write the public fields, so code that uses the fields directly
	 * and code that uses the accessors always see the same value.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getScreen_name() {
		return screen_name;
	}
	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getProfile_image_url() {
		return profile_image_url;
	}
	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
