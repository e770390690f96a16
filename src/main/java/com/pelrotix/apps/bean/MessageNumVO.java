/*
 * Holds one user's counts of likes, reviews and fans, a total, an icon string and a long
 * update_date, with public fields and plain accessors. total is stored as given; nothing here sums
 * the three counts or checks them against it.
 */
package com.pelrotix.apps.bean;

public class MessageNumVO {

	public int id;
	
	public int userid;
	
	public int likenum;
	
	public int reviewnum;
	
	public int fansnum;
	
	public int total;
	
	/**
	 * icon has no getter or setter, so it is read and written only through the public field.
	 */
	public String icon;
	
	public long update_date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getLikenum() {
		return likenum;
	}

	public void setLikenum(int likenum) {
		this.likenum = likenum;
	}

	public int getReviewnum() {
		return reviewnum;
	}

	public void setReviewnum(int reviewnum) {
		this.reviewnum = reviewnum;
	}

	public int getFansnum() {
		return fansnum;
	}

	public void setFansnum(int fansnum) {
		this.fansnum = fansnum;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public long getUpdate_date() {
		return update_date;
	}

	public void setUpdate_date(long update_date) {
		this.update_date = update_date;
	}
	
}
