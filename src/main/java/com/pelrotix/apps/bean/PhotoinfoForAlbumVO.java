/*
 * Pairs one album with a list of photos. Both fields are private and are reached through the
 * getters and setters.
 */
package com.pelrotix.apps.bean;

import java.util.List;

public class PhotoinfoForAlbumVO{
	private AlbumVO album;
	private List<photoVO> photos;
	
	public AlbumVO getAlbum() {
		return album;
	}
	public void setAlbum(AlbumVO album) {
		this.album = album;
	}
	public List<photoVO> getPhotos() {
		return photos;
	}
	public void setPhotos(List<photoVO> photos) {
		this.photos = photos;
	}

}
