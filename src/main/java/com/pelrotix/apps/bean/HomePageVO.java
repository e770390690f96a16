/*
 * Bundles what a home screen shows: the user, a photo list, like and review entries, message
 * counts, seven friend id/name pairs and a nickname, plus a set of bitmaps held through
 * SoftReference. Each bitmap setter wraps its argument in a new SoftReference, and each getter
 * unwraps it, returning null when the field is unset or the garbage collector has cleared the
 * bitmap, so callers must be ready to reload it. The recycle methods free a bitmap's pixels and
 * drop the reference, so the matching getter returns null until its setter is called again.
 */
package com.pelrotix.apps.bean;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.List;

public class HomePageVO {

	/**
	 * A soft reference lets the garbage collector reclaim the bitmap under memory pressure instead
	 * of this object keeping it alive, so a bitmap set earlier may read back as null.
	 */
	private SoftReference<Bitmap> iconBitmap;
	
	private SoftReference<Bitmap> photoBitmap1;
	
	private SoftReference<Bitmap> photoBitmap2;
	
	private SoftReference<Bitmap> photoBitmap3;
	
	private SoftReference<Bitmap> photoBitmap4;
	
	private SoftReference<Bitmap> photoBitmap5;
	
	private SoftReference<Bitmap> photoBitmap6;
	
	/**
	 * Message bitmap 1; messageBitmap2 is declared further down and is used the same way.
	 */
	private SoftReference<Bitmap> messageBitmap1;
	
	/**
	 * Friend bitmaps are numbered 1 to 7 like the friendid_n and friendname_n strings; no method
	 * links a bitmap to its id.
	 */
	private SoftReference<Bitmap> friendBitmap1;
	
	private SoftReference<Bitmap> friendBitmap2;
	
	private SoftReference<Bitmap> friendBitmap3;
	
	private SoftReference<Bitmap> friendBitmap4;
	
	private SoftReference<Bitmap> friendBitmap5;
	
	private SoftReference<Bitmap> friendBitmap6;
	
	private SoftReference<Bitmap> friendBitmap7;
	
	/**
	 * The field is null-checked first because it stays null until the setter runs; get() then
	 * returns null if the bitmap was collected.
	 */
	public Bitmap getFriendBitmap1() {
		return friendBitmap1 == null ? null : friendBitmap1.get();
	}

	/**
	 * Always creates a new reference, even for a null argument; the getter then returns null just
	 * as for an unset field.
	 */
	public void setFriendBitmap1(Bitmap friendBitmap1) {
		this.friendBitmap1 =new SoftReference<Bitmap>(friendBitmap1) ;
	}

	public Bitmap getFriendBitmap2() {
		return friendBitmap2 == null ? null : friendBitmap2.get();
	}

	public void setFriendBitmap2(Bitmap friendBitmap2) {
		this.friendBitmap2 =new SoftReference<Bitmap>(friendBitmap2);
	}

	public Bitmap getFriendBitmap3() {
		return friendBitmap3 == null ? null : friendBitmap3.get();
	}

	public void setFriendBitmap3(Bitmap friendBitmap3) {
		this.friendBitmap3 = new SoftReference<Bitmap>(friendBitmap3);
	}

	public Bitmap getFriendBitmap4() {
		return friendBitmap4 == null ? null : friendBitmap4.get();
	}

	public void setFriendBitmap4(Bitmap friendBitmap4) {
		this.friendBitmap4 = new SoftReference<Bitmap>(friendBitmap4);
	}

	public Bitmap getFriendBitmap5() {
		return friendBitmap5 == null ? null : friendBitmap5.get();
	}

	public void setFriendBitmap5(Bitmap friendBitmap5) {
		this.friendBitmap5 = new SoftReference<Bitmap>(friendBitmap5);
	}

	public Bitmap getFriendBitmap6() {
		return friendBitmap6 == null ? null : friendBitmap6.get();
	}

	public void setFriendBitmap6(Bitmap friendBitmap6) {
		this.friendBitmap6 = new SoftReference<Bitmap>(friendBitmap6);
	}

	public Bitmap getFriendBitmap7() {
		return friendBitmap7 == null ? null : friendBitmap7.get();
	}

