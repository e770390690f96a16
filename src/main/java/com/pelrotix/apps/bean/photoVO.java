/*
 * Holds one photo or album entry as the app passes it around: server fields, EXIF values, grouping
 * and display state, and like, sound and permission flags. Most fields are public and have plain
 * getters and setters that store values with no checks, so callers must keep related pairs such as
 * lat and lng, or width and height, consistent. Java serialization skips the three transient soft
 * references, which hold decoded images in memory only. getName(String) derives a variant file
 * path from name, and the image getters turn a missing or cleared reference into null.
 */
package com.pelrotix.apps.bean;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.Serializable;
import java.lang.ref.SoftReference;

public class photoVO implements Serializable {

	/**
	 * Changing this number makes previously serialized photoVO objects fail to read with
	 * InvalidClassException, even if the fields still match.
	 */
	private static final long serialVersionUID = 1676760676224757252L; // as before the transient fields, so cached photos still read
	public boolean isLoadComplate = false; // 照片是否下载完成
	public boolean isHead;// 是否是头象片


	public int p_type;
	public int atHeight;
	/**
	 * A string flag rather than a boolean, starting at "n", so getIsCoverphoto returns null only
	 * if a caller sets null.
	 */
	private String isCoverphoto = "n";
	/**
	 * Starts true, so a new entry counts as first in its album until setIsalbumFirst(false) is
	 * called.
	 */
	private boolean isalbumFirst = true;
	public int dayIndex;// 是一天第几个相册和一天全部换片的分割
	public int arrNum;// 相片在分组数组中的位置

	public int photoNum;// 相册中photo张数
	public String group_time;// 分组依据的日期
	public String group_place;// 分组依据的地理位置

	/**
	 * Starts empty, while local_sound_url starts null, so a test on both needs TextUtils.isEmpty
	 * rather than a plain null check.
	 */
	public String sound_url = "";// 语音地址
	/**
	 * Private and zero by default; reached only through getSound_time and setSound_time.
	 */
	private int sound_time = 0;// 语音时长
	public String sceneryid;
	public boolean isWelcome = false;// 是否是欢迎照片
	public String uuid;
	public userVO user;
	public boolean hasPhoto = false;// 相册是否包含照片
	public String userId;
	public String type;// 判断是文字还是拍照或者 删除
	/**
	 * Can point to a group whose photoList holds this same object; Java serialization writes a
	 * shared object once, so such a cycle does not recurse.
	 */
	public photoListVO itemVO;
	public String date;// 日期
	public String name;// 名称
	/**
	 * Starts empty, so getDescription returns null only after an explicit setDescription(null).
	 */
	public String description = "";// 描述
	public String filter;// 滤镜
	public int uploadCount = 0;// 批量上传的临时变量，标注第几个
	/**
	 * Kept as a string starting at "0", so callers must parse it before doing arithmetic.
	 */
	public String elevation = "0";// 海拔
	/**
	 * A boxed Double starting at 0.0, so an unset position reads as 0.0 rather than null;
	 * setLat(null) is accepted, and unboxing that null in a caller throws NullPointerException.
	 * The same holds for lng.
	 */
	public Double lat = 0.0;// 纬度
	public Double lng = 0.0;// 经度
	public String address;// 地点
	public String place;// 场景
	public String id;// 照片id
	public long take_date;
	public String reviewnum;// 对应照片的评论数量（包括文字　回复）

	public String photoids;// 对应相簿照片的id（拼接成'id1','id2','id3'这种形式）
	public int weatherCode;// 天气状况代码
	public int weatherCurCode;
	public int weatherCurTemp;
	public int weatherLow;// 最低温度
	public int weatherHigh;// 最高温度
	public long create_date;
	public String scenery;// 场景id
	public String flag;// 是否公开
	public int width;
	public int height;
	public int oncelike;// 是否点赞
	public String DC;// 相机
	public String MMddEEEE_date;// 月日星期（9.17周日）
	public String xiangdui_date;// 相对时间
	/**
	 * Transient, so it is null after deserialization. Because the reference is soft, the garbage
	 * collector may clear the bitmap under memory pressure, and getPhotoBmp then returns null;
	 * callers must be ready to decode the image again.
	 */
	public transient SoftReference<Bitmap> photoBmp;
	public transient SoftReference<Drawable> photoDraw;
	public String photoAlertStr; // 相片提示
	private int photostate; // 相片 空间地址 都设为undifined
	public String placeId; // an id here is corresponding to the place
	// where the photo was taken
	public String likeNum; // 第几次点赞
	// exif info
	public String make;
	public int Orientation;
	public String FocalLength;
	public String ExposureProgram;
	public double Exposure;
	public int ImageWidth;
	public int ImageLength;
	public String GPSAltitude;
	public String GPSAltitudeRef;
	public String ISOSpeedRatings;
	public String GPSLatitude;
	public String GPSLongitude;
	public int temp;// 是第几步加载（加载一个分组）
	/**
	 * Transient and soft like photoBmp, with the same null cases in getIcon.
	 */
	public transient SoftReference<Bitmap> icon;
	public int likeState = 0;// 1未赞0已赞
	private int validatephoto; // 照片是否有效 权限 0公开，1私密，2自己。（黑名单其他名不可见、签名用户不可见）

