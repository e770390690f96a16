/*
 * Plain data holder for one user's home-page row: profile strings, four numbered photo id/name
 * slots and four numbered group and album slots. Every field is public and every setter only
 * assigns, so writing a field directly and calling its setter have the same effect. No method
 * reads or checks another field, so nothing ties the numbered slots together and no order of calls
 * is required. Counts such as photoNum and footmarkNum are kept as strings, while group numbers
 * and album ids are ints that read as 0 until set.
 */
package com.pelrotix.apps.bean;

public class  HomePageTableVO {
	
	public String id;
	
	public String userid;
	
	public String sex;
	
	public String intro;
	
	public String email;
	
	public String nickname;
	
	/**
	 * Held as text, not a number; a caller that needs arithmetic must parse it and handle a
	 * non-numeric value itself.
	 */
	public String photoNum;
	
	public String footmarkNum;
	
	/**
	 * Slot 1 of four photo id/name pairs; any slot not filled stays null.
	 */
	public String photoid_1;
	
	public String photoname_1; 
	
	public String photoid_2;
	
	public String photoname_2;
	
	public String photoid_3;
	
	public String photoname_3;
	
	public String photoid_4;
	
	public String photoname_4;
	
	public String iconname;
	
	/**
	 * Four int group counts numbered like the photo slots; as primitives they can't be null and
	 * start at 0.
	 */
	public int group_num_1;
	
	public int group_num_2;
	
	public int group_num_3;
	
	public int group_num_4;
	
	public int albumid_1;
	
	public int albumid_2;
	
	public int albumid_3;
	
	public int albumid_4;
	
	/**
	 * Kept as a string; nothing here parses or checks its format.
	 */
	public String create_date;
	
	/**
	 * Group uuids 1 to 4 stay null until set, unlike the int group_num fields beside them.
	 */
	public String group_uuid_1;
	
	public String group_uuid_2;
	
	public String group_uuid_3;
	
	public String group_uuid_4;

	public int getAlbumid_1() {
		return albumid_1;
	}

	/**
	 * The argument is named ablumid_1 but is stored straight into albumid_1.
	 */
	public void setAlbumid_1(int ablumid_1) {
		this.albumid_1 = ablumid_1;
	}

	public int getAlbumid_2() {
		return albumid_2;
	}

	public void setAlbumid_2(int albumid_2) {
		this.albumid_2 = albumid_2;
	}

	public int getAlbumid_3() {
		return albumid_3;
	}

	public void setAlbumid_3(int albumid_3) {
		this.albumid_3 = albumid_3;
	}

	public int getAlbumid_4() {
		return albumid_4;
	}

	public void setAlbumid_4(int albumid_4) {
		this.albumid_4 = albumid_4;
	}

	/**
	 * Accessor names follow the group_num_n fields, while the setter parameters use groupNum_n;
	 * both refer to the same field.
	 */
	public int getGroup_num_1() {
		return group_num_1;
	}

	public void setGroup_num_1(int groupNum_1) {
		this.group_num_1 = groupNum_1;
	}

	public int getGroup_num_2() {
		return group_num_2;
	}

	public void setGroup_num_2(int groupNum_2) {
		this.group_num_2 = groupNum_2;
	}

	public int getGroup_num_3() {
		return group_num_3;
	}

	public void setGroup_num_3(int groupNum_3) {
		this.group_num_3 = groupNum_3;
	}

	public int getGroup_num_4() {
		return group_num_4;
	}

	public void setGroup_num_4(int groupNum_4) {
		this.group_num_4 = groupNum_4;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFootmarkNum() {
		return footmarkNum;
	}

	public void setFootmarkNum(String footmarkNum) {
		this.footmarkNum = footmarkNum;
	}

	public String getPhotoNum() {
		return photoNum;
	}

	public void setPhotoNum(String photoNum) {
		this.photoNum = photoNum;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPhotoid_1() {
		return photoid_1;
	}

	public void setPhotoid_1(String photoid_1) {
		this.photoid_1 = photoid_1;
	}

	public String getPhotoname_1() {
		return photoname_1;
	}

	public void setPhotoname_1(String photoname_1) {
		this.photoname_1 = photoname_1;
	}

	public String getPhotoid_2() {
		return photoid_2;
	}

	public void setPhotoid_2(String photoid_2) {
		this.photoid_2 = photoid_2;
	}

	public String getPhotoname_2() {
		return photoname_2;
	}

	public void setPhotoname_2(String photoname_2) {
		this.photoname_2 = photoname_2;
	}

	public String getPhotoid_3() {
		return photoid_3;
	}

	public void setPhotoid_3(String photoid_3) {
		this.photoid_3 = photoid_3;
	}

	public String getPhotoname_3() {
		return photoname_3;
	}

	public void setPhotoname_3(String photoname_3) {
		this.photoname_3 = photoname_3;
	}

	public String getPhotoid_4() {
		return photoid_4;
	}

	public void setPhotoid_4(String photoid_4) {
		this.photoid_4 = photoid_4;
	}

	public String getPhotoname_4() {
		return photoname_4;
	}

	public void setPhotoname_4(String photoname_4) {
		this.photoname_4 = photoname_4;
	}

	public String getIconname() {
		return iconname;
	}

	public void setIconname(String iconname) {
		this.iconname = iconname;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public String getGroup_uuid_1() {
		return group_uuid_1;
	}

	public void setGroup_uuid_1(String groupUuid_1) {
		this.group_uuid_1 = groupUuid_1;
	}

	public String getGroup_uuid_2() {
		return group_uuid_2;
	}

	public void setGroup_uuid_2(String groupUuid_2) {
		this.group_uuid_2 = groupUuid_2;
	}

	public String getGroup_uuid_3() {
		return group_uuid_3;
	}

	public void setGroup_uuid_3(String groupUuid_3) {
		this.group_uuid_3 = groupUuid_3;
	}

	public String getGroup_uuid_4() {
		return group_uuid_4;
	}

	public void setGroup_uuid_4(String groupUuid_4) {
		this.group_uuid_4 = groupUuid_4;
	}

}
