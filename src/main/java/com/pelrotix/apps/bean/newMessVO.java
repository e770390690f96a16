/*
 * Holds one user's counts of new comments, commented photos, fans, likes and liked photos, each
 * starting at zero, keyed by userid. The getters and setters store and return values with no
 * checks, and since every field is public they can also be written directly.
 */
package com.pelrotix.apps.bean;

public class newMessVO {

	public int commentNum = 0;
	public int commentPhotoNum = 0;
	public int fansNum = 0;
	public int likeNum = 0;
	public int likePhotoNum = 0;
	/**
	 * Null until set, unlike the counters, which start at zero.
	 */
	public String userid;

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getCommentPhotoNum() {
		return commentPhotoNum;
	}

	public void setCommentPhotoNum(int commentPhotoNum) {
		this.commentPhotoNum = commentPhotoNum;
	}

	public int getFansNum() {
		return fansNum;
	}

	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getLikePhotoNum() {
		return likePhotoNum;
	}

	public void setLikePhotoNum(int likePhotoNum) {
		this.likePhotoNum = likePhotoNum;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

}