	/**
	 * The getter returns this same array rather than a copy, so edits made through it change the
	 * stored value.
	 */
	private String[] permissionStr;

	private int permissionNum;

	/**
	 * Reads a field declared further down; Java allows members in any order, so the getter works
	 * the same.
	 */
	public boolean isClickSoundPlayer() {
		return isClickSoundPlayer;
	}

	public void setClickSoundPlayer(boolean isClickSoundPlayer) {
		this.isClickSoundPlayer = isClickSoundPlayer;
	}

	private boolean isClickSoundPlayer = false; // 是否出去点击播放声音状态

	public String getLocal_sound_url() {
		return local_sound_url;
	}

	public void setLocal_sound_url(String local_sound_url) {
		this.local_sound_url = local_sound_url;
	}

	// 提前下载音频文件到本地地址
	private String local_sound_url = null;

	public int getPermissionNum() {
		return permissionNum;
	}

	public void setPermissionNum(int permissionNum) {
		this.permissionNum = permissionNum;
	}

	public boolean isHasPhoto() {
		return hasPhoto;
	}

	public void setHasPhoto(boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}

	public int getValidatephoto() {
		return validatephoto;
	}

	public void setValidatephoto(int validatephoto) {
		this.validatephoto = validatephoto;
	}

	public String[] getPermissionStr() {
		return permissionStr;
	}

	public void setPermissionStr(String[] permissionStr) {
		this.permissionStr = permissionStr;
	}

	public int getP_type() {
		return p_type;
	}

	public void setP_type(int p_type) {
		this.p_type = p_type;
	}

	public int getAtHeight() {
		return atHeight;
	}

	public void setAtHeight(int atHeight) {
		this.atHeight = atHeight;
	}

	public String getIsCoverphoto() {
		return isCoverphoto;
	}

	public void setIsCoverphoto(String isCoverphoto) {
		this.isCoverphoto = isCoverphoto;
	}

	public boolean isIsalbumFirst() {
		return isalbumFirst;
	}

	public void setIsalbumFirst(boolean isalbumFirst) {
		this.isalbumFirst = isalbumFirst;
	}

	/**
	 * Starts false; its getter uses the get prefix instead of is, so tools that look for
	 * isPhotoDeleteState will not find it.
	 */
	private boolean photoDeleteState = false;

	public boolean getPhotoDeleteState() {
		return photoDeleteState;
	}

