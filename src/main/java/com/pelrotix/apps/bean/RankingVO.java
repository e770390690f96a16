/*
 * Wraps a single public list of users named users.
 */
package com.pelrotix.apps.bean;

import java.util.List;

public class RankingVO {
	public List<userVO> users;

}
