package com.pelrotix.apps.bean;

import java.util.List;

public class DymicRequestIndexVo extends RequestBaseVO {

	private static final long serialVersionUID = -6981720585818398723L;
	
	public List<FriendRefreshDate> friendRefreshDate;

	public class FriendRefreshDate{
		public String friid;
		public long refresh_date;
	}
}
