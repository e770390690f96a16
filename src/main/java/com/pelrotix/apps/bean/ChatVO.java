/*
 * Serializable chat message whose text, direction, icon and time are set at construction; only id
 * and iconPath have setters afterwards.
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;

/**
 * 一条私信聊天记录（ChatListVO.liaoTians 的一项）.state:0自己发出,1对方发来.
 */
public class ChatVO implements Serializable {
	//消息id
	public String id;
	//内容
	public String message;
	//0自己发出 1对方发来
	public int state;
	//发送者头像地址
	public String iconPath;
	//发送时间（秒）
	public long create_date;

	/**
	 * The id is not set here and stays null until setId is called.
	 */
	public ChatVO(String message, int state, String iconPath, long create_date) {
		this.message = message;
		this.state = state;
		this.iconPath = iconPath;
		this.create_date = create_date;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMessage() {
		return message;
	}
	public int getState() {
		return state;
	}
	public String getIconPath() {
		return iconPath;
	}
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	public long getCreate_date() {
		return create_date;
	}
	/**
	 * 发送时间（秒）,即create_date.
	 */
	public long getTime() {
		// Returns the same value as getCreate_date, in seconds, so callers working in milliseconds
		// must multiply by 1000.
		return create_date;
	}
}
