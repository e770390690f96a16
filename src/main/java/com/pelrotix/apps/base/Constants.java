/*
 * Holds app-wide values: integer codes used as message and screen-transition identifiers,
 * SharedPreferences names and keys, third-party account keys, broadcast action strings, and a few
 * runtime settings. Many fields are public static but not final, such as the server URL, the
 * timeout counter, the broadcast actions and TEMP_FILE_NUM. Any code can reassign them, and every
 * later reader sees the new value.
 */
package com.pelrotix.apps.base;

public class Constants {

	/**
	 * Start as null and are filled in at runtime.
	 */
	public static String baidupushChannelId;
	public static String baidupushUserId;
	public static String baidupushAppid;
	/**
	 * Codes 0 through 8 form one run and 64 through 100 another, with 88 the only gap between 64
	 * and 100. A new code must avoid values already taken in both runs.
	 */
	public static final int REQUEST_NETWORK_ERROR = 0; // 网络连接失败
	public static final int HOME_TO_PHOTOINFO = 1; // 首页-->photoinfo页
	public static final int MESSAGE_TO_PHOTOINFO = 2; // 消息-->上传页
	public static final int DYNAMIC_TO_PHOTOINFO = 3; // 动态-->上传页
	public static final int EVERYONEHOME_TO_PHOTOINFO = 4; // 新人首页-->上传页
	public static final int MESSAGE_TO_EVERYONEHOME = 5; // 消息-->新人首页
	public static final int DYNAMIC_TO_EVERYONEHOME = 6; // 动态-->新人首页
	public static final int RELATION_TO_EVERYONEHOME = 7; // 关系-->新人首页
	public static final int PHOTOINFO_TO_EVERYONEHOME = 8; // 上传页-->首页

	public static final int UPDATE_NOTIFICATION = 64;// 轮训效果
	public static final int DISMISS_LOADING_DIALOG = 65;
	public static final int REQUEST_NETWORK_SUCCESS = 66; // 网络连接成功
	public static final int UPDATE_USER_HEAD = 67;
	public static final int BIND_ALERT_ACCOUNT_DELAY = 68;
	public static final int LOGIN_U_TOKEN_ERROR = 69;
	public static final int SETTING_PWD_DELAY = 70;
	public static final int CHECK_NEWUSER_HELP_DELAY = 71;
	public static final int WEIBO_BANDING_SUCESS = 72;
	public static final int LOADING_WEIBO_BANDING = 73;
	public static final int NEXT_STEP = 74;
	public static final int NOT_EXIST = 75;
	public static final int LOGIN_INIT_OVER = 76;
	public static final int LOGIN_INIT = 77;
	public static final int ACESS_REG_BY_EMAIL = 78;
	public static final int ACESS_REG_BY_PHONE = 79;
	public static final int NOTIFICATION_CONTACT_ID = 80;//通知进入未注册用户邀请
	public static final int REF_HOME_HEADPHOTO=81; // 刷新首页头像
	public static final int REF_HOME_PHOTONUM=82;  // 刷新首页未读消息
	public static final int REQUEST_LOGIN_OVER=83;
	public static final int REQUEST_LOGIN=84;
	public static final int REQUEST_MESSAGE=85;
	public static final int LIST_NULL=86;   // 动态消息显示为空
	public static final int PAGE_END=87;    // 动态消息当前页已经是尾页 
	public static final int REQUEST_SEARCH=89; // 查询
	public static final int SHOW_HOME_ALERT=91; // 进出提示
	public static final int CHECK_HOME_ALERT=90;
	public static final int lOGO_PAGE_NAV_VISIBLE=92; // 不允许手动退出loading
	public static final int REQUEST_FRIENDS_NETWORK = 93; // 关注好友流失数据成功
	public static final int REQUEST_NETWORK = 94;
	public static final int EMAIL_REPEAT = 95;
	public static final int REFURBISH = 96;
	public static final int UPLOAD_LOADING_CLOSE = 97;
	public static final int REQUEST_OVER = 98;
	public static final int AUTOUPLOAD_PHOTO_SUCCESS = 99;
	public static final int LOADING_DIALOG = 100;	
	
