/*
 * One named friend group with its id, owner, creation time and member users.
 */
package com.pelrotix.apps.bean;

import java.util.List;

public class UserGroupVo {

	public long id;
	public String groupname;
	public long create_date;
	public long userid;
	
	public List<userVO> users;
}
