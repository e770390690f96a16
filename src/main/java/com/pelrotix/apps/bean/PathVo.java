/*
 * Serializable point holding boxed longitude and latitude, each of which may be null.
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;

public class PathVo implements Serializable{

	public Double lng;
	public Double lat;
}
