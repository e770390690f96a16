/*
 * Carries one page of another user's photos as seen by the logged-in user. It holds both ids, the
 * page number, their relation state, the photos, and a count and list of shared follows. Fields
 * are public, so the getters and setters are only one way in.
 */
package com.pelrotix.apps.bean;

import java.util.List;

public class PhotobyAllPageListVO{
	
	public String userid;//登录人id
	public int curPage ;//页码
	public List<photoListVO> allphoto;//全部图
	public String otherid;//被查看主人id
	public int relationstate;//登录人和被查看主人的状态
	/**
	 * Set apart from commonFriends, and nothing here keeps the two in step. Neither field has an
	 * accessor.
	 */
	public int commenFriendsNum;//共同关注数
	public List<userVO> commonFriends;//共同关注
	
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public int getCurPage() {
		return curPage;
	}
	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}
	public List<photoListVO> getAllphoto() {
		return allphoto;
	}
	public void setAllphoto(List<photoListVO> allphoto) {
		this.allphoto = allphoto;
	}
	public String getOtherid() {
		return otherid;
	}
	public void setOtherid(String otherid) {
		this.otherid = otherid;
	}
	public int getRelationstate() {
		return relationstate;
	}
	public void setRelationstate(int relationstate) {
		this.relationstate = relationstate;
	}

	
	
}
