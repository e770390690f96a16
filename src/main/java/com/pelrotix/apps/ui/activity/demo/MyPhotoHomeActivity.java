/*
 * Shows a demo photo diary home screen built from data bundled in raw resources, with an overlay
 * that leads to registration, login or Sina Weibo login. On create, initCache parses the user
 * profile JSON and the photo JSON, or reads the photo data back from a serialized copy in the app
 * files directory. getResetList groups the photos by day into date header rows followed by rows of
 * up to three photos, and message 96 swaps that list into photoAdapter and fills the list header.
 * Weibo login passes from AuthDialogListener to a UsersAPI profile call and then to
 * sinaLoginThread, which posts to the server off the main thread. The thread reports back through
 * myHandler messages 0, 1 and 83, and the fields uid, token, expires_in, the profile strings and
 * vo carry data between these steps.
 */
package com.pelrotix.apps.ui.activity.demo;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.HomePageVO;
import com.pelrotix.apps.bean.LoginVO;
import com.pelrotix.apps.bean.NewUserRegVO;
import com.pelrotix.apps.bean.PhotosVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.SinaUserVO;
import com.pelrotix.apps.bean.photoListVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.ui.activity.LoginActivity;
import com.pelrotix.apps.ui.activity.NewUserRegActivity;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.ui.view.MenuDialogView;
import com.pelrotix.apps.ui.view.ScrollLayout;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.GsonUtils;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.LruCacheUtils.LocalImageFetcher;
import com.pelrotix.apps.utils.PreferenceUtil;
import com.pelrotix.apps.utils.StringUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Demo版本MyPhotoHome
 * 
 * **/

public class MyPhotoHomeActivity extends FragmentActivity {

	/** context **/
	private Context mContext = this;
	// json解析类
	private Gson mGson = new Gson();
	/**
	 * Created in onCreate only after initCache has queued message 96; the handler reads this field
	 * when it handles that message.
	 */
	private photoAdapter adapter;
	private static final int REFRESH_PHOTOLIST = 4;
	private static final int DelPhoto = 1005;
	/**
	 * getResetList compares a photo's p_type with ordinal(); ordinal 0 (Public) disables the
	 * filter so every photo is kept, and the other constants keep only photos whose p_type equals
	 * their ordinal (Protect 1, Private 2, Exclude 3).
	 */
	private enum Permission {
		Public, Protect, Private, Exclude;
	}

	// 当前组的时间
	private long curGroupTime = -1;

	private Animation alphaOut;
	private Animation alphaIn;

	// 组成员
	private List<photoListVO> mList = null;
	// 组数据类型
	private List<photoListVO> mTmpList = null;
	/**
	 * Built from the access token once Weibo authorization succeeds, then used once to fetch the
	 * user's profile.
	 */
	private UsersAPI userapi;
	// 用户信息
	private HomePageVO userInfoVO = new HomePageVO();

	// 照片信息
	private PhotosVO photosVO = new PhotosVO();

	//分辨率
	private DisplayMetrics dm = null;

	/**
	 * Screen width in pixels, read from the default display in onCreate.
	 */
	private int width;
	private int topLeftRightWidth;
	/**
	 * Width of one of three equal columns after taking 16dp off the screen width, for example (720
	 * - 32) / 3 = 229 px at density 2; used as the height of the header icon row and icon.
	 */
	private int topWidth;
	// handler
	private myHandler handler = new myHandler(this);
	/**
	 * Filled from the server login response in handler case 83 and also passed to the saved
	 * credentials.
	 */
	private String u_token = null;
	
	

	/** 头部布局 **/
	private View mHeadView;
	private FrameLayout footMarkBtn;
	private FrameLayout friendBtn;
	private EditText mHeadSearch;
	private TextView mNewMessageTxt;
	private BtnImageView mHeadIconImgView;
	private CustomTextView mHeadNicknameView;
	private TextView mHeadFootmarkNumTxt;
	private TextView mHeadFriendsNumTxt;

	/** 内容滑动布局  **/
	private ListView listview;
	/**
	 * Menu overlay from the layout, opened by the camera button and the header icon; its items
	 * come from menuItems.
	 */
	private MenuDialogView menuDialog;

	// 新消息提示框
	private Bitmap messageHeadBmp;
	private ImageView messageHeadImg;

	// 本地图片缓存
	private LocalImageFetcher  mImageFetcher;

	// 引导界面
	private ScrollLayout mScrollLayout;
	
	private LinearLayout searchLayout; // 头部搜索布局
	private LinearLayout icon_line;  //头像布局
	private LayoutInflater mInflater;
	private TextView mDemoRegOrLoginTxt;
	private Button mDemoBtn;
	private ImageView mDelBtn;
	private Button  mLoginBtn;
	private Button  mNewUserBtn;
	private LinearLayout mSinaLoginLayout;
	
	//对话框
	private ProgressDialog mProgressDialog;
	/**
	 * ****sina登录**
	 */
	private Weibo mWeibo;
	/**
	 * Positions match the cases in CreateCustomMenuDialog: 0 registers, 1 logs in, 2 starts Weibo
	 * login, 3 closes the menu.
	 */
	String[] menuItems = new String[] { "账号注册", "登录", "使用新浪微博登录", "取消" };
	/**
	 * Replaced by the Weibo uid in AuthDialogListener.onComplete, then parsed as a long for the
	 * profile call and sent as weibo_id by sinaLoginThread.
	 */
	private String uid = "0";
	private String token;
	private String expires_in;
	private String iconUrl;
	private String weiboname;
	private String sex;
	private String intro;
	/**
	 * Written by sinaLoginThread on its worker thread just before it sends message 83, and read by
	 * the handler when that message runs on the main thread.
	 */
	private LoginVO vo;
	/**
	 * Kept in a field so onActivityResult can forward the result of single sign-on back to the
	 * same handler.
	 */
	SsoHandler mSsoHandler;

	/**
	 * Holds the activity only through a WeakReference, so queued messages do not keep a finished
	 * activity alive; when the activity has been collected every message is dropped.
	 */
	static class myHandler extends Handler {
		WeakReference<MyPhotoHomeActivity> mActivity;