	public void setPhotoDeleteState(boolean photoDeleteState) {
		this.photoDeleteState = photoDeleteState;
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public int getPhotostate() {
		return photostate;
	}

	public void setPhotostate(int photostate) {
		this.photostate = photostate;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * albumid and albumuuid are public and declared below their accessors, so they can also be
	 * written directly without the setters.
	 */
	public int getAlbumid() {
		return albumid;
	}

	public void setAlbumid(int albumid) {
		this.albumid = albumid;
	}

	public String getAlbumuuid() {
		return albumuuid;
	}

	public void setAlbumuuid(String albumuuid) {
		this.albumuuid = albumuuid;
	}

	public int albumid;
	public String albumuuid;

	public int getArrNum() {
		return arrNum;
	}

	public void setArrNum(int arrNum) {
		this.arrNum = arrNum;
	}

	public String getGroup_time() {
		return group_time;
	}

	public void setGroup_time(String group_time) {
		this.group_time = group_time;
	}

	public String getGroup_place() {
		return group_place;
	}

	public void setGroup_place(String group_place) {
		this.group_place = group_place;
	}

	public String getSound_url() {
		return sound_url;
	}

	public void setSound_url(String sound_url) {
		this.sound_url = sound_url;
	}

	public int getSound_time() {
		return sound_time;
	}

	public void setSound_time(int sound_time) {
		this.sound_time = sound_time;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDC() {
		return DC;
	}

	public void setDC(String dC) {
		DC = dC;
	}

	public String getMMddEEEE_date() {
		return MMddEEEE_date;
	}

	public void setMMddEEEE_date(String mMddEEEE_date) {
		MMddEEEE_date = mMddEEEE_date;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getCreate_date() {
		return create_date;
	}

	public void setCreate_date(long create_date) {
		this.create_date = create_date;
	}

	public String getElevation() {
		return elevation;
	}

	public void setElevation(String elevation) {
		this.elevation = elevation;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the boxed value as stored, which is null only if a caller set null.
	 */
	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns name with fileType inserted just after the last slash, or "" when name is null or
	 * empty. Example: name "a/b/c.jpg" and fileType "s_" give lastIndexOf 3, insert at 4, result
	 * "a/b/s_c.jpg".
	 */
	public String getName(String fileType) {
		if (TextUtils.isEmpty(name)) {
			return "";
		}
		// The buffer holds a copy of the characters, so the name field itself is left unchanged.
		StringBuffer urlBuf = new StringBuffer(name);
		// lastIndexOf returns -1 when there is no slash, so the insert lands at index 0 and
		// fileType becomes a plain prefix, for example "c.jpg" to "s_c.jpg".
		urlBuf.insert(name.lastIndexOf("/") + 1, fileType);
		return urlBuf.toString();
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getScenery() {
		return scenery;
	}

	public void setScenery(String scenery) {
		this.scenery = scenery;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getXiangdui_date() {
		return xiangdui_date;
	}

	public void setXiangdui_date(String xiangdui_date) {
		this.xiangdui_date = xiangdui_date;
	}

	public int getPhotoNum() {
		return photoNum;
	}

	public void setPhotoNum(int photoNum) {
		this.photoNum = photoNum;
	}

	public userVO getUser() {
		return user;
	}

	public void setUser(userVO user) {
		this.user = user;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getISOSpeedRatings() {
		return ISOSpeedRatings;
	}

	public void setISOSpeedRatings(String iSOSpeedRatings) {
		ISOSpeedRatings = iSOSpeedRatings;
	}

	/**
	 * The count is kept as a string, so callers must parse it before comparing or incrementing.
	 */
	public String getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(String likeNum) {
		this.likeNum = likeNum;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFocalLength() {
		return FocalLength;
	}

	public void setFocalLength(String focalLength) {
		FocalLength = focalLength;
	}

	public String getExposureProgram() {
		return ExposureProgram;
	}

	public void setExposureProgram(String exposureProgram) {
		ExposureProgram = exposureProgram;
	}

	public double getExposure() {
		return Exposure;
	}

	public void setExposure(double exposure) {
		Exposure = exposure;
	}

	public int getImageWidth() {
		return ImageWidth;
	}

	public void setImageWidth(int imageWidth) {
		ImageWidth = imageWidth;
	}

	public int getImageLength() {
		return ImageLength;
	}

	public void setImageLength(int imageLength) {
		ImageLength = imageLength;
	}

	public String getGPSAltitude() {
		return GPSAltitude;
	}

	public void setGPSAltitude(String gPSAltitude) {
		GPSAltitude = gPSAltitude;
	}

	public String getGPSAltitudeRef() {
		return GPSAltitudeRef;
	}

	public void setGPSAltitudeRef(String gPSAltitudeRef) {
		GPSAltitudeRef = gPSAltitudeRef;
	}

	public String getGPSLatitude() {
		return GPSLatitude;
	}

	public void setGPSLatitude(String gPSLatitude) {
		GPSLatitude = gPSLatitude;
	}

	public String getGPSLongitude() {
		return GPSLongitude;
	}

	public void setGPSLongitude(String gPSLongitude) {
		GPSLongitude = gPSLongitude;
	}

	/**
	 * Returns null before any setPhotoBmp call, after deserialization, and once the collector has
	 * cleared the bitmap.
	 */
	public Bitmap getPhotoBmp() {
		if (photoBmp == null) {
			return null;
		}
		return photoBmp.get();
	}

	/**
	 * Wraps the bitmap in a new SoftReference on each call; passing null stores a reference to
	 * null, so the getter returns null. The bitmap stays alive only while something else holds a
	 * strong reference or memory allows.
	 */
	public void setPhotoBmp(Bitmap photoBmp) {
		this.photoBmp = new SoftReference<Bitmap>(photoBmp);
	}

	public Drawable getPhotoDraw() {
		if (photoDraw == null) {
			return null;
		}
		return photoDraw.get();
	}

	/**
	 * Works like setPhotoBmp, but fills the Drawable slot read by getPhotoDraw.
	 */
	public void setPhotoDraw(Drawable photoBmp) {
		this.photoDraw = new SoftReference<Drawable>(photoBmp);
	}

	/**
	 * Same null cases as getPhotoBmp, written as one conditional.
	 */
	public Bitmap getIcon() {
		return icon != null ? icon.get() : null;
	}

	public void setIcon(Bitmap icon) {
		this.icon = new SoftReference<Bitmap>(icon);
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public int getOrientation() {
		return Orientation;
	}

	public void setOrientation(int orientation) {
		Orientation = orientation;
	}

	public String getSceneryid() {
		return sceneryid;
	}

	public void setSceneryid(String sceneryid) {
		this.sceneryid = sceneryid;
	}

	public long getTake_date() {
		return take_date;
	}

	public void setTake_date(long take_date) {
		this.take_date = take_date;
	}

	/**
	 * Also a string, so numeric use needs parsing, and null is possible until it is set.
	 */
	public String getReviewnum() {
		return reviewnum;
	}

	public void setReviewnum(String reviewnum) {
		this.reviewnum = reviewnum;
	}

	/**
	 * oncelike and likeState are separate fields; setting one does not update the other.
	 */
	public int getOncelike() {
		return oncelike;
	}

	public void setOncelike(int oncelike) {
		this.oncelike = oncelike;
	}
	
	public int getLikeState() {
		return likeState;
	}

	public void setLikeState(int likeState) {
		this.likeState = likeState;
	}
	

}
