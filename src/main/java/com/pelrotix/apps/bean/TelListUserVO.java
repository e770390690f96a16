package com.pelrotix.apps.bean;

import java.util.List;

/**
 * 第二代通讯录列表
 */
public class TelListUserVO {

	public List<userVO> regNums; //注册联系人列表
	
	/**
	 * The count and state arrive as strings, so compare state with "1".
	 */
	public String invite_count;//剩余邀请好友次数
	public String state;//状态,1:成功
}
