/*
 * Private-field bean describing one message about a photo: the commenting user and text, creation
 * time, photo metadata such as coordinates, size, file name and sound clip, and the album it
 * belongs to. All data fields are private and are reached through getters and setters. A decoded
 * photo bitmap is held through a SoftReference so memory pressure can free it. getName(String)
 * builds a changed copy of the stored name by splicing text in front of its last path segment,
 * leaving the field itself untouched.
 */
package com.pelrotix.apps.bean;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.lang.ref.SoftReference;

public class NewPhotoMessageVO {

	private userVO commentUser;
	/**
	 * Held as an int here, unlike the String commentUserId in MessageVO, so moving a value between
	 * the two types needs parsing or formatting.
	 */
	private int commentUserId;
	private String content;
	/**
	 * Starts as null, and getLocal_sound_url keeps returning null until setLocal_sound_url is
	 * called, so callers can test for null to see whether it was set.
	 */
	private String local_sound_url=null;

	private long create_date;
	private String state;
	private int upOrDown;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getUpOrDown() {
		return upOrDown;
	}

	public void setUpOrDown(int upOrDown) {
		this.upOrDown = upOrDown;
	}

	private int height;

	public String getLocal_sound_url() {
		return local_sound_url;
	}

	public void setLocal_sound_url(String local_sound_url) {
		this.local_sound_url = local_sound_url;
	}

	public int getPri_review() {
		return pri_review;
	}

	public void setPri_review(int pri_review) {
		this.pri_review = pri_review;
	}

	private int pri_review;

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Nested SinglePhotoInfoVO, reached through getmPhotoVO and setmPhotoVO; it is stored
	 * independently of the photo fields on this object.
	 */
	private SinglePhotoInfoVO mPhotoVO;



	/**
	 * The Bitmap behind this reference may be reclaimed by the garbage collector whenever no
	 * strong reference to it remains, so callers must be ready to load it again.
	 */
	private SoftReference<Bitmap> photoBmp;

	public Bitmap getPhotoBmp() {
		// Returns null both before any bitmap was set and after the collector has cleared the
		// referent.
		return (photoBmp == null ? null : photoBmp.get());
	}

	public void setPhotoBmp(Bitmap photoBmp) {
		// Wraps the argument in a new SoftReference on every call, so passing null leaves a
		// non-null reference whose get yields null, and the previous bitmap is dropped without
		// being recycled.
		this.photoBmp = new SoftReference<Bitmap>(photoBmp);
	}

	private int albumid;

	private int id;

	private int involved;

	/**
	 * Four separate type codes, mes_type, messageType, type and p_type, are stored independently;
	 * no setter here keeps them in step.
	 */
	private int mes_type;

	private int messageType;

	private int photoId;

	private String photoState;

	private int receiveUserId;

	private int refreshTime;

	private int relationState;

	private int screenItems;

	private int type;

	private String userId;

	private String DC;

	private String elevation;

	private int flag;

	/**
	 * Latitude and longitude default to 0.0 when unset, which cannot be told apart from a real
	 * coordinate of zero.
	 */
	private double lat;

	private double lng;

	private String name;

	private int p_type;

	private int reviewNum;

	private int sound_time;

	private String sound_url;

	/**
	 * Stored as a long, like create_date, with no conversion done in this class.
	 */
	private long take_date;

	private int width;

	/**
	 * Album object held alongside the plain albumid int; the two are set separately and are not
	 * checked against each other.
	 */
	private AlbumVO album;

	public AlbumVO getAlbum() {
		return album;
	}

	public void setAlbum(AlbumVO album) {
		this.album = album;
	}

	public String getDC() {
		return DC;
	}

	public void setDC(String DC) {
		this.DC = DC;
	}

	public int getAlbumid() {
		return albumid;
	}

	public void setAlbumid(int albumid) {
		this.albumid = albumid;
	}

	public String getElevation() {
		return elevation;
	}

	public void setElevation(String elevation) {
		this.elevation = elevation;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getName() {
		return name;
	}

	// Inserts the given prefix right after the last '/' of the name
	public String getName(String flag) {
		// TextUtils.isEmpty treats both null and "" as empty, so either returns an empty string
		// rather than the prefix on its own.
		if (TextUtils.isEmpty(name))
			return "";
		// Works on a copy in a buffer so the stored name field is not changed.
		StringBuffer sb = new StringBuffer(name);
		// lastIndexOf gives -1 when there is no slash, so the insert position becomes 0 and the
		// text goes at the front; for example name "a/b/c.jpg" with flag "s_" gives "a/b/s_c.jpg",
		// and "c.jpg" gives "s_c.jpg". A null flag is inserted as the text "null".
		sb.insert(name.lastIndexOf("/") + 1, flag);
		return sb.toString();
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getP_type() {
		return p_type;
	}

	public void setP_type(int p_type) {
		this.p_type = p_type;
	}

	public int getReviewNum() {
		return reviewNum;
	}

	public void setReviewNum(int reviewNum) {
		this.reviewNum = reviewNum;
	}

	public int getSound_time() {
		return sound_time;
	}

	public void setSound_time(int sound_time) {
		this.sound_time = sound_time;
	}

	public String getSound_url() {
		return sound_url;
	}

	public void setSound_url(String sound_url) {
		this.sound_url = sound_url;
	}

	public long getTake_date() {
		return take_date;
	}

	public void setTake_date(long take_date) {
		this.take_date = take_date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public SinglePhotoInfoVO getmPhotoVO() {
		return mPhotoVO;
	}

	public void setmPhotoVO(SinglePhotoInfoVO mPhotoVO) {
		this.mPhotoVO = mPhotoVO;
	}

	public userVO getCommentUser() {
		return commentUser;
	}

	public void setCommentUser(userVO commentUser) {
		this.commentUser = commentUser;
	}

	public int getCommentUserId() {
		return commentUserId;
	}

	public void setCommentUserId(int commentUserId) {
		this.commentUserId = commentUserId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreate_date() {
		return create_date;
	}

	public void setCreate_date(long create_date) {
		this.create_date = create_date;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getInvolved() {
		return involved;
	}

	public void setInvolved(int involved) {
		this.involved = involved;
	}

	public int getMes_type() {
		return mes_type;
	}

	public void setMes_type(int mes_type) {
		this.mes_type = mes_type;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public String getPhotoState() {
		return photoState;
	}

	public void setPhotoState(String photoState) {
		this.photoState = photoState;
	}

	public int getReceiveUserId() {
		return receiveUserId;
	}

	public void setReceiveUserId(int receiveUserId) {
		this.receiveUserId = receiveUserId;
	}

	public int getRefreshTime() {
		return refreshTime;
	}

	public void setRefreshTime(int refreshTime) {
		this.refreshTime = refreshTime;
	}

	public int getRelationState() {
		return relationState;
	}

	public void setRelationState(int relationState) {
		this.relationState = relationState;
	}

	public int getScreenItems() {
		return screenItems;
	}

	public void setScreenItems(int screenItems) {
		this.screenItems = screenItems;
	}

}
