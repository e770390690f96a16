/*
 * Pairs a long date with the photoListVO entries for that day.
 */
package com.pelrotix.apps.bean;

import java.util.List;

/**
 * 回忆录 某一天的图 
 */
public class Memoryphotos {
	public long date;
	
	public List<photoListVO> photos;
}
