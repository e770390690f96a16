/*
 * Serializable RequestBaseVO subclass adding one int groupid, 0 unless set.
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;

public class LvResultVo extends RequestBaseVO implements Serializable {
	
	public int groupid;

}