		myHandler(MyPhotoHomeActivity activity) {
			mActivity = new WeakReference<MyPhotoHomeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final MyPhotoHomeActivity theActivity = mActivity.get();
			if(theActivity != null ){
				switch (msg.what) {
				// Sent when the weiboCheck reply cannot be parsed or the checkLogin reply is
				// empty; it closes the progress dialog if there is one, shows an error and clears
				// stored user info.
				case 0:
					if(theActivity.mProgressDialog != null){
						theActivity.mProgressDialog.dismiss(); 
					}
					GlobalUtil.longToast(theActivity, "登录信息有误 请重新登录!");
					BussinessUtil.offUserInfo();
					break;
				// 用户注册 (走新浪微博流程)
				case 1: {
					// Sent one second after a successful simplelogin registration; it reopens the
					// full MyPhotoHomeActivity with the id and nickname that sinaLoginThread
					// stored in Global.userInfo, marks the new-user and Weibo-registration flags
					// and sets help step 2.
					theActivity.mProgressDialog.dismiss();
					Intent regIntent = new Intent(theActivity,
							com.pelrotix.apps.ui.activity.MyPhotoHomeActivity.class);
					regIntent.putExtra("userid", Global.userInfo.userid);
					regIntent.putExtra("nickname", Global.userInfo.nickname);
					regIntent.putExtra("isNewUserReg", true); // 新用户注册
					Global.isNewUser = true;
					// 走新浪微博流程标志
					Global.isFromSinaWBReg = true;
					theActivity.finish();
					regIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					regIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// 显示新手帮助界面
					Global.newUserHelpStep = 2;
					theActivity.startActivity(regIntent);
					// 结束当前Activity
					theActivity.finish();
					break;
				}
				// 赋值到List
				case 96:
					// getResetList returns null when the photo data has no memoryphotos list; in
					// that case the previous list stays in place and only the header values are
					// refreshed.
					if (theActivity.mTmpList != null)
						theActivity.mList = theActivity.mTmpList;
					theActivity.adapter.notifyDataSetChanged();
					// 设置头部数据
					theActivity.setHeadViewValue();
					break;
				// 登录业务处理(走新浪微博流程)
				case 83:
					// A result of "0" counts as a successful login; the token goes into the field
					// and Global, credentials are saved and the full home screen replaces this
					// one.
					theActivity.mProgressDialog.dismiss(); 
					if ("0".equals(theActivity.vo.result)) {
						theActivity.u_token = theActivity.vo.u_token;
						// 将用户Token设置到全局变量中
						Global.u_token = theActivity.vo.u_token;
						// 登陆成功后跳转到正式版主页
						Intent intentLogin = new Intent(theActivity,
								com.pelrotix.apps.ui.activity.MyPhotoHomeActivity.class);
						intentLogin.putExtra("userid", theActivity.vo.user.id);
						intentLogin.putExtra("nickname", theActivity.vo.user.nickname);
						// The saved account key is the email if present, otherwise the phone
						// number, otherwise null with only nickname, id and token stored.
						if (!TextUtils.isEmpty(theActivity.vo.user.email)) {
							// 如果是用邮箱登录，把当前登录的邮箱名和用户昵称保存起来
							BussinessUtil.saveUserPwdToShared(
									theActivity.vo.user.email,
									theActivity.vo.user.nickname,
									theActivity.vo.user.password,
									theActivity.vo.user.id, theActivity.u_token);
							BussinessUtil
									.saveUserHistoryAccountShared(theActivity.vo.user.email);
						} else if (!TextUtils
								.isEmpty(theActivity.vo.user.phone_num)) {
							// 如果是用手机号码登录，把当前登录的手机号码连同用户昵称保存起来
							BussinessUtil.saveUserPwdToShared(
									theActivity.vo.user.phone_num,
									theActivity.vo.user.nickname,
									theActivity.vo.user.password,
									theActivity.vo.user.id, theActivity.u_token);
							BussinessUtil.saveUserHistoryAccountShared(theActivity.vo.user.phone_num);
						} else {
							BussinessUtil.saveUserPwdToShared(null,
									theActivity.vo.user.nickname, null,
									theActivity.vo.user.id, theActivity.u_token);
						}

						// 加载用户配置信息
						BussinessUtil.getUserConfigInfo(theActivity.vo.user.id);
						// setFlags replaces any flags already on the intent with CLEAR_TOP alone.
						intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						theActivity.startActivity(intentLogin);
						theActivity.finish();
					} else {
						// 登录不成功 给出提示
						GlobalUtil
								.shortToast(theActivity, "用户名或密码错误!");
					}
					break;
				default:
					break;
				}
			}
			
		}
	}
	
	/**
	 * 自定义Adapter
	 * 
	 */

	class photoAdapter extends BaseAdapter {

		/**
		 * Each mList entry is either a date header (isHead) or a row of one to three photos;
		 * getItem and getItemId return fixed values because taps are handled by listeners on each
		 * photo view, not by the list.
		 */
		public photoAdapter(){
		}
		@Override
		public int getCount() {
            // mList is set to an empty list in onCreate before the adapter exists, so this never
            // sees null unless message 96 is skipped and the field is reassigned elsewhere.
            int i = mList.size();
			return i;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// View-holder reuse: views are looked up once per inflated row and recycled rows take
			// their Holder back from the tag, so every branch below has to set visibility and
			// content explicitly.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.myphotohome_item, null);
				holder.dateLayout = (LinearLayout) convertView
						.findViewById(R.id.dateLayout);
				holder.photosLayout = (LinearLayout) convertView
						.findViewById(R.id.photosLayout);

				holder.dateTxt = (TextView) convertView.findViewById(R.id.dateTxt);
				holder.weekTxt = (TextView) convertView.findViewById(R.id.weekTxt);

				holder.sceneryTxt = (TextView) convertView.findViewById(R.id.sceneryTxt);
				holder.photoNumTxt = (TextView) convertView.findViewById(R.id.photoNumTxt);

				holder.photoLayout1 = (View) convertView.findViewById(R.id.photoLayout1);
				holder.photoLayout2 = (View) convertView.findViewById(R.id.photoLayout2);
				holder.photoLayout3 = (View) convertView.findViewById(R.id.photoLayout3);

				holder.photoView1 = (CustomImageView) convertView.findViewById(R.id.photoImgView1);
				holder.photoView2 = (CustomImageView) convertView.findViewById(R.id.photoImgView2);
				holder.photoView3 = (CustomImageView) convertView.findViewById(R.id.photoImgView3);

				holder.pathBtn = (ImageButton) convertView.findViewById(R.id.pathBtn);
				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}

