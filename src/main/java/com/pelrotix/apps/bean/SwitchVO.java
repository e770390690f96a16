package com.pelrotix.apps.bean;

/**
 * Per-user switch and binding settings. id, the three pre_ switches, footmarkSwitch and
 * receiveJoinMessageSwitch start at 1. The other initialized switches start at 0, and every field
 * without an initializer also reads 0.
 */
public class SwitchVO {
	public int id = 1;
	public int userid;
	
	public int pre_weibo_sinaSwitch = 1;
	public int pre_weibo_tencentSwitch = 1;
	public int pre_footmarkSwitch = 1;
	public int footmarkSwitch = 1;
	public int contactSwitch = 0;
	public int weibo_sinalSwitch = 0;
	public int weibo_tencentSwitch = 0;
	public int weibo_renrenSwitch = 0;
	public int qzone_switch = 0;
	
	public int receiveJoinMessageSwitch = 1;
	public int replyVibrateSwitch = 0;
	public int inviteVibrateSwitch = 0;
	public int receiverORspeakerSwitch = 0;
	public int FriendVerificationSwitch = 0;
	public int notAllowAddFriendSwitch = 0;
	
	/**
	 * Most of these share a name and int type with fields of UserPermissionVO. None has an
	 * initializer, so each starts at 0.
	 */
	public int friend_apply;			//好友申请开关
	public int receive_participatein_message;//是否接受参与合影游记消息:1接收,0不接收
	public int invite_vibrating_alert;//接收回复是否振动提醒:1允许,0禁止
	public int reply_vibrating_alert;//邀请回复是否允许振动提醒:1允许,0禁止
	public int sound_vibrating;	//振动或声音
	public int photo_review;	//照片评论
	public int record_foot;	//记录足迹
	public int upload_phone;	//是否上传手机拍的照片
	public int merge_photos;	//是否合并同城未建游记的照片
	public int merge_common_photos;	//是否合并同城共拍的照片
	
	public int accredit_address_book;	//是否允许引入通讯录中的好友
	
	/**
	 * The sina, tencent, renren and qzone groups each hold the same five fields. Only the sina,
	 * tencent and renren groups have accessors, and those cover every field except userinfo.
	 */
	public String sina_userinfo;		//绑定的新浪微博的用户信息显示
	public long sina_create_date;		//绑定时间
	public String sina_token_key;		//新浪微博的token_key
	public String sina_token_secret;	//新浪微博的token_secret
	/**
	 * No expiry field is kept. Derive the expiry from the create date and this value each time, as
	 * for the tencent, renren and qzone pairs.
	 */
	public long sina_expires_in;		//新浪微博的expires_in	绑定时间+秒数=过期时间
	public String tencent_userinfo;		//绑定的腾讯微博的用户信息显示
	public long tencent_create_date;	//绑定时间
	public String tencent_token_key;	//腾讯微博的token_key
	public String tencent_token_secret;	//腾讯微博的token_secret
	public long tencent_expires_in;		//腾讯微博的expires_in 绑定时间+秒数=过期时间
	public String renren_userinfo;		//绑定的人人微博的用户信息显示
	public long renren_create_date;		//绑定时间
	public String renren_token_key;		//人人微博的token_key
	public String renren_token_secret;	//人人微博的token_secret
	public long renren_expires_in;		//人人微博的expires_in 绑定时间+秒数=过期时间
	public String qzone_token_key;		//Qzone微博的token_key
	public String qzone_token_secret;	//Qzone微博的token_secret
	public long qzone_expires_in;		//Qzone微博的expires_in 绑定时间+秒数=过期时间
	public String qzone_userinfo;		//绑定的Qzone的用户信息显示
	public long qzone_create_date;		//绑定时间
	
	/**
	 * 是否上传手机拍摄的照片
	 * 0是不上传,1是每次手动选择是否上传 
	 * 
	 * 同城照片合并：0 - 不合并,1 - 每次都合并,2 - 合并
	 */
	public int recieve_same_city;
	
