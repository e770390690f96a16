/*
 * Wraps a public list of WeiboStatusVO entries named paraList.
 */
package com.pelrotix.apps.bean;

import java.util.List;

public class WeiboStatusListVO {
	public List<WeiboStatusVO> paraList;

}
