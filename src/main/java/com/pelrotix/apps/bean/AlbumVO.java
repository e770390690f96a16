package com.pelrotix.apps.bean;

public class AlbumVO {

	private int coverphotoid ;
	private long create_date;
	private int hostuserid ;
	private int id; 
	private int likeNum ;
	private String uuid ;
	private int nums ; 
	private int state ;
	private long take_date ;
	private String title ;
	private int type ; 
	private int likeState ;
	private userVO user ;
	private String sound_url;
	private int sound_time;
    private String local_sound_url;
    private boolean  isClickSoundPlayer=false;
	public boolean isClickSoundPlayer() {
		return isClickSoundPlayer;
	}
	public void setClickSoundPlayer(boolean isClickSoundPlayer) {
		this.isClickSoundPlayer = isClickSoundPlayer;
	}
	public String getLocal_sound_url() {
		return local_sound_url;
	}
	public void setLocal_sound_url(String local_sound_url) {
		this.local_sound_url = local_sound_url;
	}
	private String photoAlertStr;

	private String[] permissionStr;
	private int permissionNum;
	public String[] getPermissionStr() {
		return permissionStr;
	}
	public void setPermissionStr(String[] permissionStr) {
		this.permissionStr = permissionStr;
	}
	public int getPermissionNum() {
		return permissionNum;
	}
	public void setPermissionNum(int permissionNum) {
		this.permissionNum = permissionNum;
	}
	private int p_type;

	public int getP_type() {
		return p_type;
	}
	public void setP_type(int p_type) {
		this.p_type = p_type;
	}
	private int validatephoto;

	public int getValidatephoto() {
		return validatephoto;
	}
	public void setValidatephoto(int validatephoto) {
		this.validatephoto = validatephoto;
	}
	private int oncelike;
	public int getOncelike() {
		return oncelike;
	}
	public void setOncelike(int oncelike) {
		this.oncelike = oncelike;
	}
	public String getPhotoAlertStr() {
		return photoAlertStr;
	}
	public void setPhotoAlertStr(String photoAlertStr) {
		this.photoAlertStr = photoAlertStr;
	}
	public int getCoverphotoid() {
		return coverphotoid;
	}
	public void setCoverphotoid(int coverphotoid) {
		this.coverphotoid = coverphotoid;
	}
	public long getCreate_date() {
		return create_date;
	}
	public void setCreate_date(long create_date) {
		this.create_date = create_date;
	}
	public int getHostuserid() {
		return hostuserid;
	}
	public void setHostuserid(int hostuserid) {
		this.hostuserid = hostuserid;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getLikenum() {
		return likeNum;
	}
	public void setLikenum(int likeNum) {
		this.likeNum = likeNum;
	}
	public int getNums() {
		return nums;
	}
	public void setNums(int nums) {
		this.nums = nums;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public long getTake_date() {
		return take_date;
	}
	public void setTake_date(long take_date) {
		this.take_date = take_date;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public userVO getUser() {
		return user;
	}
	public void setUser(userVO user) {
		this.user = user;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public int getLikestate() {
		return likeState;
	}
	public void setLikestate(int likeState) {
		this.likeState = likeState;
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
}