	/**
	 * recieve_same_city, upload_phone and the two merge fields are the only lower-case options
	 * that have accessors. The rest are read directly.
	 */
	public int getRecieve_same_city() {
		return recieve_same_city;
	}
	public void setRecieve_same_city(int recieve_same_city) {
		this.recieve_same_city = recieve_same_city;
	}
	public int getUpload_phone() {
		return upload_phone;
	}
	public void setUpload_phone(int upload_phone) {
		this.upload_phone = upload_phone;
	}
	public int getMerge_photos() {
		return merge_photos;
	}
	public void setMerge_photos(int merge_photos) {
		this.merge_photos = merge_photos;
	}
	public int getMerge_common_photos() {
		return merge_common_photos;
	}
	public void setMerge_common_photos(int merge_common_photos) {
		this.merge_common_photos = merge_common_photos;
	}
	/**
	 * @return the notAllowAddFriendSwitch
	 */
	public int getNotAllowAddFriendSwitch() {
		return notAllowAddFriendSwitch;
	}
	/**
	 * @param notAllowAddFriendSwitch the notAllowAddFriendSwitch to set
	 */
	public void setNotAllowAddFriendSwitch(int notAllowAddFriendSwitch) {
		this.notAllowAddFriendSwitch = notAllowAddFriendSwitch;
	}
	/**
	 * @return the friendVerificationSwitch
	 */
	public int getFriendVerificationSwitch() {
		// The field name starts upper-case, but the bean property name from these accessors is
		// friendVerificationSwitch. Field-based and accessor-based mapping therefore use different
		// keys.
		return FriendVerificationSwitch;
	}
	/**
	 * @param friendVerificationSwitch the friendVerificationSwitch to set
	 */
	public void setFriendVerificationSwitch(int friendVerificationSwitch) {
		// The parameter differs from the field only in case, and Java is case-sensitive, so this
		// assigns the field without needing this.
		FriendVerificationSwitch = friendVerificationSwitch;
	}
	/**
	 * @return the sina_create_date
	 */
	public long getSina_create_date() {
		return sina_create_date;
	}
	/**
	 * @param sina_create_date the sina_create_date to set
	 */
	public void setSina_create_date(long sina_create_date) {
		this.sina_create_date = sina_create_date;
	}
	/**
	 * @return the sina_expires_in
	 */
	public long getSina_expires_in() {
		return sina_expires_in;
	}
	/**
	 * @param sina_expires_in the sina_expires_in to set
	 */
	public void setSina_expires_in(long sina_expires_in) {
		this.sina_expires_in = sina_expires_in;
	}
	/**
	 * @return the sina_token_key
	 */
	public String getSina_token_key() {
		return sina_token_key;
	}
	/**
	 * @param sina_token_key the sina_token_key to set
	 */
	public void setSina_token_key(String sina_token_key) {
		this.sina_token_key = sina_token_key;
	}
	/**
	 * @return the sina_token_secret
	 */
	public String getSina_token_secret() {
		return sina_token_secret;
	}
	/**
	 * @param sina_token_secret the sina_token_secret to set
	 */
	public void setSina_token_secret(String sina_token_secret) {
		this.sina_token_secret = sina_token_secret;
	}
	/**
	 * @return the tencent_create_date
	 */
	public long getTencent_create_date() {
		return tencent_create_date;
	}
	/**
	 * @param tencent_create_date the tencent_create_date to set
	 */
	public void setTencent_create_date(long tencent_create_date) {
		this.tencent_create_date = tencent_create_date;
	}
	/**
	 * @return the tencent_expires_in
	 */
	public long getTencent_expires_in() {
		return tencent_expires_in;
	}
	/**
	 * @param tencent_expires_in the tencent_expires_in to set
	 */
	public void setTencent_expires_in(long tencent_expires_in) {
		this.tencent_expires_in = tencent_expires_in;
	}
	/**
	 * @return the tencent_token_key
	 */
	public String getTencent_token_key() {
		return tencent_token_key;
	}
	/**
	 * @param tencent_token_key the tencent_token_key to set
	 */
	public void setTencent_token_key(String tencent_token_key) {
		this.tencent_token_key = tencent_token_key;
	}
	/**
	 * @return the tencent_token_secret
	 */
	public String getTencent_token_secret() {
		return tencent_token_secret;
	}
	/**
	 * @param tencent_token_secret the tencent_token_secret to set
	 */
	public void setTencent_token_secret(String tencent_token_secret) {
		this.tencent_token_secret = tencent_token_secret;
	}
	/**
	 * @return the renren_create_date
	 */
	public long getRenren_create_date() {
		return renren_create_date;
	}
	/**
	 * @param renren_create_date the renren_create_date to set
	 */
	public void setRenren_create_date(long renren_create_date) {
		this.renren_create_date = renren_create_date;
	}
	/**
	 * @return the renren_expires_in
	 */
	public long getRenren_expires_in() {
		return renren_expires_in;
	}
	/**
	 * @param renren_expires_in the renren_expires_in to set
	 */
	public void setRenren_expires_in(long renren_expires_in) {
		this.renren_expires_in = renren_expires_in;
	}
	/**
	 * @return the renren_token_key
	 */
	public String getRenren_token_key() {
		return renren_token_key;
	}
	/**
	 * @param renren_token_key the renren_token_key to set
	 */
	public void setRenren_token_key(String renren_token_key) {
		this.renren_token_key = renren_token_key;
	}
	/**
	 * @return the renren_token_secret
	 */
	public String getRenren_token_secret() {
		return renren_token_secret;
	}
	/**
	 * @param renren_token_secret the renren_token_secret to set
	 */
	public void setRenren_token_secret(String renren_token_secret) {
		this.renren_token_secret = renren_token_secret;
	}
	/**
	 * @return the footmarkSwitch
	 */
	public int getFootmarkSwitch() {
		return footmarkSwitch;
	}
	/**
	 * @param footmarkSwitch the footmarkSwitch to set
	 */
	public void setFootmarkSwitch(int footmarkSwitch) {
		this.footmarkSwitch = footmarkSwitch;
	}
	/**
	 * @return the contactSwitch
	 */
	public int getContactSwitch() {
		return contactSwitch;
	}
	/**
	 * @param contactSwitch the contactSwitch to set
	 */
	public void setContactSwitch(int contactSwitch) {
		this.contactSwitch = contactSwitch;
	}
	/**
	 * @return the weibo_sinalSwitch
	 */
	public int getWeibo_sinalSwitch() {
		return weibo_sinalSwitch;
	}
	/**
	 * @param weibo_sinalSwitch the weibo_sinalSwitch to set
	 */
	public void setWeibo_sinalSwitch(int weibo_sinalSwitch) {
		this.weibo_sinalSwitch = weibo_sinalSwitch;
	}
	/**
	 * @return the weibo_tencentSwitch
	 */
	public int getWeibo_tencentSwitch() {
		return weibo_tencentSwitch;
	}
	/**
	 * @param weibo_tencentSwitch the weibo_tencentSwitch to set
	 */
	public void setWeibo_tencentSwitch(int weibo_tencentSwitch) {
		this.weibo_tencentSwitch = weibo_tencentSwitch;
	}
	/**
	 * @return the weibo_renrenSwitch
	 */
	public int getWeibo_renrenSwitch() {
		return weibo_renrenSwitch;
	}
	/**
	 * @param weibo_renrenSwitch the weibo_renrenSwitch to set
	 */
	public void setWeibo_renrenSwitch(int weibo_renrenSwitch) {
		this.weibo_renrenSwitch = weibo_renrenSwitch;
	}
	/**
	 * @return the receiveJoinMessageSwitch
	 */
	public int getReceiveJoinMessageSwitch() {
		return receiveJoinMessageSwitch;
	}
	/**
	 * @param receiveJoinMessageSwitch the receiveJoinMessageSwitch to set
	 */
	public void setReceiveJoinMessageSwitch(int receiveJoinMessageSwitch) {
		this.receiveJoinMessageSwitch = receiveJoinMessageSwitch;
	}
	/**
	 * @return the replyVibrateSwitch
	 */
	public int getReplyVibrateSwitch() {
		return replyVibrateSwitch;
	}
	/**
	 * @param replyVibrateSwitch the replyVibrateSwitch to set
	 */
	public void setReplyVibrateSwitch(int replyVibrateSwitch) {
		this.replyVibrateSwitch = replyVibrateSwitch;
	}
	/**
	 * @return the inviteVibrateSwitch
	 */
	public int getInviteVibrateSwitch() {
		return inviteVibrateSwitch;
	}
	/**
	 * @param inviteVibrateSwitch the inviteVibrateSwitch to set
	 */
	public void setInviteVibrateSwitch(int inviteVibrateSwitch) {
		this.inviteVibrateSwitch = inviteVibrateSwitch;
	}
	
}
