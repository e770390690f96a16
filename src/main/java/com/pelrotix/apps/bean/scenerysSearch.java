/*
 * Public-field holder for a place record with location values and paging values (curPage,
 * startLine, endLine); it has no methods.
 */
package com.pelrotix.apps.bean;

public class scenerysSearch {
	public int rowSize;
	public String state;
	public String cityid;
	public String city;
	public String proid;
	public String area;
	public double lng;
	public double lat;
	public int xiangdui_length;

	public int id;
	public String name;
	public String pic;
	public String address;
	public int parentId;
	public int flag;
	public int curPage;
	public int startLine;
	public int endLine;
}
