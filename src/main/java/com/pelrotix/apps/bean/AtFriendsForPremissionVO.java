package com.pelrotix.apps.bean;

import java.util.List;

public class AtFriendsForPremissionVO {
	public List<Integer> p_userids;
}
