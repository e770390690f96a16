/*
 * Serializable record of one photo found by a description search, with a helper that builds the
 * path of a typed variant of the photo file.
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;

import android.text.TextUtils;

/**
 * 按描述搜索到的一张照片（SearchphotosVo.searchphotos 的一项）.albumid为0时是单张照片.
 */
public class Searchphotos implements Serializable {
	public int id;
	public int albumid;
	//组图张数
	public int arrNum;
	//照片地址
	public String name;
	//拍摄日期（秒）
	public long create_date;
	//地点
	public String place;
	//描述
	public String description;

	/**
	 * 在文件名前插入图片类型,如 name "a/b.jpg" 与 "hl" 得 "a/hlb.jpg";name为空时返回"".
	 */
	public String getName(String fileType) {
		if (TextUtils.isEmpty(name)) {
			return "";
		}
		StringBuffer urlBuf = new StringBuffer(name);
		// lastIndexOf gives -1 when name has no slash, so the type then goes in at index 0, before
		// the whole name.
		urlBuf.insert(name.lastIndexOf("/") + 1, fileType);
		return urlBuf.toString();
	}
}
