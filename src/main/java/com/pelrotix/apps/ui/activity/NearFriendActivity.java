/*
 * Shows a paged list of nearby users fetched from the server with the current coordinates, but
 * first makes sure the signed-in user has an avatar and a sex set. onCreate either opens one of
 * three setup panels or goes straight to initlist. Each panel, once completed, starts background
 * update or upload threads and then calls initlist. Avatar pictures come from the camera
 * (PHOTOTake, then a crop returned as PHOTOCUT) or from the gallery (straight to PHOTOCUT), and
 * onActivityResult saves the cropped bitmap locally under tmpIcon. The first page is loaded by the
 * callback given to initList and later pages by the adapter's page listener; both share page,
 * unixTimes and mList.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.adapter.CustomListViewBaseAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.NearFriendListVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.listener.GoogleLocationLinstener;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.utils.StringUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.WebImageBuilder;
import com.pelrotix.apps.utils.httputils.RequstUtils;
import com.pelrotix.apps.utils.httputils.RequstUtils.RelationCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NearFriendActivity extends CustomListBaseFragmentActivity {
	private Context mContext;
	/**
	 * Rows shown by RelationAdatper. It is created fresh in setAdaper, handed out by setList and
	 * the adapter's initList, and read by position in getAmazingView and the row click handlers.
	 */
	private List<userVO> mList;
	private RelationAdatper adapter;
	/**
	 * Read from the "nickname" extra and passed to jump2UserPhotoList for every row, not the
	 * tapped row's own nickname.
	 */
	private String nickname; 
	/**
	 * Page number sent as refreshPage. The first-page loader sends it as it stands (0 on open),
	 * while the paging listener increments it before each request, so the first extra page sends
	 * 1.
	 */
	private int page = 0;

	private String otherid;
	private GoogleLocationLinstener mLocation;



	/**
	 * Set only by initSexIconLayout; it makes a PHOTOCUT result become a preview instead of being
	 * uploaded at once.
	 */
	private boolean isSexIconMode = false; 

	/**
	 * Time the screen was opened, in whole seconds, sent as refreshTime with every page so that
	 * all pages use the same refresh time.
	 */
	private long unixTimes;

	@Override
	protected void initContentView() {
		setContentView(R.layout.nearfriend_layout); 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		mLocation = new GoogleLocationLinstener();
		if (getIntent().getExtras()!=null) {
			otherid = getIntent().getExtras().getString("otherid");
			nickname = getIntent().getExtras().getString("nickname");
		}
		mContext = this;
		getListView().setScrollingCacheEnabled(false);

		getListView().setDivider(getResources().getDrawable(R.drawable.line));
		// With a height of 0 the divider drawable takes no space between rows.
		getListView().setDividerHeight(0);  
		DeviceUtil.checkLocationEnable(mContext);
		Calendar calendar = Calendar.getInstance();
		// Milliseconds are cut to seconds by integer division, e.g. 1700000000123 / 1000 =
		// 1700000000.
		unixTimes = calendar.getTimeInMillis();
		unixTimes = unixTimes / 1000;
		drawLayout();

		// Ask for a missing avatar and/or sex before showing the list
		if(TextUtils.isEmpty(Global.userInfo.getIconPath()) && Global.userInfo.sex < 0){ 
			initSexIconLayout();
		} else if(TextUtils.isEmpty(Global.userInfo.getIconPath())){ 
			initIconLayout(); 
		}else if (Global.userInfo.sex < 0) { 
			initSexLayout();
		} else {
			initlist();
		}


	} 
	private void drawLayout(){
		setTopNavigation();
		((TextView)findViewById(R.id.title)).setText("附近的人");
		Button return_btn = (Button)findViewById(R.id.previousBtn);
		return_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Tapping the title bar jumps the list back to its first row.
	 */
	private void setTopNavigation(){
		RelativeLayout mTopNavigationLayout = (RelativeLayout)findViewById(R.id.topNavigationLayout);
		mTopNavigationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getListView()!=null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getListView().setSelection(0);
						}
					});
				}
			}
		});
	}

	/**
	 * Wires the list to this screen. setAdaper builds an empty mList and the adapter, onLoading
	 * fetches the first page, and isEmpty switches to the error view.
	 */
	private void initlist(){ 
		initList(this, new DashiListCallBack() {  
			@Override
			public void setOnItemClickListener(ListView listview) { 
			}

			@Override
			public List<?> setList() { 
				return mList;
			}

			@Override
			public CustomListViewBaseAdapter setAdaper() {
				mList = new ArrayList<userVO>();

				adapter = new RelationAdatper(NearFriendActivity.this);
				return adapter;
			}

			// Runs the first-page request. jsonCode is set to 200 whether or not the reply parsed,
			// and null is returned when Gson yields null, for example for an empty reply.
			@Override
			public Object onLoading() {
				Gson gson = new Gson();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid",Global.userInfo.userid));
				// Coordinates are read from Global when the request is built, so they are whatever
				// values Global holds at that moment.
				params.add(new BasicNameValuePair("lat",""+Global.curLat));
				params.add(new BasicNameValuePair("lng",""+Global.curLng));
				params.add(new BasicNameValuePair("refreshTime",""+unixTimes));
				params.add(new BasicNameValuePair("refreshPage",""+page));
				String json = HttpFormUtil.postUrl("near_users_v_220", params, "get");
				NearFriendListVO nearFriendVO =gson.fromJson(json, NearFriendListVO.class);
				if (nearFriendVO != null) {
					jsonCode = 200;
					return nearFriendVO.nearUsers;
				} else {
					jsonCode = 200;
				}
				return null;

			}

			@Override
			public void onLoadingEnd() { 
			}

			@Override
			public void isEmpty() {
				showErrorView(true);
			} 
		}); 

	}

	@Override
	protected void onResume() { 
		super.onResume();
		// Location updates run only while the screen is in the foreground; onPause removes both
		// kinds of updates that are started here.
		if (mLocation!=null) {
			mLocation.setup();
		} 
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mLocation!=null) {  
			mLocation.removeUpdates();          
			mLocation.removeGDUpdates();
		}
		MobclickAgent.onPause(this);
	}

	/**
	 * Request codes for onActivityResult; LOCALTAKE is accepted there but does nothing.
	 */
	private final static int PHOTOTake = 1001;
	private final static int PHOTOCUT = 1002;
	private final static int LOCALTAKE = 1003;
	private String tmpIcon = null;
	private int tmpSex = -1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Cancelled or failed results are ignored, so tmpIcon and the panels stay as they were.
		if (resultCode == Activity.RESULT_OK) {
			File temp = null;
			switch (requestCode) {
			// The camera wrote its picture to the "ih" variant of the icon path set in
			// actionHelpCameraHeadImg. That file is passed to the crop activity, whose bitmap
			// comes back inline (return-data) under PHOTOCUT.
			case PHOTOTake:

				try{

					Intent intent = new Intent("com.android.camera.action.CROP");
					temp = new File(StringUtil.insertTypeInToIconUrl(Global.userInfo.getIconPath(),"ih"));
					Uri imageUri = Uri.fromFile(temp);
					intent.setDataAndType(imageUri, "image/*");
					intent.putExtra("crop", "true");
					// A 1:1 crop scaled to 200 by 200 pixels.
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 200);
					intent.putExtra("outputY", 200);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, PHOTOCUT); 
				}catch(Exception e){
					Toast.makeText(this, "上传失败", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;
			// Reached both after the crop and straight from the gallery picker; the cropped bitmap
			// is in the "data" extra.
			case PHOTOCUT:

				try{
					Bundle extras = data.getExtras();
					if (extras != null) {

						Bitmap photo = extras.getParcelable("data"); 

						webImg = new WebImageBuilder(this);

						// A user with no icon path gets a new timestamped file name under
						// defaultImgDir; otherwise the existing path is reused and its "ih" file
						// overwritten. Either way Global.newUserHeadurl takes the base path.
						if (TextUtils.isEmpty(Global.userInfo.getIconPath())) { 
							tmpIcon = Global.defaultImgDir + System.currentTimeMillis()+".jpg";
							webImg.saveCompressBitmapToLocalDir(photo, StringUtil.insertTypeInToIconUrl(tmpIcon,"ih"));
							Global.newUserHeadurl = tmpIcon;
						} else {
							tmpIcon = Global.userInfo.getIconPath();
							webImg.saveCompressBitmapToLocalDir(photo, StringUtil.insertTypeInToIconUrl(tmpIcon,"ih"));
							Global.newUserHeadurl = Global.userInfo.getIconPath();
						} 
					// Outside the combined panel the picture is uploaded at once, the icon panel
					// is hidden and the list is loaded. In combined mode the bitmap is not
					// recycled because it becomes the avatar preview background, and the upload
					// waits for the OK button.
					if (!isSexIconMode) {
						if (photo!=null && !photo.isRecycled()) {
							photo.recycle();
						} 
						// The success toast is shown as soon as the thread starts, before the
						// upload has actually run.
						new uploadHeadThread(StringUtil.insertTypeInToIconUrl(tmpIcon,"ih"), Global.userInfo.userid).start();
						Toast.makeText(this, "上传成功", Toast.LENGTH_LONG).show();
						iconLayout.setVisibility(View.GONE);
						initlist();
					} else { 
							info_icon_layout.setBackgroundDrawable(new BitmapDrawable(getResources(), photo));
							upload_icon_mode_layout.setVisibility(View.GONE); 
					} 
					}
				}catch(Exception e){
					// Any exception here, including a null data intent, ends in the failure toast.
					Toast.makeText(this, "上传失败", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} 
				break;
			case LOCALTAKE:

				break;
			}
		} 

	}

	/**
	 * Before the camera starts, the global user's icon is set to a new timestamped path, and the
	 * camera writes its output to that path's "ih" variant. The icon stays changed even if the
	 * user then cancels.
	 */
	public void actionHelpCameraHeadImg() {  
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("return-data", true);

		String timeFile = String.valueOf(TimeUtil.getdatetime());
		Global.userInfo.icon = Global.defaultImgDir + timeFile + ".jpg";
		Uri imageUri = null;
		File out =new File(StringUtil.insertTypeInToIconUrl(Global.userInfo.getIconPath(),"ih")); 
		imageUri = Uri.fromFile(out);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);   
		startActivityForResult(intent, PHOTOTake);
	}

	/**
	 * Opens the picker with crop extras so the chosen image comes back already cropped to 200 by
	 * 200 under PHOTOCUT, skipping the PHOTOTake step.
	 */
	protected void actionHelpFromGallery() { 
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTOCUT);
		} catch (Exception e) {

		}

	} 



	LinearLayout sexiconLayout;
	private LinearLayout info_icon_layout; 
	private LinearLayout upload_icon_mode_layout;
	/**
	 * Combined panel for users missing both avatar and sex. Tapping the avatar area reveals the
	 * camera/gallery chooser, the two sex buttons set tmpSex to 1 or 0 and swap their highlight,
	 * and OK submits both.
	 */
	private void initSexIconLayout(){ 
		isSexIconMode = true;
		sexiconLayout = (LinearLayout) findViewById(R.id.sexiconLayout);  
		sexiconLayout.setVisibility(View.VISIBLE); 
		upload_icon_mode_layout = (LinearLayout) findViewById(R.id.upload_icon_all); 
		info_icon_layout = (LinearLayout) findViewById(R.id.info_icon_layout);
		LinearLayout iconCamera_all = (LinearLayout) findViewById(R.id.iconCamera_all);
		LinearLayout iconLocal_all = (LinearLayout) findViewById(R.id.iconLocal_all);
		final Button okBtn = (Button) findViewById(R.id.okBtn);
		final Button info_man = (Button) findViewById(R.id.info_man);
		final Button info_woman = (Button) findViewById(R.id.info_woman); 

		info_icon_layout.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				upload_icon_mode_layout.setVisibility(View.VISIBLE);
			}
		});
		info_man.setOnClickListener(new OnClickListener() { 
			@Override 
			public void onClick(View v) {
				info_man.setBackgroundResource(R.drawable.btn_select_left_selected);
				info_woman.setBackgroundResource(R.drawable.btn_select_right_normal);
				tmpSex = 1;
			}
		});
		info_woman.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				info_man.setBackgroundResource(R.drawable.btn_select_left_normal);
				info_woman.setBackgroundResource(R.drawable.btn_select_right_selected);
				tmpSex = 0;
			}
		});

		okBtn.setOnClickListener(new OnClickListener() {  
			@Override
			public void onClick(View v) {
				// tmpIcon is set only by a successful PHOTOCUT and tmpSex stays -1 until a sex
				// button is tapped, so both steps are required.
				if (!TextUtils.isEmpty(tmpIcon) && tmpSex>-1) {
					new uploadHeadThread(StringUtil.insertTypeInToIconUrl(tmpIcon,"ih"), Global.userInfo.userid).start();
					new UpdateSexThread(tmpSex, Global.userInfo.userid).start();
					sexiconLayout.setVisibility(View.GONE); 
					// The list loads right away, without waiting for either background thread to
					// finish.
					initlist();
				} else {
					Toast.makeText(mContext, "您还有资料未完善", Toast.LENGTH_LONG).show();
				}
			}
		});

		iconCamera_all.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				actionHelpCameraHeadImg();
			}
		});
		iconLocal_all.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				actionHelpFromGallery();
			}
		});
	}
	LinearLayout iconLayout ;
	/**
	 * Avatar-only panel. The PHOTOCUT handler hides it and loads the list once a picture has been
	 * saved.
	 */
	private void initIconLayout(){
		iconLayout = (LinearLayout) findViewById(R.id.iconLayout);
		LinearLayout iconCamera = (LinearLayout) findViewById(R.id.iconCamera);
		LinearLayout iconLocal = (LinearLayout) findViewById(R.id.iconLocal);
		iconLayout.setVisibility(View.VISIBLE); 
		iconCamera.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				actionHelpCameraHeadImg();
			}
		});
		iconLocal.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				actionHelpFromGallery();
			}
		});
	}
	LinearLayout sexLayout ;
	/**
	 * Sex-only panel. A tap sends 1 or 0, hides the panel and loads the list at once, while the
	 * update runs in the background.
	 */
	private void initSexLayout(){
		sexLayout = (LinearLayout) findViewById(R.id.sexLayout);
		LinearLayout man = (LinearLayout) findViewById(R.id.man);
		LinearLayout woman= (LinearLayout) findViewById(R.id.woman);
		sexLayout.setVisibility(View.VISIBLE);
		man.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				new UpdateSexThread(1,Global.userInfo.userid).start();
				sexLayout.setVisibility(View.GONE);
				initlist();
			}
		});
		woman.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				new UpdateSexThread(0,Global.userInfo.userid).start();
				sexLayout.setVisibility(View.GONE);
				initlist();
			} 
		}); 
	}

	/**
	 * Sends the chosen sex to the server and then stores it in the user's shared preferences,
	 * whatever the server replied.
	 */
	class UpdateSexThread extends Thread { 
		int sex = -1;
		String userid  = null;
		UpdateSexThread(int sex,String userid){
			this.sex = sex;
			this.userid = userid;
		}
		public void run() { 
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid",userid));
			params.add(new BasicNameValuePair("sex",""+sex));
			HttpFormUtil.postUrl("updateSex", params, "get");

			BussinessUtil.setUserSharePreferences("sex", Integer.valueOf(sex));
			super.run();
		}
	}

	/**
	 * Uploads the saved avatar file under the "headFile" field with an empty parameter map, after
	 * a 500 ms pause.
	 */
	class uploadHeadThread extends Thread { 
		String headurl = null;
		String userid  = null;
		uploadHeadThread(String headurl,String userid){
			this.headurl = headurl;
			this.userid = userid;
		}
		public void run() { 
			File upfile = new File(headurl);
			Map<String, String> param = new HashMap<String, String>();
			try { 
				// An interrupted pause only prints the trace; the upload still runs.
				sleep(500);
			} catch (InterruptedException e) { 
				e.printStackTrace();
			}
			HttpFormUtil.uploadPhoto(upfile, param,"uploadhead", "headFile",userid); 
			super.run();
		}
	}

	private WebImageBuilder webImg = null; 
	/**
	 * Renders mList rows. Avatars go through ImageDownloader, which uses the bundled no-upload
	 * picture as its default and caches into defaultImgDir.
	 */
	private class RelationAdatper extends CustomListAdapter { 
		private Context mContext;
		private LayoutInflater mInflater;
		private ImageDownloader imageDown;
		private Bitmap defaultIcon;

		public RelationAdatper(Context context) {
			mContext = context; 
			mInflater = LayoutInflater.from(mContext);
			defaultIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.no_upload_head);
			imageDown = new ImageDownloader(mContext, defaultIcon, Global.defaultImgDir);
			imageDown.setMode(ImageDownloader.Mode.CORRECT);
			imageDown.setThread(Thread.currentThread());
		}

		@Override
		protected Object initList() { 
			return mList;
		}
		@Override
		protected PageChangeListener setPageChangeLisener() {
			// Loads the next page. page is incremented first, and a request is made only when the
			// list already has rows; an empty first page, or a reply Gson parses as null, returns
			// null.
			return new PageChangeListener() { 
				@Override
				public ListView setListView() { 
					return null;
				}
				@Override
				public Object onLoading() { 
					page++; 
					// This local list shadows the activity's mList, which is why the size check
					// names the outer field explicitly.
					List<userVO> mList = null;
					if (NearFriendActivity.this.mList.size() > 0) {
						Gson gson = new Gson(); 
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("userid",Global.userInfo.userid));
						params.add(new BasicNameValuePair("lat",""+Global.curLat));
						params.add(new BasicNameValuePair("lng",""+Global.curLng));
						params.add(new BasicNameValuePair("refreshTime",""+unixTimes));
						params.add(new BasicNameValuePair("refreshPage",""+page));
						String json = HttpFormUtil.postUrl("near_users_v_220", params, "get");
						NearFriendListVO nearFriendVO = gson.fromJson(json, NearFriendListVO.class);
						if (nearFriendVO != null) {
							mList = nearFriendVO.nearUsers;
						}
					}
					return mList;

				}
			};
		}
		/**
		 * Caches the row's child views in the convertView tag so recycled rows skip findViewById.
		 */
		private class Holder {
			private CustomImageView friend_Icon;
			private CustomTextView friend_Name;
			private TextView timeTxt;
			private CustomTextView intro;
			private ImageView friend_state;
			private ImageView state_btn;
			private View topItem;
			private View bottomItem;
			private TextView commenFriendsNum;
			private ImageView sexImg;
		}

		@Override
		public View getAmazingView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.nearfriend_layout_listview_item, null);

				holder.friend_Icon = (CustomImageView) convertView.findViewById(R.id.relationListItemImgAreaPhoto);
				holder.friend_Name = (CustomTextView) convertView.findViewById(R.id.relationbyListItemTextName);
				holder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
				holder.intro = (CustomTextView) convertView.findViewById(R.id.intro);
				holder.friend_state = (ImageView) convertView.findViewById(R.id.relationbyListItemStatus);
				holder.state_btn = (ImageView) convertView.findViewById(R.id.relationBtn); 
				holder.topItem = convertView.findViewById(R.id.topItem);
				holder.bottomItem = convertView.findViewById(R.id.bottomItem);
				holder.commenFriendsNum = (TextView) convertView.findViewById(R.id.commenFriendsNum);
				holder.sexImg =  (ImageView) convertView.findViewById(R.id.sexImg);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.topItem.setVisibility(View.GONE);
			holder.bottomItem.setVisibility(View.GONE);
			if (position == 0) {
				holder.topItem.setVisibility(View.VISIBLE);
			}  
			if (mList.size() > 0 && position==mList.size()-1) {
				holder.bottomItem.setVisibility(View.VISIBLE);		 
			}  

			// The "ah" icon variant is requested for the row avatar.
			imageDown.download(mList.get(position).getIcon("ah"), holder.friend_Icon.getImageView());
			holder.friend_Icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentUtils.jump2UserPhotoList(NearFriendActivity.this, mList.get(position).id,nickname,mList.get(position).status);
				}
			});

			holder.intro.setText(mList.get(position).intro);
			holder.intro.reSet();
			// Records the tapped user in object_userid, then posts the relation update to a
			// Handler so it runs after the click returns. It is skipped with a toast when there is
			// no network.
			holder.state_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int status = mList.get(position).status;
					object_userid = mList.get(position).id;
					(new Handler()).post(new Runnable() {
						public void run() {
							if (!NetworkUtil.isNetworkAvailable(NearFriendActivity.this)) {

								GlobalUtil.shortToast(NearFriendActivity.this,
										"网络错误，请检查网络!");
							} else {
								RequstUtils.updateRelation(NearFriendActivity.this, mList.get(position),mList.get(position).add_friend, new RelationCallback() {
									@Override
									public void onPostRequst(int status) {
										// The row's status is changed as soon as the request is
										// posted. onComplate changes it again only when isPost is
										// true, and each change redraws the list.
										mList.get(position).status = status;
										notifyDataSetChanged();
									}

									@Override
									public void onComplate(boolean isPost, int status) { 
										if (isPost) {
											mList.get(position).status = status;
											notifyDataSetChanged();
										}

									}
								});
							}
						}
					});

					try {
						(new Handler()).post(new Runnable() {
							public void run() {

								adapter.notifyDataSetChanged();
							}

						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// The common-friends label appears only for a positive count; 0 hides it.
			if (mList.get(position).commenFriendsNum>0) {
				holder.commenFriendsNum.setVisibility(View.VISIBLE);
				holder.commenFriendsNum.setText(getString(R.string.commenFriendsNum,mList.get(position).commenFriendsNum));
			}else{
				holder.commenFriendsNum.setVisibility(View.GONE);
			}

			// Sex 0 shows the woman icon and 1 the man icon; any other value hides the icon.
			if (mList.get(position).sex==0) {
				holder.sexImg.setVisibility(View.VISIBLE);
				holder.sexImg.setBackgroundResource(R.drawable.ico_woman);
			}else if(mList.get(position).sex==1){
				holder.sexImg.setVisibility(View.VISIBLE);
				holder.sexImg.setBackgroundResource(R.drawable.ico_man);
			}else{
				holder.sexImg.setVisibility(View.GONE);
			}
			holder.friend_Name.setText(mList.get(position).getNickname());
			holder.friend_Name.reSet();
			holder.timeTxt.setText(TimeUtil.NearFriendPageConverTime(mList.get(position).getFriend_date())+"在这");
			// Status picks the row's controls: 0 shows the add button, 1 shows the look icon with
			// no button, 2 shows the verify button, and 3 shows neither.
			switch (mList.get(position).getStatus()) {
			case 0:
				holder.friend_state.setVisibility(View.GONE);
				holder.state_btn.setImageResource(R.drawable.btn_addfriends_selector);
				holder.state_btn.setVisibility(View.VISIBLE);
				break;
			case 1:
				holder.friend_state.setVisibility(View.VISIBLE);
				holder.friend_state.setImageResource(R.drawable.status_look_img_view);
				holder.state_btn.setVisibility(View.GONE);
				break;
			case 2:
				holder.friend_state.setVisibility(View.GONE);
				holder.state_btn.setVisibility(View.VISIBLE);
				holder.state_btn.setImageResource(R.drawable.btn_verifyfriend_selector);
				break;
			case 3:
				holder.friend_state.setVisibility(View.GONE);
				holder.state_btn.setVisibility(View.GONE);
				break;
			}
			// The user's own row never shows the action button, whatever its status.
			if (Global.userInfo.userid.equals(mList.get(position).id)) {
				holder.state_btn.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Id of the user whose action button was tapped last, read by uplookThread when that
		 * thread runs.
		 */
		private String object_userid;

		/**
		 * Posts a look relation between the signed-in user and object_userid.
		 */
		class uplookThread extends Thread { 
			public void run() { 
				super.run();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid",Global.userInfo.userid));
				params.add(new BasicNameValuePair("object_userid",object_userid));
				HttpFormUtil.postUrl("upLookRelation", params, "get");
			}
		}
	}
}
