package com.pelrotix.apps.ui.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.adapter.CustomListViewBaseAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.MaybeFriendVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.SinaAddFriendVO;
import com.pelrotix.apps.bean.TelListUserVO;
import com.pelrotix.apps.bean.TelVO;
import com.pelrotix.apps.bean.UserPermissionVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DESPlus;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.httputils.RequstUtils;
import com.pelrotix.apps.weibo.utils.WeiboPostUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description: 查找好友界面<br>
 * </p>
 */
public class FindFriendActivity extends CustomListBaseActivity implements Runnable{
	private Handler handler = new Handler();

	private Button home_btn;
	private LinearLayout textview;
	private Button pre;
	private List<userVO> mList = null;								//第一次加载数据的List；
	FindFriendAdapter mAdapter;
	private int selectState = 1;									//查找好友的三个状态
	private int onceselectState = 1;								//传递来的按钮的状态
	private List<userVO> nlist = null;

	private List<userVO> mlist = null;
	private List<userVO> oldlist = null;

	private postByTask mPostByTask;
	private boolean isSearch = false;								//表示是否在搜索
	private String theEditText = null;								//传递来的搜索关键字；

	private LinearLayout middleload = null;
	private LinearLayout middletext = null;
	private FrameLayout loadLayout = null;

	Handler handle = new Handler(){
@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case 1 :
					mAdapter.notifyDataSetChanged();
					break;
				case 4:
					cleanList();
					LoadPostTask();
					superHandler.sendEmptyMessage(3);
					GlobalUtil.shortToast(FindFriendActivity.this,"绑定成功!");
					break;
				case 5:
					if(onceselectState == 1){
						LinearLayout leftview = (LinearLayout)getListView().findViewWithTag("leftTabBtn");
						leftview.performClick();
					}
					if(onceselectState == 2){
						LinearLayout leftview = (LinearLayout)getListView().findViewWithTag("middleTabBtn");
						leftview.performClick();
					}

					GlobalUtil.shortToast(FindFriendActivity.this,"绑定失败!");
					break;
			}
		}
	};

	@Override
	protected void initContentView() {
		setContentView(R.layout.find_friend_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNeedLoadingView(false);
		getListView().setDividerHeight(0);
		if (getIntent().getExtras() != null) {
			int otherTo = getIntent().getIntExtra("otherTo", 1);
			switch (otherTo) {
			case 1:
				selectState = 1;
				break;
			case 2:
				selectState = 2;
				break;
			case 3:
				selectState = 3;
				break;
			default:
				selectState = 1;
				break;
			}
		}
		drawLayout();
		init();
	}

	/**
	 * 绘制布局；
	 */
	private void drawLayout(){
		home_btn = (Button)findViewById(R.id.homeBtn);
		home_btn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
		home_btn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
		home_btn.invalidate();

		textview = (LinearLayout)findViewById(R.id.other_bottom_name);
		textview.getLayoutParams().height = LayoutParamUtils.getMiddleBtnHeight();
		textview.getLayoutParams().width = LayoutParamUtils.getMiddleBtnWidth();
		textview.invalidate();

		pre = (Button)findViewById(R.id.previousBtn);
		pre.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
		pre.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
		pre.invalidate();

		middleload = (LinearLayout) findViewById(R.id.middleload);
		middletext = (LinearLayout) findViewById(R.id.middletext);
		loadLayout = (FrameLayout) findViewById(R.id.loadLayout);

		pre.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				finish();
			}
		});
		home_btn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent intent = new Intent(FindFriendActivity.this,MyPhotoHomeActivity.class);
				intent.putExtra("userid", Global.userInfo.id);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化数据;
	 */
	private void init(){
		oldlist = new ArrayList<userVO>();

		//开始加载数据;
		if(mList == null){
			mList = new ArrayList<userVO>();
		}else{
			mList.clear();
		}
		userVO mUserVO = new userVO();
		mUserVO.setSelectStateForFindFriend(selectState);
		mList.add(0, mUserVO);
		initCacheList(mList, false, true);
		handler.post(this);
	}

	@Override
	public void run(){
		initList(this, new DashiListCallBack() {
			@Override
			public void setOnItemClickListener(ListView listView) {
			}

			@Override
			public void onLoadingEnd() {

			}

			/**
			 * 第一次调用onLoading,并获得当时终端的数据
			 */
			@Override
			public Object onLoading() {
				userVO mUserVO = new userVO();
				List<userVO> lists = postInterface(selectState);
				if(lists != null){
					mlist = lists;
					mUserVO.setNull(false);
				}else{
					mlist = new ArrayList<userVO>();
					mUserVO.setNull(true);
				}
				mUserVO.setSelectStateForFindFriend(selectState);
				mlist.add(0, mUserVO);
				oldlist = mlist;
				setJsonCode(200);
				return mlist != null ? mlist : null;
			}

			@Override
			public CustomListViewBaseAdapter setAdaper() {
				superHandler.sendEmptyMessage(2);
				mAdapter = new FindFriendAdapter(FindFriendActivity.this);
				return mAdapter;
			}

			public void isEmpty() {
				showErrorView(true);
			}

			@Override
			public List<?> setList() {
				setJsonCode(200);
				return mList;
			}
		});
	}

	public void LoadPostTask(){
		if(mPostByTask != null && mPostByTask.getStatus() != AsyncTask.Status.FINISHED){
			mPostByTask.cancel(true);
		}
		mPostByTask = new postByTask();
		mPostByTask.execute();
	}

	public void cleanList(){
		mList.clear();
		oldlist.clear();
		userVO mUserVO = new userVO();
		mUserVO.setSelectStateForFindFriend(selectState);
		mList.add(0, mUserVO);
		handle.sendEmptyMessage(1);
	}

	public List<userVO> postInterface(int selectState){
		nlist = new ArrayList<userVO>();
		List<NameValuePair> par = new ArrayList<NameValuePair>();
		Gson gson = new Gson();
		String resultJson = "";
		par.add(new BasicNameValuePair("userid", Global.userInfo.userid));
		switch(selectState){
		case 1:					//通过点赞找到的可能认识的好友；
			resultJson = HttpFormUtil.postUrl("findKnowFriends", par, "get");
			MaybeFriendVO mRankingVO = gson.fromJson(resultJson, MaybeFriendVO.class);
			if(mRankingVO != null && mRankingVO.memberList != null && mRankingVO.memberList.size() != 0){

				nlist = mRankingVO.memberList;
			}else{
				nlist = null;
			}
			break;
		case 2:
			telList = new ArrayList<userVO>();
			int max = getLinkmanSize();
			if(max > 0){
				if(telList != null){
					telList.clear();
				}
				telList.addAll(getLinkmanList());
				String linkManJson = parsert2Json(telList, true);
				par.add(new BasicNameValuePair("linkman_num",linkManJson));
				resultJson = HttpFormUtil.postUrl("uploadAddressBook", par, "post");
			}
			TelListUserVO listUserVO = gson.fromJson(resultJson, TelListUserVO.class);
			if(listUserVO != null){
				nlist = listUserVO.regNums;
			}else{
				nlist = null;
			}
			break;
		case 3:
			resultJson = HttpFormUtil.postUrl("newWeiboFriends", par, "get");
			SinaAddFriendVO mSinaFriendVO = gson.fromJson(resultJson, SinaAddFriendVO.class);
			if(mSinaFriendVO != null && mSinaFriendVO.getWlist() != null){
				nlist = mSinaFriendVO.getWlist();
			}else{
				nlist = null;
			}
			break;
		}
		return nlist;
	}
	/**
	 * get the size of link man
	 */
	private int getLinkmanSize() {
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		int re = cursor.getCount();
		cursor.close();
		return re;
	}

	/**
	 * 比对字符串；
	 */
	private List<userVO> newList(String spell,List<userVO> theMList){
		List<userVO> newlist = new ArrayList<userVO>();
		for(int i = 1;i<theMList.size();i++){
			if(theMList.get(i).nickname.toUpperCase().indexOf(spell.toUpperCase())>=0){
				newlist.add(theMList.get(i));
			}
		}
		userVO mUserVO = new userVO();
		mUserVO.setSelectStateForFindFriend(selectState);
		newlist.add(0,mUserVO);
		return newlist;
	}

	private List<userVO> telList;// 本地联系人

	/**
	 * get all linked man from local contact
	 */
	private List<userVO> getLinkmanList() {

		List<userVO> linkList = new ArrayList<userVO>();
		ContentResolver cr = getContentResolver();
		// get all of contacts
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		int i = 0;
		while (cursor.moveToNext()) {
			int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			int displayNameColumn = cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			int contactId = cursor.getInt(idColumn);
			String name = cursor.getString(displayNameColumn);

			// get all of phone of current contact
			String phoneNumber = "";
			String numberType = "";
			int phoneCount = cursor
					.getInt(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
			if (phoneCount > 0) {
				Cursor phones = getContentResolver()
						.query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = " + contactId, null, null);
				while (phones.moveToNext()) {
					phoneNumber += phones
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
							+ ",";
					numberType += phones
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))
									+ ",";
				}
				phones.close();
			}

			Cursor emailCur = cr.query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
					new String[] { contactId + "" }, null);
			String email = "";
			String emailType = "";

			while (emailCur.moveToNext()) {
				email += emailCur
						.getString(emailCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))
								+ ",";

				emailType += emailCur
						.getString(emailCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)) + ",";

			}
			emailCur.close();
			if (!TextUtils.isEmpty(phoneNumber)) {
				userVO linkmanInfo = new userVO();
				linkmanInfo.telVO = new TelVO();
				linkmanInfo.telVO.linkname = name;
				linkmanInfo.telVO.setNumber(phoneNumber.split(","));
				linkmanInfo.telVO.setTel(formatPhoneNumber(phoneNumber));
				linkmanInfo.telVO.setTelType(numberType);
				linkList.add(linkmanInfo);
			}
			i++;
		}
		cursor.close();

		return linkList;
	}

	/**
	 * 解析成JSON字符串
	 */
	private String parsert2Json(List<userVO> list, boolean decode) {
		JSONObject jsonObject;
		if (list != null) {
			jsonObject = new JSONObject();
			JSONObject object = new JSONObject();
			for (int i = 0; i < list.size(); i++) {
				JSONArray array2 = new JSONArray();
				for (int j = 0; j < list.get(i).telVO.getNumber().length; j++) {
					array2.put(list.get(i).telVO.getNumber()[j]);
				}
				try {
					if (array2.length() > 0) {
						object.put(list.get(i).telVO.linkname, array2);
					}

				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}
			try {
				jsonObject.put("link_man_num", object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String res = jsonObject.toString().replace("\\", "");
			LogUtil.print(res);
			if (decode) {
				try {
					DESPlus plus = new DESPlus("YOUR_DES_KEY");
					res = plus.encrypt(res);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			return res;
		}
		return null;
	}

	/**
	 * format phone number
	 */
	private String formatPhoneNumber(String number) {
		String[] phones = number.split(",");
		String res = "";
		for (int i = 0; i < phones.length; i++) {
			if (i == phones.length - 1) {
				res += (i + 1) + "_" + phones[i];
				break;
			}
			res += (i + 1) + "_" + phones[i] + ",";
		}
		return res;
	}

	private class FindFriendAdapter extends CustomListAdapter{
		private Context mContext;
		private LayoutInflater mInflater;
		private ImageDownloader iconDownloader;

		public FindFriendAdapter(Context context){
			mContext = context;
			mInflater = LayoutInflater.from(context);
			Bitmap defaultIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.no_upload_head);
			iconDownloader = new ImageDownloader(mContext, defaultIcon, Global.defaultImgDir);
			iconDownloader.setMode(ImageDownloader.Mode.CORRECT);
			iconDownloader.setThread(Thread.currentThread());
		}

		@Override
		protected Object initList(){
			return mList;
		}

		@Override
		protected PageChangeListener setPageChangeLisener(){
			return new PageChangeListener(){
				@Override
				public Object onLoading(){
					List<userVO> list = null;
					List<NameValuePair> params = null;
					String resultJson = "";
					if(selectState == 1){
						Gson gson = new Gson();
						int ends = mList.get(mList.size()-1).indexNum+1;
						params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("userid", Global.userInfo.userid));
						params.add(new BasicNameValuePair("indexNum", new StringBuilder(String
								.valueOf(ends)).toString()));
						resultJson = HttpFormUtil.postUrl("findKnowFriends", params, "get");
						MaybeFriendVO mMessageVO = gson.fromJson(resultJson, MaybeFriendVO.class);
						if(mMessageVO == null || isSearch){
							list = null;
						}else{
							list = mMessageVO.memberList;
						}

					}else{
						list = null;
					}
					return list;
				}

				@Override
				public ListView setListView(){
					return null;
				}
			};
		}

		@Override
		public View getAmazingView(final int position, View convertView, ViewGroup parent)
		{
			Holder holder;
			if(convertView == null)
			{
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.find_friend_item, null);
				holder.findfrienditem = (LinearLayout) convertView.findViewById(R.id.findfrienditem);
				holder.icon_for_find = (CustomImageView) convertView.findViewById(R.id.icon_for_find);
				holder.friend_name = (CustomTextView) convertView.findViewById(R.id.friend_name);
				holder.friend_time = (TextView) convertView.findViewById(R.id.friend_time);
				holder.friend_num = (CustomTextView) convertView.findViewById(R.id.friend_num);
				holder.add_friend_btn = (ImageView) convertView.findViewById(R.id.add_friend_btn);
				holder.noshouquan = (LinearLayout) convertView.findViewById(R.id.noshouquan);
				holder.oath = (Button) convertView.findViewById(R.id.oath);
				convertView.setTag(holder);
			}
			else
			{
				holder = (Holder) convertView.getTag();
			}

			//:如果没有关系那么需要设置为无没有东西这个选项;

			if(position == 0){//:显示没有;或者为不让用通讯录;
				holder.findfrienditem.setVisibility(View.GONE);

				if (selectState == 2&&Global.switchvo.contactSwitch!=1) {
					holder.noshouquan.setVisibility(View.VISIBLE);
				}else{
					holder.noshouquan.setVisibility(View.GONE);
				}

			}else{
				if(mList.get(position) == null || mList.get(position).id == null){
					holder.findfrienditem.setVisibility(View.GONE);
				}else{
					if(selectState == 2){
						if(mList.get(position).relation != null){
							BussinessUtil.setRelationView(Integer.parseInt(mList.get(position).relation), holder.add_friend_btn);
						}
					}else{
						BussinessUtil.setRelationView(mList.get(position).status, holder.add_friend_btn);
					}
					holder.findfrienditem.setVisibility(View.VISIBLE);
					iconDownloader.download(mList.get(position).getIcon("ah"), holder.icon_for_find.getImageView());
					if(mList.get(position).getNickname() != null && !mList.get(position).getNickname().trim().equals("")){
						holder.friend_name.setText(mList.get(position).getNickname());
						holder.friend_name.reSet();
					}else{
						holder.friend_name.setText("");
					}

					holder.add_friend_btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							RequstUtils.updateRelation(mContext, mList.get(position),
									mList.get(position).status,
									new RequstUtils.RelationCallback() {

										@Override
										public void onPostRequst(int relation) {
											mList.get(position).status = relation;
											notifyDataSetChanged();
										}

										@Override
										public void onComplate(boolean success, int relation) {
											mList.get(position).status = relation;
											notifyDataSetChanged();
										}
									});
						}
					});
					BussinessUtil.setRelationView(mList.get(position).status, holder.add_friend_btn);
					switch(selectState){
					case 1:
						holder.friend_time.setText("");
						holder.friend_num.setText("共同好友："+mList.get(position).commenFriendsNum+"个");
						break;
					case 2:
						holder.friend_time.setText("");
						if(mList.get(position).linkman_name != null){
							holder.friend_num.setText(mList.get(position).linkman_name);
						}else{
							holder.friend_num.setText("");
						}
						break;
					case 3:
						holder.friend_time.setText("");
						holder.friend_num.setText(mList.get(position).weiboname);
						break;
					}

					holder.icon_for_find.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Intent intent = new Intent(mContext, NewEveryOneFragmentActivity.class);
							intent.putExtra("fragmentType", 0);
							intent.putExtra("userid",Global.userInfo.userid);
							intent.putExtra("otherid", mList.get(position).getId());
							startActivity(intent);

						}
					});

					final Holder holder1 = holder;


					holder.oath.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							holder1.noshouquan.setVisibility(View.GONE);
							isSearch = false;			//表示取消搜索;
							selectState = 2;
							mAdapter.notifyNoMorePages();
							cleanList();
							LoadPostTask();
							Global.switchvo.contactSwitch = 1;
							BussinessUtil.setUserSharePreferences("contactSwitch", 1);
							updateSeverDate();
						}
					});

				}
			}

			//增加加载更多菊花
			if(mList.size()>1){
				if(loadLayout.getVisibility() == View.VISIBLE){
					loadLayout.setVisibility(View.GONE);
					superHandler.sendEmptyMessage(3);
				}
			}else{
				if(selectState != 2){
					if(loadLayout.getVisibility() == View.GONE){
						loadLayout.setVisibility(View.VISIBLE);
					}
				}else{
					if(Global.switchvo.contactSwitch == 1){
						if(loadLayout.getVisibility() == View.GONE){
							loadLayout.setVisibility(View.VISIBLE);
						}
						if(middleload.getVisibility() == View.GONE){
							middleload.setVisibility(View.VISIBLE);
						}
						if(middletext.getVisibility() == View.VISIBLE){
							middletext.setVisibility(View.GONE);
						}
					}else{
						if(loadLayout.getVisibility() == View.VISIBLE){
							loadLayout.setVisibility(View.GONE);
						}
					}
				}
				if(!mList.get(0).isNull() && selectState != 2){
					if(middleload.getVisibility() == View.GONE){
						middleload.setVisibility(View.VISIBLE);
					}
					if(middletext.getVisibility() == View.VISIBLE){
						middletext.setVisibility(View.GONE);
					}
				}
				if(mList.get(0).isNull() && selectState != 2){
					if(middleload.getVisibility() == View.VISIBLE){
						middleload.setVisibility(View.GONE);
					}
					if(middletext.getVisibility() == View.GONE){
						middletext.setVisibility(View.VISIBLE);
					}
				}
			}

			return convertView;
		}

		/**
		 * 跳转到通讯录界面;
		 */
		private void jump2Contact(final Holder holder){

			if(Global.switchvo.contactSwitch == 0){
				AlertDialog.Builder dialog = new AlertDialog.Builder(FindFriendActivity.this);
				dialog.setMessage("为了更准确的找到你朋友\n拍秀需要访问你的通讯录");
				dialog.setNegativeButton("不允许", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(selectState != 2){
							onceselectState = selectState;
							isSearch = false;			//表示取消搜索;
							selectState = 2;
							mAdapter.notifyNoMorePages();
							cleanList();
							holder.noshouquan.setVisibility(View.VISIBLE);
						}
					}
				});
				dialog.setPositiveButton("好的", new android.content.DialogInterface.OnClickListener() {


					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(selectState != 2){
							onceselectState = selectState;
							isSearch = false;			//表示取消搜索;
							selectState = 2;
							mAdapter.notifyNoMorePages();
							cleanList();
							LoadPostTask();
						}
						Global.switchvo.contactSwitch = 1;
						BussinessUtil.setUserSharePreferences("contactSwitch", 1);
						updateSeverDate();
					}
				});
				dialog.show();
			}else{
				if(selectState != 2){
					onceselectState = selectState;
					isSearch = false;			//表示取消搜索;
					selectState = 2;
					mAdapter.notifyNoMorePages();
					cleanList();
					LoadPostTask();
				}
			}
		}

		/**
		 * 更新服务器的开关数据；
		 */
		private void updateSeverDate(){
			new Thread(new Runnable(){
@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					UserPermissionVO vo = new UserPermissionVO();
					vo.id = 1;
					vo.userid = Integer.parseInt(Global.userInfo.userid);
					vo.record_foot = Global.switchvo.record_foot;
					vo.accredit_address_book = 1;
					vo.receive_participatein_message = Global.switchvo.receive_participatein_message;
					vo.sound_vibrating  = Global.switchvo.sound_vibrating;
					Gson gson = new Gson();
					String json = gson.toJson(vo);
					params.add(new BasicNameValuePair("switchInfo", json));
					HttpFormUtil.postUrl("updateSwitch", params, "get");
				}
			}).start();
		}

		class uplookThread extends Thread{
			private int pos;
			public uplookThread(int position){
				pos = position;
			}

@Override
			public void run() {
				super.run();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", Global.userInfo.userid));
				params.add(new BasicNameValuePair("object_userid", mList.get(pos).id));
				HttpFormUtil.postUrl("upLookRelation", params, "get");
			}
		}
		private class Holder{
			private LinearLayout findfrienditem = null;
			private CustomImageView icon_for_find = null;
			private CustomTextView friend_name = null;
			private TextView friend_time = null;
			private CustomTextView friend_num = null;
			private ImageView add_friend_btn = null;
			private LinearLayout noshouquan = null;

			private Button oath = null;
		}
	}

	private class POST_WEIBO_STATE_INTERFACE extends Thread{
		private String userinfo;
		private String token_key;
		private String token_secret;
		private String expires_in;
		private String type;
		public POST_WEIBO_STATE_INTERFACE(String token_key,String token_secret,String expires_in,String userinfo,String type){
			this.token_key = token_key;
			this.token_secret = token_secret;
			this.expires_in = expires_in;
			this.type = type;
			this.userinfo = userinfo;
		}

		@Override
		public void run(){
			WeiboPostUtils.post(FindFriendActivity.this,type, token_key, token_secret, expires_in,userinfo, new WeiboPostUtils.CallBack(){

				@Override
				public void onCallback(ResultVO reslutvo){
					if("0".equals(reslutvo.result)){
						handle.sendEmptyMessage(4);
					}else{
						handle.sendEmptyMessage(5);
					}
				}});
		}
	}

	class postByTask extends AsyncTask<Void, Void, Void>{
		List<userVO> list = null;
@Override
		protected Void doInBackground(Void... params) {
			list = new ArrayList<userVO>();
			list = postInterface(selectState);
			return null;
		}

@Override
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
			setJsonCode(400);
			if(list != null){
				mList.addAll(list);
			}
			oldlist = mList;

			if(theEditText != null && !"".equals(theEditText)){
				mAdapter.notifyNoMorePages();
				List<userVO> tlist = newList(theEditText,oldlist);
				mList.clear();
				mList.addAll(tlist);
			}else{
				mAdapter.notifyMayHaveMorePages();
			}
			handle.sendEmptyMessage(1);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(this);
		if(mPostByTask != null){
			mPostByTask.cancel(true);
		}
		mPostByTask = null;
	}
}
