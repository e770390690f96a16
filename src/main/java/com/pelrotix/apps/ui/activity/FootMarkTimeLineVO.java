/*
 * One timeline row; getResetList sets only one of year, month or day per row.
 */
package com.pelrotix.apps.ui.activity;

class FootMarkTimeLineVO{
	public String year;
	public String month;
	public String day;
	public boolean isWeekend = false;
	public String week;
	public String content;
	public String photocontent;
	public long end_time;
	public long min_time;
}