	public void setFriendBitmap7(Bitmap friendBitmap7) {
		this.friendBitmap7 = new SoftReference<Bitmap>(friendBitmap7);
	}

	private SoftReference<Bitmap> messageBitmap2;
	
	/**
	 * An int here, while HomePageTableVO keeps its userid as a string; moving a value between them
	 * needs parsing.
	 */
	public int userid;
	
	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	/**
	 * The getter returns the stored list itself, so changes made through it show up in this
	 * object.
	 */
	public List<commentUserVO> likeReview;
	
	public List<commentUserVO> getLikeReview() {
		return likeReview;
	}

	public void setLikeReview(List<commentUserVO> likeReview) {
		this.likeReview = likeReview;
	}

	public List<photoVO> photos;
	
	public userVO user;
	
	public MessageNumVO messageNum;

	/**
	 * An int result code, 0 until set; this class gives its values no meaning.
	 */
	public int result;
	
	public String friendid_1;
	
	public String friendname_1; 
	
	public String friendid_2;
	
	public String friendname_2;
	
	public String friendid_3;
	
	public String friendname_3;
	
	public String friendid_4;
	
	public String friendname_4;
	
	public String friendid_5;
	
	public String friendname_5; 
	
	public String friendid_6;
	
	public String friendname_6;
	
	public String friendid_7;
	
	public String friendname_7;
	
	public String nickname;
	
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

	public Bitmap getIconBitmap() {
		return iconBitmap == null ? null : iconBitmap.get();
	}

	public void setIconBitmap(Bitmap iconBitmap) {
		this.iconBitmap =new SoftReference<Bitmap>(iconBitmap);
	}

	public Bitmap getPhotoBitmap1() {
		return photoBitmap1 == null ? null : photoBitmap1.get();
	}

	public void setPhotoBitmap1(Bitmap photoBitmap1) {
		this.photoBitmap1 = new SoftReference<Bitmap>(photoBitmap1);
	}

	public Bitmap getPhotoBitmap2() {
		return photoBitmap2 == null ? null : photoBitmap2.get();
	}

	public void setPhotoBitmap2(Bitmap photoBitmap2) {
		this.photoBitmap2 = new SoftReference<Bitmap>(photoBitmap2);
	}

	public Bitmap getMessageBitmap1() {
		return messageBitmap1 == null ? null : messageBitmap1.get();
	}

	public void setMessageBitmap1(Bitmap messageBitmap1) {
		this.messageBitmap1 = new SoftReference<Bitmap>(messageBitmap1);
	}

	public Bitmap getMessageBitmap2() {
		return messageBitmap2 == null ? null : messageBitmap2.get();
	}

	public void setMessageBitmap2(Bitmap messageBitmap2) {
		this.messageBitmap2 =new SoftReference<Bitmap>(messageBitmap2);
	}
	
	public Bitmap getPhotoBitmap3() {
		return photoBitmap3 == null ? null : photoBitmap3.get();
	}

	public void setPhotoBitmap3(Bitmap photoBitmap3) {
		this.photoBitmap3 = new SoftReference<Bitmap>(photoBitmap3);
	}

	public Bitmap getPhotoBitmap4() {
		return photoBitmap4 == null ? null : photoBitmap4.get();
	}

	public void setPhotoBitmap4(Bitmap photoBitmap4) {
		this.photoBitmap4 =new SoftReference<Bitmap>(photoBitmap4);
	}

	public Bitmap getPhotoBitmap5() {
		return photoBitmap5 == null ? null : photoBitmap5.get();
	}

	public void setPhotoBitmap5(Bitmap photoBitmap5) {
		this.photoBitmap5 =new SoftReference<Bitmap>(photoBitmap5);
	}

	public Bitmap getPhotoBitmap6() {
		return photoBitmap6 == null ? null : photoBitmap6.get();
	}

	public void setPhotoBitmap6(Bitmap photoBitmap6) {
		this.photoBitmap6 =new SoftReference<Bitmap>(photoBitmap6);
	}

	/**
	 * Recycles the icon only when the reference exists and still holds a bitmap; the isRecycled()
	 * check keeps an already freed bitmap from being recycled twice. Nulling the field afterwards
	 * makes getIconBitmap return null instead of a freed bitmap that can no longer be drawn. If
	 * the reference is set but already cleared, the method does nothing and leaves the field as it
	 * is.
	 */
	public void recycleIconBitmap(){
    	if(iconBitmap!=null&&iconBitmap.get()!=null){
    		if(!iconBitmap.get().isRecycled()){
    			iconBitmap.get().recycle();
    		}
    		iconBitmap = null;
    	}
    }
	
