package com.pelrotix.apps.bean;

import java.util.List;

/**
 * 搜索相关field<br/>
 * 包含照片列表
 *
 */
public class SearchVO {		
	/**
	 * One page of search results. curPage selects which page photolist holds.
	 */
	public List<photoVO> photolist;
	public String place;// 目的地
	public String scenery;// 景点
	public int photonum;// 获取相关景点照片数字
	public int curPage;// 页数
	

}
