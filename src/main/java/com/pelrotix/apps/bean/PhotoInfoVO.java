/*
 * Model for a photo's detail view: the photo and its id, the owner, like state, a review list with
 * a total, and five soft-referenced bitmaps. The recycle methods match those in OtherPageVO.
 * Bitmap getters return null before a set, after the collector clears the referent, or after
 * recycling. Setters replace the reference without freeing the old bitmap.
 */
package com.pelrotix.apps.bean;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.List;

//相册》》照片正文页》》照片信息
public class PhotoInfoVO {

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	/**
	 * The review list field is reached only through getmessageReview and setmessageReview, so the
	 * bean property is named messageReview rather than messageList.
	 */
	public List<MessageVO> getmessageReview() {
		return messageList;
	}

	public void setmessageReview(List<MessageVO> messageReview) {
		this.messageList = messageReview;
	}

	public int likeState;// 0 没点赞 1以点赞

	public photoVO photo;

	public String photoid;

	public userVO getUser() {
		return user;
	}

	public void setUser(userVO user) {
		this.user = user;
	}

	/**
	 * Owner id as an int, kept apart from the user object; neither setter updates the other.
	 */
	public int userid;

	public List<MessageVO> messageList;// 点评
	public userVO user;

	private SoftReference<Bitmap> iconBitmap;

	public Bitmap getIconBitmap() {
		return (iconBitmap == null ? null : iconBitmap.get());
	}

	public void setIconBitmap(Bitmap iconBitmap) {
		this.iconBitmap = new SoftReference<Bitmap>(iconBitmap);
	}

	private SoftReference<Bitmap> photoBitmap1;

	public Bitmap getPhotoBitmap1() {
		return (photoBitmap1 == null ? null : photoBitmap1.get());
	}

	public void setPhotoBitmap1(Bitmap photoBitmap1) {
		this.photoBitmap1 = new SoftReference<Bitmap>(photoBitmap1);
	}

	private SoftReference<Bitmap> photoBitmap2;

	public Bitmap getPhotoBitmap2() {
		return (photoBitmap2 == null ? null : photoBitmap2.get());
	}

	public void setPhotoBitmap2(Bitmap photoBitmap2) {
		this.photoBitmap2 = new SoftReference<Bitmap>(photoBitmap2);
	}

	private SoftReference<Bitmap> messageBitmap1;

	public Bitmap getMessageBitmap1() {
		return (messageBitmap1 == null ? null : messageBitmap1.get());
	}

	public void setMessageBitmap1(Bitmap messageBitmap1) {
		this.messageBitmap1 = new SoftReference<Bitmap>(messageBitmap1);
	}

	private SoftReference<Bitmap> messageBitmap2;

	public Bitmap getMessageBitmap2() {
		return (messageBitmap2 == null ? null : messageBitmap2.get());
	}

	public void setMessageBitmap2(Bitmap messageBitmap2) {
		this.messageBitmap2 = new SoftReference<Bitmap>(messageBitmap2);
	}

	/**
	 * Returns early when nothing is cached. Otherwise it frees the bitmap unless it is already
	 * recycled and clears the field, so getIconBitmap returns null afterwards. The other four
	 * recycle methods follow the same steps for their own fields.
	 */
	public void recycleIconBitmap() {
		if (iconBitmap == null || iconBitmap.get() == null)
			return;
		if (!iconBitmap.get().isRecycled()) {
			iconBitmap.get().recycle();
		}
		iconBitmap = null;
	}

	public void recycleMessageBitmap1() {
		if (messageBitmap1 == null || messageBitmap1.get() == null)
			return;
		if (!messageBitmap1.get().isRecycled()) {
			messageBitmap1.get().recycle();
		}
		messageBitmap1 = null;
	}

	public void recycleMessageBitmap2() {
		if (messageBitmap2 == null || messageBitmap2.get() == null)
			return;
		if (!messageBitmap2.get().isRecycled()) {
			messageBitmap2.get().recycle();
		}
		messageBitmap2 = null;
	}

	public void recyclePhotoBitmap1() {
		if (photoBitmap1 == null || photoBitmap1.get() == null)
			return;
		if (!photoBitmap1.get().isRecycled()) {
			photoBitmap1.get().recycle();
		}
		photoBitmap1 = null;
	}

	public void recyclePhotoBitmap2() {
		if (photoBitmap2 == null || photoBitmap2.get() == null)
			return;
		if (!photoBitmap2.get().isRecycled()) {
			photoBitmap2.get().recycle();
		}
		photoBitmap2 = null;
	}

	/**
	 * Count kept next to messageList; it is set on its own and can differ from the list's size.
	 */
	public int total;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
