/*
 * Holder with public fields, not serializable. getMessageList is a second getter for the same
 * list, so a change made through either one is seen by both.
 */
package com.pelrotix.apps.bean;

import java.util.List;

/**
 * 照片详情页的数据:相册（album）、其中的照片（photos）、评论（messages）及评论总数（total）.
 * 照片详情与评论两个接口都读成这个类.
 */
public class PhotoForSingleVO {
	public AlbumVO album;
	public List<NewPhotoMessageVO> photos;
	public List<NewPhotoMessageVO> messages;
	//评论总数（楼层）
	public int total;

	public AlbumVO getAlbum() {
		return album;
	}
	public void setAlbum(AlbumVO album) {
		this.album = album;
	}
	public List<NewPhotoMessageVO> getPhotos() {
		return photos;
	}
	public void setPhotos(List<NewPhotoMessageVO> photos) {
		this.photos = photos;
	}
	public List<NewPhotoMessageVO> getMessages() {
		return messages;
	}
	public void setMessages(List<NewPhotoMessageVO> messages) {
		this.messages = messages;
	}
	/**
	 * 与getMessages()同一个评论列表.
	 */
	public List<NewPhotoMessageVO> getMessageList() {
		return messages;
	}
	/**
	 * Stored apart from messages, and nothing here keeps it equal to messages.size().
	 */
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
}
