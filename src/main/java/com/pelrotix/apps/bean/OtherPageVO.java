/*
 * Page model for viewing another user: posts, photos, like list, relation flags and user info,
 * plus five decoded bitmaps for the icon, two photos and two message images. Each bitmap sits
 * behind a SoftReference so the garbage collector can drop it under memory pressure, and its
 * getter then returns null. The recycle methods free a bitmap's native memory explicitly and clear
 * the reference. Once recycled, a Bitmap can no longer be drawn, so callers must not keep using
 * one they fetched earlier.
 */
package com.pelrotix.apps.bean;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.List;

public class OtherPageVO {

	public List<WeiboVO> weibos;

	public List<photoVO> photos;
	public String relationstate; // 关注与否 对关注对象有效

	public String getRelationstate() {
		return relationstate;
	}

	public void setRelationstate(String relationstate) {
		this.relationstate = relationstate;
	}

	public int getOtherid() {
		return otherid;
	}

	public void setOtherid(int otherid) {
		this.otherid = otherid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public List<commentUserVO> getLikeReview() {
		return likeReview;
	}

	public void setLikeReview(List<commentUserVO> likeReview) {
		this.likeReview = likeReview;
	}

	public List<photoVO> getPhotos() {
		return photos;
	}

	public void setPhotos(List<photoVO> photos) {
		this.photos = photos;
	}

	public userVO getUser() {
		return user;
	}

	public void setUser(userVO user) {
		this.user = user;
	}

	public int otherid; // 他人Id
	public int commenFriendsNum;
	public int photoalert;
	public int result;
	public int state;
	public int shield;
	public int userid; // 用户Id

	public List<commentUserVO> likeReview; // 点赞人列表

	public userVO user; // 用户信息

	private SoftReference<Bitmap> iconBitmap;

	public Bitmap getIconBitmap() {
		return (iconBitmap == null ? null : iconBitmap.get());
	}

	/**
	 * Each call wraps the argument in a fresh SoftReference and drops the old one without
	 * recycling it; call recycleIconBitmap first if the previous bitmap should be freed at once.
	 */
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

	public void recycleIconBitmap() {
		// Returns without changes when no bitmap was ever set or the collector already cleared it;
		// in the second case the emptied reference object stays in the field.
		if (iconBitmap == null || iconBitmap.get() == null)
			return;
		// The isRecycled check leaves a bitmap that was already freed elsewhere untouched, and the
		// field is cleared in both cases.
		if (!iconBitmap.get().isRecycled()) {
			iconBitmap.get().recycle();
		}
		// Clearing the field makes getIconBitmap return null afterwards instead of handing out the
		// freed bitmap.
		iconBitmap = null;
	}

	/**
	 * Same steps as recycleIconBitmap, applied to messageBitmap1; the message and photo recycle
	 * methods below follow the same pattern for their own fields.
	 */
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
}
