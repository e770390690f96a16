/*
 * Wraps a private list of photos behind a getter and setter.
 */
package com.pelrotix.apps.bean;

import java.util.List;

public class TrendsShowVO{
	
	private List<photoVO> photos;

	public List<photoVO> getPhotos() {
		return photos;
	}

	public void setPhotos(List<photoVO> photos) {
		this.photos = photos;
	}

}
