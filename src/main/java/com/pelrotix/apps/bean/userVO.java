/*
 * Carries one user's profile, counters, relation flags and list display state as public fields,
 * some with getters and setters. A few accessors derive values: getNickname prefers the remark
 * name, getIconPath maps the icon's file name into the global image directory, and getIcon(String)
 * splices text in before that file name. Instances sort by the first letter of friLetter, with
 * non-letters last. clone gives a shallow copy that shares the nested lists and objects with its
 * source.
 */
package com.pelrotix.apps.bean;

import android.text.TextUtils;

import com.pelrotix.apps.base.Global;

import java.io.Serializable;
import java.util.List;

//用户实体bean,集合等
public class userVO implements Serializable,Comparable<userVO>,Cloneable{
	/**
	 * Fixed stream identifier checked on deserialization; changing it makes data serialized under
	 * the old value fail to load.
	 */
	private static final long serialVersionUID = -3558497588923603756L;
	/**
	 * Separate from the private isNull flag further down; the two are set and read independently.
	 */
	public boolean isNullUser = false;
	public boolean isNullUser() {
		return isNullUser;
	}
	public void setNullUser(boolean isNullUser) {
		this.isNullUser = isNullUser;
	}
	public String getWeiboname() {
		return weiboname;
	}
	public void setWeiboname(String weiboname) {
		this.weiboname = weiboname;
	}
	public int getSelectStateForFindFriend() {
		return selectStateForFindFriend;
	}
	public void setSelectStateForFindFriend(int selectStateForFindFriend) {
		this.selectStateForFindFriend = selectStateForFindFriend;
	}
	public boolean isCheckAble() {
		return checkAble;
	}
	public void setCheckAble(boolean checkAble) {
		this.checkAble = checkAble;
	}
	//用户关系
    public String relation;
    public String getRelation() {
		return relation;
	}
	public void setRelation(String relation) {
		this.relation = relation;
	}
	//主页幸运数字
	public String mainPageSurplusNum;
	//通知类型
	public String otherid;
	//别人userid
	public String userid;
	//通知状态
	public int status;
	//通知时间
	public long create_time;
	public long update_time;
	 //七天拍照数目
    public String photo_num_7;
    /**
     * Starts as the string "0" rather than null, as shield below does.
     */
    public String photoAlert = "0";
    //是否置顶
    public String setToMainPage;
	//是否是 手机通讯录好友,true是,false手机用户但没关注进驴片的好友,比如手机号被占用不能在驴片注册只能关注
	public boolean isContact = false;
	//主页接口 指定用户 collection
	public List<FriendPhotosVo> friendPhotos;
	public long friend_date;
	public long lastLoginDate;
	//好友下面 分组名字
    public String groupLabel;
    public String tips;
    public String recomm;
    //最新版本
	public String version;
	public int isLinkMan;
	public int isBlackMan;
	public String shield = "0";
	//推荐人
	public String invite_count;
	 //备注名
    public String remarkName;
    public int iconDelete;
    public int commenFriendsNum;
    public int photonum; 
    public String shieldDynamic;
    public String linkman_name;
    public int friend_validate;
    public String linkman_num;
	public int lvphotoNum;
    public String linkManName;
    public String contactPhone;
    public int groupid;
    public boolean isRecGroup;
    public String isSystemAdd;
    //加好友用到
    public String backup;
    //加好友用到
    public int add_friend = 0;
	public boolean isTitle;
	//是否最后一行
	public boolean isEnd = false;
	//最后一行跟电话一起的数据
	public TelVO telVO;
    //数字 排序使用
    public int sort;
    //首字母
	public String friLetter;
	//标识字段,在某些页面标识一些设置
	public int flag;
	//好友用户视图 新数量
	public int newfansnum;
	public reviewTotalNumVO reviewTotalNum;
	//新评论 点赞总数
	public int newTotalNum;
	public int footnum;
	public likeTotalNumVO likeTotalNum;
	public int likeNum;
	//count 朋友关注总数
	public int follownum;
	public String weibo_id="";
	//count 朋友粉丝总数（关注者）
	public int friendsnum;
	//count 朋友粉丝数
	public int fansnum;
	public int fansTotalNum;
	public int object_UserId;
	//0表示不是 已选中 1选中
	public int selectStateForFindFriend = 0;
	//邀请好友用到
	public String weiboname;
	//共同 关注
    public int contactsnum;
    //0=男1=女
	public int sex;
	public String nickname;
	//登录用的手机号
	public String phone_num;
	//显示唯一id 用户搜索
	public String id;
	//头像地址
	public String icon;
	/**
	 * Not read by getIconPath, which computes its own value from icon instead.
	 */
	public String iconPath;
	//生日
	public String birthday;
	//日期 格式（yyyymmdd）
	public long create_date;
	//邮箱
	public String email;
	//个人介绍
	public String introduction;
	public String constellation;
	public String password;
	//风景数目
	public int sceneryNum;
	//内容
	public String content;
	//转发了多少次
	public int forWordNum;
	//选中状态
	public boolean isSelect;
	public int changeNum = 0;
	public int placeNum = 0;
	//个人介绍
	public String intro;
	//拍照近7日未拍照 天数
	public int noTakePhotoDays;
	//拍照近7日未拍照 0无任何状态 1提示状态 2已经明日不再提示
	public int noTakePhotoState;
	public int indexNum;
	public String getIconPath() {
		// Takes the part of icon after its last slash and appends it, after a slash, to
		// Global.defaultImgDir. For example, icon "a/b/c.jpg" gives defaultImgDir + "/c.jpg". An
		// icon without a slash has lastIndexOf -1, so the whole string is kept. A null or empty
		// icon yields null.
		return !TextUtils.isEmpty(icon)?Global.defaultImgDir+"/"+icon.substring(icon.lastIndexOf("/")+1,icon.length()):null;
	}
	public int getForWordNum() {
		return forWordNum;
	}
	public void setForWordNum(int forWordNum) {
		this.forWordNum = forWordNum;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Private, unlike the public fields around it, so it is reached only through isCheckAble and
	 * setCheckAble.
	 */
	private boolean checkAble = false;
	 /**
	  * Nested users; clone copies only these references, so a clone and its source share the same
	  * lists.
	  */
	 public List<userVO> list;
	 public List<userVO> groupUser;

    private boolean isNull = false;
	public boolean isNull() {
		return isNull;
	}
	public void setNull(boolean isNull) {
		this.isNull = isNull;
	}

	public List<GroupVo> group;
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public long getCreate_date() {
		return create_date;
	}
	public void setCreate_date(long create_date) {
		this.create_date = create_date;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getIcon() {
		return icon;
	}
	public String getIcon(String string) {
		// Inserts the given text right before the icon's file name. For example, icon "a/b.jpg"
		// with "s_" gives "a/s_b.jpg", and with no slash the text goes at the front. Returns an
		// empty string, not null, when icon is null or empty.
		StringBuffer str = new StringBuffer();
		if(!TextUtils.isEmpty(icon)){
			str.append(icon);
			str.insert(icon.lastIndexOf("/")+1, string);
		}
		return str.toString();
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNickname() {
		// Returns the remark name when one is set and the nickname otherwise. setNickname writes
		// only nickname, so a get after a set can return a different value.
		return TextUtils.isEmpty(remarkName)?nickname:remarkName;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public int getNewTotalNum() {
		return newTotalNum;
	}
	public void setNewTotalNum(int newTotalNum) {
		this.newTotalNum = newTotalNum;
	}
	public int getFootnum() {
		return footnum;
	}
	public void setFootnum(int footnum) {
		this.footnum = footnum;
	}
	public likeTotalNumVO getLikeTotalNum() {
		return likeTotalNum;
	}
	public void setLikeTotalNum(likeTotalNumVO likeTotalNum) {
		this.likeTotalNum = likeTotalNum;
	}
	public int getLikeNum() {
		return likeNum;
	}
	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}
	public int getPhotonum() {
		return photonum;
	}
	public void setPhotonum(int photonum) {
		this.photonum = photonum;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public reviewTotalNumVO getReviewTotalNum() {
		return reviewTotalNum;
	}
	public void setReviewTotalNum(reviewTotalNumVO reviewTotalNum) {
		this.reviewTotalNum = reviewTotalNum;
	}
	public int getFollownum() {
		return follownum;
	}
	public void setFollownum(int follownum) {
		this.follownum = follownum;
	}
	public int getFriendsnum() {
		return friendsnum;
	}
	public void setFriendsnum(int friendsnum) {
		this.friendsnum = friendsnum;
	}
	public int getFansnum() {
		return fansnum;
	}
	public void setFansnum(int fansnum) {
		this.fansnum = fansnum;
	}
	public int getNewfansnum() {
		return newfansnum;
	}
	public void setNewfansnum(int newfansnum) {
		this.newfansnum = newfansnum;
	}
	public int getLvphotoNum() {
		return lvphotoNum;
	}
	public void setLvphotoNum(int lvphotoNum) {
		this.lvphotoNum = lvphotoNum;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public int getSceneryNum() {
		return sceneryNum;
	}
	public void setSceneryNum(int sceneryNum) {
		this.sceneryNum = sceneryNum;
	}
	public int getObject_UserId() {
		return object_UserId;
	}
	public void setObject_UserId(int object_UserId) {
		this.object_UserId = object_UserId;
	}
	public int getFansTotalNum() {
		return fansTotalNum;
	}
	
	public void setFansTotalNum(int fansTotalNum) {
		this.fansTotalNum = fansTotalNum; 
	}
	public String getOtherid() {
		return otherid;
	}
	public void setOtherid(String otherid) {
		this.otherid = otherid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public long getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}
	public String getPhoto_num_7() {
		return photo_num_7;
	}
	public void setPhoto_num_7(String photo_num_7) {
		this.photo_num_7 = photo_num_7;
	}
	public long getFriend_date() {
		return friend_date;
	}
	public void setFriend_date(long friend_date) {
		this.friend_date = friend_date;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	
	@Override
	public int compareTo(userVO another) {
		// Compares the codes that getStringAsc gives each friLetter. For example, "b" maps to 66
		// and sorts before "C" at 67. Users with the same initial compare as equal, and a null
		// argument throws on reading its friLetter.
		return Integer.valueOf(getStringAsc(this.friLetter)).compareTo(Integer.valueOf(getStringAsc(another.friLetter)));
	}
	
	//首字母不是A-Z时排在最后
	private int getStringAsc(String str){
		// Non-letters get 0x2710 (10000), above every code for 'A' through 'Z' (65 to 90), so they
		// sort after letters. A null or empty str also keeps this value.
		int asc = '\u2710';
		if(!TextUtils.isEmpty(str)){
			// Only the first character decides. Upper-casing lets lowercase initials sort with
			// capitals, and characters outside A to Z fall through to the default above.
			char[] strChar = str.toUpperCase().toCharArray();
			if(strChar[0]>='A'&&strChar[0]<='Z'){
				asc = strChar[0];
			}
		}
		return asc;
	}
	
	@Override
	public Object clone() {
		// Shallow copy through Object.clone, which succeeds because the class implements
		// Cloneable. The checked exception therefore should not arise, and it is rethrown
		// unchecked as an InternalError.
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			
			throw new InternalError(e.toString());
		}
	}
	
}
