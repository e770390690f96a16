/*
 * Holds one review or message record with its author, the commented user, related photo and album
 * data, paging values and optional sound details. The class is marked Serializable so an instance
 * can travel whole between components. Nested MessageVO lists let one instance also carry further
 * records. Most fields are public and many also have getter and setter pairs. The creation time is
 * kept twice, once as text and once as a number, and the accessor names cross over between the two
 * fields.
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;
import java.util.List;

public class MessageVO implements Serializable {

	public userVO user;

	public userVO getUser() {
		return user;
	}

	public void setUser(userVO user) {
		this.user = user;
	}

	public int getUpOrDown() {
		return upOrDown;
	}

	public void setUpOrDown(int upOrDown) {
		this.upOrDown = upOrDown;
	}

	public int upOrDown;

	public int getRelationState() {
		return relationState;
	}

	public void setRelationState(int relationState) {
		this.relationState = relationState;
	}

	public int relationState; // 与对方的关系状态。1 没有关系 好友申请者 2被申请者 3好友，4
								// 黑名单

	public photoVO photo;

	public photoVO getPhoto() {
		return photo;
	}

	public void setPhoto(photoVO photo) {
		this.photo = photo;
	}

	public int id;//点评的id
	public String content;
	/**
	 * Text form of the creation time; the bean accessors that reach it are getCreate_date and
	 * setCreate_date(String), not the ones named create_dates.
	 */
	public String create_dates;
	/**
	 * Numeric creation time, written by setCreate_dates(long) and by the setCreate_date(long)
	 * overload at the end of the class, and read by getCreate_dates.
	 */
	public long create_date;
	public String icon;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String messageType;

	public int photoId;
	/**
	 * Paging values travel with the record; nothing in this class relates startLine, rowSize,
	 * curPage and endLine to one another, so callers must keep them consistent themselves.
	 */
	public int startLine;
	public int rowSize;

	public int getStartLine() {
		return startLine;
	}

	public void setStartLine(int startLine) {
		this.startLine = startLine;
	}

	public int getRowSize() {
		return rowSize;
	}

	public void setRowSize(int rowSize) {
		this.rowSize = rowSize;
	}

	public int curPage;
	public int endLine;
	/**
	 * Nested records of the same type; this field has no getter or setter, so code must read and
	 * write it directly.
	 */
	public List<MessageVO> messagelist;
	/**
	 * Comment author id kept as text, apart from the commentUser object; neither setter updates
	 * the other, so both must be filled when both are read.
	 */
	public String commentUserId;

	public String getCommentUserId() {
		return commentUserId;
	}

	public void setCommentUserId(String commentUserId) {
		this.commentUserId = commentUserId;
	}

	public userVO commentUser;

	public userVO getCommentUser() {
		return commentUser;
	}

	public void setCommentUser(userVO commentUser) {
		this.commentUser = commentUser;
	}
	//如果是新鲜事
	public NewPhotoInfoVO mNewPhotoInfoVO;
	
	public List<photoVO> photolist;

	public List<photoVO> getPhotolist() {
		return photolist;
	}

	public void setPhotolist(List<photoVO> photolist) {
		this.photolist = photolist;
	}
	
	public PhotoinfoForAlbumVO mPhotoinfoForAlbumVO;

	public PhotoinfoForAlbumVO getmPhotoinfoForAlbumVO() {
		return mPhotoinfoForAlbumVO;
	}

	public void setmPhotoinfoForAlbumVO(
			PhotoinfoForAlbumVO mPhotoinfoForAlbumVO) {
		this.mPhotoinfoForAlbumVO = mPhotoinfoForAlbumVO;
	}

	public int pri_review;

	public int sound_time;

	public String sound_url;

	/**
	 * Returns the numeric create_date field, so the bean property named create_dates is typed long
	 * here while the field of that name holds a String.
	 */
	public long getCreate_dates() {
		return create_date;
	}

	public void setCreate_dates(long create_date) {
		this.create_date = create_date;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns the text field create_dates, so the bean property create_date reads as a String even
	 * though setCreate_date is overloaded for both String and long.
	 */
	public String getCreate_date() {
		return create_dates;
	}

	/**
	 * The parameter is named after the numeric field, but the value is stored in the string field
	 * create_dates.
	 */
	public void setCreate_date(String create_date) {
		this.create_dates = create_date;
	}

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public int getEndLine() {
		return endLine;
	}

	public void setEndLine(int endLine) {
		this.endLine = endLine;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}
	public String state;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String photoState;

	public String getPhotoState() {
		return photoState;
	}

	public void setPhotoState(String photoState) {
		this.photoState = photoState;
	}

	/**
	 * Writes the same long field as setCreate_dates(long); the compiler picks between this and the
	 * String overload by the argument's static type, so a null literal needs a cast.
	 */
	public void setCreate_date(long create_date) {
		this.create_date = create_date;
	}

}