	/**
	 * Same steps as recycleIconBitmap, applied to message bitmap 1.
	 */
	public void recycleMessageBitmap1(){
		if(messageBitmap1!=null&&messageBitmap1.get() !=null){
			if(!messageBitmap1.get().isRecycled()){
				messageBitmap1.get().recycle();
			}
			messageBitmap1 = null;
		}
	}
	
	/**
	 * Same steps as recycleIconBitmap, applied to message bitmap 2.
	 */
	public void recycleMessageBitmap2(){
		if(messageBitmap2!=null&&messageBitmap2.get() !=null){
			if(!messageBitmap2.get().isRecycled()){
				messageBitmap2.get().recycle();
			}
			messageBitmap2 = null;
		}
	}
	
	/**
	 * Photo bitmaps 1 and 2 have recycle methods; photo bitmaps 3 to 6 and the friend bitmaps have
	 * none, so callers must free them through the getter or leave them to the garbage collector.
	 */
	public void recyclePhotoBitmap1(){
		if(photoBitmap1!=null&&photoBitmap1.get()!=null){
			if(!photoBitmap1.get().isRecycled()){
				photoBitmap1.get().recycle();
			}
			photoBitmap1 = null;
		}
	}
	
	public void recyclePhotoBitmap2(){
		if(photoBitmap2!=null&&photoBitmap2.get() !=null){
			if(!photoBitmap2.get().isRecycled()){
				photoBitmap2.get().recycle();
			}
			photoBitmap2 = null;
		}
	}

	public MessageNumVO getMessageNum() {
		return messageNum;
	}

	public void setMessageNum(MessageNumVO messageNum) {
		this.messageNum = messageNum;
	}
	
	public String getFriendid_1() {
		return friendid_1;
	}

	public void setFriendid_1(String friendid_1) {
		this.friendid_1 = friendid_1;
	}

	public String getFriendname_1() {
		return friendname_1;
	}

	public void setFriendname_1(String friendname_1) {
		this.friendname_1 = friendname_1;
	}

	public String getFriendid_2() {
		return friendid_2;
	}

	public void setFriendid_2(String friendid_2) {
		this.friendid_2 = friendid_2;
	}

	public String getFriendname_2() {
		return friendname_2;
	}

	public void setFriendname_2(String friendname_2) {
		this.friendname_2 = friendname_2;
	}

	public String getFriendid_3() {
		return friendid_3;
	}

	public void setFriendid_3(String friendid_3) {
		this.friendid_3 = friendid_3;
	}

	public String getFriendname_3() {
		return friendname_3;
	}

	public void setFriendname_3(String friendname_3) {
		this.friendname_3 = friendname_3;
	}

	public String getFriendid_4() {
		return friendid_4;
	}

	public void setFriendid_4(String friendid_4) {
		this.friendid_4 = friendid_4;
	}

	public String getFriendname_4() {
		return friendname_4;
	}

	public void setFriendname_4(String friendname_4) {
		this.friendname_4 = friendname_4;
	}

	public String getFriendid_5() {
		return friendid_5;
	}

	public void setFriendid_5(String friendid_5) {
		this.friendid_5 = friendid_5;
	}

	public String getFriendname_5() {
		return friendname_5;
	}

	public void setFriendname_5(String friendname_5) {
		this.friendname_5 = friendname_5;
	}

	public String getFriendid_6() {
		return friendid_6;
	}

	public void setFriendid_6(String friendid_6) {
		this.friendid_6 = friendid_6;
	}

	public String getFriendname_6() {
		return friendname_6;
	}

	public void setFriendname_6(String friendname_6) {
		this.friendname_6 = friendname_6;
	}

	public String getFriendid_7() {
		return friendid_7;
	}

	public void setFriendid_7(String friendid_7) {
		this.friendid_7 = friendid_7;
	}

	public String getFriendname_7() {
		return friendname_7;
	}

	public void setFriendname_7(String friendname_7) {
		this.friendname_7 = friendname_7;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
