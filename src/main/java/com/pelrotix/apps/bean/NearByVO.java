/*
 * Pairs a longitude and latitude with a list of NearSceneryVO entries.
 */
package com.pelrotix.apps.bean;

import java.util.List;

public class NearByVO {
	public double lng;
	public double lat;
	public List<NearSceneryVO> nearScenerylist;
}
