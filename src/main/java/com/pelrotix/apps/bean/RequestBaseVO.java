/*
 * A serializable base for replies, holding an int result, a state code and an error string.
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;

public class RequestBaseVO implements Serializable {
	private static final long serialVersionUID = 754184504231349305L;
	public int result;
	public int state;
	public String error;

}
