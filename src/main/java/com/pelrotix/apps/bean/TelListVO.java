package com.pelrotix.apps.bean;

import java.util.List;

/**
 * 第二代通讯录列表
 */
public class TelListVO {

	/**
	 * Same shape as TelListUserVO, but the entries are TelVO instead of userVO.
	 */
	public List<TelVO> regNums;//注册联系人列表
	public String invite_count;//剩余邀请好友次数
	public String state;//状态,1:成功
}