	public static final String WEIBO_PRE_SINA_SWITCH = "weibo_pre_sinalSwitch";
	public static final String WEIBO_PRE_TENCENT_SWITCH = "weibo_pre_tencentSwitch";
	/**
	 * This limit is final, while CONNECT_TIMEOUT_COUNT below is a mutable static counter starting
	 * at 0.
	 */
	public static final int CONNECT_TIMEOUT_MAX = 2;
	/**
	 * The same number appears as the result field of signFailed.
	 */
	public static final int U_TOKEN_ERROR_CODENUM = 32679; // 用户令牌错误
	public static int CONNECT_TIMEOUT_COUNT = 0;
	/**
	 * Not final, so assigning it changes the server base for every reader that runs afterwards.
	 */
	public static String SERVER_URL = "http://server.example/server/";
	public static final boolean IS_QUICK_REG = true;
	public static boolean isSetFlag = false;
	/**
	 * These strings are persisted identifiers; renaming one leaves values already saved under the
	 * old name unreachable.
	 */
	public static final String RECEIVERORSPEAKERSWITCH = "receiverORspeakerSwitch";
	public static final String PREFERENCE_HOME_HELP = "homehelp";
	public static final String PREFERENCE_FOOTMARK_HELP = "footmarkhelp";
	public static final String PREFERENCE_HOME_ALERT_BINDING_10 = "bindingalert_10";
	public static final String PREFERENCE_HOME_ALERT_BINDING_5 = "bindingalert_5";
	public static final String PREFERENCE_HOME_ALERT_BINDING_15 = "bindingalert_15";

	public static final String PREFERENCE_ALERTFRIEND_TAKEPHOTO = "alertfriend_takephoto";
	public static final String PREFERENCE_ENTER_SEND = "tips_entersend";
	public static final String PREFERENCE_TIPS_DOUBLIELIKE = "tips_doublelike";
	public static final String PREFERENCE_TIPS_LOCALPHOTO = "tips_localphoto";

	/**
	 * AutoUploadService opens the SharedPreferences file with this name in MODE_PRIVATE to read
	 * "userid".
	 */
	public static final String PREFERENCE_LOGININFO = "logininfo";
	public static final String PREFERENCE_PHONENUM = "phone_num";
	public static final String PREFERENCE_EMAIL = "email";
	public static final String PREFERENCE_BIRTHDAY = "birthday";

	public static final String PREFERENCE_SETTING = "Setting";

	public static final String SINA_EXPIRES_IN = "sina_expires_in";

	public static final String SINA_CREATE_DATE = "sina_create_date";

	public static final String QZONE_TOKEN_KEY = "qzone_token_key";

	public static final String QZONE_TOKEN_SECRET = "qzone_token_secret";

	public static final String QZONE_EXPIRES_IN = "qzone_expires_in";

	public static final String QZONE_SWITCH = "qzone_switch";

	public static final String QZONE_USERINFO = "qzone_userinfo";

	public static final String RECEIVEJOINMESSAGE_SWITCH_KEY = "receiveJoinMessageSwitch";

	public static final String SOUNDVIBRATION_SWITCH_KEY = "soundVibration";

	public static final String CONTACT_SWITCH_KEY = "contactSwitch";
	public static final String FOOTMARK_SWITCH_KEY = "footmarkSwitch";
	public static final String FOOTMARK_PRE_SWITCH_KEY = "pre_footmarkSwitch";
	public static final String WEIBO_SINA_TOKEN_KEY = "sina_token_key";

	public static final String WEIBO_SINA_TOKEN_SECRET = "sina_token_secret";

	public static final String WEIBO_SINA_USERINFO = "sina_weibo_userinfo";

