package com.pelrotix.apps.bean;

import java.util.List;

public class AtFriendsVO {

  	
  	public List<AtUserVO> inviteFriends;

	public List<AtUserVO> getInviteFriends() {
		return inviteFriends;
	}

	public void setInviteFriends(List<AtUserVO> inviteFriends) {
		this.inviteFriends = inviteFriends;
	}

 
}
