/*
 * Shows a freshly taken photo before it is published and lets the user choose who can see it,
 * which friends to remind, a text or voice description and which social networks to sync to; it
 * then queues and uploads the photo. onCreate reads the photo path and location extras and runs
 * init, initLinearDate and initRecord in that order, because later steps use views and preferences
 * that earlier ones set up. A background thread shrinks the photo to a 640-pixel long side and
 * sends message 67, so the main-thread handler can show the preview. The upload button copies the
 * screen's choices into nouploadVO, writes it to the cache and sends it from uploadThread.
 * Sub-screens answer through onActivityResult with request codes 5 (friends to remind), 6 (retaken
 * photo) and 7 (visibility).
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.NoUploadPhotoTableVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.UploadPhotoVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.cache.CacheUtil;
import com.pelrotix.apps.provider.CacheManageDB;
import com.pelrotix.apps.provider.NoUploadPhotoDB;
import com.pelrotix.apps.ui.listener.RecordPopupListener;
import com.pelrotix.apps.ui.view.CustomRecordView;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.FileUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageUtil;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.MakeFileHash;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.utils.SerializableUtils;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.WebImageBuilder;
import com.pelrotix.apps.weibo.utils.TokenVO;
import com.pelrotix.apps.weibo.utils.WeiboPostUtils;
import com.pelrotix.apps.weibo.utils.WeiboUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpLoadPhotoActivity extends Activity {
	/**
	 * Message code that uploadThread sends to the handler once the server returns a photo id above
	 * 0.
	 */
	public static final int UPLOAD_FINISH = 3;
	private static final int MAPINFO_ERROR = 4;
	private LvPhotoApplication app;
	private NoUploadPhotoDB db;
	private ImageView publishImage;
	/**
	 * The 640-pixel version, made on the compression thread. The handler reads it for the preview
	 * only after message 67, and the thumbnail steps read it afterwards on that same thread.
	 */
	private Bitmap publishImageBmp;
	private Bitmap pic = null;
	private String caremaPath = null;
	private String compressPath = null;
	private String tempPath = null;
	private String fileName = null;
	private String filePath = null;
	private String userid = null;
	private String uuid = null;
	private Button uploadBtn;
	private Button retake;
	/**
	 * JSON of the friends to remind, built from info by BussinessUtil.getfriendArrJson; it stays
	 * empty until the friend picker returns a non-empty list.
	 */
	private String friendArr = "";
	/**
	 * JSON of the friends the visibility setting applies to; it is sent as p_userids only for
	 * visibility types 1 and 3.
	 */
	private String friendArrForPremission = "";
	private String weibotype = null;
	private String switch_footmark = null;
	private Button alertBtn, premissionBtn;// 提醒@好友, 权限按钮
	private LinearLayout alertLayout;// 被@好友提示布局
	private TextView alertFreidsTxt, alertfriendsnumTxt;// 提示好友昵称，提示人数
	/**
	 * Form fields for the photo post, rebuilt on each uploadThread run.
	 */
	private Map<String, String> params;
	/**
	 * upfile is the compressed copy at compressPath/s_<fileName>; it is the file posted to the
	 * server and is deleted after a confirmed upload.
	 */
	private File out, upfile;
	private String compress_filePath = null, address = null,
			selectSceneryId = null;
	/**
	 * Filled from the photo file's metadata in ScaleUploadPhoto_640, where only its orientation is
	 * read.
	 */
	private photoVO photoinfoVo = new photoVO();
	private ImageUtil imgutil = new ImageUtil();
	private FriendsUsersVO info;// 提醒，分享
	private FriendsUsersVO premission_info;// 权限
	/**
	 * Record of this photo for the upload cache and NoUploadPhotoDB; init fills it,
	 * postUploadPhoto completes it and uploadThread reads it.
	 */
	private NoUploadPhotoTableVO nouploadVO = null;
	private boolean isSucess = false, isNewUserUploadphoto = false;
	private LinearLayout tips_addfriends;// 照片数较少时提醒添加好友
	/**
	 * Used both to build the friend JSON strings and to parse the upload reply.
	 */
	private Gson gson;
	private SharedPreferences sharedPreferences;
	private CheckBox sync_sina_btn, sync_tencent_btn, sync_qzone_btn,
			sync_renren_btn;
	private int premission_type;// 0,所有好友可见,1,提醒好友,2,只限自己可见,3排除好友可见
	private Intent intentReceiver;

	private String nickname;
	private WebImageBuilder imgUtil = null;
	/**
	 * Paths of the 200x200 thumbnail and the 480 version written by the compression thread; the
	 * thumbnail path is an empty string when no bitmap was produced.
	 */
	private String path_200_200 = null, path_480 = null;
	/**
	 * When true, a finished upload reopens the home screen in a fresh task.
	 */
	private boolean isDynamicActivity = false;
	private double lat, lng;
	private String nearSceneryJson;
	private LinearLayout recordorDescTxtLayout, recordorDescBtnLayout,
			uploadBottomLayout;// 记录切换和描述布局
	private TextView descriptionBtn;// 描述文本
	private ImageView descriptionModeImg;// 记录模式选择按钮
	private CustomRecordView recordView;// 记录动画容器
	private RecordPopupListener recLinstener;// 记录监听器
	private LinearLayout shareLayout;
	private Button shareBtn;
	private Animation push_up_in, push_up_out;
	private Display display;
	/**
	 * Size of the compressed bitmap after rotation, copied into nouploadVO on upload; it stays 0
	 * if the photo could not be decoded.
	 */
	private int uploadPhotoWidth = 0, uploadPhotoHeight = 0;
	/**
	 * Whether friends in a visibility list are also reminded; it is sent as photo_alert 1 or 0 and
	 * is updated only by the visibility screen's result.
	 */
	private boolean premission_isAtFriend = true;
	private LinearLayout switchLayout;
	private boolean isTipsAddFriends;
	/**
	 * photoUri is the MediaStore row created as the camera output when retaking;
	 * getPhotoInfoByCamera reads photoPath and photoName back from that row.
	 */
	private Uri photoUri;
	private Context mContext;
	private String photoPath;
	private String photoName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadphoto_new_layout);
		display = this.getWindowManager().getDefaultDisplay();
		app = (LvPhotoApplication) this.getApplication();
		caremaPath = app.getCamera_photo_path();
		compressPath = app.getCamera_photo_compress_path();
		tempPath = app.getImage_temp_dir();
		gson = new Gson();
		mContext = this;
		// Without extras filePath stays null, and init then calls new File(filePath), which throws
		// NullPointerException. Callers are therefore expected to pass at least filePath and
		// filename.
		if (getIntent().getExtras() != null) {
			isDynamicActivity = getIntent().getBooleanExtra("isDynamicActivity",
					false);
			address = getIntent().getStringExtra("address");// 存放地理位置信息
			nearSceneryJson = getIntent().getStringExtra("nearSceneryJson");
			// Coordinates default to 0 when missing; they are only passed on to the camera when
			// retaking, while the upload uses Global.curLat and curLng.
			lat = getIntent().getDoubleExtra("lat", 0);
			lng = getIntent().getDoubleExtra("lng", 0);
			isNewUserUploadphoto = getIntent().getBooleanExtra(
					"isNewUserUploadphoto", false);
			fileName = getIntent().getExtras().getString("filename");
			filePath = getIntent().getExtras().getString("filePath");
			userid = getIntent().getExtras().getString("userid");
			nickname = getIntent().getExtras().getString("nickname");
		}
		// The add-friends tip is shown to users with three photos or fewer: photonum 3 shows it
		// and 4 does not.
		isTipsAddFriends = Global.userInfo.photonum <= 3 ? true : false;
		// isTakePhoto is raised only when no background or local-album upload is running;
		// uploadThread and the back key clear it.
		if (!Global.isUploadPhotoInBackGround && Global.isUploadLocalPhoto <= 0) {
			Global.isTakePhoto = true;
		}
		imgUtil = new WebImageBuilder(mContext);
		// These three calls must stay in this order. initLinearDate attaches listeners to retake
		// and alertBtn and counts the sync checkboxes, all of which init looks up. initRecord
		// creates recLinstener, which the upload path reads.
		init();
		initLinearDate();
		initRecord();
	}

	/**
	 * Ties the record/describe toggle, the description text and the voice animation view into one
	 * RecordPopupListener, started with record layout mode off. The upload reads the typed
	 * description only while isRecordMode is false.
	 */
	private void initRecord() {// 记录
		recordorDescBtnLayout = (LinearLayout) this
				.findViewById(R.id.descriptionModeLayout);
		descriptionModeImg = (ImageView) this
				.findViewById(R.id.descriptionModeImg);
		recordorDescTxtLayout = (LinearLayout) this
				.findViewById(R.id.recordorDescTxtLayout);
		descriptionBtn = (TextView) this.findViewById(R.id.descriptionBtn);
		recordView = (CustomRecordView) this.findViewById(R.id.recordView);
		recLinstener = new RecordPopupListener(this, descriptionModeImg,
				recordorDescTxtLayout, descriptionBtn, recordorDescBtnLayout,
				recordView);
		recLinstener.setRecordLayoutMode(false);
	}

	/**
	 * Looks up the views, sets each sync checkbox from its stored token and switch, starts
	 * compression in the background, and builds nouploadVO with the capture time, the device model
	 * and location from the Global map info.
	 */
	public void init() {
		tips_addfriends = (LinearLayout) this
				.findViewById(R.id.tips_addfriends);
		if (isTipsAddFriends) {
			tips_addfriends.setVisibility(View.VISIBLE);
			Animation alphaIn = AnimationUtils
					.loadAnimation(this, R.anim.alpha_in);
			tips_addfriends.setAnimation(alphaIn);
		}
		publishImage = (ImageView) this.findViewById(R.id.publishImage);
		alertBtn = (Button) this.findViewById(R.id.alertBtn);
		sync_sina_btn = (CheckBox) this.findViewById(R.id.sync_sina_btn);
		// A platform box starts checked only when a token exists and its stored switch is 1; the
		// Tencent, QQ Zone and Renren boxes below use the same rule.
		if (!TextUtils.isEmpty(Global.switchvo.sina_token_key)
				&& Global.switchvo.weibo_sinalSwitch == 1) {
			sync_sina_btn.setChecked(true);
		} else {
			sync_sina_btn.setChecked(false);
		}
		// Checking the box without a token opens the bind dialog instead of enabling sync.
		// Checking it with a token saves switch 1 and posts the token on a new thread. Unchecking
		// saves 0 and posts only if the switch was on. The share icon is refreshed afterwards in
		// every case, even while the dialog is still open.
		sync_sina_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sync_sina_btn.isChecked()) {
					if (TextUtils.isEmpty(Global.switchvo.sina_token_key)) {
						weiboAlterDialog(2);
					} else {
						if (!TextUtils.isEmpty(Global.switchvo.sina_token_key)) {
							GlobalUtil.shortToast(mContext, "已开启同步到新浪微博");
							BussinessUtil.setUserSharePreferences(
									"weibo_sinalSwitch", 1);
							new POST_WEIBO_STATE_INTERFACE(
									Global.switchvo.sina_token_key,
									Global.switchvo.sina_token_secret, ""
											+ Global.switchvo.sina_expires_in,
									Global.switchvo.sina_userinfo, "sina")
									.start();
						}
					}
				} else {
					if (!TextUtils.isEmpty(Global.switchvo.sina_token_key)
							&& Global.switchvo.weibo_sinalSwitch == 1) {
						BussinessUtil.setUserSharePreferences(
								"weibo_sinalSwitch", 0);
						new POST_WEIBO_STATE_INTERFACE(
								Global.switchvo.sina_token_key,
								Global.switchvo.sina_token_secret,
								Global.switchvo.sina_expires_in + "",
								Global.switchvo.sina_userinfo, "sina").start();
					}
				}
				setShareBtnTurnOnOrOFF();
			}
		});
		sync_tencent_btn = (CheckBox) this.findViewById(R.id.sync_tencent_btn);
		if (!TextUtils.isEmpty(Global.switchvo.tencent_token_key)
				&& Global.switchvo.weibo_tencentSwitch == 1) {
			sync_tencent_btn.setChecked(true);
		} else {
			sync_tencent_btn.setChecked(false);
		}
		// Same flow as the Sina box, with dialog type 3 and server type "qq".
		sync_tencent_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sync_tencent_btn.isChecked()) {
					if (TextUtils.isEmpty(Global.switchvo.tencent_token_key)) {
						weiboAlterDialog(3);
					} else {
						if (!TextUtils
								.isEmpty(Global.switchvo.tencent_token_key)) {
							GlobalUtil.shortToast(mContext, "已开启同步到腾讯微博");
							BussinessUtil.setUserSharePreferences(
									"weibo_tencentSwitch", 1);
							new POST_WEIBO_STATE_INTERFACE(
									Global.switchvo.tencent_token_key,
									Global.switchvo.tencent_token_secret, ""
											+ Global.switchvo.tencent_expires_in,
									Global.switchvo.tencent_userinfo, "qq")
									.start();
						}
					}
				} else {
					if (!TextUtils.isEmpty(Global.switchvo.tencent_token_key)
							&& Global.switchvo.weibo_tencentSwitch == 1) {
						BussinessUtil.setUserSharePreferences(
								"weibo_tencentSwitch", 0);
						new POST_WEIBO_STATE_INTERFACE(
								Global.switchvo.tencent_token_key,
								Global.switchvo.tencent_token_secret,
								Global.switchvo.tencent_expires_in + "",
								Global.switchvo.tencent_userinfo, "qq").start();
					}
				}
				setShareBtnTurnOnOrOFF();
			}
		});
		sync_qzone_btn = (CheckBox) this.findViewById(R.id.sync_qzone_btn);
		// The Runnable runs on the main thread half a second after start-up. If BussinessUtil
		// reports the QQ Zone authorization as over time, message 66 unchecks the box after the
		// initial state below has been set.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (BussinessUtil.checkQZONEWeiBoOverTime(UpLoadPhotoActivity.this)) {
					handler.sendEmptyMessage(66);
				}
			}
		}, 500);
		if (!TextUtils.isEmpty(Global.switchvo.qzone_token_key)
				&& Global.switchvo.qzone_switch == 1) {
			sync_qzone_btn.setChecked(true);
		} else {
			sync_qzone_btn.setChecked(false);
		}
		// Same flow as the Sina box, with dialog type 4, server type "zone" and preference key
		// qzone_switch.
		sync_qzone_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sync_qzone_btn.isChecked()) {
					if (TextUtils.isEmpty(Global.switchvo.qzone_token_key)) {
						weiboAlterDialog(4);
					} else {
						if (!TextUtils.isEmpty(Global.switchvo.qzone_token_key)) {
							GlobalUtil.shortToast(mContext, "已开启同步到QQ空间");
							BussinessUtil.setUserSharePreferences(
									"qzone_switch", 1);
							new POST_WEIBO_STATE_INTERFACE(
									Global.switchvo.qzone_token_key,
									Global.switchvo.qzone_token_secret, ""
											+ Global.switchvo.qzone_expires_in,
									Global.switchvo.qzone_userinfo, "zone")
									.start();
						}
					}
				} else {
					if (!TextUtils.isEmpty(Global.switchvo.qzone_token_key)
							&& Global.switchvo.qzone_switch == 1) {
						BussinessUtil.setUserSharePreferences("qzone_switch", 0);
						new POST_WEIBO_STATE_INTERFACE(
								Global.switchvo.qzone_token_key,
								Global.switchvo.qzone_token_secret,
								Global.switchvo.qzone_expires_in + "",
								Global.switchvo.qzone_userinfo, "zone").start();
					}
				}
				setShareBtnTurnOnOrOFF();
			}
		});
		sync_renren_btn = (CheckBox) this.findViewById(R.id.sync_renren_btn);
		if (!TextUtils.isEmpty(Global.switchvo.renren_token_key)
				&& Global.switchvo.weibo_renrenSwitch == 1) {
			sync_renren_btn.setChecked(true);
		} else {
			sync_renren_btn.setChecked(false);
		}
		// Same flow as the Sina box, with dialog type 1 and server type "renren".
		sync_renren_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sync_renren_btn.isChecked()) {
					if (TextUtils.isEmpty(Global.switchvo.renren_token_key)) {
						weiboAlterDialog(1);
					} else {
						if (!TextUtils.isEmpty(Global.switchvo.renren_token_key)) {
							GlobalUtil.shortToast(mContext, "已开启同步到人人网");
							BussinessUtil.setUserSharePreferences(
									"renren_switch", 1);
							new POST_WEIBO_STATE_INTERFACE(
									Global.switchvo.renren_token_key,
									Global.switchvo.renren_token_secret, ""
											+ Global.switchvo.renren_expires_in,
									Global.switchvo.renren_userinfo, "renren")
									.start();
						}
					}
				} else {
					if (!TextUtils.isEmpty(Global.switchvo.renren_token_key)
							&& Global.switchvo.weibo_renrenSwitch == 1) {
						BussinessUtil.setUserSharePreferences("renren_switch",
								0);
						new POST_WEIBO_STATE_INTERFACE(
								Global.switchvo.renren_token_key,
								Global.switchvo.renren_token_secret,
								Global.switchvo.renren_expires_in + "",
								Global.switchvo.renren_userinfo, "renren")
								.start();
					}
				}
				setShareBtnTurnOnOrOFF();
			}
		});

		out = new File(filePath);
		// uuid ties this photo together in the cache, the voice upload and the server reply until
		// a real photo id exists.
		uuid = TimeUtil.getUUID();
		uploadBottomLayout = (LinearLayout) this
				.findViewById(R.id.uploadBottomLayout);
		// The bottom bar is sized through LayoutParamUtils against a 640-wide design with a
		// 100-high bar.
		uploadBottomLayout.getLayoutParams().height = LayoutParamUtils
				.getViewHeight(100);// 设置高度
		uploadBottomLayout.getLayoutParams().width = LayoutParamUtils
				.getViewWidth(640);// 设置布局宽度
		uploadBottomLayout.invalidate();

		retake = (Button) this.findViewById(R.id.retake);
		uploadBtn = (Button) this.findViewById(R.id.uploadBtn);
		// Compression runs on its own thread, so the compressed file at compress_filePath may not
		// exist yet when the lines below read it.
		ScaleUploadPhoto();
		// The s_ prefix names the compressed copy; the retake and back handlers delete this same
		// path.
		compress_filePath = compressPath + "/s_" + fileName;
		upfile = new File(compress_filePath);
		nouploadVO = new NoUploadPhotoTableVO();
		nouploadVO.setPhotoname("s_" + fileName);
		// Capture time in whole seconds since the epoch, with the leftover milliseconds dropped by
		// integer division.
		nouploadVO.setTake_date(System.currentTimeMillis() / 1000 + "");
		nouploadVO.setSceneryId(selectSceneryId);
		nouploadVO.setElevation(Global.mapinfovo.elevation + "");
		nouploadVO.setFilter("移轴");
		nouploadVO.setDC(Build.MODEL);
		nouploadVO.setAddress(address);
		// Coordinates for the record come from Global.curLat and curLng, not from the lat and lng
		// extras.
		nouploadVO.setLat("" + Global.curLat);
		nouploadVO.setLng("" + Global.curLng);
		nouploadVO.setUUID(uuid);
		nouploadVO.setUserid(userid);
		nouploadVO.setIsForeign(Global.mapinfovo.isForeign);
		nouploadVO.setCountryname(Global.mapinfovo.countryname);
		nouploadVO.setProname(Global.mapinfovo.proname);
		nouploadVO.setCityname(Global.mapinfovo.cityname);
		nouploadVO.setCountyname(Global.mapinfovo.countyname);
		// Case 67 of the handler recomputes this length and the MD5 below once compression has
		// finished.
		nouploadVO.setLength(String.valueOf(upfile.length()));

		sharedPreferences = getSharedPreferences("logininfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The MD5 is stored in the logininfo preferences under take_filemd5.
		editor.putString("take_filemd5",
				MakeFileHash.getFileMD5(compress_filePath));
		editor.commit();
	}

	/** 生成200*200略缩图 */
	public String ScalePhoto_hl_200_200(Bitmap photoBmp) {
		// Scales the shorter side to 200 and crops the centre square. For example, a 640x480 input
		// scales by 200/480 to about 267x200, so width_offset is (267-200)/2 = 33 and the crop
		// starts at x 33. Only the cropped result is recycled; photoBmp is left intact because the
		// preview shows it. A null input writes nothing and returns an empty string.
		LogUtil.print("生成 200*200略缩图");
		Bitmap homeCache321 = null;
		String path = "";
		Matrix matrixCache = new Matrix();
		float photoscale;
		float photoscaleHeightCache;
		float photoscaleWidthCache;
		if (photoBmp != null) {
			// The scale factor comes from the shorter side, so that side becomes 200 and the other
			// becomes at least 200.
			if (photoBmp.getWidth() > photoBmp.getHeight()) {
				photoscale = 200.0f / photoBmp.getHeight();
				photoscaleHeightCache = photoscale;
				photoscaleWidthCache = photoscale;
			} else {
				photoscale = 200.0f / photoBmp.getWidth();
				photoscaleHeightCache = photoscale;
				photoscaleWidthCache = photoscale;
			}
			matrixCache.postScale(photoscaleWidthCache, photoscaleHeightCache);
			homeCache321 = Bitmap.createBitmap(photoBmp, 0, 0,
					photoBmp.getWidth(), photoBmp.getHeight(), matrixCache,
					true);

			int width_offset, height_offset;
			// A width of exactly 200 means the portrait or square branch was taken, so the extra
			// length is vertical; otherwise the crop is centred horizontally.
			if (homeCache321.getWidth() == 200) {
				width_offset = 0;
				height_offset = (homeCache321.getHeight() - 200) / 2;
			} else {
				height_offset = 0;
				width_offset = (homeCache321.getWidth() - 200) / 2;
			}
			homeCache321 = Bitmap.createBitmap(homeCache321, width_offset,
					height_offset, 200, 200);
			// The thumbnail goes to the temp directory with an hl prefix.
			path = tempPath + "/hl" + fileName;
			imgUtil.saveCompressBitmapToLocalDir(homeCache321, path);
			homeCache321.recycle();
		}

		return path;
	}

	/** 压缩照片 */
	public Bitmap ScaleUploadPhoto_640() {
		// Decodes in two passes: first the bounds, then a subsampled decode. The result is rotated
		// by the EXIF orientation, scaled uniformly to a 640-pixel long side and saved as
		// compressPath/s_<fileName>.
		BitmapFactory.Options op = new BitmapFactory.Options();
		Bitmap photoBmp = null;
		float photoscale;
		float photoscaleHeight;
		float photoscaleWidth;
		Matrix matrix = new Matrix();
		op.inJustDecodeBounds = true;
		// 获取这个图片的宽和高
		pic = BitmapFactory.decodeFile(filePath, op);

		ImageUtil.getPhotoFileInfo(filePath, photoinfoVo);

		// EXIF orientation codes 6, 3 and 8 mean the stored pixels must turn 90, 180 and 270
		// degrees clockwise to display upright; -90 is the same as 270.
		if (photoinfoVo.getOrientation() == 6) {
			matrix.postRotate(90);
		}
		if (photoinfoVo.getOrientation() == 3) {
			matrix.postRotate(180);
		}
		if (photoinfoVo.getOrientation() == 8) {
			matrix.postRotate(-90);
		}
		// 定义预缩放的图片宽度为640
		int be;
		// The division is integer division. For a 3264-wide photo, 3264/640 gives 5; the decoder
		// rounds the sample size down to a power of two, 4, and decodes 816 pixels wide. A photo
		// under 640 pixels gives 0, which the decoder treats as 1.
		if (op.outWidth > op.outHeight) {
			be = (int) Math.ceil(op.outWidth / 640);
		} else {
			be = (int) Math.ceil(op.outHeight / 640);
		}
		op.inSampleSize = be;
		op.inJustDecodeBounds = false;
		// 重新读入图片
		photoBmp = BitmapFactory.decodeFile(filePath, op);
		// For example, 816x612 scales by 640/816 to 640x480; with orientation 6 the result is
		// 480x640.
		if (op.outWidth > op.outHeight) {
			photoscale = 640f / op.outWidth;
			photoscaleHeight = photoscale;
			photoscaleWidth = photoscale;
		} else {
			photoscale = 640f / op.outHeight;
			photoscaleHeight = photoscale;
			photoscaleWidth = photoscale;
		}
		matrix.postScale(photoscaleWidth, photoscaleHeight);

		if (photoBmp != null) {

			photoBmp = Bitmap.createBitmap(photoBmp, 0, 0, op.outWidth,
					op.outHeight, matrix, true);
			// These are read after rotation, so a portrait photo reports width 480 and height 640.
			uploadPhotoWidth = photoBmp.getWidth();
			uploadPhotoHeight = photoBmp.getHeight();
		}
		imgUtil.saveCompressBitmapToLocalDir(photoBmp, compressPath + "/s_"
				+ fileName);
		return photoBmp;
	}

	/** 压缩照片 */
	public void ScaleUploadPhoto() {
		// Message 67 is sent right after the 640 file is written, so the preview and file length
		// appear before the thumbnail and 480 versions are made.
		new Thread(new Runnable() {

			@Override
			public void run() {
				publishImageBmp = ScaleUploadPhoto_640();
				handler.sendEmptyMessage(67);
				path_200_200 = ScalePhoto_hl_200_200(publishImageBmp);
				path_480 = BussinessUtil.ScalePhoto_p_480(publishImageBmp,
						tempPath, fileName, imgUtil);
			}

		}).start();

	}

	public void saveSystemPhoto() {
	}

	/** 布局初始化数据 */
	public void initLinearDate() {
		// Loads the slide animations, wires the visibility, share, remind, retake and upload
		// buttons, then restores the saved visibility setting through initPremissionStatus.
		push_up_in = AnimationUtils.loadAnimation(mContext, R.anim.push_up_in);
		push_up_out = AnimationUtils.loadAnimation(mContext, R.anim.push_up_out);
		shareLayout = (LinearLayout) this.findViewById(R.id.shareLayout);
		premissionBtn = (Button) this.findViewById(R.id.permissionBtn);
		premissionBtn.setText(R.string.upload_permission_onlyfriend);
		premissionBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The visibility screen receives the current type, remind flag and list, and
				// answers on request code 7.
				Intent intent = new Intent(mContext, SeeLimitsActivity.class);
				intent.putExtra("isAtFriend", premission_isAtFriend);
				intent.putExtra("type", premission_type);
				if (premission_info != null) {
					intent.putExtra("list", premission_info);
				}
				startActivityForResult(intent, 7);

			}
		});
		shareBtn = (Button) this.findViewById(R.id.shareBtn);
		// Hides the add-friends tip and toggles the share panel with slide animations; every click
		// ends with alertLayout set to GONE.
		shareBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (tips_addfriends != null) {
					tips_addfriends.setVisibility(View.GONE);
				}
				if (shareLayout.isShown()) {
					shareLayout.startAnimation(push_up_out);
					shareLayout.setVisibility(View.GONE);
					if (info != null && info.users != null
							&& info.users.size() > 0) {
						alertLayout.startAnimation(push_up_in);
						alertLayout.setVisibility(View.VISIBLE);
					}
				} else {
					shareLayout.startAnimation(push_up_in);
					shareLayout.setVisibility(View.VISIBLE);
				}
				if (alertLayout.isShown()) {
					alertLayout.startAnimation(push_up_out);
				}
				alertLayout.setVisibility(View.GONE);
			}
		});
		// Needs the sync checkboxes from init; it does not use alertLayout, which is looked up
		// just after.
		setShareBtnTurnOnOrOFF();// 设置分享按纽的状态
		alertLayout = (LinearLayout) this.findViewById(R.id.alertLayout);
		alertFreidsTxt = (TextView) this.findViewById(R.id.alertFreidsTxt);
		alertfriendsnumTxt = (TextView) this
				.findViewById(R.id.alertfriendsnumTxt);
		alertBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Private photos (type 2) cannot remind anyone, so the picker is not opened.
				if (premission_type == 2) {
					GlobalUtil.longToast(mContext,
							R.string.private_photo_no_alert);
				} else {
					tips_addfriends.setVisibility(View.GONE);
					// Opens the friend picker prefilled with the current remind list; its result
					// comes back on request code 5.
					Intent intent = IntentUtils.getSelectFriendIntent(mContext,
							"选择要邀请的好友", "邀请", true, false, true);
					intent.putExtra("list", info);
					startActivityForResult(intent, 5);
				}
			}
		});
		// Deletes the compressed copy, then asks the camera to write into a new, empty MediaStore
		// row. The row's uri is kept in photoUri so getPhotoInfoByCamera can read it when request
		// 6 returns.
		retake.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!"".equals(filePath) || filePath != null
						&& !"".equals(fileName) || fileName != null) {
					File f1 = new File(compressPath + "/s_" + fileName);
					FileUtil.deleteFile(f1);
				}
				Intent intent = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				intent.putExtra("return-data", true);
				// 在媒体库中插入一条记录作为拍照输出位置
				ContentValues values = new ContentValues();
				photoUri = getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

				intent.putExtra("address", address);
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				intent.putExtra("nearSceneryJson", nearSceneryJson);
				startActivityForResult(intent, 6);
			}
		});
		// isFastDoubleClick drops a repeated tap. The visibility setting is saved and the upload
		// started before the button is disabled and the activity finishes. The home screen is then
		// started in a fresh, cleared task when this screen came from the dynamic activity or home
		// is not running.
		uploadBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (BussinessUtil.isFastDoubleClick()) {

				} else {
					savePremissionStatus();
					postUploadPhoto();
					uploadBtn.setEnabled(false);
					UpLoadPhotoActivity.this.setResult(RESULT_OK);
					UpLoadPhotoActivity.this.finish();

					if (isDynamicActivity || !Global.isHomeActivityRun) {
						Intent intent = new Intent(mContext,
								MyPhotoHomeActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				}

			}
		});
		initPremissionStatus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				// Friend picker result. A non-empty list becomes the remind JSON, shows the
				// reminded bar with the count and names, and hides the share panel; the remind
				// button is then rewired to reopen the picker with this list.
				case 5:
					info = new FriendsUsersVO();
					info = (FriendsUsersVO) data.getExtras().get("result");
					if (info != null && info.users != null
							&& info.users.size() > 0) {
						friendArr = BussinessUtil.getfriendArrJson(info, false,
								gson);
						int alertFriendsNum = info.getUsers().size();
						if (!alertLayout.isShown()) {
							alertLayout.startAnimation(push_up_in);
							alertLayout.setVisibility(View.VISIBLE);
						}
						// Posted to the panel's queue, so the hide runs after this callback
						// returns.
						shareLayout.post(new Runnable() {
							@Override
							public void run() {
								if (shareLayout.isShown()) {
									shareLayout.startAnimation(push_up_out);
									shareLayout.setVisibility(View.GONE);
								}
							}
						});
						alertfriendsnumTxt.setText(getString(
								R.string.alertCountFriendsNum,
								alertFriendsNum + ""));
						String str = "";
						for (userVO vo : info.users) {
							str += vo.nickname;
						}
						alertFreidsTxt.setText(str);
						alertBtn.setBackgroundResource(R.drawable.btn_upload_at_on);
					}
					alertBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (premission_type == 2) {
								GlobalUtil.longToast(mContext,
										R.string.private_photo_no_alert);
							} else {
								Intent intent = IntentUtils
										.getSelectFriendIntent(mContext,
												"选择要邀请的好友", "邀请", true, false,
												true);
								intent.putExtra("list", info);
								startActivityForResult(intent, 5);
							}
						}
					});
					break;
				// Retake result. When the new MediaStore row can be read, this instance finishes
				// and a new UpLoadPhotoActivity starts with the new file name, path and userid;
				// otherwise a toast is shown.
				case 6:
					if (getPhotoInfoByCamera()) {
						Intent intent = new Intent();
						intent.setClass(this, UpLoadPhotoActivity.class);
						intent.putExtra("filename", photoName);
						intent.putExtra("filePath", photoPath);
						intent.putExtra("userid", userid);
						finish();
						startActivity(intent);
					} else {
						GlobalUtil
								.longToast(mContext, R.string.get_photo_no_check);

					}
					break;
				// Visibility result. A non-empty list becomes the p_userids JSON; with type 1 it
				// also becomes the remind list, and with any other type the remind list is
				// dropped. The labels below follow the type the same way initPremissionStatus
				// does.
				case 7:
					if (data.getExtras() != null) {
						premission_info = (FriendsUsersVO) data.getExtras()
								.get("list");
						premission_isAtFriend = data.getBooleanExtra(
								"isAtFriend", true);
						LogUtil.print("premission_isAtFriend---"
								+ premission_isAtFriend);
						premission_type = data.getIntExtra("type", 0);
						if (premission_info != null
								&& premission_info.users != null
								&& premission_info.users.size() > 0) {
							friendArrForPremission = BussinessUtil
									.getfriendArrJson(premission_info, true,
											gson);
							if (premission_type == 1) {
								info = premission_info;
							} else {
								info = null;
							}
						}
					}
					// Types 1 and 3 show the list size, so four friends give "4 位 " followed by
					// the matching label; type 2 replaces info with an empty one.
					switch (premission_type) {
					case 0:
						premissionBtn
								.setText(R.string.upload_permission_onlyfriend);
						alertBtn.setBackgroundResource(R.drawable.btn_upload_at_selector);
						break;
					case 1:
						if (premission_info != null
								&& premission_info.users != null) {
							premissionBtn
									.setBackgroundResource(R.xml.btn_black_light);
							premissionBtn
									.setText(premission_info.users.size()
											+ " 位 "
											+ getString(R.string.upload_permission_onlyfriendnum_y));
							if (premission_isAtFriend) {
								alertfriendsnumTxt.setText(getString(
										R.string.alertCountFriendsNum,
										premission_info.users.size() + ""));
							} else {
								alertBtn.setText("提醒");
							}
							alertBtn.setBackgroundResource(R.drawable.btn_upload_at_selector);
						}
						break;
					case 2:
						premissionBtn
								.setBackgroundResource(R.xml.btn_black_light);
						premissionBtn
								.setText(R.string.upload_permission_private);
						alertBtn.setBackgroundResource(R.drawable.btn_upload_at_selector);

						info = new FriendsUsersVO();
						break;
					case 3:
						if (premission_info != null
								&& premission_info.users != null) {
							premissionBtn
									.setBackgroundResource(R.xml.btn_black_light);

							premissionBtn
									.setText(premission_info.users.size()
											+ " 位 "
											+ getString(R.string.upload_permission_onlyfriendnum_n));
						}
						alertBtn.setBackgroundResource(R.drawable.btn_upload_at_selector);
						break;

					default:
						break;
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 适应按钮开关显示 */
	private void setShareBtnTurnOnOrOFF() {
		// The share icon turns on when at least one of the four sync boxes is checked; for
		// example, only QQ Zone checked gives count 1.
		int count = 0;
		if (sync_sina_btn.isChecked()) {
			count++;
		}
		if (sync_tencent_btn.isChecked()) {
			count++;
		}
		if (sync_qzone_btn.isChecked()) {
			count++;
		}
		if (sync_renren_btn.isChecked()) {
			count++;
		}
		if (count > 0) {
			shareBtn.setBackgroundResource(R.drawable.btn_upload_share_on);
		} else {
			shareBtn.setBackgroundResource(R.drawable.btn_upload_share_selector);
		}
	}

	/** 发布图片 */
	protected void postUploadPhoto() {
		// The typed description is stored only in text mode; the voice file name and length from
		// recLinstener are stored in both modes.
		if (!recLinstener.isRecordMode()) {
			nouploadVO.setDescription(descriptionBtn.getText().toString());
		}
		nouploadVO.setAlertFriends(friendArr);
		nouploadVO.setAlertFriendsForPremission(friendArrForPremission);
		nouploadVO.setWeibotype(weibotype);
		nouploadVO.setSwitch_footmark(switch_footmark);
		nouploadVO.setP_type(premission_type);
		nouploadVO.height = uploadPhotoHeight;
		nouploadVO.width = uploadPhotoWidth;
		nouploadVO.soundFile = recLinstener.getmVoiceName();
		nouploadVO.sound_time = recLinstener.getmVoiceTimeLen();
		// The cache entry is written before uploadThread starts; the thread later updates it by
		// uuid once the server replies.
		CacheUtil.pushUploadPhotoToCacheDB(nouploadVO, null, false);
		new uploadThread().start();
		try {
			// Blocks the calling thread, here the main thread of the upload click, for 300 ms
			// before the click handler disables the button and finishes.
			Thread.sleep(300);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Builds the form fields, saves the record to NoUploadPhotoDB, saves the reminded friends and
	 * uploads the voice file. Then, unless another upload is running, it posts the photo and
	 * handles the reply.
	 */
	class uploadThread extends Thread {
		@Override
		public void run() {
			params = new HashMap<String, String>();
			// Failures while filling params are swallowed, so the upload continues with whatever
			// fields were added.
			try {
				params.put("scenery", selectSceneryId);
				if (!recLinstener.isRecordMode()) {
					params.put("description", descriptionBtn.getText()
							.toString());
					params.put("weibotext", descriptionBtn.getText().toString());
				}
				params.put("elevation", nouploadVO.elevation);
				params.put("filter", "移轴");
				params.put("DC", Build.MODEL);// 设备信息
				params.put("userid", userid);

				// 足迹 0--关闭 1--开启
				switch_footmark = "1";

				// Location fields are sent only when both coordinates are positive; a zero or
				// negative value leaves all three out.
				if (Global.curLat > 0 && Global.curLng > 0) {
					params.put("address", Global.curAddress);
					params.put("lat", Global.curLat + "");
					params.put("lng", Global.curLng + "");
				}

				// weibotype is the bitmask string from getWeiboType; Sina and QQ Zone checked give
				// "9".
				weibotype = getWeiboType();
				params.put("weibotype", weibotype);
				LogUtil.print("分享类型:" + weibotype);

				params.put("uuid", uuid);
				params.put("paraList", friendArr);

				params.put("isForeign", Global.mapinfovo.isForeign + "");
				params.put("countryname", Global.mapinfovo.countryname);
				params.put("proname", Global.mapinfovo.proname);
				params.put("cityname", Global.mapinfovo.cityname);
				params.put("countyname", Global.mapinfovo.countyname);
				params.put("take_date", nouploadVO.getTake_date());
				params.put("p_type", nouploadVO.getP_type() + "");
				params.put("version", DeviceUtil.getSDKVserionName());
				// p_userids goes only with types 1 and 3, the types that carry a friend list.
				if (premission_type == 1 || premission_type == 3) {

					params.put("p_userids", friendArrForPremission);
				}
				if (premission_isAtFriend) {
					params.put("photo_alert", "1");
				} else {
					params.put("photo_alert", "0");
				}
			} catch (Exception e) {

			}

			// 先将待上传数据保存到本地数据库
			try {
				// Saved locally before the network call, so the record exists in the database even
				// when the post fails.
				db = new NoUploadPhotoDB(mContext);
				db.insert(nouploadVO);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			new addRecContactItemThread().start();
			// 开始上传数据.

			UploadPhotoVO uploadvo = new UploadPhotoVO();
			String[] voiceResult = BussinessUtil.uploadVoiceFile(
					recLinstener, uuid, false);
			// While a background or local-album upload is running, this thread only clears
			// isTakePhoto and does not post the photo.
			if (Global.isUploadPhotoInBackGround
					|| Global.isUploadLocalPhoto > 0) {
				Global.isTakePhoto = false;
			} else {
				// In record mode, an empty first voice result ends the thread before the photo is
				// posted and leaves isTakePhoto unchanged.
				if (recLinstener.isRecordMode()) {
					if (TextUtils.isEmpty(voiceResult[0])) {
						return;
					}
					CacheUtil.updateVoiceToCache(uploadvo.uuid,
							voiceResult, recLinstener.getmVoiceNamePath());
				}
				// Posts upfile as the photoFile part to uploadphoto_n and parses the JSON reply
				// into UploadPhotoVO.
				String resultJson = HttpFormUtil.uploadPhoto(upfile, params,
						"uploadphoto_n", "photoFile", userid);

				uploadvo = gson.fromJson(resultJson, UploadPhotoVO.class);
				// A reply counts as success only with a photo id above 0. The cache entry then
				// gets the id and server name, and the likes, comments and deletions queued under
				// the uuid are sent with the real id.
				if (uploadvo != null && uploadvo.photoid != null
						&& Integer.valueOf(uploadvo.photoid) > 0) {

					Message msg = new Message();
					msg.what = UPLOAD_FINISH;
					msg.getData().putString("photoid", uploadvo.photoid);
					msg.getData().putString("uuid", uploadvo.uuid);
					CacheUtil.updateUploadPhotoToCacheDB(uploadvo.photoid,uploadvo.uuid,uploadvo.name,voiceResult);
					CacheUtil.postLikePhotoFromCache(uploadvo.uuid, uploadvo.photoid, false);
					CacheUtil.postCommontPhotoFromCache(uploadvo.uuid, uploadvo.photoid, false);
					CacheUtil.postDelPhotoFromCache(uploadvo.uuid,uploadvo.photoid,false);
					if (uploadvo.cityNum != null) {
						ControlChangeReceiver(uploadvo);
					}
					// UPLOAD_FINISH arrives a second later carrying the photo id and uuid, which
					// the handler broadcasts.
					handler.sendMessageDelayed(msg, 1000);
					Global.isTakePhoto = false;
				} else {
					Global.isTakePhoto = false;
				}
			}
			super.run();
		}
	}

	private void ControlChangeReceiver(UploadPhotoVO vo) {
		// Broadcasts a city change taken from the reply. Type 0 is sent when only changeCity is
		// present, with a changeNum of 0 reported as "1" and 3 as "3". Type 1 is sent when both
		// are present, with the last same-city dates and the new city's update date. When only
		// lastSameCity is present, nothing is sent.
		Intent intent = new Intent(Constants.RECEIVER_CHANGECITY);
		if (vo.cityNum.lastSameCity != null || vo.cityNum.changeCity != null) {
			if (vo.cityNum.lastSameCity == null
					&& vo.cityNum.changeCity != null) {
				intent.putExtra("type", 0);
				intent.putExtra("place", vo.cityNum.changeCity.cityName);
				intent.putExtra("placeNum",
						vo.cityNum.changeCity.changeNum == 0 ? "1"
								: vo.cityNum.changeCity.changeNum + "");
				sendBroadcast(intent);
			}
			if (vo.cityNum.lastSameCity != null
					&& vo.cityNum.changeCity != null) {
				intent.putExtra("type", 1);
				intent.putExtra("place", vo.cityNum.changeCity.cityName);
				intent.putExtra("placeTime", vo.cityNum.lastSameCity.updateDate);
				intent.putExtra("createDate", vo.cityNum.lastSameCity.createDate);
				intent.putExtra("updateDate", vo.cityNum.changeCity.updateDate);
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages from the
	 * compression, upload and authorization threads are handled on the UI thread. Code 66 unchecks
	 * QQ Zone after expiry, 67 marks compression done, 73 opens the authorization dialog, 72
	 * closes it on success and 0 closes it on a network error.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_FINISH:// 上传完成后通过广播通知Home
				try {
					uploadThread.interrupted();
					// Deletes the uploaded compressed file, then broadcasts
					// RECEIVER_UPLOADPHOTO_TO_HOME_SUCCESS with uuid, photoid and isAlbum false;
					// exceptions here are ignored.
					FileUtil.deleteFile(upfile);
					Thread.sleep(1000);
					intentReceiver = new Intent(
							Constants.RECEIVER_UPLOADPHOTO_TO_HOME_SUCCESS);
					if (msg.getData() != null) {
						intentReceiver.putExtra("uuid", msg.getData()
								.getString("uuid"));
						intentReceiver.putExtra("photoid", msg.getData()
								.getString("photoid"));
						intentReceiver.putExtra("isAlbum", false);
					}
					intentReceiver.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentReceiver.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					sendBroadcast(intentReceiver);
				} catch (Exception e) {
				}
				break;
			case MAPINFO_ERROR:
				GlobalUtil.shortToast(mContext, "请在设置里打开我的位置源");
				break;
			case 66:
				sync_qzone_btn.setChecked(false);
				break;
			case 67:
				// The compressed file now exists, so its length and MD5 are recorded here.
				nouploadVO.setLength(String.valueOf(upfile.length()));
				sharedPreferences.edit().putString("take_filemd5",
						MakeFileHash.getFileMD5(compress_filePath)).commit();
				// The preview height follows the screen width: a 640x480 bitmap on a 1080-wide
				// screen scales by 1.6875 to a height of 810.
				if (publishImageBmp != null) {
					// 按屏幕宽度等比例设置图片高度
					int bitWidth = publishImageBmp.getWidth();
					int bitHight = publishImageBmp.getHeight();
					int ping_w = display.getWidth();
					float ping_ws = (float) ping_w;
					float bitsHight = (float) bitHight;
					float scaleWidth = (ping_ws / (float) bitWidth);
					int changHeight = (int) (scaleWidth * bitsHight);
					LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) publishImage
							.getLayoutParams();
					linearParams.height = changHeight;

					publishImage.setLayoutParams(linearParams);

					publishImage.setBackgroundDrawable(new BitmapDrawable(
							publishImageBmp));
				}
				break;
			case 72:
				// Codes 72 and 0 both close dialog 73, which case 73 opened after an authorization
				// callback accepted the token.
				dismissDialog(73);
				GlobalUtil.shortToast(mContext, "授权成功!");
				break;
			case 73:
				showDialog(73);
				break;
			case 0:// 网络错误
				dismissDialog(73);
				GlobalUtil.shortToast(mContext,getString(R.string.network_error));
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 保存权限状态
	private void savePremissionStatus() {
		// The type goes to the logininfo preferences. The list is serialized only when it is
		// non-empty, so an empty list leaves any earlier file in place, and initPremissionStatus
		// reads that file back.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("premission_type", premission_type);
		editor.commit();
		if (premission_info != null && premission_info.users != null
				&& premission_info.users.size() > 0) {
			SerializableUtils.inputSerializableFile(premission_info,
					"premission_friendArr");
		}
	}

	// 初始化权限状态
	private void initPremissionStatus() {
		// Restores the type (default 0) and the list saved by savePremissionStatus, rebuilds the
		// p_userids JSON, and sets the buttons the same way the request-7 result does.
		// premission_isAtFriend is not restored and keeps its default of true.
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("logininfo",
					Context.MODE_PRIVATE);
		}
		premission_type = sharedPreferences.getInt("premission_type", 0);
		premission_info = (FriendsUsersVO) SerializableUtils
				.readSerializableFile("premission_friendArr");
		if (premission_info != null) {
			friendArrForPremission = BussinessUtil.getfriendArrJson(
					premission_info, true, gson);
		}
		switch (premission_type) {
		case 0:
			premissionBtn.setText(R.string.upload_permission_onlyfriend);
			alertBtn.setBackgroundResource(R.drawable.btn_upload_at_selector);
			break;
		case 1:
			if (premission_info != null && premission_info.users != null) {
				premissionBtn.setBackgroundResource(R.xml.btn_black_light);
				premissionBtn.setText(premission_info.users.size() + " 位 "
						+ getString(R.string.upload_permission_onlyfriendnum_y));
				if (premission_isAtFriend) {
					alertfriendsnumTxt.setText(getString(
							R.string.alertCountFriendsNum,
							premission_info.users.size() + ""));
				} else {
					alertBtn.setText("提醒");
				}
				alertBtn.setBackgroundResource(R.drawable.btn_upload_at_selector);
			}
			break;
		case 2:
			premissionBtn.setBackgroundResource(R.xml.btn_black_light);
			premissionBtn.setText(R.string.upload_permission_private);
			alertBtn.setBackgroundResource(R.drawable.btn_upload_at_selector);
			info = new FriendsUsersVO();
			break;
		case 3:
			if (premission_info != null && premission_info.users != null) {
				premissionBtn.setBackgroundResource(R.xml.btn_black_light);

				premissionBtn.setText(premission_info.users.size() + " 位 "
						+ getString(R.string.upload_permission_onlyfriendnum_n));

			}
			alertBtn.setBackgroundResource(R.drawable.btn_upload_at_selector);
			break;

		default:
			break;
		}
	}

	/** 保存被提醒朋友 */
	class addRecContactItemThread extends Thread {
		@Override
		public void run() {
			// Adds each reminded friend through CacheManageDB.addRecContactItem; nothing is
			// written when info or its user list is null.
			if (info != null && info.users != null) {
				CacheManageDB db = new CacheManageDB(mContext);
				for (int i = 0; i < info.users.size(); i++) {
					db.addRecContactItem(info.users.get(i));
				}
			}
			super.run();
		}
	}

	/** 保存OAUTH TOKEN 信息 */
	class setWeiboTokenThread extends Thread {
		/**
		 * Sends a newly obtained token to the server through WeiboPostUtils. Result "0" sends 72
		 * and "1" sends 0 to the handler, and both close the authorization dialog.
		 */
		String token = null;
		String expires_in = null;
		String token_secret = null;
		String type = null;
		String userinfo = null;

		/**
		 * Arguments come in the order type, token, secret, expiry, userinfo;
		 * POST_WEIBO_STATE_INTERFACE takes type last instead.
		 */
		public setWeiboTokenThread(String type, String token,
				String token_secret, String expires_in, String userinfo) {
			this.token = token;
			this.expires_in = expires_in;
			this.token_secret = token_secret;
			this.type = type;
			this.userinfo = userinfo;
		}

		@Override
		public void run() {

			WeiboPostUtils.post(mContext, type, token, token_secret,
					expires_in, userinfo, new WeiboPostUtils.CallBack() {
						@Override
						public void onCallback(ResultVO resultvo) {
							if ("0".equals(resultvo.result)) {
								handler.sendEmptyMessage(72);
							} else if ("1".equals(resultvo.result)) {
								handler.sendEmptyMessage(0);
							}
						}

					});
			super.run();
		}
	}

	/** 同步微博开关 */
	class POST_WEIBO_STATE_INTERFACE extends Thread {
		/**
		 * Posts the stored token whenever a sync box is toggled; the reply is ignored.
		 */
		String token_key;
		String token_secret;
		String expires_in;
		String type;
		String userinfo;

		public POST_WEIBO_STATE_INTERFACE(String token_key,
				String token_secret, String expires_in, String userinfo,
				String type) {
			this.token_key = token_key;
			this.token_secret = token_secret;
			this.expires_in = expires_in;
			this.type = type;
			this.userinfo = userinfo;
		}

		@Override
		public void run() {
			WeiboPostUtils.post(mContext, type, token_key, token_secret,
					expires_in, userinfo, new WeiboPostUtils.CallBack() {

						@Override
						public void onCallback(ResultVO reslutvo) {
						}

					});
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 73 builds a dialog: an indeterminate progress dialog requested through
		// showDialog from the handler. Any other id returns null.
		Dialog dialog = null;
		switch (id) {
		case 73:
			ProgressDialog progressDialog = ProgressDialog.show(mContext, "",
					"授权中......", true);
			dialog = progressDialog;
			break;
		}
		return dialog;
	}

	public boolean getPhotoInfoByCamera() {
		// Reads back the MediaStore row the camera wrote into. It returns false when the query
		// finds no row or throws, for example with a null cursor.
		boolean flag = true;
		String date_added;
		ContentResolver resolver = this.getContentResolver();
		Cursor cursor = null;
		try {
			LogUtil.print("photoUri:" + photoUri);
			cursor = resolver.query(photoUri, null, null, null, null);
			if (cursor.moveToFirst()) {
				date_added = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
				photoName = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
				// The path is taken from column index 1 rather than by column name.
				photoPath = cursor.getString(1);
				LogUtil.print("date_added:" + date_added);
				LogUtil.print("photoName:" + photoName);
				LogUtil.print("photoPath:" + photoPath);
			} else {// 未查询到记录
				flag = false;
			}
		} catch (Exception e) {
			flag = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return flag;
	}

	/**
	 * 同步到新浪微博=0001
	 * 
	 * 
	 * 同步到腾讯微博=0010
	 * 
	 * 
	 * 同步到人人网=0100
	 * 
	 * 
	 * 同步到QQ空间=1000
	 */

	public String getWeiboType() {
		// Each checked box adds its bit: Sina 1, Tencent 2, Renren 4, QQ Zone 8. The sum is
		// returned in decimal, so Tencent and Renren give "6" and no boxes give "0".
		int result = 0;
		if (sync_sina_btn.isChecked()) {
			result += 1;
		}
		if (sync_tencent_btn.isChecked()) {
			result += 2;
		}
		if (sync_renren_btn.isChecked()) {
			result += 4;
		}
		if (sync_qzone_btn.isChecked()) {
			result += 8;
		}
		return result + "";
	}

	public void weiboAlterDialog(final int type) {
		// type 1 is Renren, 2 Sina, 3 Tencent and 4 QQ Zone, the same numbers passed to
		// WeiboUtils.show. setCancelable(false) keeps the dialog open until one of its buttons is
		// pressed.
		String str = "";
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		if (type == 2) {
			str = "您还未绑定新浪网";
		} else if (type == 3) {
			str = "您还未绑定腾讯网";
		} else if (type == 4) {
			str = "您还未绑定QQ空间";
		} else if (type == 1) {
			str = "您还未绑定人人网";
		}
		builder.setMessage(str);
		builder.setCancelable(false);
		builder.setPositiveButton("现在绑定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Without a network, a toast is shown and the box is unchecked. Otherwise
						// authorization starts, and the callback checks the box, opens the
						// progress dialog and stores the token only when that platform's required
						// fields are present.
						if (type == 2) {
							if (!NetworkUtil
									.isNetworkAvailable(getApplicationContext())) {
								GlobalUtil
										.shortToast(
												mContext,
												getString(R.string.network_error));
								sync_sina_btn.setChecked(false);
							} else {
								sync_sina_btn.setChecked(false);
								WeiboUtils.show(UpLoadPhotoActivity.this,
										2,
										new WeiboUtils.WeiboCallBack() {

											@Override
											public void onCallback(TokenVO token) {
												// Sina needs a token and a non-empty expires_in;
												// userId is sent as the userinfo.
												if (token.token != null
														&& !TextUtils
																.isEmpty(token.expires_in)) {
													LogUtil.print("新浪:已获取授权");
													sync_sina_btn
															.setChecked(true);
													handler.sendEmptyMessage(73);
													 new setWeiboTokenThread(
													 "sina", token.token,
													 token.token_secret,
													 token.expires_in,
													 String.valueOf(token.userId)).start();
												} else {
													BussinessUtil
															.setSwitchFlag(
																	"weibo_sinalSwitch",
																	0);
													sync_sina_btn
															.setChecked(false);
												}
											}

											@Override
											public void onError() {
												sync_sina_btn
														.setChecked(false);
												BussinessUtil.setSwitchFlag(
														"weibo_sinalSwitch", 0);

											}

										});
							}

						} else if (type == 3) {
							if (!NetworkUtil
									.isNetworkAvailable(getApplicationContext())) {
								GlobalUtil
										.shortToast(
												mContext,
												getString(R.string.network_error));
								sync_tencent_btn.setChecked(false);
							} else {
								WeiboUtils.show(UpLoadPhotoActivity.this,
										3,
										new WeiboUtils.WeiboCallBack() {

											@Override
											public void onCallback(TokenVO token) {
												// Tencent needs a token and a token_secret; the
												// account name is sent as the userinfo.
												if (token.token != null
														&& token.token_secret != null) {
													LogUtil.print("腾讯:已获取授权");
													sync_tencent_btn
															.setChecked(true);
													handler.sendEmptyMessage(73);
													new setWeiboTokenThread(
															"qq", token.token,
															token.token_secret,
															token.expires_in,
															token.account
																	.getName())
															.start();
												} else {
													BussinessUtil
															.setSwitchFlag(
																	"weibo_tencentSwitch",
																	0);
													sync_tencent_btn
															.setChecked(false);
												}
											}

											@Override
											public void onError() {
												sync_tencent_btn
														.setChecked(false);
												BussinessUtil
														.setSwitchFlag(
																"weibo_tencentSwitch",
																0);
											}
										});
							}
						} else if (type == 4) {
							if (!NetworkUtil
									.isNetworkAvailable(getApplicationContext())) {
								GlobalUtil
										.shortToast(
												mContext,
												getString(R.string.network_error));
								sync_qzone_btn.setChecked(false);
							} else {
								sync_qzone_btn.setChecked(false);
								WeiboUtils.show(UpLoadPhotoActivity.this,
										4,
										new WeiboUtils.WeiboCallBack() {

											@Override
											public void onCallback(TokenVO token) {
												// QQ Zone needs a token and an openId; the openId is
												// passed in the token_secret position.
												if (!TextUtils
														.isEmpty(token.token)
														&& !TextUtils
																.isEmpty(token.openId)) {
													LogUtil.print("QQ空间:已获取授权");
													sync_qzone_btn
															.setChecked(true);
													handler.sendEmptyMessage(73);
													new setWeiboTokenThread(
															"zone",
															token.token,
															token.openId,
															token.expires_in,
															"").start();
												} else {
													BussinessUtil
															.setSwitchFlag(
																	"qzone_switch",
																	0);
													sync_qzone_btn
															.setChecked(false);
												}
											}

											@Override
											public void onError() {
												sync_qzone_btn
														.setChecked(false);
												BussinessUtil.setSwitchFlag(
														"qzone_switch", 0);
											}
										});
							}
						} else if (type == 1) {
							if (!NetworkUtil
									.isNetworkAvailable(getApplicationContext())) {
								GlobalUtil
										.shortToast(
												mContext,
												getString(R.string.network_error));
								sync_renren_btn.setChecked(false);
							} else {
								WeiboUtils.show(UpLoadPhotoActivity.this,
										1,
										new WeiboUtils.WeiboCallBack() {

											@Override
											public void onCallback(TokenVO token) {
												// Renren needs a token and an expires_in; an empty
												// secret is sent, with userId as the userinfo.
												if (TextUtils
														.isEmpty(token.token)
														|| TextUtils
																.isEmpty(token.expires_in)) {
													BussinessUtil
															.setSwitchFlag(
																	"renren_switch",
																	0);
													sync_renren_btn
															.setChecked(false);
												} else {
													LogUtil.print("微博人人:已获取授权");
													sync_renren_btn
															.setChecked(true);
													handler.sendEmptyMessage(73);
													new setWeiboTokenThread(
															"renren",
															token.token, "",
															token.expires_in, ""
																	+ token.userId)
															.start();
												}
											}

											@Override
											public void onError() {
												sync_renren_btn
														.setChecked(false);
												BussinessUtil.setSwitchFlag(
														"renren_switch", 0);
											}
										});
							}
						}
					}
				});
		builder.setNegativeButton("下次再说",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Declining unchecks the box, clears its switch flag and refreshes the
						// share icon.
						dialog.cancel();
						if (type == 3) {
							sync_tencent_btn.setChecked(false);
							BussinessUtil.setSwitchFlag("weibo_tencentSwitch",
									0);
						} else if (type == 2) {
							sync_sina_btn.setChecked(false);
							BussinessUtil.setSwitchFlag("weibo_sinalSwitch", 0);
						} else if (type == 4) {
							sync_qzone_btn.setChecked(false);
							BussinessUtil.setSwitchFlag("qzone_switch", 0);
						} else if (type == 1) {
							sync_renren_btn.setChecked(false);
							BussinessUtil.setSwitchFlag("renren_switch", 0);
						}
						setShareBtnTurnOnOrOFF();
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity go to the record listener before the default handling.
		recLinstener.listener(event, null);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press (repeat count 0) finishes the activity, clears isTakePhoto, deletes
		// the compressed copy and returns home with the user's id, nickname and new-user flag. The
		// method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			Intent intent = new Intent(mContext, MyPhotoHomeActivity.class);
			intent.putExtra("isNewUserUploadphoto", isNewUserUploadphoto);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("userid", userid);
			intent.putExtra("nickname", nickname);
			Global.isTakePhoto = false;
			FileUtil.deleteFile(new File(compressPath + "/" + "s_" + fileName));
			startActivity(intent);
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// recLinstener is null only if onCreate did not reach initRecord.
		if (recLinstener != null) {
			recLinstener.release();
		}
	}
}
