/*
 * Holds process-wide state as public static fields shared across the app: current user and photo
 * data, upload and messaging flags, screen size, location, session token and storage directories.
 * No field is volatile or guarded by a lock, and the application's onCreate fills several of them
 * at startup.
 */
package com.pelrotix.apps.base;

import com.pelrotix.apps.bean.MapInfoVO;
import com.pelrotix.apps.bean.NoUploadPhotoTableVO;
import com.pelrotix.apps.bean.PhotosVO;
import com.pelrotix.apps.bean.SwitchVO;
import com.pelrotix.apps.bean.userVO;

import java.util.Map;

public class Global {
	public static final int MESSAGE=1;
	public static int mengceng_state = 1;
	public static int title_hight = 0;
	public static boolean isTakePhoto=false;
	public static userVO userInfo;
	public static int isUploadLocalPhoto=0;
	public static String userPhotosJson;
	public static PhotosVO userPhotos;
	public static SwitchVO switchvo;
	public static MapInfoVO mapinfovo;
	public static NoUploadPhotoTableVO multiUploadStateSaveVO;
	/**
	 * Starts null; at startup it holds the unuploaded-photo count per group loaded from the
	 * database.
	 */
	public static Map<String,Integer> multiUploadGroupNumMap;
	public static boolean isSendMessageIng=false;
	public static boolean isUploadPhotoInBackGround=false;
	public static boolean isUploadMessageInBackGround=false;
	public static int message_num=0;  //未读消息的通知数量
	public static String lastNotification_icon="";  //上一次获得通知的头像
	/**
	 * Zero means not yet known; startup loads the saved values and getScreenSize overwrites them.
	 */
	public static int screen_width=0,screen_height=0;  //记录屏幕大小 
	public static boolean isAccountNull=false;
	public static String app_key =null;  //百度资源key
	public static double curLat=0,curLng=0;  //全局经纬度
	public static String u_token =null;  //标志每次启动应用的回话ID
	public static String curAddress=null;

	public static boolean isNewUser=false;
	public static int newUserHelpStep=0;

	//目录路径
	public static String defaultImgDir;
	/**
	 * These three stay null until onCreate builds them after creating the directories; the image
	 * and voice paths end with a slash.
	 */
	public static String defaultLogDir;
	public static String defalutVoiceDir;
	
	//新浪微博相关
	public static boolean isFromSinaWBReg = false;
	public static String  newUserHeadurl = null; //新用户注册后的头像地址
	public static String homeHeadCacheJsonStr = null; //Home页面上面头像json数据缓存
	public static int requestfailedNum = 0;// 主页请求错误计数
	public static boolean isFirstDyPage = true; //是否是第一次进入动态页面
	public static boolean isTipsGPSEnable =false;//gps提示只显示一次
	public static boolean ExcStopContactUpdate =false;//不再更新好友列表
	
	//常用属性
	public static boolean isShowDemoLogin = false; //判断是否要登录，在退出登录中使用
	public static int showDemoLoginPage = 0;
	public static String PKG;
	public static boolean isHomeActivityRun=true;
}
