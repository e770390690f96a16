/*
 * Holds a result string, a friend count kept as text, and two userVO lists.
 */
package com.pelrotix.apps.bean;

import java.util.List;

public class MaybeFriendVO {
	public String result;

	public String friendNum;

	public List<userVO> users;

	public List<userVO> memberList;

}
