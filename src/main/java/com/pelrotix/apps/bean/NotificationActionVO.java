/*
 * Public fields naming a notification action, its text and icon, and related ids.
 */
package com.pelrotix.apps.bean;

public class NotificationActionVO {

	public String action;
	public String content;
	public String icon;
	public int otherid;
	public String  mesid;
	public int photoid;
	public int albumid;
}
