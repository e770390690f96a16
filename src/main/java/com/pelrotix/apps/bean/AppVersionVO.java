/*
 * Serializable holder for an app version. versionCode is an int, but its accessors take and return
 * strings, so a string from the server becomes a number and 0 stands for unset.
 */
package com.pelrotix.apps.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 应用版本信息:服务器返回的最新版本（VersionPageVO.version）或本机安装的版本.
 */
public class AppVersionVO implements Serializable {
	//版本号（服务器发数字或数字字符串均可）
	public int versionCode;
	//版本名
	public String versionName;
	//安装包地址
	public String url;
	//安装包大小
	public String size;
	//安装包字节数
	public Long length;
	//更新内容,以"-"分隔
	public String content;
	//说明
	public String description;
	//发布日期
	public String update_date;
	//检查时间（秒）
	public String date;

	/**
	 * 版本号的文字形式;未设置（0）时为null.
	 */
	public String getVersionCode() {
		// Example: 0 gives null, and 12 gives "12".
		return versionCode == 0 ? null : String.valueOf(versionCode);
	}
	/**
	 * 空时设为0,非数字时抛出NumberFormatException.
	 */
	public void setVersionCode(String versionCode) {
		// Example: " 15 " is trimmed to 15, null or "" gives 0, and a blank " " or "1.2" throws.
		this.versionCode = TextUtils.isEmpty(versionCode) ? 0 : Integer.parseInt(versionCode.trim());
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	/**
	 * Boxed, so null means no size was given; unboxing a null into a long throws.
	 */
	public Long getLength() {
		return length;
	}
	public void setLength(Long length) {
		this.length = length;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getUpdate_date() {
		return update_date;
	}
	public void setUpdate_date(String update_date) {
		this.update_date = update_date;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
}
