/*
 * Serializable record of one address-book contact: the name and raw numbers read on the device, a
 * formatted number and its type, and the profile data the server sends back when the number
 * belongs to a registered user.
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;

/**
 * 通讯录联系人:本机通讯录读出的名字和号码,以及服务器（uploadAddressBook的regNums）返回的
 * 已注册拍秀用户信息.
 */
public class TelVO implements Serializable {
	//通讯录中的名字
	public String linkname;
	//通讯录中的号码
	public String[] number;
	//格式化后的号码
	public String tel;
	//号码类型
	public String telType;
	//是否拍秀用户
	public boolean isPixshow;
	//以下为服务器返回
	public String id;
	public String icon;
	public String nickname;
	public String linkman_num;
	public String relation;
	//列表分组标题
	public String title;
	//剩余邀请次数
	public String invite_count;

	/**
	 * number keeps every raw number of the contact, while tel keeps the single formatted one; the
	 * accessors only read and write the public fields.
	 */
	public String[] getNumber() {
		return number;
	}
	public void setNumber(String[] number) {
		this.number = number;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getTelType() {
		return telType;
	}
	public void setTelType(String telType) {
		this.telType = telType;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getRelation() {
		return relation;
	}
	public void setRelation(String relation) {
		this.relation = relation;
	}
}
