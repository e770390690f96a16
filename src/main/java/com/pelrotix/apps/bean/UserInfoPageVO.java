/*
 * Login or user-info reply holding a result code, a basic-info string, the member, their
 * permissions and bound weibo statuses. Fields are public, and the accessors do nothing beyond
 * read and write.
 */
package com.pelrotix.apps.bean;

import java.util.List;

public class UserInfoPageVO {
	/**
	 * A String, so compare it with "1" rather than the number 1.
	 */
	public String result;	//0密码或手机错误，1正常登陆，2少字段登陆
	public String userInfo;	//会员基本信息
	public userVO memberBean;
	public UserPermissionVO userPermissionBean;
	public List<WeiboStatusVO> weiboStatusList;

	public List<WeiboStatusVO> getWeiboStatusList() {
		return weiboStatusList;
	}

	public void setWeiboStatusList(List<WeiboStatusVO> weiboStatusList) {
		this.weiboStatusList = weiboStatusList;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

	public userVO getMemberBean() {
		return memberBean;
	}

	public void setMemberBean(userVO memberBean) {
		this.memberBean = memberBean;
	}

	public UserPermissionVO getUserPermissionBean() {
		return userPermissionBean;
	}

	public void setUserPermissionBean(UserPermissionVO userPermissionBean) {
		this.userPermissionBean = userPermissionBean;
	}

}