	public static final String WEIBO_TENCENT_TOKEN_KEY = "tencent_token_key";

	public static final String WEIBO_TENCENT_TOKEN_SECRET = "tencent_token_secret";

	public static final String WEIBO_SINA_SWITCH = "weibo_sinalSwitch";

	public static final String APP_ID = "YOUR_WEIXIN_APP_ID"; // WEIXIN SDK

	public static final String WEIBO_TENCENT_SWITCH = "weibo_tencentSwitch";

	public static final String WEIBO_TENCENT_USERINFO = "tencent_weibo_userinfo";

	public static final String WEIBO_RENREN_TOKEN_KEY = "renren_token_key";

	public static final String WEIBO_RENREN_TOKEN_SECRET = "renren_token_secret";

	public static final String WEIBO_RENREN_EXPIRES_IN = "renren_expires_in";

	public static final String WEIBO_RENREN_SWITCH = "renren_switch";

	public static final String WEIBO_RENREN_USERINFO = "renren_weibo_userinfo";
	 
	public static final String PREFERENCE_HISTORYACCOUNT = "historyaccount";   

	/**
	 * 图片更新最小时间间隔
	 */
	public static final int UPDATE_AVATOR_INTERVAL = 1000 * 60;

	public static final String UMENGCHANNEL_APPCHINA = "appchina";

	public static final String UMENGCHANNEL_PIXSHOW = "pixshow";

	/**
	 * A fixed JSON body whose result equals U_TOKEN_ERROR_CODENUM (32679), so code that parses it
	 * sees the user-token error code.
	 */
	public static final String signFailed = "{\"result\":32679}";
	
	/**
	 * Broadcast actions are short numeric strings and must stay distinct from each other and from
	 * DownLoadService's action "1". AutoUploadService sends RECEIVER_AUTO_UPLOADPHOTO_THREAD after
	 * each networked pass and RECEIVER_UPLOADPHOTO_TO_HOME_SUCCESS after each pass that found
	 * files.
	 */
	public static String RECEIVER_AUTO_UPLOADPHOTO_THREAD = "99";
	public static String RECEIVER_UPLOADPHOTO_TO_HOME_SUCCESS = "98";
	public static String RECEIVER_UPLOADVOICE_TO_PHOTOINFO_SUCCESS = "92";
	public static String RECEIVER_CHANGECITY = "91";
	public static String RECEIVER_DELPHOTO_TO_HOME_SUCCESS = "94";
	public static String RECEIVER_DELPHOTO_TO_NEW_EVERYONEHOME_SUCCESS = "93";
	
	public static String RECEIVER_MULTITUPLOADPHOTO_TO_HOME_ONE_SUCCESS = "96";
	public static String RECEIVER_MULTITUPLOADPHOTO_TO_HOME_ALL_SUCCESS = "95";
	public static String RECEIVER_BINDINGEMAIL_TO_CONFIG_SUCCESS = "97";
	
	public static boolean DIALOG_STATE = false;
	
	/**
	 * AutoUploadService.checkTmpFiles trims the temp image folder only once it holds more than
	 * this many files. The value also sets how many entries are examined: length - 300 + 1.
	 */
	public static int TEMP_FILE_NUM = 300; // 临时文件个数的检测标准
	
	public static String HOME_PHOTO_TYPE = "hl";
	
	/**
	 * ChinaAppChannel holds the same text as UMENGCHANNEL_APPCHINA, and pixshowChannel the same as
	 * UMENGCHANNEL_PIXSHOW.
	 */
	public static String ChinaAppChannel = "appchina";
	public static String ChinaAppChannelAPK = "pixshow_appchina.apk";
	public static String pixshowChannel = "pixshow";
	public static String Channel1518 = "1518";
	
	public static String GOOGLE_MAP_ADDRESS_BY_LATLNG = "http://ditu.google.cn/maps/geo";
}
