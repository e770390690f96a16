/*
 * Wraps a list of photoVO entries; the field has package access, so code outside this package must
 * use the getter and setter.
 */
package com.pelrotix.apps.bean;

import java.util.List;

public class PhotoReviewRankPageVO {

	List<photoVO> photoReviewSorts;

	public List<photoVO> getPhotoReviewSorts() {
		return photoReviewSorts;
	}

	public void setPhotoReviewSorts(List<photoVO> photoReviewSorts) {
		this.photoReviewSorts = photoReviewSorts;
	}
}
