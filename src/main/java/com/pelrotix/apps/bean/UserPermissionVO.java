package com.pelrotix.apps.bean;

/**
 *权限相关属性
 */
public class UserPermissionVO{
	/**
	 * Every field is an int with no initializer, so any unset value reads 0. Several names match
	 * fields in SwitchVO.
	 */
	public int id;			//否	int
	public int userid;			//否	int
	public int can_add_friend;			//否	int	是否允许任何人都可以添加好友
	public int add_friend_validate;			//否	int	添加好友时，是否需要验证
	public int invite_reply_alert;			//否	int	接收回复我是否提醒
	public int receive_participatein_message;			//否	int	是否接受参与合影游记消息
	public int sound_vibrating;			//否	int	声音或是震动
	public int accredit_address_book;			//否	int	是否允许引入通讯录中的好友
	public int recieve_same_city;
	
	public int merge_photos;
	public int merge_common_photos;
	public int upload_phone;

	public int friend_apply;			//好友申请开关
	public int record_foot;	//记录足迹
	public int photo_review;	//照片评论
}
