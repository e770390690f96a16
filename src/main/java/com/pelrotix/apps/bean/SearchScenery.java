/*
 * Holds a search keyword, the matching scenery list and one cached photo bitmap.
 */
package com.pelrotix.apps.bean;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 搜索实体
 *
 */
public class SearchScenery {		
	public List<scenerysSearch> scenerys;					//获取相关景点列表
	public String keyword;//	否	String	关键字
	
	/**
	 * A soft reference, so getPhotoBitmap1 returns null both before any set and after the bitmap
	 * is reclaimed.
	 */
	private SoftReference<Bitmap> photoBitmap1;
	public Bitmap getPhotoBitmap1() {
		return photoBitmap1 == null ? null : photoBitmap1.get();
	}
	public void setPhotoBitmap1(Bitmap iconBitmap) {
		this.photoBitmap1 = new SoftReference<Bitmap>(iconBitmap);
	}	

}
