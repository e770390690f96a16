/*
 * Wraps a single public list of Searchphotos results.
 */
package com.pelrotix.apps.bean;

import java.util.List;

public class SearchphotosVo {
	
		public List<Searchphotos> searchphotos;					//获取相关景点列表
		

}
