/*
 * Holds one page of messages (messagelist, curPage, total) with a result code, user id, commenting
 * user and message text, plus an icon and a photo bitmap.
 */
package com.pelrotix.apps.bean;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.List;

public class MessageListVO{
	
	private SoftReference<Bitmap> iconBitmap;
	
	private SoftReference<Bitmap> photoBitmap;

	public int result;

	public List<MessageVO> messagelist;

	public int curPage;

	public int total;

	public String userid;

	public userVO commentUser;

	public String message;

	/**
	 * Both bitmap getters return null when unset or when the garbage collector has cleared the
	 * soft reference; the setters wrap even a null argument.
	 */
	public Bitmap getPhotoBitmap() {
		return photoBitmap==null?null:photoBitmap.get();
	}

	public void setPhotoBitmap(Bitmap photoBitmap) {
		this.photoBitmap = new SoftReference<Bitmap>(photoBitmap);
	}

	public Bitmap getIconBitmap() {
		return iconBitmap==null?null:iconBitmap.get();
	}

	public void setIconBitmap(Bitmap iconBitmap) {
		this.iconBitmap = new SoftReference<Bitmap>(iconBitmap);
	}

}
