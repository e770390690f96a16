/*
 * Shows a batch of local photos for review, lets the user attach a typed description or a voice
 * note, pick friends to alert, set who can see the photos and choose sharing targets, then uploads
 * every photo on a background thread. onCreate takes the LocalPhotoVO from the intent, and a
 * worker thread writes a compressed upload file and cache images for each photo before message 65
 * builds the grid. The upload button saves the group to the cache, starts uploadThread and leaves
 * for MyPhotoHomeActivity. For each photo, uploadThread calls initPhotoInfo, which stores a
 * database row and may call uploadPhoto; a success deletes that row and its file. The Handler
 * posts worker results back to the main thread as dialogs, toasts and broadcasts, and the Global
 * counters are shared with other screens.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.adapter.multiAdapter;
import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.AtFriendsVO;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.LocalPhotoVO;
import com.pelrotix.apps.bean.MapInfoVO;
import com.pelrotix.apps.bean.NoUploadPhotoTableVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.UploadPhotoVO;
import com.pelrotix.apps.bean.googleMap.GoogleMapAddressVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.cache.CacheUtil;
import com.pelrotix.apps.provider.NoUploadPhotoDB;
import com.pelrotix.apps.ui.listener.RecordPopupListener;
import com.pelrotix.apps.ui.view.CustomRecordView;
import com.pelrotix.apps.ui.view.MyGridView;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.FileUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageUtil;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.MapUtil;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.utils.SerializableUtils;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.WebImageBuilder;
import com.pelrotix.apps.weibo.utils.TokenVO;
import com.pelrotix.apps.weibo.utils.WeiboPostUtils;
import com.pelrotix.apps.weibo.utils.WeiboUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MultiUploadPhotoActivity extends Activity {

	private static final String Tag = "multiUpload";

	/**
	 * Message codes that uploadPhoto sends to handler. The handler's other codes (65, 72, 0, 100,
	 * 73) are bare literals, so new codes must not reuse any of these values.
	 */
	private static final int UPLOAD_FINISH_ONE = 3;

	private static final int UPLOAD_FINISH_ALL = 4;

	/**
	 * Folder for the "s_"-prefixed compressed copies that are actually uploaded; initPhotoInfo
	 * rebuilds the same path from each photo's fileName.
	 */
	private String compressPath = null;

	/**
	 * Folder for the "hl" home thumbnail of the cover and the viewer image written by
	 * BussinessUtil.ScalePhoto_p_480.
	 */
	private String tempPath = null;

	/**
	 * The batch passed in as the "result" extra. initPhotoThumbnail fills in fileName, groupUUID,
	 * EXIF fields and size for each picList entry, and uploadThread later reads those fields.
	 */
	private LocalPhotoVO vo;

	private MyGridView gridview;

	private ScrollView scrollview;

	/**
	 * Created only when message 65 arrives, after the thumbnails are prepared.
	 */
	private multiAdapter adapter;

	/**
	 * Rebuilt for every photo by initPhotoInfo. Together with upfile and params it is per-photo
	 * state shared with uploadPhoto, so the per-photo calls must run one after another on a single
	 * thread.
	 */
	private NoUploadPhotoTableVO nouploadVO = null;

	private NoUploadPhotoDB db;

	private MapUtil maputil = null;

	private WebImageBuilder imgUtil;

	/**
	 * One UUID per screen instance. It stamps every photo, becomes vo.albumUUID, keys
	 * Global.multiUploadGroupNumMap and identifies the group's database rows.
	 */
	private String groupUuid = null;

	/**
	 * Compressed file of the photo now being processed. initPhotoInfo sets it; uploadPhoto sends
	 * it and then deletes it.
	 */
	private File upfile = null;

	/**
	 * Photos still to succeed. It is set to the list size on the upload click and drops by one on
	 * each success. Only a failed photo leaves it above zero, so the finish-all branch runs only
	 * after every photo has succeeded.
	 */
	private int uploadNum = 0;

	private Button editBtn, uploadBtn, alertBtn, shareBtn, reSelectBtn;

	/**
	 * Set when free SD space divided by 1024 is under 10. While set, the upload button only shows
	 * a toast and the home thumbnails are not written.
	 */
	private boolean isSdNoHaveSize = false;

	private Button premissionBtn;

	private SharedPreferences sharedPreferences;

	/**
	 * Rows of the 3-column grid, from countRows. It drives the top padding in
	 * setOtherLayoutVisibale and the scroll offset after loading.
	 */
	private int photoRows = 0;

	boolean isEdit = false;

	private TextView alertfriendsnumTxt, alertFreidsTxt;

	private TextView descriptionBtn;

	private LinearLayout otherLayout;

	private Animation push_up_in, push_up_out;

	private LinearLayout shareLayout, alertLayout,
			recordorDescBtnLayout, recordorDescTxtLayout, descriptionLayout;

	private static final int ALERT_FRIENDS = 5;

	private static final int PERMISSION = 6;

	/**
	 * Friends picked to be alerted. It is passed back into the friend picker and replaced by the
	 * permission result in some cases.
	 */
	private FriendsUsersVO info;

	/**
	 * Friends the visibility setting refers to. savePremissionStatus persists it and
	 * initPremissionStatus restores it.
	 */
	private FriendsUsersVO premission_info;

	/**
	 * Form fields for the current photo, rebuilt on each initPhotoInfo call and read by
	 * uploadPhoto.
	 */
	private Map<String, String> params;

	private String uploadConverName = "";

	private String uploadConverPath = "";

	/**
	 * Decimal string of the sharing bitmask from getWeiboType, taken when the upload button is
	 * pressed.
	 */
	private String weibotype = null;

	private CheckBox sync_tencent_btn, sync_qzone_btn, sync_renren_btn;

	private RecordPopupListener recLinstener;

	private CustomRecordView recordView;

	public CheckBox sync_sina_btn;

	private ImageView descriptionModeImg;

	/**
	 * Sent as description, title and weibotext. It stays null unless text mode was active at
	 * upload time or a saved draft was restored.
	 */
	private String description = null;

	private Intent intentReceiver;

	/**
	 * Created on the main thread, so handleMessage runs there. Worker threads use it to reach the
	 * UI.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Thumbnails are ready: close the "整理中" dialog, bind the grid, and create the record
			// listener through setOtherLayoutVisibale.
			case 65:
				dismissDialog(100);
				adapter = new multiAdapter(MultiUploadPhotoActivity.this, vo,
						otherLayout);

				gridview.setAdapter(adapter);
				setOtherLayoutVisibale();

				// The scroll is posted so that it runs after the grid has been laid out. For 7
				// photos, photoRows is 3, so the offset is LayoutParamUtils.getViewHeight(600).
				gridview.post(new Runnable() {
					public void run() {
						scrollview.scrollTo(0,
								LayoutParamUtils.getViewHeight(photoRows * 200));
					}
				});

				break;

			// Codes 72 and 0 come from setWeiboTokenThread and both close the authorization dialog
			// 73.
			case 72:
				dismissDialog(73);
				GlobalUtil.shortToast(MultiUploadPhotoActivity.this, "授权成功!");
				break;

			case 0:
				dismissDialog(73);
				GlobalUtil.shortToast(MultiUploadPhotoActivity.this,
						getString(R.string.network_error));
				break;

			case UPLOAD_FINISH_ALL:
				try {
					uploadThread.interrupted();
					intentReceiver = new Intent(
							Constants.RECEIVER_UPLOADPHOTO_TO_HOME_SUCCESS);
					// Message.getData() creates an empty Bundle when none is set, so this check
					// always passes and the extras are always added.
					if (msg.getData() != null) {
						intentReceiver.putExtra("uuid", msg.getData()
								.getString("uuid"));
						intentReceiver.putExtra("albumid", msg.getData().getInt(
								"albumid"));
						intentReceiver.putExtra("isAlbum", true);
					}
					intentReceiver.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					sendBroadcast(intentReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case UPLOAD_FINISH_ONE:
				try {
					intentReceiver = new Intent(
							Constants.RECEIVER_MULTITUPLOADPHOTO_TO_HOME_ONE_SUCCESS);
					LogUtil.print("本地相册上传 发送单张广播数");
					// The group count was set to the photo total on the upload click. A missing
					// groupUuid entry makes get return null and the unboxing throw; the empty
					// catch then skips the broadcast.
					int num = Global.multiUploadGroupNumMap.get(groupUuid);
					Global.multiUploadGroupNumMap.put(groupUuid, --num);
					sendBroadcast(intentReceiver);
				} catch (Exception e) {
				}
				break;

			// Codes 100 and 73 open the progress dialogs built in onCreateDialog.
			case 100:
				showDialog(100);
				break;
			case 73:
				showDialog(73);
				break;
			}
			super.handleMessage(msg);
		};
	};

	Gson gson = new Gson();

	/**
	 * JSON lists of users: friendArr is sent as paraList (alerted friends), and
	 * friendArrForPremission is sent as p_userids (visibility list).
	 */
	private String friendArr = "", friendArrForPremission = "";

	/**
	 * Sent as photo_alert "1" or "0".
	 */
	private boolean premission_isAtFriend = true;

	/**
	 * Visibility mode, 0 to 3. The switch statements give 2 the private label and make the alert
	 * button refuse in that mode; 1 and 3 show a friend count.
	 */
	private int premission_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multiuploadphoto_layout);

		compressPath = ((LvPhotoApplication) getApplication())
				.getCamera_photo_compress_path();
		tempPath = ((LvPhotoApplication) getApplication()).getImage_temp_dir();

		db = new NoUploadPhotoDB(this);

		imgUtil = new WebImageBuilder(this);

		gridview = (MyGridView) findViewById(R.id.gridview);

		scrollview = (ScrollView) findViewById(R.id.scrollview);

		otherLayout = (LinearLayout) findViewById(R.id.otherLayout);

		// One UUID for the whole group, created before any photo is prepared, because the worker
		// thread copies it into every picList entry.
		groupUuid = TimeUtil.getUUID();

		// Counts foreground local-upload screens. The back key, the reselect button or the end of
		// uploadThread lowers it again. uploadThread takes a snapshot of it to decide whether to
		// upload at once.
		Global.isUploadLocalPhoto += 1;

		LogUtil.print(Tag,"本地相册 前台 任务数  加 1 当前为:"+Global.isUploadLocalPhoto);
		
		sharedPreferences = getSharedPreferences("logininfo", 0);

		// The list must hold at least one photo, because the first entry is marked as the default
		// cover. getConverPhotoVO and initPhotoThumbnail both rely on that mark.
		if (getIntent().getExtras() != null) {
			vo = (LocalPhotoVO) getIntent().getExtras().get("result");
			vo.picList.get(0).isCover = true;
			photoRows = countRows(vo.picList.size(), 3);
		}

		if (vo != null && vo.picList != null) {
			// The dialog is shown through the handler, so it opens from the message queue after
			// onCreate returns; message 65 later closes it.
			handler.sendEmptyMessage(100);
			initPhotoThumbnail();
		}

		if (DeviceUtil.getSdCardHaveSize() / 1024 < 10) {
			Toast.makeText(this, R.string.sd_no_have_size, Toast.LENGTH_LONG)
					.show();
			isSdNoHaveSize = true;
		}

		// initLayoaut looks up premissionBtn, alertBtn and alertfriendsnumTxt before
		// initPremissionStatus uses them. initRecord only has to finish before message 65, which
		// runs after onCreate returns.
		initLayoaut();

		initRecord();
	}

	/**
	 * Looks up the description and voice views that setOtherLayoutVisibale passes to
	 * RecordPopupListener.
	 */
	private void initRecord() {

		recordorDescBtnLayout = (LinearLayout) findViewById(R.id.descriptionModeLayout);
		recordorDescTxtLayout = (LinearLayout) findViewById(R.id.recordorDescTxtLayout);
		descriptionModeImg = (ImageView) findViewById(R.id.descriptionModeImg);
		descriptionBtn = (TextView) findViewById(R.id.descriptionBtn);
		recordView = (CustomRecordView) findViewById(R.id.recordView);
	}

	/**
	 * Prepares every photo on a worker thread so that bitmap decoding stays off the UI thread. The
	 * inner try lets one bad photo be skipped without losing the rest.
	 */
	private void initPhotoThumbnail() {

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {

					// An exception while preparing one photo skips the rest of that photo, and the
					// loop goes on to the next, so message 65 is still sent.
					for (int i = 0; i < vo.picList.size(); i++) {
						try {

						// The name is a millisecond timestamp. The 50 ms sleep at the end of each
						// successful iteration moves the clock forward, so later photos get
						// different names.
						String filename = System.currentTimeMillis() + ".jpg";
						vo.picList.get(i).fileName = filename;
						vo.picList.get(i).groupUUID = groupUuid;

						Bitmap photoBmp = WebImageBuilder
								.photoScale(vo.picList.get(i).full_dir);

						// photoinfoVo has just been constructed, so the null check always passes.
						// Any EXIF fields that getPhotoFileInfo leaves unset are copied as their
						// defaults.
						photoVO photoinfoVo = new photoVO();
						ImageUtil.getPhotoFileInfo(vo.picList.get(i).full_dir,
								photoinfoVo);
						if(photoinfoVo!=null){
							vo.picList.get(i).DC = photoinfoVo.DC;
							vo.picList.get(i).lat = photoinfoVo.lat;
							vo.picList.get(i).lng = photoinfoVo.lng;
							vo.picList.get(i).GPSLatitude = photoinfoVo.GPSLatitude;
							vo.picList.get(i).GPSLongitude = photoinfoVo.GPSLongitude;
							vo.picList.get(i).elevation = photoinfoVo.elevation;
							vo.picList.get(i).date = photoinfoVo.date;
						}
						
						if (photoBmp != null) {
							// This "s_" file is the one that initPhotoInfo later uploads and
							// uploadPhoto deletes.
							imgUtil.saveCompressBitmapToLocalDir(photoBmp,
									compressPath + "/s_" + filename);
							
							LogUtil.print("创建上传图片:" + compressPath + "/s_" + filename);
							// At this point only the first photo is marked as cover.
							// getConverPhotoVO rebuilds the thumbnail if the user picks another
							// cover.
							if (vo.picList.get(i).isCover) {
								//创建封面缓存图
								Bitmap homeCache200 = WebImageBuilder.scaleSmallPhoto(photoBmp);
								if (homeCache200 != null && !isSdNoHaveSize) {
									imgUtil.saveCompressBitmapToLocalDir(homeCache200,
											tempPath + "/hl" + filename);
									
									LogUtil.print("创建主页缓存图:"
											+ tempPath + "/hl" + filename);
									
									homeCache200.recycle();
								}
							}
							
							//创建图片查看页缓存图
							String widht_height=BussinessUtil.ScalePhoto_p_480(photoBmp, tempPath, filename, imgUtil);
							
							// ScalePhoto_p_480 returns "width,height". For example, "480,640"
							// gives width 480 and height 640, and an empty part gives 0.
							if(!TextUtils.isEmpty(widht_height)){
								String[]strs=widht_height.split(",");
								vo.picList.get(i).width =TextUtils.isEmpty(strs[0])?0:Integer.valueOf(strs[0]);
								vo.picList.get(i).height =TextUtils.isEmpty(strs[1])?0:Integer.valueOf(strs[1]);
							}
							
							LogUtil.print("创建最终页缓存图:"
									+ tempPath + "/p" + filename);
							
							// The bitmap is recycled only after all derived images have been saved
							// from it.
							photoBmp.recycle();
						}

						Thread.sleep(50);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Sent after the loop even if some photos failed, so the dialog always closes
					// unless the outer try fails.
					handler.sendEmptyMessage(65);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void initLayoaut() {
		push_up_in = AnimationUtils.loadAnimation(this, R.anim.push_up_in);

		push_up_out = AnimationUtils.loadAnimation(this, R.anim.push_up_out);

		shareLayout = (LinearLayout) findViewById(R.id.shareLayout);

		shareBtn = (Button) findViewById(R.id.shareBtn);
		// Toggles the sharing panel. Whatever the branches do, the alert panel is invisible by the
		// end of each click.
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (shareLayout.isShown()) {
					shareLayout.startAnimation(push_up_out);
					shareLayout.setVisibility(View.INVISIBLE);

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

				alertLayout.setVisibility(View.INVISIBLE);

			}
		});

		RelativeLayout uploadBottomLayout = (RelativeLayout) findViewById(R.id.multiuploadBottomLayout);
		// The bottom bar is sized from 640x100 design units scaled by LayoutParamUtils.
		uploadBottomLayout.getLayoutParams().height = LayoutParamUtils
				.getViewHeight(100);
		uploadBottomLayout.getLayoutParams().width = LayoutParamUtils
				.getViewWidth(640);
		uploadBottomLayout.invalidate();

		uploadBtn = (Button) findViewById(R.id.uploadBtn);
		uploadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Guards against a second fast tap that would start a second upload of the same
				// group.
				if(!BussinessUtil.isFastDoubleClick()){
					
					if (isSdNoHaveSize) {
						Toast.makeText(MultiUploadPhotoActivity.this,
								R.string.sd_no_have_size, Toast.LENGTH_LONG)
								.show();
					} else {

						// recLinstener exists only after message 65. In record mode the typed text
						// is ignored and description keeps its earlier value.
						if (!recLinstener.isRecordMode()) {
							description = descriptionBtn.getText().toString();
						}

						weibotype = getWeiboType();

						// uploadNum, weibotype and the cover name and path are set before
						// getConverPhotoVO and the thread start, because both read them.
						uploadNum = vo.picList.size();

						String[] convers = getCoverFileName();

						uploadConverName = convers[0];
						uploadConverPath = convers[1];
						
						NoUploadPhotoTableVO converVO = getConverPhotoVO();

						
						// Registers the group's photo total; each UPLOAD_FINISH_ONE message lowers
						// it by one.
						Global.multiUploadGroupNumMap.put(groupUuid, vo.picList.size());
						
						vo.albumUUID = groupUuid;
						
						CacheUtil.pushUploadPhotoToCacheDB(converVO, vo.picList, true);
						
						savePremissionStatus();

						// The thread keeps running after finish() and goes on using this
						// instance's fields, db and handler.
						new uploadThread().start();

						finish();

						// The home screen gets the cover name and photo count. CLEAR_TOP reuses an
						// existing instance in the back stack.
						Intent intent = new Intent(
								MultiUploadPhotoActivity.this,
								MyPhotoHomeActivity.class);

						intent.putExtra("isFromUploadPage", true);

						intent.putExtra("coverPhotoName", uploadConverName);
						
						intent.putExtra("arrNum", vo.picList.size());
						
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						startActivity(intent);
					}	
				}

			}
		});

		premissionBtn = (Button) findViewById(R.id.premissionBtn);
		premissionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Passes the current visibility settings to SeeLimitsActivity. The result arrives
				// in onActivityResult under PERMISSION.
				Intent intent = new Intent(MultiUploadPhotoActivity.this,
						SeeLimitsActivity.class);

				intent.putExtra("isMulti", true);
				intent.putExtra("isAtFriend", premission_isAtFriend);
				intent.putExtra("type", premission_type);
				if (premission_info != null) {
					intent.putExtra("list", premission_info);
				}

				MultiUploadPhotoActivity.this.startActivityForResult(intent,
						PERMISSION);
			}
		});

		editBtn = (Button) findViewById(R.id.editBtn);
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				isEdit = !isEdit;

				if (isEdit) {
					editBtn.setText("取消编辑");
				} else {
					editBtn.setText("编辑");
				}

				adapter.setEdit(isEdit);
				adapter.notifyDataSetChanged();
			}
		});

		// A touch-down above the record button's Y plus 50 while editing turns edit mode off. Any
		// other event goes to recLinstener, and returning false lets the grid handle it as well.
		gridview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& event.getY() < recLinstener.getBtn_rc_Y() + 50
						&& adapter.isEdit()) {
					adapter.setEdit(false);
					adapter.notifyDataSetChanged();
				} else {
					recLinstener.listener(event, null);
				}

				return false;
			}
		});

		alertLayout = (LinearLayout) findViewById(R.id.alertLayout);

		alertFreidsTxt = (TextView) findViewById(R.id.alertFreidsTxt);

		alertfriendsnumTxt = (TextView) findViewById(R.id.alertfriendsnumTxt);

		// The first alert listener. The first OK result from the picker replaces it with one that
		// refuses when the mode is 2.
		alertBtn = (Button) findViewById(R.id.alertBtn);
		alertBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = IntentUtils.getSelectFriendIntent(
						MultiUploadPhotoActivity.this, "选择要邀请的好友", "邀请");
				intent.putExtra("list", info);
				startActivityForResult(intent, ALERT_FRIENDS);
			}
		});

		descriptionBtn = (TextView) findViewById(R.id.descriptionBtn);

		descriptionLayout = (LinearLayout) findViewById(R.id.recordorDescTxtLayout);

		reSelectBtn = (Button) findViewById(R.id.reselectBtn);
		reSelectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Leaves without uploading, so the foreground counter is lowered here, never below
				// zero.
				if(Global.isUploadLocalPhoto>0){
					Global.isUploadLocalPhoto -= 1;
				}
				
				finish();
			}
		});

		sync_sina_btn = (CheckBox) findViewById(R.id.sync_sina_btn);
		// The box starts checked only when a token exists and the saved switch is 1. The other
		// three services follow the same pattern.
		if (!TextUtils.isEmpty(Global.switchvo.sina_token_key)
				&& Global.switchvo.weibo_sinalSwitch == 1) {
			sync_sina_btn.setChecked(true);
		} else {
			sync_sina_btn.setChecked(false);
		}
		sync_sina_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sync_sina_btn.isChecked()) {

					// With no token, checking the box opens the binding dialog (type 2). With a
					// token, the switch is stored as 1 and the state is posted on a background
					// thread.
					if (TextUtils.isEmpty(Global.switchvo.sina_token_key)) {
						weiboAlterDialog(2);
					} else if (!TextUtils
							.isEmpty(Global.switchvo.sina_token_key)) {
						GlobalUtil.shortToast(
								MultiUploadPhotoActivity.this, "已开启同步到新浪微博");

						BussinessUtil.setUserSharePreferences(
								"weibo_sinalSwitch", 1);

						new POST_WEIBO_STATE_INTERFACE(
								Global.switchvo.sina_token_key,
								Global.switchvo.sina_token_secret,
								Global.switchvo.sina_expires_in + "",
								Global.switchvo.sina_userinfo, "sina").start();
					}

				} else {

					// Unchecking posts only when a token exists and the switch was on. Either way
					// the share icon is refreshed.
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

		sync_tencent_btn = (CheckBox) findViewById(R.id.sync_tencent_btn);
		if (!TextUtils.isEmpty(Global.switchvo.tencent_token_key)
				&& Global.switchvo.weibo_tencentSwitch == 1) {
			sync_tencent_btn.setChecked(true);
		} else {
			sync_tencent_btn.setChecked(false);
		}
		sync_tencent_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sync_tencent_btn.isChecked()) {

					// Same flow for tencent: type 3 binding dialog, preference key
					// "weibo_tencentSwitch", post type "qq".
					if (TextUtils.isEmpty(Global.switchvo.tencent_token_key)) {
						weiboAlterDialog(3);
					} else if (!TextUtils
							.isEmpty(Global.switchvo.tencent_token_key)) {

						GlobalUtil.shortToast(
								MultiUploadPhotoActivity.this, "已开启同步到腾讯微博");

						BussinessUtil.setUserSharePreferences(
								"weibo_tencentSwitch", 1);

						new POST_WEIBO_STATE_INTERFACE(
								Global.switchvo.tencent_token_key,
								Global.switchvo.tencent_token_secret,
								Global.switchvo.tencent_expires_in + "",
								Global.switchvo.tencent_userinfo, "qq").start();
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

		sync_qzone_btn = (CheckBox) findViewById(R.id.sync_qzone_btn);
		if (!TextUtils.isEmpty(Global.switchvo.qzone_token_key)
				&& Global.switchvo.qzone_switch == 1) {
			sync_qzone_btn.setChecked(true);
		} else {
			sync_qzone_btn.setChecked(false);
		}
		sync_qzone_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sync_qzone_btn.isChecked()) {
					// Same flow for qzone: type 4 binding dialog, preference key "qzone_switch",
					// post type "zone".
					if (TextUtils.isEmpty(Global.switchvo.qzone_token_key)) {
						weiboAlterDialog(4);
					} else if (!TextUtils
							.isEmpty(Global.switchvo.qzone_token_key)) {
						GlobalUtil.shortToast(MultiUploadPhotoActivity.this,
								"已开启同步到QQ空间");
						BussinessUtil.setUserSharePreferences(
								"qzone_switch", 1);
						new POST_WEIBO_STATE_INTERFACE(
								Global.switchvo.qzone_token_key,
								Global.switchvo.qzone_token_secret,
								Global.switchvo.qzone_expires_in + "",
								Global.switchvo.qzone_userinfo, "zone").start();
					}
				} else {
					if (!TextUtils.isEmpty(Global.switchvo.qzone_token_key)
							&& Global.switchvo.qzone_switch == 1) {

						BussinessUtil.setUserSharePreferences(
								"qzone_switch", 0);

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

		sync_renren_btn = (CheckBox) findViewById(R.id.sync_renren_btn);
		if (!TextUtils.isEmpty(Global.switchvo.renren_token_key)
				&& Global.switchvo.weibo_renrenSwitch == 1) {
			sync_renren_btn.setChecked(true);
		} else {
			sync_renren_btn.setChecked(false);
		}
		sync_renren_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sync_renren_btn.isChecked()) {
					// Same flow for renren: type 1 binding dialog, preference key "renren_switch"
					// for writes, post type "renren".
					if (TextUtils.isEmpty(Global.switchvo.renren_token_key)) {
						weiboAlterDialog(1);
					} else if (!TextUtils
							.isEmpty(Global.switchvo.renren_token_key)) {
						GlobalUtil.shortToast(MultiUploadPhotoActivity.this,
								"已开启同步到人人网");
						BussinessUtil.setUserSharePreferences(
								"renren_switch", 1);
						new POST_WEIBO_STATE_INTERFACE(
								Global.switchvo.renren_token_key,
								Global.switchvo.renren_token_secret,
								Global.switchvo.renren_expires_in + "",
								Global.switchvo.renren_userinfo, "renren")
								.start();
					}
				} else {
					if (!TextUtils.isEmpty(Global.switchvo.renren_token_key)
							&& Global.switchvo.weibo_renrenSwitch == 1) {

						BussinessUtil.setUserSharePreferences(
								"renren_switch", 0);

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

		// The share icon is set first, then the saved draft and the saved visibility are restored,
		// which may change texts and button backgrounds.
		setShareBtnTurnOnOrOFF();
		initPreSaveState();
		
		initPremissionStatus();
	}

	/**
	 * Restores the draft saved in onPause. Only friendArr is restored, not info, so the button
	 * shows the count while the picker opens without the earlier choice.
	 */
	private void initPreSaveState() {
		if (!TextUtils.isEmpty(Global.multiUploadStateSaveVO.description)) {
			description = Global.multiUploadStateSaveVO.description;
			descriptionBtn.setText(Global.multiUploadStateSaveVO.description);
		}

		if (!TextUtils.isEmpty(Global.multiUploadStateSaveVO.alertFriends)) {
			AtFriendsVO fvo = new AtFriendsVO();
			fvo = gson.fromJson(Global.multiUploadStateSaveVO.alertFriends,
					AtFriendsVO.class);
			if (fvo.inviteFriends != null && fvo.inviteFriends.size() > 0) {
				int num = fvo.inviteFriends.size();
				friendArr = Global.multiUploadStateSaveVO.alertFriends;
				// The button shows the number of restored friends; for 3 friends it reads "3人".
				alertBtn.setText(num + "人");
			}
		}

	}

	/**
	 * Lights the share icon when at least one of the four sync boxes is checked.
	 */
	private void setShareBtnTurnOnOrOFF() {
		int count = 0;

		if (sync_sina_btn.isChecked()) {
			++count;
		}

		if (sync_tencent_btn.isChecked()) {
			++count;
		}

		if (sync_qzone_btn.isChecked()) {
			++count;
		}

		if (sync_renren_btn.isChecked()) {
			++count;
		}

		if (count > 0) {
			shareBtn.setBackgroundResource(R.drawable.btn_upload_share_on);
		} else {
			shareBtn.setBackgroundResource(R.drawable.btn_upload_share_selector);
		}
	}

	/**
	 * For the first cover, writes the "hl" thumbnail, the viewer image and a fresh compressed copy
	 * named uploadConverName. The "s_" prefix is removed for the cache names, so "s_123.jpg"
	 * becomes "hl123.jpg".
	 */
	private void initCoverCacheBmp(String photoname) {

		for (int i = 0; i < vo.picList.size(); i++) {
			if (vo.picList.get(i).isCover) {
				Bitmap photoBmp = WebImageBuilder.photoScale(vo.picList.get(i).full_dir);
				if (photoBmp != null) {
					Bitmap homeCache200 = WebImageBuilder.scaleSmallPhoto(photoBmp);
					if (homeCache200 != null && !isSdNoHaveSize) {
						imgUtil.saveCompressBitmapToLocalDir(homeCache200,
								tempPath + "/hl"
										+ photoname.replaceAll("s_", ""));
						homeCache200.recycle();
					}

					BussinessUtil.ScalePhoto_p_480(photoBmp, tempPath, photoname.replaceAll("s_", ""), imgUtil);
					
					photoBmp = WebImageBuilder.photoScale(vo.picList.get(i).full_dir);
					if (photoBmp != null) {
						imgUtil.saveCompressBitmapToLocalDir(photoBmp,
								compressPath + "/" + uploadConverName);
						photoBmp.recycle();
					}

				}
				break;
			}
		}
	}

	/**
	 * Runs on uploadThread for one photo, where num counts from 1. It builds the database row and
	 * the form fields, stores the row, then uploads at once only when the condition at the end
	 * holds. Otherwise the row stays in the table.
	 */
	public void initPhotoInfo(String name, String path, boolean isCover,
			int num, int curTaskUploadLocalPhotoNum, 
			String GPSLatitude,String GPSLongitude,
			double lat,double lng,
			String date,String Elevation,String DC) {// num从1开始

			String compress_filePath = compressPath + "/" + "s_" + name;

			MapInfoVO mapinfovo = new MapInfoVO();

			nouploadVO = new NoUploadPhotoTableVO();

			// Location is looked up only with both GPS strings present, |lat| above 0.001 and
			// |lng| above 0.006. A photo at 0,0 gets no address, lat or lng. getAddressInfo makes
			// a blocking request on this thread.
			if (!TextUtils.isEmpty(GPSLatitude)
					&& !TextUtils.isEmpty(GPSLongitude)
					&&  Math.abs(lat)>0.001&& Math.abs(lng)>0.006) {

				getAddressInfo(lat, lng,
						mapinfovo);

				nouploadVO.setAddress(mapinfovo.getAddress());
				
				nouploadVO.setLat(lat+"");
				nouploadVO.setLng(lng+"");
			}

			nouploadVO.setTake_date(date);
			
			nouploadVO.setElevation(Elevation);
			
			nouploadVO.setFilter("移轴");

			nouploadVO.setDC(DC);
			
			// A fresh UUID for each photo; it is the key uploadPhoto passes to db.deleteByUUID.
			String uuid = TimeUtil.getUUID();
			
			nouploadVO.setUUID(uuid);
			
			nouploadVO.setGroup_uuid(groupUuid);
			
			nouploadVO.setGroup_uuid_num(vo.picList.size());
			// Only the cover photo carries the voice note name and length.
			if (isCover) {
				nouploadVO.setIsCoverphoto("y");
				nouploadVO.soundFile = recLinstener.getmVoiceName();
				nouploadVO.sound_time = recLinstener.getmVoiceTimeLen();
			} else {
				nouploadVO.setIsCoverphoto("n");
			}

			upfile = new File(compress_filePath);

			nouploadVO.setPhotoname("s_" + name);
			
			nouploadVO.setP_type(premission_type);
			
			nouploadVO.setUserid(Global.userInfo.userid);

			nouploadVO.setIsForeign(mapinfovo.getIsForeign());
			nouploadVO.setCountryname(mapinfovo.getCountryname());
			nouploadVO.setProname(mapinfovo.getProname());
			nouploadVO.setCityname(mapinfovo.getCityname());
			nouploadVO.setCountyname(mapinfovo.getCountyname());

			// File.length() gives 0 when the compressed file does not exist.
			nouploadVO.setLength(String.valueOf(upfile.length()));

			params = new HashMap<String, String>();

			try {
				params.put("description", description);
				params.put("weibotext", description);
				params.put("elevation", nouploadVO.getElevation());
				params.put("filter", "移轴");
				params.put("DC", nouploadVO.getDC());
				params.put("userid", Global.userInfo.userid);
				params.put("address", nouploadVO.getAddress());
				params.put("lat", nouploadVO.getLat() + "");
				params.put("lng", nouploadVO.getLng() + "");
				params.put("weibotype", weibotype);

				LogUtil.print(Tag, "分享类型:" + weibotype);
				params.put("title", description);
				params.put("uuid", nouploadVO.getUUID());
				params.put("paraList", friendArr);
				params.put("p_userids", friendArrForPremission);
				params.put("isForeign", nouploadVO.getIsForeign() + "");
				params.put("countryname", nouploadVO.getCountryname());
				params.put("proname", nouploadVO.getProname());
				params.put("cityname", nouploadVO.getCityname());
				params.put("countyname", nouploadVO.getCountyname());
				params.put("take_date", nouploadVO.getTake_date());
				params.put("albumuuid", nouploadVO.getGroup_uuid());
				params.put("isCoverphoto", nouploadVO.isCoverphoto);
				params.put("arrNum", nouploadVO.getGroup_uuid_num() + "");

				// Voice fields are sent for every photo, not only the cover.
				params.put("soundFile", recLinstener.getmVoiceNamePath());
				params.put("sound_time",
						recLinstener.getmVoiceTimeLen() + "");
				params.put("p_type", nouploadVO.getP_type() + "");
				params.put("version", DeviceUtil.getSDKVserionName());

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
			

			try {
				nouploadVO.setDescription(description
						);
				nouploadVO.setAlertFriends(friendArr);
				nouploadVO.setAlertFriendsForPremission(friendArrForPremission);
				nouploadVO.setWeibotype(weibotype);
				
				// The row is stored before any upload attempt, so a photo that is never sent still
				// has a record in the table.
				db.insert(nouploadVO);

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			LogUtil.print(Tag, "当前组所在上传队列 :" + curTaskUploadLocalPhotoNum);
			
			// Uploads now only when no background upload or camera capture is running and this
			// task's counter snapshot is 1. A cover photo with a voice file also needs
			// uploadVoiceFile to return a non-empty first element. uploadVoiceFile runs only when
			// the checks before it pass.
			if (!Global.isUploadPhotoInBackGround  && !Global.isTakePhoto 
					&& curTaskUploadLocalPhotoNum == 1
					&& 
					(!isCover || TextUtils.isEmpty(nouploadVO.soundFile) || !TextUtils.isEmpty(BussinessUtil.uploadVoiceFile(
					recLinstener.getmVoiceNamePath(),recLinstener.getmVoiceTimeLen(),
					groupUuid, true)[0]))) {
				uploadPhoto(uuid, num, compress_filePath, name);
			}
	}

	/**
	 * Sends upfile with params and reads state "0" as success. Success deletes the file and its
	 * row and updates the cache; the last success also finishes the album.
	 */
	public void uploadPhoto(String uuid, int num, String compress_filePath,
			String name) {

		String resultJson = null;

		UploadPhotoVO uploadvo = new UploadPhotoVO();

		try {

			// On exception resultJson stays null. Gson returns null for null input, so the result
			// counts as a failure.
			resultJson = HttpFormUtil.uploadPhoto(upfile, this.params,
					"uploadLocalPhoto", "photoFile", Global.userInfo.userid);

			LogUtil.print("组单张图片返回json：" + resultJson);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			uploadvo = gson.fromJson(resultJson, UploadPhotoVO.class);
		} catch (Exception e) {
			e.printStackTrace();
			uploadvo = null;
		}

		if (uploadvo != null && "0".equals(uploadvo.state)) {
			uploadNum -= 1;
			// With 3 photos, the first two successes leave 2 and then 1 and take this branch; the
			// third leaves 0 and takes the finish-all branch.
			if (uploadNum > 0) {

				FileUtil.deleteFile(upfile);

				db.deleteByUUID(uuid);
				
				LogUtil.print(Tag,"删除文件:" + upfile.getName());

				// Maps the local file name to the server name in the cached album entry.
				CacheUtil.AlbumForEveryPhotoUpdate(name, uploadvo.name, uuid);

				Message msg = Message.obtain();
				msg.what = UPLOAD_FINISH_ONE;
				msg.obj = num;
				handler.sendMessage(msg);

				LogUtil.print(Tag,"本地上传 成功 还剩 "
						+ uploadNum + "张 JSON：" + resultJson);

			} else {
				// 全部完成
				FileUtil.deleteFile(upfile);

				// 上传全部完成 删除本组的未上传记录
				db.deleteByGroupUuid(groupUuid);

				CacheUtil.AlbumForEveryPhotoUpdate(name, uploadvo.name, uuid);

				LogUtil.print(Tag,"删除文件:" + upfile.getName());

				try {
					CacheUtil.AlbumForAllPhotoUpdate(uploadvo.albumid, groupUuid);
				
					// On interruption it returns without the finish-all message. Otherwise the
					// broadcast goes out after the 500 ms sleep plus a 1000 ms delay.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}

				Message msg = new Message();
				msg.what = UPLOAD_FINISH_ALL;
				msg.getData().putInt("albumid", uploadvo.albumid);
				msg.getData().putString("uuid", groupUuid);

				handler.sendMessageDelayed(msg, 1000);

				LogUtil.print(Tag,"本地上传 全部成功 JSON: " + resultJson);
			}
		} else {
			// On failure the file and database row are kept, and uploadNum is unchanged.
			num -= 1;

			LogUtil.print(Tag,"本地上传 失败 还剩 " + uploadNum
					+ "张  resultJson:" + resultJson + " 失败图片名称:"
					+ compress_filePath);
		}
	}

	// 1人人 2新浪 3腾讯 4QQ空间
	public void weiboAlterDialog(final int type) {

		String message = "";
		// The dialog cannot be dismissed with back, so either the positive or the negative button
		// decides the box state.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (type == 2) {
			message = "您还未绑定新浪网";
		} else if (type == 3) {
			message = "您还未绑定腾讯网";
		} else if (type == 4) {
			message = "您还未绑定QQ空间";
		} else if (type == 1) {
			message = "您还未绑定人人网";
		}

		builder.setMessage(message);
		builder.setCancelable(false);

		builder.setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if (type == 2) {
					// With no network, the box is unchecked and nothing else happens.
					if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
						GlobalUtil.shortToast(MultiUploadPhotoActivity.this,
								getString(R.string.network_error));

						sync_sina_btn.setChecked(false);
					} else {
						// The box is unchecked first and is checked again only after a token and
						// secret come back.
						sync_sina_btn.setChecked(false);
						WeiboUtils.show(MultiUploadPhotoActivity.this, 2,
								new WeiboUtils.WeiboCallBack() {
									@Override
									public void onCallback(TokenVO token) {
										if (token.token == null
												|| token.token_secret == null) {
											
											BussinessUtil.setSwitchFlag(
													"weibo_sinalSwitch", 0);
											
											sync_sina_btn.setChecked(false);
										} else {
											LogUtil.print(Tag,"新浪:授权返回");

											sync_sina_btn.setChecked(true);

											// Shows the "授权中" dialog; setWeiboTokenThread later
											// sends 72 or 0, and those close it.
											handler.sendEmptyMessage(73);

											new setWeiboTokenThread("sina",
													token.token,
													token.token_secret,
													token.expires_in, String
															.valueOf(token.userId))
													.start();

										}
									}

									@Override
									public void onError() {
										sync_sina_btn.setChecked(false);
										
										BussinessUtil.setSwitchFlag(
												"weibo_sinalSwitch", 0);
									}
								});
					}
				} else if (type == 3) {
					if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
						GlobalUtil.shortToast(MultiUploadPhotoActivity.this,
								getString(R.string.network_error));

						sync_tencent_btn.setChecked(false);
					} else {
						WeiboUtils.show(MultiUploadPhotoActivity.this, 3,
								new WeiboUtils.WeiboCallBack() {
									@Override
									public void onCallback(TokenVO token) {
										// tencent needs both token and token_secret; on success
										// the account name is passed as userinfo.
										if (token.token == null
												|| token.token_secret == null) {
											BussinessUtil.setSwitchFlag(
													"weibo_tencentSwitch", 0);

											sync_tencent_btn.setChecked(false);
										} else {

											LogUtil.print(Tag,"腾讯:授权返回");

											sync_tencent_btn.setChecked(true);

											handler.sendEmptyMessage(73);

											new setWeiboTokenThread("qq",
													token.token,
													token.token_secret,
													token.expires_in,
													token.account.getName())
													.start();

										}
									}

									@Override
									public void onError() {
										sync_tencent_btn.setChecked(false);
										BussinessUtil.setSwitchFlag(
												"weibo_tencentSwitch", 0);
									}
								});
					}
				} else if (type == 4) {
					if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
						GlobalUtil.shortToast(MultiUploadPhotoActivity.this,
								getString(R.string.network_error));
						sync_qzone_btn.setChecked(false);
					} else {
						sync_qzone_btn.setChecked(false);
						WeiboUtils.show(MultiUploadPhotoActivity.this, 4,
								new WeiboUtils.WeiboCallBack() {

									@Override
									public void onCallback(TokenVO token) {
										// qzone needs token and openId; openId is passed in the
										// secret position.
										if (TextUtils.isEmpty(token.token)
												|| TextUtils
														.isEmpty(token.openId)) {
											BussinessUtil.setSwitchFlag(
													"qzone_switch", 0);
											sync_qzone_btn.setChecked(false);
										} else {
											LogUtil.print(Tag,"QQ空间:授权返回");

											sync_qzone_btn.setChecked(true);

											handler.sendEmptyMessage(73);

											new setWeiboTokenThread("zone",
													token.token, token.openId,
													token.expires_in, "")
													.start();

										}
									}

									@Override
									public void onError() {
										sync_qzone_btn.setChecked(false);
										BussinessUtil.setSwitchFlag(
												"qzone_switch", 0);
									}
								});
					}
				} else if (type == 1) {

					if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {

						GlobalUtil.shortToast(MultiUploadPhotoActivity.this,
								getString(R.string.network_error));

						sync_renren_btn.setChecked(false);
					} else {

						WeiboUtils.show(MultiUploadPhotoActivity.this, 1,
								new WeiboUtils.WeiboCallBack() {
									@Override
									public void onCallback(TokenVO token) {
										// renren needs token and expires_in; an empty secret and
										// the userId are passed.
										if (TextUtils.isEmpty(token.token)
												|| TextUtils
														.isEmpty(token.expires_in)) {
											BussinessUtil.setSwitchFlag(
													"renren_switch", 0);
											sync_renren_btn.setChecked(false);
										} else {
											LogUtil.print(Tag,"微博人人:授权返回");

											sync_renren_btn.setChecked(true);

											handler.sendEmptyMessage(73);

											new setWeiboTokenThread("renren",
													token.token, "",
													token.expires_in, token.userId + "")
													.start();
										}
									}

									@Override
									public void onError() {
										sync_renren_btn.setChecked(false);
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
					@Override
					public void onClick(DialogInterface dialog, int which) {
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
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Pads the options area below the grid so that short grids leave it further down. 1 row gives
	 * 480 units, 2 rows 270, 3 rows 60, and more rows 20. It also creates recLinstener, so voice
	 * and text controls only work from here on.
	 */
	private void setOtherLayoutVisibale() {

		if (photoRows == 1) {
			otherLayout.setPadding(0, LayoutParamUtils.getViewHeight(480), 0, 0);
		} else if (photoRows == 2) {
			otherLayout.setPadding(0, LayoutParamUtils.getViewHeight(270), 0, 0);
		} else if (photoRows == 3) {
			otherLayout.setPadding(0, LayoutParamUtils.getViewHeight(60), 0, 0);
		} else {
			otherLayout.setPadding(0, LayoutParamUtils.getViewHeight(20), 0, 0);
		}

		otherLayout.setVisibility(View.VISIBLE);

		recLinstener = new RecordPopupListener(MultiUploadPhotoActivity.this,
				descriptionModeImg, recordorDescTxtLayout, descriptionBtn,
				recordorDescBtnLayout, recordView);

		recLinstener.setRecordLayoutMode(false);
	}

	/**
	 * Posts newly granted tokens. Result "0" sends message 72 and "1" sends 0. Any other value
	 * sends no message.
	 */
	class setWeiboTokenThread extends Thread {
		String token = null;
		String expires_in = null;
		String token_secret = null;
		String type = null;
		String userinfo = null;

		public setWeiboTokenThread(String type, String token,
				String token_secret, String expires_in, String userinfo) {
			this.token = token;
			this.expires_in = expires_in;
			this.token_secret = token_secret;
			this.type = type;
			this.userinfo = userinfo;
		}

		public void run() {
			WeiboPostUtils.post(MultiUploadPhotoActivity.this, type, token,
					token_secret, expires_in, userinfo,
					new WeiboPostUtils.CallBack() {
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

	/**
	 * Posts the stored token data after a sync box is turned on or off; the result is not acted
	 * on.
	 */
	class POST_WEIBO_STATE_INTERFACE extends Thread {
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

		public void run() {
			WeiboPostUtils.post(MultiUploadPhotoActivity.this, type, token_key,
					token_secret, expires_in, userinfo,
					new WeiboPostUtils.CallBack() {
						@Override
						public void onCallback(ResultVO reslutvo) {

							if ("0".equals(reslutvo.result)) {

							}
						}
					});
		}
	}

	/**
	 * Builds the progress dialogs for ids 100 (sorting photos) and 73 (authorizing). Any other id
	 * returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		ProgressDialog progressdialog = null;
		switch (id) {
		case 100:
			progressdialog = ProgressDialog.show(this, "", "整理中......", true);
			dialog = progressdialog;
			break;
		case 73:
			progressdialog = ProgressDialog.show(this, "", "授权中......", true);
			dialog = progressdialog;
			break;
		default:
			break;
		}
		return dialog;
	}
	
	/**
	 * 获取对应封面photoVO
	 * @return
	 */
	private NoUploadPhotoTableVO getConverPhotoVO(){
		
		NoUploadPhotoTableVO tmpvo=new NoUploadPhotoTableVO();
		
		tmpvo.setPhotoname(uploadConverName);
		
		// Seconds since the epoch as a string; 5,250 ms would give "5".
		tmpvo.setTake_date(System.currentTimeMillis()/1000+"");
		
		tmpvo.setGroup_uuid_num(vo.picList.size());
		
		tmpvo.setIsCoverphoto("y");
		
		tmpvo.setGroup_uuid(groupUuid);
		
		tmpvo.setUserid(Global.userInfo.userid);
		
		tmpvo.setWeibotype(weibotype);
		
		tmpvo.setP_type(premission_type);
		
		tmpvo.soundFile = recLinstener.getmVoiceName();
		
		tmpvo.sound_time = recLinstener.getmVoiceTimeLen();
		
		
		////如果封面不是默认第一张，那么要重新创建缓存图
		if(!vo.picList.get(0).isCover){
			
			LogUtil.print("默认封面改变 重新创建封面缩略图");
			Bitmap photoBmp = WebImageBuilder.photoScale(uploadConverPath);
			
			if (photoBmp != null) {
				Bitmap homeCache200 = WebImageBuilder.scaleSmallPhoto(photoBmp);
				if (homeCache200 != null && !isSdNoHaveSize) {
					imgUtil.saveCompressBitmapToLocalDir(homeCache200,
							tempPath + "/hl" + uploadConverName);
					
					homeCache200.recycle();
				}

				photoBmp.recycle();
			}
		}
		
		return tmpvo;
	}
	

	/**
	 * Processes the photos in list order with num = i + 1, then lowers the foreground counter.
	 */
	class uploadThread extends Thread {

		public void run() {
			
			// Snapshot taken once. With two upload screens open the value is 2, so initPhotoInfo
			// stores rows but uploads nothing at once.
			int curTaskUploadLocalPhotoNum = Global.isUploadLocalPhoto;
			
			for (int i = 0; i < vo.picList.size(); i++) {
				initPhotoInfo(vo.picList.get(i).fileName,
						vo.picList.get(i).full_dir, vo.picList.get(i).isCover,
						i + 1,curTaskUploadLocalPhotoNum,
						vo.picList.get(i).GPSLatitude,vo.picList.get(i).GPSLongitude,
						vo.picList.get(i).lat,vo.picList.get(i).lng,
						vo.picList.get(i).date,vo.picList.get(i).elevation,
						vo.picList.get(i).DC);
			}
			
			Global.isUploadLocalPhoto -= 1;
			
			LogUtil.print(Tag,"本地相册 前台 任务数  减 1 当前为:"+Global.isUploadLocalPhoto);
			
			super.run();
		};
	}

	/**
	 * Fills the given MapInfoVO (the parameter named vo, not the field) from a JSON geocoding
	 * reply. For lat 31.2 and lng 121.5 the query q is "31.2,121.5".
	 */
	public void getAddressInfo(double lat, double lng, MapInfoVO vo) {

		GoogleMapAddressVO addressvo = new GoogleMapAddressVO();

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		StringBuilder sb = new StringBuilder();

		params.add(new BasicNameValuePair("hl", "zh-CN"));
		params.add(new BasicNameValuePair("output", "json"));

		sb.append(lat).append(",").append(lng);

		params.add(new BasicNameValuePair("q", sb.toString()));
		String resultJson = HttpFormUtil.requestGOOGLEGetUrl(
				Constants.GOOGLE_MAP_ADDRESS_BY_LATLNG, params);

		try {

			addressvo = gson.fromJson(resultJson, GoogleMapAddressVO.class);
			// Only status code 200 is read, and only the first placemark is used.
			if (addressvo != null && addressvo.getStatus().getCode() == 200) {
				if (addressvo.getPlacemark().get(0).getAddressDetails() != null
						&& addressvo.getPlacemark().get(0).getAddressDetails()
								.getCountry() != null) {

					vo.setCountryname(addressvo.getPlacemark().get(0).getAddressDetails()
							.getCountry().getCountryName());

				}

				if (addressvo.getPlacemark().get(0).getAddressDetails() != null
						&& addressvo.getPlacemark().get(0).getAddressDetails()
								.getCountry() != null
						&& addressvo.getPlacemark().get(0).getAddressDetails()
								.getCountry().getAdministrativeArea() != null) {

					// The chain down to DependentLocality and Thoroughfare must be complete. A
					// null link throws inside the try, and the fields already set are kept.
					vo.setProname(addressvo.getPlacemark().get(0)
							.getAddressDetails().getCountry()
							.getAdministrativeArea()
							.getAdministrativeAreaName());
					vo.setCityname(addressvo.getPlacemark().get(0)
							.getAddressDetails().getCountry()
							.getAdministrativeArea().
							getLocality().getLocalityName());

					vo.setCountyname(addressvo.getPlacemark().get(0)
							.getAddressDetails().getCountry()
							.getAdministrativeArea().getLocality()
							.getDependentLocality().getDependentLocalityName());

					StringBuilder sb2 = new StringBuilder();

					// Joins country, province, city, county and street with commas, leaving a
					// trailing comma.
					sb2.append(vo.getCountryname()).append(",")
							.append(vo.getProname()).append(",")
							.append(vo.getCityname()).append(",")
							.append(vo.getCountyname()).append(",")
							.append(addressvo.getPlacemark().get(0).getAddressDetails().getCountry().getAdministrativeArea().getLocality().getDependentLocality().getThoroughfare().getThoroughfareName()).append(",");

					vo.setAddress(sb2.toString());

				} else {
					// Without an administrative area the reply's one-line address is used.
					vo.setAddress(addressvo.getPlacemark().get(0).getAddress());
				}
				// isForeign is 0 only for country code "CN".
				if ("CN".equals(addressvo.getPlacemark().get(0)
						.getAddressDetails().getCountry().getCountryNameCode())) {
					vo.setIsForeign(0);
				} else {
					vo.setIsForeign(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bitmask: sina 1, tencent 2, renren 4, qzone 8. With sina and qzone checked the result is
	 * "9".
	 */
	public String getWeiboType() {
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

	/**
	 * Reverse of getWeiboType. It only checks boxes, never unchecks them.
	 */
	public void setWeiboType(int type) {

		if ((type & 1) == 1) {
			sync_sina_btn.setChecked(true);
		}
		if ((type & 2) == 2) {
			sync_tencent_btn.setChecked(true);
		}
		if ((type & 4) == 4) {
			sync_renren_btn.setChecked(true);
		}

		if ((type & 8) == 8) {
			sync_qzone_btn.setChecked(true);
		}
	}

	/**
	 * Once recLinstener exists, every touch reaches it before normal dispatch.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (recLinstener != null)
			recLinstener.listener(ev, null);

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; a cancel leaves all settings as they were.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case ALERT_FRIENDS:
				try {
					info = new FriendsUsersVO();

					info = (FriendsUsersVO) data.getExtras().get("result");
					if (info != null && info.users != null
							&& info.users.size() > 0) {

						// friendArr changes only when the result has users, so an empty pick keeps
						// the previous list.
						friendArr = BussinessUtil.getfriendArrJson(info, false,
								gson);

						int alertFriendsNum = info.users.size();

						if (!alertLayout.isShown()) {
							alertLayout.startAnimation(push_up_in);
							alertLayout.setVisibility(View.VISIBLE);
						}

						// Posted so that the sharing panel is hidden after the alert panel's
						// layout pass.
						shareLayout.post(new Runnable() {
							public void run() {
								if (shareLayout.isShown()) {
									shareLayout.startAnimation(push_up_out);
									shareLayout.setVisibility(View.INVISIBLE);
								}

							}
						});

						alertfriendsnumTxt.setText(this.getString(
								R.string.alertCountFriendsNum, alertFriendsNum
										+ ""));

						// Nicknames are joined with no separator, so "ab" and "cd" give "abcd".
						String str = "";
						for (userVO vo : info.users) {
							str += vo.nickname;
						}

						alertFreidsTxt.setText(str);

						alertBtn.setBackgroundResource(R.drawable.btn_upload_at_on);

					}

					// Replaces the alert listener. The new one refuses in private mode 2 and opens
					// the picker with its extra flags.
					alertBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if (premission_type == 2) {

								GlobalUtil.longToast(
										MultiUploadPhotoActivity.this,
										R.string.private_photo_no_alert);
							} else {
								Intent intent = IntentUtils
										.getSelectFriendIntent(
												MultiUploadPhotoActivity.this,
												"选择要邀请的好友", "邀请", true, false, true);
								intent.putExtra("list", info);

								startActivityForResult(intent, ALERT_FRIENDS);
							}

						}
					});

				} catch (Exception e) {
				}

				break;

			case PERMISSION:
				try {

					if (data.getExtras() != null) {
						premission_info = (FriendsUsersVO) data.getExtras()
								.get("list");

						premission_isAtFriend = data.getBooleanExtra(
								"isAtFriend", true);

						LogUtil.print("premission_isAtFriend---"
								+ premission_isAtFriend);

						// A missing "type" extra falls back to 0, which is shown as the default
						// mode.
						premission_type = data.getIntExtra("type", 0);

						if (premission_info != null
								&& premission_info.users != null
								&& premission_info.users.size() > 0) {
							friendArrForPremission = BussinessUtil
									.getfriendArrJson(premission_info, true,
											gson);

							// Only mode 1 reuses the visibility list as the alert list; other
							// modes with users clear info.
							if (premission_type == 1) {
								info = premission_info;
							} else {
								info = null;
							}

						}
					}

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
								alertfriendsnumTxt
										.setText(getString(
												R.string.alertCountFriendsNum,
												premission_info.users.size()
														+ ""));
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

				} catch (Exception e) {
				}

				break;
			}
		}
	}

	/**
	 * Returns the first cover's fileName and full_dir. Both entries are null when no photo is
	 * marked as cover.
	 */
	public String[] getCoverFileName() {
		String[] strs = new String[2];

		for (int i = 0; i < vo.picList.size(); i++) {
			if (vo.picList.get(i).isCover) {
				strs[0] = vo.picList.get(i).fileName;
				strs[1] = vo.picList.get(i).full_dir;
				break;
			}
		}
		return strs;
	}

	/**
	 * Rounds up. 7 photos in 3 columns gives 7 % 3 = 1, so 2 + 1 = 3 rows; 6 gives 2, and 0 gives
	 * 0.
	 */
	private int countRows(int total, int colNum) {
		int rowCount = total % colNum > 0 ? total / colNum + 1 : total / colNum;

		return rowCount;
	}
	/**
	 * 保存公开权限设置
	 */
	private void savePremissionStatus() {
		// commit() writes synchronously, before the thread start and finish() that follow in the
		// click handler.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("premission_type", premission_type);
		editor.commit();
		
		// The list is written only when non-empty, so an older saved list stays on disk and is
		// read back next time.
		if (premission_info != null
				&& premission_info.users != null
				&& premission_info.users.size() > 0) {
			
			SerializableUtils.inputSerializableFile(premission_info,
			"premission_friendArr");
		}
		
	}
	/**
	 * 初始化设置保存的公开权限
	 */
	private void initPremissionStatus() {
		

		// Mirrors the PERMISSION branch of onActivityResult, using the saved type (default 0) and
		// the saved list.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without key repeat lowers the foreground counter and closes the screen. Every key
		// returns false.
		if ( keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 ) {
			
			if(Global.isUploadLocalPhoto>0){
				Global.isUploadLocalPhoto -= 1;
			}
			
			finish();
		}

		return false;
	}
	@Override
	protected void onResume() {
		// Rechecks free space. Here a quotient of exactly 10 counts as low; in onCreate it does
		// not.
		if (DeviceUtil.getSdCardHaveSize() / 1024 > 10) {
			isSdNoHaveSize = false;
		} else {
			isSdNoHaveSize = true;
		}
		
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Frees the recorder's resources whenever the screen is no longer visible.
		if (recLinstener != null) {
			recLinstener.release();
		}
	}
	@Override
	protected void onPause() {
		
		// Saves the draft description and alert list into a fresh Global object, which
		// initPreSaveState reads the next time this screen is created.
		Global.multiUploadStateSaveVO = new NoUploadPhotoTableVO();
		Global.multiUploadStateSaveVO.setDescription(descriptionBtn.getText().toString());
		Global.multiUploadStateSaveVO.setAlertFriends(friendArr);
		
		super.onPause();
	}
}