			// Header rows show the date block and hide the photo strip; photo rows do the reverse,
			// because a recycled view may have been either kind.
			if (mList.get(position).isHead) {
				holder.dateLayout.setVisibility(View.VISIBLE);
				holder.photosLayout.setVisibility(View.GONE);
				holder.weekTxt.setText(TimeUtil.getWeekTime((mList.get(position).date)));
				// The header's date goes through getConvertTime first, so only the three dates
				// that method recognises give a non-zero time to format.
				holder.dateTxt.setText(TimeUtil.getGroupTime(getConvertTime((mList.get(position).date))));
				// Same width as the photo rows set further down, so headers and photo strips line
				// up.
				holder.dateLayout.getLayoutParams().width = LayoutParamUtils.getViewWidth(606);
				
				// With albumnums 5 and photonums 2 this gives "上传5张 2张"; with both zero the text
				// is empty.
				String str = "";
				if (mList.get(position).albumnums > 0)
					str = "上传" + mList.get(position).albumnums + "张";
				if (mList.get(position).photonums > 0)
					str = str + " " + mList.get(position).photonums + "张";

				holder.photoNumTxt.setText(str);
				
				holder.dateLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});

				// 照片地理位置重复显示处理
				holder.sceneryTxt.setText(StringUtil.repeatPlace(mList
						.get(position).places));
				// For a header, photoList is the list of non-album photos with lat, lng and name
				// that getResetList attached; the route button appears only when it holds three or
				// more.
				if (mList.get(position).photoList != null
						&& mList.get(position).photoList.size() >= 3) {
					holder.pathBtn.setVisibility(View.VISIBLE);
					holder.pathBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							i.putExtra("points", (Serializable) mList
									.get(position));
							// Class.forName probes for the Google Maps library; when it is missing
							// the ClassNotFoundException sends the same intent to GDPhotoToMap
							// instead.
							try{
								Class.forName("com.google.android.maps.MapActivity");
								i.setClass(MyPhotoHomeActivity.this, PhotoToMap.class);
								startActivity(i);
							} catch (Exception e) {
								// 没有Google地图时使用高德地图
								i.setClass(mContext, GDPhotoToMap.class);
								startActivity(i);
							}
						}
					});
				} else {
					holder.pathBtn.setVisibility(View.GONE);
				}

			} else {
				// Photo row: the strip is 606 design units wide and each cell's height is a third
				// of that width after 4 units of spacing, for example (604 - 4) / 3 = 200 when
				// getViewWidth(606) returns 604.
				holder.photosLayout.setVisibility(View.VISIBLE);
				holder.dateLayout.setVisibility(View.GONE);
				holder.photosLayout.getLayoutParams().width = LayoutParamUtils.getViewWidth(606);
				int offer = 4;
				holder.photoLayout1.getLayoutParams().height = (LayoutParamUtils.getViewWidth(606) - offer) / 3;
				holder.photoLayout2.getLayoutParams().height = (LayoutParamUtils.getViewWidth(606) - offer) / 3;
				holder.photoLayout3.getLayoutParams().height = (LayoutParamUtils.getViewWidth(606) - offer) / 3;
                final int textSize = 13;
				// Every photo row is created with at least one photo in getResetList, so index 0
				// is always present here; indexes 1 and 2 are read only in the size checks below.
				final List<photoVO> listVo = mList.get(position).getPhotoList();
				holder.photoView1.setVisibility(View.VISIBLE);
				holder.photoView1.setSeeLimitState(BussinessUtil
						.getPermisstion(listVo.get(0).p_type));
				holder.photoView1.setTitleTextSize(ImageUtil.px2dip(textSize));
				holder.photoView1
						.setTitleText(TextUtils.isEmpty(listVo.get(0).description) ? ""
								: listVo.get(0).description);
				// 语音
				holder.photoView1.setSoundTag(listVo.get(0).getSound_url());
				// arrNum above zero is shown as the upload count title; zero or less clears the
				// title.
				if (listVo.get(0).arrNum > 0)
					holder.photoView1.setUploadTitle(listVo.get(0).arrNum
							+ "");
				else
					holder.photoView1.setNoTitle();
				// The image is a raw resource looked up by the photo's name and decoded at 200 by
				// 200; getIdFromName gives -1 when no resource has that name.
				mImageFetcher.loadLocalBitmap(getIdFromName(listVo.get(0).name),
						holder.photoView1.getImageView(), 200, 200);

				// Opens the single-photo screen only when the photo has an id that is neither
				// empty nor "0".
				holder.photoView1
						.setOnClickListener(new View.OnClickListener() {
							int albumid = 0;
							String photoId = "";

							@Override
							public void onClick(View v) {
								// 判断照片是否为专辑照片
								if (!TextUtils.isEmpty(listVo.get(0)
										.getAlbumuuid())
										&& listVo.get(0).getAlbumid() != 0)
									albumid = listVo.get(0).getAlbumid();
								if (!TextUtils
										.isEmpty(listVo.get(0).getId()))
									photoId = listVo.get(0).getId();
								
								if (!TextUtils.isEmpty(photoId) && !"0".equals(photoId)) {
									Intent intent = new Intent( MyPhotoHomeActivity.this, PhotoInfoActivityForSingle.class);
									intent.putExtra("photoid", photoId);
									startActivity(intent);
								}
							}
						});

				// Listeners for the second and third cells are set for every row, but they can
				// only fire when the size checks below have made those cells visible.
				holder.photoView2
						.setOnClickListener(new View.OnClickListener() {
							int albumid = 0;
							String photoId = "";

							@Override
							public void onClick(View v) {
								// 判断照片是否为专辑照片
								if (!TextUtils.isEmpty(listVo.get(1)
										.getAlbumuuid())
										&& listVo.get(1).getAlbumid() != 0)
									albumid = listVo.get(1).getAlbumid();
								if (!TextUtils
										.isEmpty(listVo.get(1).getId()))
									photoId = listVo.get(1).getId();
								
								if (!TextUtils.isEmpty(photoId) && !"0".equals(photoId)) {
									Intent intent = new Intent( MyPhotoHomeActivity.this, PhotoInfoActivityForSingle.class);
									intent.putExtra("photoid", photoId);
									startActivity(intent);
								}
							}
						});

				holder.photoView3
						.setOnClickListener(new View.OnClickListener() {
							int albumid = 0;
							String photoId = "";

							@Override
							public void onClick(View v) {
								// 判断照片是否为专辑照片
								if (!TextUtils.isEmpty(listVo.get(2)
										.getAlbumuuid())
										&& listVo.get(2).getAlbumid() != 0)
									albumid = listVo.get(2).getAlbumid();

								if (!TextUtils
										.isEmpty(listVo.get(2).getId()))
									photoId = listVo.get(2).getId();
								if (!TextUtils.isEmpty(photoId) && !"0".equals(photoId)) {
									Intent intent = new Intent( MyPhotoHomeActivity.this, PhotoInfoActivityForSingle.class);
									intent.putExtra("photoid", photoId);
									startActivity(intent);
								}
							}
						});

				// Three photos fill all cells with permission, sound, description and upload
				// title; the other branches hide the cells that have no photo.
				if (listVo.size() == 3) {
					holder.photoView2.setVisibility(View.VISIBLE);
					holder.photoView3.setVisibility(View.VISIBLE);
					holder.photoView2
							.setSeeLimitState(BussinessUtil
									.getPermisstion(listVo.get(1).p_type));
					// 录音标识
					holder.photoView2.setSoundTag(listVo.get(1)
							.getSound_url());
					holder.photoView2.setTitleTextSize(ImageUtil
							.px2dip(textSize));
					// 照片描述
					holder.photoView2
							.setTitleText(TextUtils.isEmpty(listVo.get(1).description) ? ""
									: listVo.get(1).description);
					// 是否为新上传

					if (listVo.get(1).arrNum > 0)
						holder.photoView2
								.setUploadTitle(listVo.get(1).arrNum
										+ "");
					else
						holder.photoView2.setNoTitle();
					holder.photoView3
							.setSeeLimitState(BussinessUtil
									.getPermisstion(listVo.get(2).p_type));
					// 录音标识
					holder.photoView3.setSoundTag(listVo.get(2)
							.getSound_url());
					holder.photoView3.setTitleTextSize(ImageUtil
							.px2dip(textSize));
					// 照片描述
					holder.photoView3
							.setTitleText(TextUtils.isEmpty(listVo.get(2).description) ? ""
									: listVo.get(2).description);
					// 是否为新上传
					if (listVo.get(2).arrNum > 0)
						holder.photoView3
								.setUploadTitle(listVo.get(2).arrNum
										+ "");
					else
						holder.photoView3.setNoTitle();

					mImageFetcher.loadLocalBitmap(
							getIdFromName(listVo.get(1).name),
							holder.photoView2.getImageView(), 200, 200);
					mImageFetcher.loadLocalBitmap(
							getIdFromName(listVo.get(2).name),
							holder.photoView3.getImageView(), 200, 200);
				} else if (listVo.size() == 2) {
					// Two photos: the third cell is hidden so a recycled three-photo row does not
					// keep showing an old image.
					holder.photoView2.setVisibility(View.VISIBLE);
					holder.photoView3.setVisibility(View.GONE);

					holder.photoView2
							.setSeeLimitState(BussinessUtil
									.getPermisstion(listVo.get(1).p_type));
					// 录音标识
					holder.photoView2.setSoundTag(listVo.get(1)
							.getSound_url());
					holder.photoView2.setTitleTextSize(ImageUtil
							.px2dip(textSize));
					// 照片描述
					holder.photoView2
							.setTitleText(TextUtils.isEmpty(listVo.get(1).description) ? ""
									: listVo.get(1).description);
					// 是否为新上传
					if (listVo.get(1).arrNum > 0)
						holder.photoView2
								.setUploadTitle(listVo.get(1).arrNum
										+ "");
					else
						holder.photoView2.setNoTitle();
					mImageFetcher.loadLocalBitmap(
							getIdFromName(listVo.get(1).name),
							holder.photoView2.getImageView(), 200, 200);
				} else {
					// One photo: only the first cell stays visible.
					holder.photoView2.setVisibility(View.GONE);
					holder.photoView3.setVisibility(View.GONE);
				}
			}

			return convertView;
		}


		/**
		 * Holds the views of one inflated row so getView can fill recycled rows without searching
		 * the layout again.
		 */
		public class Holder {
			private LinearLayout dateLayout;
			private LinearLayout photosLayout;
			private TextView dateTxt;
			private TextView weekTxt;
			private TextView sceneryTxt;
			// 上传或者收藏的照片信息
			private TextView photoNumTxt;

			private View photoLayout1;
			private View photoLayout2;
			private View photoLayout3;
			// 照片容器
			private CustomImageView photoView1;
			private CustomImageView photoView2;
			private CustomImageView photoView3;
			// 按钮
			private ImageButton pathBtn;
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the display metrics must be read before initBodyLayout because the menu
		// dialog uses dm.heightPixels and the header uses topWidth, and the layouts must exist
		// before initCache fills the header views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myphotohome_demo_layout);
		// 初始化数据
		mList = new ArrayList<photoListVO>();
		//sina微博
		mWeibo = Weibo.getInstance(
				"YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html");
		
		
		//初始化分辨率
		BussinessUtil.saveSrceenWidth(this);
		// The display's pixel metrics are kept in dm for CreateCustomMenuDialog as well as for the
		// width below.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels ;
		topLeftRightWidth = LayoutParamUtils.dip2px(16);
		topWidth = (width-topLeftRightWidth)/3-0;
		
		Intent intentShare = getIntent();
		Bundle bundle = intentShare.getExtras();
		// Created before initCache and the adapter because getView loads every cell image through
		// it.
		mImageFetcher = new LocalImageFetcher();		
		// 初始化布局
		initBodyLayout();
		initBottomLayout();
		initCache();
		// initCache has already sent message 96, but the handler runs it on the main thread only
		// after onCreate returns, by which time this adapter is set.
		adapter = new photoAdapter();
		listview.setAdapter(adapter);
	}

	/**
	 * Loads the demo profile and photo data and turns the photos into list rows; the result
	 * reaches the screen through message 96.
	 */
	private void initCache(){
		// 用户信息成员缓存操作
		String userInfoJson = getUserInfoFromRaw();
		// If the profile JSON fails to parse, the method returns here and the photo section below
		// never runs, so the list stays empty.
		if (!TextUtils.isEmpty(userInfoJson)) {
			try {
				userInfoVO = GsonUtils.fromJson(userInfoJson,HomePageVO.class);
			} catch (Exception e) {
				return;
			}
			
			if (userInfoVO != null && userInfoVO.user != null) {
				// 设置头部布局数据
				setHeadViewValue();
			}
		}
		// 获取照片成员缓存数据
		// 缓存判断,如果没有走Json，如果有走缓存
		if ((photosVO = getSerializableFile()) == null) {
			// Used only when the serialized copy cannot be read: the raw JSON is parsed, the parse
			// time is logged and the result is written to the files directory for the next launch.
			long startTime = System.currentTimeMillis();
			String photosJson = getPhotosJsonFromRaw();
			if (!TextUtils.isEmpty(photosJson)) {
				try {
					photosVO = mGson.fromJson(photosJson, PhotosVO.class);
					long endTime = System.currentTimeMillis();
					LogUtil.print("PhotosVO 对象从读取到解析的时间:" + (endTime-startTime));
					inputSerializableFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Public keeps every photo; the third argument is not read by getResetList.
		mTmpList = getResetList(photosVO.memoryphotos, Permission.Public, false);
		// Queued instead of run directly, so the list and header update after onCreate has
		// finished.
		handler.sendEmptyMessage(96);
	}
    
    /**
     * Writes photosVO with Java serialization to the file myphotoHomeOut in the app files
     * directory, the same name getSerializableFile reads.
     */
    private void inputSerializableFile(){
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = new FileOutputStream(getFilesDir().getPath()
					+ File.separator + "myphotoHomeOut");
			oos = new ObjectOutputStream(fos);
			oos.writeObject(photosVO);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				oos.flush();
				oos.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}

		}
	}

    /**
     * Returns null on any failure, including the file not existing on first launch, which makes
     * initCache fall back to the raw JSON.
     */
    private PhotosVO getSerializableFile(){
		long startTime = System.currentTimeMillis();
		FileInputStream fis = null;
		ObjectInputStream oin = null;
		PhotosVO vo = null; 
		try {
			fis = new FileInputStream(getFilesDir()+ File.separator + "myphotoHomeOut");
			oin = new ObjectInputStream(fis);
			vo = (PhotosVO) oin.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		long endTime = System.currentTimeMillis();
		LogUtil.print("取得序列化对象时间:" + (endTime-startTime));
		return vo;
	}
	/** 从Raw读取照片json字符串 **/
	private String  getPhotosJsonFromRaw(){
		// Lines are joined without line breaks, which leaves JSON valid since they are only
		// whitespace there; an IOException returns whatever was read so far.
		StringBuffer builder=new StringBuffer();
		InputStream myFile=this.getResources().openRawResource(R.raw.memoryphotos_v250);
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(myFile,"utf-8"));
		} catch (UnsupportedEncodingException e1) {
		}
		String tmp;
		try {
			while((tmp=br.readLine())!=null){
				builder.append(tmp);
			}
			br.close();
			myFile.close();
		} catch (IOException e) {
		}
		return builder.toString();
	}
	
	/** 从Raw读取用户信息json字符串 **/
	private String  getUserInfoFromRaw(){
		// Same reading steps as getPhotosJsonFromRaw, applied to the profile resource.
		StringBuffer builder=new StringBuffer();
		InputStream myFile=this.getResources().openRawResource(R.raw.newmymainpage);
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(myFile,"utf-8"));
		} catch (UnsupportedEncodingException e1) {
		}
		String tmp;
		try {
			while((tmp=br.readLine())!=null){
				builder.append(tmp);
			}
			br.close();
			myFile.close();
		} catch (IOException e) {
		}
		return builder.toString();
	}
	
	private void initBodyLayout() {
		
		//自定义头部菜单
		CreateCustomMenuDialog();
		// The guide overlay with the demo, login, registration and Weibo pages.
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
		mHeadView = getHeadView();
		listview = (ListView) findViewById(R.id.listview);
		// The header is added before onCreate calls setAdapter, and it takes list position 0, so
		// photo rows start at position 1.
		listview.addHeaderView(mHeadView);
		// After one second, and only while Global.isShowDemoLogin is set, shows the overlay and
		// jumps to page Global.showDemoLoginPage; the flag is cleared so this happens once.
		listview.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (Global.isShowDemoLogin) {
					setScrollLayoutVisibale();
					Global.isShowDemoLogin = false;
					// 如果引导界面可见
					if (mScrollLayout != null && mScrollLayout.isShown()) {
						mScrollLayout.setToScreen(Global.showDemoLoginPage);
					}
				}
			}
		}, 1000);
		
		mDemoRegOrLoginTxt = (TextView) findViewById(R.id.demoRegOrLoginTxt);
		mDemoRegOrLoginTxt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Jumps the overlay to its third page (index 2).
				mScrollLayout.snapToScreen(2);
			}
		});
		
		// The demo button and the close icon both just hide the overlay when it is showing.
		mDemoBtn = (Button)findViewById(R.id.demoBtn);
		mDemoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mScrollLayout.isShown()){
					setScrollLayoutGone(); //设置不可见
				}
			}
		});
		
		mDelBtn = (ImageView)findViewById(R.id.delBtn);
		mDelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mScrollLayout.isShown()){
					setScrollLayoutGone(); //设置不可见
				}
			}
		});
		
		mLoginBtn = (Button)findViewById(R.id.loginBtn);
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyPhotoHomeActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
		
		mNewUserBtn = (Button)findViewById(R.id.newUserBtn);
		mNewUserBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyPhotoHomeActivity.this, NewUserRegActivity.class);
				startActivity(intent);
			}
		});
		
		//新浪微博登录
		mSinaLoginLayout = (LinearLayout) findViewById(R.id.sinaLoginLayout);
		// Clears all WebView cookies before authorizing so an earlier Weibo web session is not
		// reused; CookieSyncManager.createInstance is called first because CookieManager depends
		// on it.
		mSinaLoginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    //清空cookie
			    CookieSyncManager.createInstance(MyPhotoHomeActivity.this);
			    CookieManager cookieManager = CookieManager.getInstance();
			    cookieManager.removeAllCookie();				
				mSsoHandler = new SsoHandler(MyPhotoHomeActivity.this, mWeibo);
				mSsoHandler.authorize(new AuthDialogListener()); 
			}
		});
		
	}

	// 加载底部布局
	private void initBottomLayout() {

		// Sizes for the three bottom buttons come from LayoutParamUtils; invalidate asks for a
		// redraw after the new sizes are set.
		Button myPhotosBtn = (Button) findViewById(R.id.myPhotosBtn);
		myPhotosBtn.getLayoutParams().height = LayoutParamUtils.getDyMsgHeight();
		myPhotosBtn.getLayoutParams().width = LayoutParamUtils.getDyMsgWidth();
		myPhotosBtn.invalidate();
		/** 我的照片按钮 **/
		myPhotosBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posted so it runs after the list has laid out; position 1 is the first row under
				// the header, placed getViewHeight(210) from the top.
				listview.post(new Runnable() {

					@Override
					public void run() {
						
						listview.setSelectionFromTop(1, LayoutParamUtils.getViewHeight(210));
						
					}
				});

			}
		});
		Button cameraBtn = (Button) findViewById(R.id.cameraBtn);
		cameraBtn.getLayoutParams().height = LayoutParamUtils.getHomeBtnHeight();
		cameraBtn.getLayoutParams().width = LayoutParamUtils.getHomeBtnWidth();
		cameraBtn.invalidate();

        //相机按钮
		cameraBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuDialog.showMyDialog();
			}
		});

		// 长按
		cameraBtn.setOnLongClickListener(new View.OnLongClickListener() {
			// Returning false leaves a long press unconsumed, so releasing it can still trigger
			// the click that opens the menu.
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});

		/** 动态按钮 **/

		Button dynamicBtn = (Button) findViewById(R.id.dynamicBtn);
		dynamicBtn.getLayoutParams().height = LayoutParamUtils.getDyMsgHeight();
		dynamicBtn.getLayoutParams().width = LayoutParamUtils.getDyMsgWidth();
		dynamicBtn.invalidate();
		dynamicBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves this screen for DynamicActivity and finishes it, so Back does not return
				// here.
				startActivity(new Intent(mContext, DynamicActivity.class));
				finish();
			}
		});
	}

	
	/**
	 * 按日期将照片分组，每行最多三张照片
	 * 
	 * **/
	private List<photoListVO> getResetList(List<photoVO> list, Permission type,
			boolean isNextRequest) {

		// Locks on the activity because curGroupTime is a shared field. Example with photos A, B,
		// C, D on one day and E on the next: the result is [header 1, row A B C, row D, header 2,
		// row E].
		synchronized (this) {
			if (list != null) {
				// 当前组分享的照片数
				int curGroupPhotonum = 0;
				// 当前组上传的照片数
				int curGroupAlbumNum = 0;
				// 当前组的地点
				String curGroupPlace = "";
				List<photoListVO> resetList = new ArrayList<photoListVO>();
				// 实际照片组
				List<photoVO> realPhotoList = null;
				// 组时间分组索引值
				int groupTimeIndex = 0;
				// Photos are expected in date order, because a new header is opened whenever a
				// photo's day differs from the current group's day.
				for (int i = 0; i < list.size(); i++) {
					photoListVO tmpvo = new photoListVO();
					// 处理公开照片
					if (type.ordinal() == 0
							|| list.get(i).p_type == type.ordinal()) {
						// The same-day branch reads the last entry of resetList, so it relies on a
						// header having been opened earlier in this call.
						if (TimeUtil.checkSameDay(curGroupTime,
								list.get(i).create_date)) {
							// A new row is started when the last entry is the header or already
							// holds three photos; otherwise the photo is added to that row.
							if (resetList.get(resetList.size() - 1).isHead
									|| resetList.get(resetList.size() - 1).photoList
											.size() == 3) {
								tmpvo = new photoListVO();
								List<photoVO> tmpPhotoList = new ArrayList<photoVO>();
								tmpPhotoList.add(list.get(i));
								tmpvo.photoList = tmpPhotoList;
								resetList.add(tmpvo);
							} else if (resetList.get(resetList.size() - 1).photoList
									.size() < 3) {
								resetList.get(resetList.size() - 1).photoList
										.add(list.get(i));
							}
						} else {
							// Before opening a new header, the totals gathered for the previous
							// group are written onto its header and reset; i != 0 skips this for
							// the first photo.
							if (i != 0 && resetList.size() > 0) {
								resetList.get(groupTimeIndex).photonums = curGroupPhotonum;
								resetList.get(groupTimeIndex).albumnums = curGroupAlbumNum;
								resetList.get(groupTimeIndex).places = curGroupPlace;
								curGroupPhotonum = 0;
								curGroupAlbumNum = 0;
								curGroupPlace = "";
							}
							tmpvo.isHead = true;
							tmpvo.date = list.get(i).create_date;
							curGroupTime = list.get(i).create_date;
							resetList.add(tmpvo);
							// 组的日期
							groupTimeIndex = resetList.size() - 1;

							tmpvo = new photoListVO();
							List<photoVO> tmpPhotoList = new ArrayList<photoVO>();
							tmpPhotoList.add(list.get(i));
							tmpvo.photoList = tmpPhotoList;
							resetList.add(tmpvo);
						}

						// Photos without an album add one to the shared count and their place to
						// the place string; album photos add their arrNum to the upload count
						// instead.
						if (list.get(i).albumid == 0) {
							curGroupPhotonum = curGroupPhotonum + 1;
						} else {
							curGroupAlbumNum = curGroupAlbumNum
									+ list.get(i).arrNum;
						}
						if (list.get(i).albumid == 0)
							curGroupPlace = curGroupPlace
									+ list.get(i).getPlace() + " ";
						// Non-album photos are also copied (lat, lng, name only) into the header's
						// photoList, which the route button hands to the map screens.
						if (list.get(i).albumid == 0) {
							photoVO realvo = new photoVO();
							realvo.lat = list.get(i).lat;
							realvo.lng = list.get(i).lng;
							realvo.name = list.get(i).name;

							if (resetList.get(groupTimeIndex) != null) {

								if (resetList.get(groupTimeIndex).photoList == null)
									realPhotoList = new ArrayList<photoVO>();
								realPhotoList.add(realvo);
								resetList.get(groupTimeIndex).photoList = realPhotoList;
							}
						}

						// The last photo's group has no following header to trigger the write
						// above, so its totals are stored here.
						if (i == list.size() - 1) {
							resetList.get(groupTimeIndex).photonums = curGroupPhotonum;
							resetList.get(groupTimeIndex).albumnums = curGroupAlbumNum;
							resetList.get(groupTimeIndex).places = curGroupPlace;
						}

					}
				}
				// Reset so the next call starts with no current day.
				curGroupTime = -1;
				return resetList;

			} else {
				return null;
			}
		}
	}

	
	

	/**
	 * 头部布局
	 * 
	 * @return
	 */
	private View getHeadView() {

		// Also sets mInflater, which photoAdapter uses, so this must run before the list asks for
		// any row.
		mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(R.layout.home_items_top, null);
		searchLayout = (LinearLayout) view.findViewById(R.id.searchLayout);
		icon_line = (LinearLayout) view.findViewById(R.id.icon_line);
		/**隐藏搜索功能**/
		searchLayout.setVisibility(View.GONE);
		
		// 足迹按钮
		footMarkBtn = (FrameLayout) view.findViewById(R.id.footMarkBtn);
		footMarkBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// Same Google Maps probe as the route button: FootMarkActivity when the
						// library loads, GDFootMarkActivity otherwise.
						try{
							Class.forName("com.google.android.maps.MapActivity");
							intent.setClass(mContext, FootMarkActivity.class);
							startActivity(intent);
						} catch (Exception e) {
							// 没有Google地图时使用高德地图
							intent.setClass(mContext, GDFootMarkActivity.class);
							startActivity(intent);
						}
					}
				});
		friendBtn = (FrameLayout) view.findViewById(R.id.friendBtn);
		// 朋友按钮
		friendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, FriendListActivity.class));
			}
		});

		messageHeadImg = (ImageView) view.findViewById(R.id.messageHeadImg);
		// The default avatar is decoded and cropped to a circle for the message image.
		messageHeadBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_upload_head);
		messageHeadBmp = ImageUtil.getCircleBitmap(messageHeadBmp);
		messageHeadImg.setImageBitmap(messageHeadBmp);
		mHeadSearch = (EditText) view.findViewById(R.id.search);
		// Cleared here and filled with the photo count in setHeadViewValue.
		mHeadSearch.setHint("");
		
		// 提示消息
		mNewMessageTxt = (TextView) view.findViewById(R.id.newMessageTxt);

		// 用户头像
		mHeadIconImgView = (BtnImageView) view.findViewById(R.id.iconImgView);
		// The icon row and icon are both set to one column width (topWidth) so the header scales
		// with the screen.
		icon_line.getLayoutParams().height=topWidth;
		icon_line.invalidate();
		mHeadIconImgView.getLayoutParams().height=topWidth;
		mHeadIconImgView.invalidate();
		mHeadIconImgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuDialog.showMyDialog();
			}
		});

		// 用户昵称信息
		mHeadNicknameView = (CustomTextView) view.findViewById(R.id.nicknameView);
		
		// 脚印数量
		mHeadFootmarkNumTxt = (TextView) view.findViewById(R.id.footmarkNumTxt);
		
		mHeadFriendsNumTxt = (TextView) view.findViewById(R.id.friendsNumTxt);


		return view;
	}
	
	
	
	// 设置头部布局数据
	private void setHeadViewValue() {
		// Counts come from Global and are formatted into string resources; the profile fields
		// below are set only when the demo profile has parsed.
		mHeadSearch.setHint(getString(R.string.searchDescriptionInPhotos,""+Global.userInfo.photonum));
		// 新消息数量
		mNewMessageTxt
				.setText(getString(R.string.newmessageNum, "" + Global.message_num));

		if (userInfoVO != null && userInfoVO.user != null) {
			// The icon is a raw resource found by the name in the profile; getIdFromName gives -1
			// when no resource has that name.
			mHeadIconImgView.setImageResource(getIdFromName(userInfoVO.user.icon));
			// 设置用户名字
			mHeadNicknameView.setText(userInfoVO.user.nickname);
			mHeadNicknameView.reSet();
			// 显示脚印数量
			mHeadFootmarkNumTxt.setText(userInfoVO.user.footnum	+ "");
			// 显示好友数量
			mHeadFriendsNumTxt.setText(userInfoVO.user.friendsnum + "");
		}
	}

	// 退出程序
	@TargetApi(8)
	public void exitApp() {
		// Unread notifications are saved before leaving. On SDK 8 and above the home screen is
		// brought up and the process is ended with System.exit; older versions use restartPackage
		// on this package.
		BussinessUtil.saveNoReadNotifier(this);
		if (Integer.valueOf(DeviceUtil.getSDKVersion()) >= 8) {
			Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
			mHomeIntent.addCategory(Intent.CATEGORY_HOME);
			mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mHomeIntent);
			System.exit(0);
			finish();
			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			manager.killBackgroundProcesses(getPackageName());
		} else {
			// 获取系统管理器
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// 结束所有包名下的进程
			am.restartPackage(getPackageName());
			finish();
			System.exit(0);
		}
	}

	/** 根据图片名称获取资源图片ID **/
	private int getIdFromName(String name) {
		// getIdentifier returns 0 when nothing matches; that is mapped to -1.
		int indentify = getResources().getIdentifier(Global.PKG + ":raw/" + name, null, null);
		if (indentify <= 0)
			indentify = -1;
		return indentify;
	}

	/**
	 * Returns a time in seconds: one header date value maps to one day before now, two others map
	 * to three days before now, and any other value maps to 0.
	 */
	private long getConvertTime(long time){
		
		if(time==1356969600){
			return System.currentTimeMillis()/1000-1*24*3600;
		}else if(time==1359648000){
			return System.currentTimeMillis()/1000-3*24*3600;
		}else if(time==1362067200){
			return System.currentTimeMillis()/1000-3*24*3600;
		} else {
			return 0;
		}
	}

	/** sina微博登录  **/
	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// These values are stored in fields so the profile request and sinaLoginThread can use
			// them later.
			token = values.getString("access_token");
			expires_in = values.getString("expires_in");
			uid = values.getString("uid");
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token,
					expires_in);
			// Nothing more happens unless the token is valid.
			if (accessToken.isSessionValid()) {
				// A missing WeiboAPI class only triggers a toast; the flow carries on.
				try {
					Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (ClassNotFoundException e) {
					Toast.makeText(
							MyPhotoHomeActivity.this,
							"com.weibo.sdk.android.api.WeiboAPI not found",
							Toast.LENGTH_LONG).show();
				}
				Toast.makeText(MyPhotoHomeActivity.this, "认证成功", Toast.LENGTH_SHORT).show();
			
				userapi = new UsersAPI(accessToken);
				// Asks Weibo for the profile of the authorized uid; gender, avatar URL, screen
				// name and description are kept for the registration request.
				userapi.show(Long.parseLong(uid), new RequestListener() {
					@Override
					public void onComplete(String arg0) {
						Gson gson = new Gson();
						SinaUserVO mSinaUserVO = gson.fromJson(arg0,
								SinaUserVO.class);
						if (mSinaUserVO != null) {
							sex = mSinaUserVO.getGender();
							iconUrl = mSinaUserVO.getProfile_image_url();
							weiboname = mSinaUserVO.getScreen_name();
							intro = mSinaUserVO.getDescription();
							// The thread is created before the dialog so the dialog's cancel
							// listener can set its cancelled flag.
							final sinaLoginThread loginThread = new sinaLoginThread();
							// The progress dialog is built through runOnUiThread, so it is created
							// on the main thread whatever thread delivers this callback.
							runOnUiThread(new Runnable(){
								public void run(){
									 mProgressDialog =new ProgressDialog(MyPhotoHomeActivity.this);  
									 mProgressDialog.setMessage("正在登录...");
									 mProgressDialog.show(); 
									 mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
									  public void onCancel(DialogInterface dialog) {
										  loginThread.cancelled = true;
									  }
								    });	
									 
								}
							  });
							loginThread.start();
						}
					}

					@Override
					public void onError(WeiboException arg0) {
					}

					@Override
					public void onIOException(IOException arg0) {
					}
				});
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}
	
	// 新浪微博登录线程
	class sinaLoginThread extends Thread {
		/**
		 * volatile because the main thread sets it from the dialog's cancel listener while the
		 * worker reads it after each network call; once set, later results are discarded.
		 */
		volatile boolean cancelled = false;

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Gson gson = new Gson();
			params.add(new BasicNameValuePair("weibo_id",uid));
            // weiboCheck tells whether this Weibo id has an account: -1 failed, 0 known user to
            // log in, 1 new user to register; any other state does nothing.
            String result = HttpFormUtil.postUrl("weiboCheck", params, "get");
            if (cancelled) {
            	return;
            }
            // A null parse result, for example from an empty reply, ends the flow through message
            // 0.
            ResultVO mResultVO = gson.fromJson(result, ResultVO.class);
            if (mResultVO == null) {
            	handler.sendEmptyMessage(0);
            	return;
            }
            switch(mResultVO.state){
                case -1:
                	MyPhotoHomeActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),"登录失败" , Toast.LENGTH_SHORT).show();
						}
					});
                	break;
                case 0:	
                	List<NameValuePair> params1 = new ArrayList<NameValuePair>();
                	params1.add(new BasicNameValuePair("weibo_id",uid));
                	params1.add(new BasicNameValuePair("token_key",token));
                	params1.add(new BasicNameValuePair("expires_in",expires_in));
                	// Login also sends app version, device MAC address, OS version and the p_state
                	// string resource.
                	params1.add(new BasicNameValuePair("version",DeviceUtil.getLocalVersion(MyPhotoHomeActivity.this).versionName));
	    			params1.add(new BasicNameValuePair("mark",DeviceUtil.getLocalMacAddress(MyPhotoHomeActivity.this) ));
	    			//系统版本
	    			params1.add(new BasicNameValuePair("p_version",DeviceUtil.getSDKVserionName()));
    			    params1.add(new BasicNameValuePair("p_state",getString(R.string.p_state)));
                	String json = HttpFormUtil.postUrl("checkLogin", params1, "get");
                	if (cancelled) {
                		return;
                	}
                    // An empty reply goes to message 0; otherwise the parsed LoginVO is stored in
                    // the vo field for message 83.
                    if(TextUtils.isEmpty(json)){
                    	handler.sendEmptyMessage(0);
                    }else{
                    	vo = new LoginVO();
                    	vo = gson.fromJson(json, LoginVO.class);
                    	handler.sendEmptyMessage(83);
                    }
                	break;
                case 1:
                	List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                	params2.add(new BasicNameValuePair("weibo_id",uid));
                	params2.add(new BasicNameValuePair("token_key",token));
                	params2.add(new BasicNameValuePair("expires_in",expires_in));
                	params2.add(new BasicNameValuePair("sex",sex));
                	params2.add(new BasicNameValuePair("iconUrl",iconUrl));
                	params2.add(new BasicNameValuePair("intro",intro));
                	params2.add(new BasicNameValuePair("weiboname",weiboname));
                	String jsons = HttpFormUtil.postUrl("simplelogin", params2, "get");
                	if (cancelled) {
                		return;
                	}
                	// This local vo is separate from the vo field that message 83 reads.
                	NewUserRegVO vo = gson.fromJson(jsons, NewUserRegVO.class);
                	// A positive id means registration succeeded; the token and profile go into
                	// Global and preferences before message 1.
                	if(vo != null && vo.getId()>0){
                		Global.u_token = vo.getU_token();
	                	Global.userInfo.birthday = "0";
	                	Global.userInfo.userid = vo.getId()+"";
	                	Global.userInfo.id = vo.getId()+"";
	                	Global.userInfo.nickname = weiboname;
	                	Global.userInfo.sex = Integer.valueOf(sex);
	                	PreferenceUtil.saveUserPwdToShared(MyPhotoHomeActivity.this, "", weiboname, "", vo.getId()+"", vo.getU_token());
	                	// Sent one second later so the activity restart happens after this thread
	                	// has stored its data.
	                	handler.sendEmptyMessageDelayed(1, 1000);
                	}else{
                		// Toasts must be shown on the main thread, so they are posted with
                		// runOnUiThread.
                		MyPhotoHomeActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(MyPhotoHomeActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
							}
						});
                	}
                	break;
            }
		}
	};
	
	
	
	//自定义Dialog
	private void CreateCustomMenuDialog(){
		// Called from initBodyLayout, after onCreate has filled dm.
		menuDialog = (MenuDialogView) findViewById(R.id.dialogs);
		//设置对话框全屏
		MenuDialogView.screenH =  dm.heightPixels;
		menuDialog.setMessage("注册即可拥有自己的相片日记", "#ffffff", 14.0f);
		menuDialog.onItemClickListener(new MenuDialogView.BtnClickLinear() {
	        public void btnclicklistener(int which) {
	        	switch (which) {
				case 0:
					//MENU_ITEM_REG
					startActivity(new Intent(mContext, NewUserRegActivity.class));
					// Registration finishes this screen; login leaves it on the back stack.
					finish();
					break;
				case 1:
					//MENU_ITEM_LOGIN
					startActivity(new Intent(mContext, LoginActivity.class));
					break;
				case 2:
					//清空cookie
				    CookieSyncManager.createInstance(MyPhotoHomeActivity.this);
				    CookieManager cookieManager = CookieManager.getInstance();
				    cookieManager.removeAllCookie();
					//MENU_ITEM_SINA_LOGIN
					mSsoHandler = new SsoHandler(MyPhotoHomeActivity.this, mWeibo);
					mSsoHandler.authorize(new AuthDialogListener()); 
					break;
				case 3:
					menuDialog.disMissMyDialog();
					break;
				default:
					break;
				}
	        }
	    });
		menuDialog.setItem(menuItems);
	}

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data)   { 
		// Single sign-on returns here, so the result is passed to the stored SsoHandler to
		// complete authorization.
		super.onActivityResult(requestCode, resultCode, data); 
		/**使用SSO登录会重用到***/
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	} 


	
	/**
	 * The fade-out starts on the overlay before it is hidden.
	 */
	private void setScrollLayoutGone(){
		alphaOut = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
		mScrollLayout.startAnimation(alphaOut);
		mScrollLayout.setVisibility(View.GONE);
	}
	
	/**
	 * The overlay is made visible first so the fade-in can be seen.
	 */
	private void setScrollLayoutVisibale(){
		mScrollLayout.setVisibility(View.VISIBLE);
		alphaIn = AnimationUtils.loadAnimation(mContext, R.anim.alpha_in);
		mScrollLayout.startAnimation(alphaIn);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 删除缓存图片
	public void CacheClear() {
		// Clears the local image cache used for the photo cells.
		mImageFetcher.clear();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.print("onDestroy",  "demo myphotoHomeActivity销毁");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on its first press (not a repeat) hides the overlay when it is showing, otherwise
		// finishes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			 if(mScrollLayout.isShown()){
				 setScrollLayoutGone();
			 }else{
				 finish();
			 }
		}
		return false;
	}
}
