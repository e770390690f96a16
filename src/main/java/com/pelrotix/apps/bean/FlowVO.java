/*
 * Mutable holder with private fields and get/set pairs, not serializable. It ties one waterfall
 * cell's view id and image to its photo object and display sizes, and computes nothing itself.
 */
package com.pelrotix.apps.bean;

/**
 * 瀑布流（FlowView）中一张图片的加载参数和显示尺寸.
 */
public class FlowVO {
	//瀑布流中的视图id
	private int flowId;
	//照片id
	private String photoId;
	//图片地址
	private String fileName;
	//列宽
	private int itemWidth;
	//所在分组
	private int groupIndex;
	//对应的照片
	private photoVO photoVO;
	//显示宽度
	private int photoWidth;
	//显示高度
	private int photoHeight;
	//该时间点图片（含描述）的高度
	private int currentPhotoAtHeight;

	public int getFlowId() {
		return flowId;
	}
	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}
	public String getPhotoId() {
		return photoId;
	}
	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public int getItemWidth() {
		return itemWidth;
	}
	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}
	public int getGroupIndex() {
		return groupIndex;
	}
	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}
	/**
	 * The field and its type are both named photoVO; inside methods the bare name means the field,
	 * or the parameter in the setter.
	 */
	public photoVO getPhotoVO() {
		return photoVO;
	}
	public void setPhotoVO(photoVO photoVO) {
		this.photoVO = photoVO;
	}
	public int getPhotoWidth() {
		return photoWidth;
	}
	/**
	 * Sizes are plain ints and stay 0 until set, so code that divides by them must handle an unset
	 * value.
	 */
	public void setPhotoWidth(int photoWidth) {
		this.photoWidth = photoWidth;
	}
	public int getPhotoHeight() {
		return photoHeight;
	}
	public void setPhotoHeight(int photoHeight) {
		this.photoHeight = photoHeight;
	}
	/**
	 * Stored independently; nothing here derives it from photoHeight.
	 */
	public int getCurrentPhotoAtHeight() {
		return currentPhotoAtHeight;
	}
	public void setCurrentPhotoAtHeight(int currentPhotoAtHeight) {
		this.currentPhotoAtHeight = currentPhotoAtHeight;
	}
}
