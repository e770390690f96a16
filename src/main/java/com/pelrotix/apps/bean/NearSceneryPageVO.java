/*
 * Pairs a longitude and latitude with a list of sceneryVO entries.
 */
package com.pelrotix.apps.bean;

import java.util.List;

public class NearSceneryPageVO {
	public double lng;
	public double lat;
	public List<sceneryVO> nearScenerylist;
}
