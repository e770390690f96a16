/*
 * Hosts a single TimeLineLimitFragment as the whole content of the screen. onCreate adds it once
 * under the tag held in TAG, so the work of the screen happens inside that fragment and not in
 * this activity.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pelrotix.apps.bean.photoListVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.provider.NoUploadPhotoDB;
import com.pelrotix.apps.provider.TimeLineHomeDB;
import com.pelrotix.apps.utils.WebImageBuilder;

import java.util.List;

import org.apache.http.NameValuePair;

public class TimeLineLimitHomeActivity_Fragment extends FragmentActivity{
	private static final String TAG = "TimeLineLimitActivity";
	 /**
	  * Integer codes in two groups, 3 to 5 and 1001 to 1007; every value is distinct, so any two
	  * of them can be told apart when compared.
	  */
	 private static final int BeginnersGuideAddFriendActivityDialog = 1006; 
	 private static final int REFRESH_LOCALPHOTO = 3;
	 private static final int REFRESH_PHOTOLIST = 4;
	 private static final int UserPhotosForDays = 5;
	 private static final int PHOTOTake = 1001;
	 private static final int PHOTOCUT = 1002;
	 private static final int LOCALTAKE = 1003;
	 private static final int CameraPhoto = 1004;
	 private static final int DelPhoto = 1005;
	 private static final int UploadResult = 1007;
	 private Context mContext;
		private Gson gson;
		private int topLeftRightWidth; // GridView顶部左右图片宽度（大概值，具体为topWidth的一半砍去数字）
		private int middleImageWidth; // GridView中间图片宽度
		private int gridviewWidth; // GridView总宽度
		private int width; // GridView一行的item的总宽度
		private int  topWidth;
		
		/** 新的添加列表方式 */
		private ListView listview;
		// 添加开始时间
		private long preGroupTime = 0;
		// 添加上一个组插入到左边或者右边 1左0右
		private int preAddColumn = -1;
		private List<photoListVO> mList;
		/** 多余的标签 */
		private List<photoListVO> leftListVO;
		private List<photoListVO> rightListVO;
		
		// 获取每次拖动页面List列表长度
		private int page_count = 40;
		/**
		 * Public and static, so one reference is shared by every instance and can be read from
		 * other classes without holding an instance of this activity.
		 */
		public static Activity activity;
	    private List<NameValuePair> params;
		private TimeLineHomeDB db;
		private NoUploadPhotoDB nouploaddb;
		/**
		 * Shared static lists that start as null, so any reader has to allow for null until
		 * something assigns them.
		 */
		public static List<userVO> fansList = null;
		public static List<userVO> followList = null;
	   /**网络缓存用的类*/
		private WebImageBuilder webImg = null;
		private FrameLayout all_frame;
		private String photoName = null;
		private String photoPath = null;
		private String coverPhotoName = null;
		//开始加好友要用
		public static List<userVO> friendList = null;
		private int fromUploadPageArrNum = 0;
		//与自己联系最推密切 收藏 数量
		private int ofenContactNum = 0;
		private boolean isFromUploadPage = false;
		private String icon_name;
		private boolean isNewUserAddFriends = false;
		private boolean isNewUserUploadphoto = false;
		private LinearLayout home_mengceng_help_takehead ;
		private LinearLayout home_mengceng_help_takepic;
		private FrameLayout homemengceng_help_takepic_top;
		private LinearLayout homemengceng_help_takepic_bottom;
		private FrameLayout homemengceng_help_bottom_left;
		private FrameLayout homemengceng_help_bottom_right;
		private boolean isBottomPhotoLayout = false;
		private Button uploadpicbtn;
		private Button takepicbtn;
		private boolean isNewUserReg = false;
		private Button red_message_btn;
		private Button jumpit;
		private boolean bindAlert = false;
		//location
		private LocationManager locationManager;
		//加好友
		private Button takepicjumpit;
		private boolean isSkipCamera = false;
		
		//相机数据
		private Uri cameraUri;
		private String compressPath = null;
		
		//宽高度
		private DisplayMetrics dm = null;
		
		private String action = null;
		
		private Button caremaBtnMeng = null;
		
		private boolean isDelphotoFlag = false;
		private Animation alphaIn;
		private Animation alphaOut;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On a configuration change or process restore, the fragment manager brings the old
		// fragment back by itself. This lookup by tag keeps a second copy from being stacked on
		// top of it; the first launch finds nothing and adds one.
		if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// android.R.id.content is the platform's root content container, so the fragment fills
			// the window without a layout file of its own.
			ft.add(android.R.id.content, new TimeLineLimitFragment(), TAG);
			// commit() schedules the transaction instead of running it at once, so the fragment is
			// attached a little after onCreate returns.
			ft.commit();
		}
	}
}
