package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.adapter.CustomListViewBaseAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.DymicRequestIndexVo;
import com.pelrotix.apps.bean.FriendPhotosVo;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.MaybeFriendVO;
import com.pelrotix.apps.bean.NearFriendListVO;
import com.pelrotix.apps.bean.RelationListVO;
import com.pelrotix.apps.bean.SimpUserListVO;
import com.pelrotix.apps.bean.SimpUserVO;
import com.pelrotix.apps.bean.TelListUserVO;
import com.pelrotix.apps.bean.TelVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.provider.CacheManageDB;
import com.pelrotix.apps.ui.view.ActionItem;
import com.pelrotix.apps.ui.view.CustomContactView;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.ui.view.CustomePullListView;
import com.pelrotix.apps.ui.view.QuickAction;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DESPlus;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.ImageUtil;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFriendActivity extends Activity {

	private Context context;

	private CustomContactView rightLetter;

	private OverlayThread overlayThread;

	private WindowManager windowManager;

	private TextView overlay;

	private HashMap<String, Integer> alphaIndexer;

	private String[] sections;

	private Handler handler;

	private CustomePullListView friendlistview;

	private Types nowSelectType;

	private UpdateFromSever updateFromSever;

	private Boolean[] loadingComplate;

	private List<FriendPhotosVo> dymicList;
	private List<DymicRequestIndexVo.FriendRefreshDate> dymicIndexList;

	private List<FriendPhotosVo> recDymicList;
	private List<DymicRequestIndexVo.FriendRefreshDate> recDymicIndexList;

	private List<userVO> friendList;
	private List<userVO> requestList;
	private List<userVO> nearUserList;
	private List<userVO> mayKnowList;
	private List<userVO> reContactList;

	private List<userVO> telList;

	private List<userVO> nowList;

	private Bitmap defaultImage;
	private ImageDownloader headImageDown;
	private GridListAdapter gridFriendAdapter;

	private enum Types {
		DYMIC, REC_DYMIC, FRIEND_LIST, ADD_FRIEND, REQUEST_LIST, NEAR_FRIEND, CONTACT_LIST, MAY_KNOW, SEARCH
	}

	private final int CODE_ADD_REC = 0;
	private final int CODE_DEL_FRI = 1;
	private final int CODE_DEL_REC = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homepage_friend_layout);
		init();
		initLayout();
		resetDate();
	}

	private void init() {
		context = this;
		nowSelectType = Types.DYMIC;
		loadingComplate = new Boolean[10];
		for (int i = 0; i < loadingComplate.length; i++) {
			loadingComplate[i] = false;
		}
		rightLetter = (CustomContactView) findViewById(R.id.MyLetterListView01);
		friendlistview = (CustomePullListView) findViewById(R.id.friendlistview);
		gridFriendAdapter = new GridListAdapter(friendList);

		// 获取默认图片
		Bitmap defaultHead = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.no_upload_head);
		headImageDown = new ImageDownloader(context, defaultHead,
				Global.defaultImgDir);
		headImageDown.setMode(ImageDownloader.Mode.CORRECT);
		headImageDown.setThread(Thread.currentThread());
		friendlistview.onRefreshComplete();
		friendlistview
				.setonRefreshListener(new CustomePullListView.OnRefreshListener() {
					public void onRefresh() {
						loadingComplate[getTypeIndex(nowSelectType)] = false;
						resetDate();
					}
				});
	}

	@SuppressWarnings("unchecked")
	private void resetDate() {
		rightLetter.setVisibility(View.GONE);
		switch (nowSelectType) {
		case DYMIC:
			if (dymicList == null)
				dymicList = new ArrayList<FriendPhotosVo>();
			setTopMenu(nowSelectType);
			break;
		case REC_DYMIC:
			if (recDymicList == null)
				recDymicList = new ArrayList<FriendPhotosVo>();
			setTopMenu(nowSelectType);
			break;
		case FRIEND_LIST:
			resetList(nowSelectType, LvPhotoApplication.followList);
			setTitleText(null);
			if (friendList != null && friendList.size() > 0) {
				rightLetter.setVisibility(View.VISIBLE);
				getRecListAndNotify(friendList, true);
			}
			if (handler == null) {
				rightLetter
						.setOnTouchingLetterChangedListener(new LetterListViewListener());
				handler = new Handler();
				alphaIndexer = new HashMap<String, Integer>();
				overlayThread = new OverlayThread();
				initOverlay();
			}
			break;
		case REQUEST_LIST:
			resetList(nowSelectType, LvPhotoApplication.fansList);
			setTitleText(null);
			break;
		case NEAR_FRIEND:
			resetList(nowSelectType, nearUserList);
			setTopMenu(nowSelectType);
			break;
		case CONTACT_LIST:
			resetList(nowSelectType, telList);
			setTopMenu(nowSelectType);
			break;
		case MAY_KNOW:
			resetList(nowSelectType, mayKnowList);
			setTopMenu(nowSelectType);
			break;
		case SEARCH:
			startActivity(new Intent(context, SeachFriendActivity.class).putExtra("userid",
					Global.userInfo.userid).putExtra("nickname", Global.userInfo.nickname));
			break;
		default:
			setTopMenu(nowSelectType);
			LogUtil.print("进入其他页面");
			break;
		}
		loadServerDate();
		switch (nowSelectType) {
		case DYMIC:
			friendlistview.setAdapter(new DymicAdapter(dymicList));
			break;
		case REC_DYMIC:
			friendlistview.setAdapter(new DymicAdapter(recDymicList));
			break;
		default:
			friendlistview.setAdapter(new ListAdapter(this, nowList));
			break;
		}

		((CustomListViewBaseAdapter) friendlistview.getAdapter())
				.notifyMayHaveMorePages();
	}

	private void getRecListAndNotify(List<userVO> list, boolean isFlush) {
		LogUtil.print("开始获取常联系人");
		List<userVO> recList = new ArrayList<userVO>();
		if (list != null && list.size() > 0) {
			int i = 0;
			for (i = 0; i < list.size(); i++) {
				if (list.get(i).isLinkMan > 0
						&& !list.get(i).friLetter.equals("-100")) {
					userVO vo = new userVO();
					vo.id = list.get(i).id;
					vo.status = list.get(i).status;
					vo.friLetter = "-100";
					vo.icon = list.get(i).icon;
					vo.iconDelete = list.get(i).iconDelete;
					vo.remarkName = list.get(i).remarkName;
					vo.nickname = list.get(i).nickname;
					vo.update_time = list.get(i).update_time;
					vo.commenFriendsNum = list.get(i).commenFriendsNum;
					vo.contactPhone = list.get(i).contactPhone;
					vo.isLinkMan = list.get(i).isLinkMan;
					vo.isSelect = list.get(i).isSelect;
					recList.add(vo);
				}
			}
			LogUtil.print("获取到常联系人:" + recList.size());

			// 排序
			for (i = 0; i < recList.size(); i++) {
				for (int j = 0; j < i; j++) {
					if (recList.get(i).isLinkMan < recList.get(j).isLinkMan) {
						userVO temp = recList.get(i);
						recList.add(i, recList.get(j));
						recList.remove(i + 1);
						recList.add(j, temp);
						recList.remove(j + 1);
					}
				}
			}

			reContactList = recList;
			if (reContactList != null && reContactList.size() > 0) {
				gridFriendAdapter = new GridListAdapter(recList);
				if (nowSelectType == Types.FRIEND_LIST && isFlush) {
					reFlushListView();
				}
			}
		} else {
			LogUtil.print("传入list有问题，停止获取常联系人:");
		}
	}

	private void reFlushListView() {
		LogUtil.print("listview 被强制刷新");
		if (friendlistview != null && friendlistview.getAdapter() != null) {
			if (nowSelectType == Types.DYMIC)
				((CustomListViewBaseAdapter) friendlistview.getAdapter())
						.notifyMayHaveMorePages();
			else
				((CustomListViewBaseAdapter) friendlistview.getAdapter())
						.notifyNoMorePages();
			((BaseAdapter) friendlistview.getAdapter()).notifyDataSetChanged();
		}

		if (nowSelectType == Types.FRIEND_LIST && gridFriendAdapter != null) {
			gridFriendAdapter.notifyDataSetChanged();
		}
	}

	private void setTitleText(String str) {
		findViewById(R.id.searchLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.topMenu).setVisibility(View.GONE);
		TextView titleTextView = (TextView) findViewById(R.id.titleTips);
		View rightLayout = findViewById(R.id.titleRight);
		View search = findViewById(R.id.search);
		if (TextUtils.isEmpty(str)) {
			titleTextView.setVisibility(View.GONE);
			search.setVisibility(View.VISIBLE);
			rightLayout.setVisibility(View.VISIBLE);
		} else {
			titleTextView.setText(str);
			titleTextView.setVisibility(View.VISIBLE);
			search.setVisibility(View.GONE);
			rightLayout.setVisibility(View.GONE);
		}
	}

	private void setTopMenu(Types witch) {
		findViewById(R.id.searchLayout).setVisibility(View.GONE);
		findViewById(R.id.topMenu).setVisibility(View.VISIBLE);
		int[] sign = { R.id.sign1, R.id.sign2, R.id.sign3 };
		int[] titleIcon = { R.id.titleIcon1, R.id.titleIcon2, R.id.titleIcon3,
				R.id.titleIcon4 };
		for (int i = 0; i < sign.length; i++) {
			findViewById(sign[i]).setVisibility(View.GONE);
			findViewById(titleIcon[i]).setSelected(false);
		}
		switch (witch) {
		case NEAR_FRIEND:
			findViewById(sign[0]).setVisibility(View.VISIBLE);
			findViewById(titleIcon[0]).setSelected(true);
			break;
		case CONTACT_LIST:
			findViewById(sign[1]).setVisibility(View.VISIBLE);
			findViewById(titleIcon[1]).setSelected(true);
			break;
		case MAY_KNOW:
			findViewById(sign[2]).setVisibility(View.VISIBLE);
			findViewById(titleIcon[2]).setSelected(true);
			break;
		case SEARCH:
			startActivity(new Intent(context, SeachFriendActivity.class).putExtra("userid",
					Global.userInfo.userid).putExtra("nickname", Global.userInfo.nickname));
			break;
		default:
			findViewById(R.id.topMenu).setVisibility(View.GONE);
			findViewById(R.id.searchLayout).setVisibility(View.GONE);
			break;
		}
	}

	private void deleteRecFriend(int[] uid) {
		List<NameValuePair> parmas = new ArrayList<NameValuePair>();
		parmas.add(new BasicNameValuePair("userid",
				Global.userInfo.userid));
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (int i = 0; i < uid.length; i++) {
				int s = uid[i];
				array.put(s);
			}
			jsonObject.put("friends", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parmas.add(new BasicNameValuePair("type", "2"));
		parmas.add(new BasicNameValuePair("friends", jsonObject.toString()));
		postBeforeReload("contactsset", parmas);
	}

	/**
	 * Sends the request off the UI thread, on the serial executor that then runs the list reload
	 * loadServerDate starts, so the reload sees the change.
	 */
	private void postBeforeReload(final String action, final List<NameValuePair> params) {
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				HttpFormUtil.postUrl(action, params, "get");
			}
		});
	}

	private void loadServerDate() {
		// A page still loading is dropped when another is shown, loaded already or not.
		if (updateFromSever != null
				&& updateFromSever.getStatus() != AsyncTask.Status.FINISHED)
			updateFromSever.cancel(true);
		if (loadingComplate[getTypeIndex(nowSelectType)]) {
			LogUtil.print("nowSelectType页面已经加载过，不再从网络获取数据");
			friendlistview.onRefreshComplete();
			friendlistview.setRefreshable(true);
		} else {
			updateFromSever = null;
			updateFromSever = new UpdateFromSever();
			updateFromSever.execute();
		}
	}

	private void resetList(Types witchRequest, List<userVO> list) {
		switch (witchRequest) {
		case FRIEND_LIST:
			friendList = list;
			nowList = list;
			break;
		case REQUEST_LIST:
			nowList = list;
			break;
		case NEAR_FRIEND:
			nearUserList = list;
			if (nearUserList == null)
				nearUserList = new ArrayList<userVO>();
			nowList = nearUserList;
			break;
		case CONTACT_LIST:
			telList = list;
			if (telList == null)
				telList = new ArrayList<userVO>();
			nowList = telList;
			break;
		case MAY_KNOW:
			mayKnowList = list;
			if (mayKnowList == null)
				mayKnowList = new ArrayList<userVO>();
			nowList = mayKnowList;
			break;
		default:
			break;
		}
	}

	private int getTypeIndex(Types type) {
		int i = 0;
		switch (type) {
		case DYMIC:
			i = 0;
			break;
		case REC_DYMIC:
			i = 1;
			break;
		case FRIEND_LIST:
			i = 2;
			break;
		case ADD_FRIEND:
			i = 3;
			break;
		case REQUEST_LIST:
			i = 4;
			break;
		case NEAR_FRIEND:
			i = 5;
			break;
		case CONTACT_LIST:
			i = 6;
			break;
		case MAY_KNOW:
			i = 7;
			break;
		case SEARCH:
			i = 8;
			break;
		default:
			i = 0;
			break;
		}
		return i;
	}

	private void initLayout() {
		// 留言
		final Button red_message_btn = (Button) findViewById(R.id.red_message_btn);
		red_message_btn.getLayoutParams().height = LayoutParamUtils
				.getMsgBtnHeight();
		red_message_btn.getLayoutParams().width = LayoutParamUtils
				.getMsgBtnWidth();
		if (Global.message_num > 0) {
			red_message_btn
					.setText(String.valueOf(Global.message_num));
			red_message_btn.setVisibility(View.VISIBLE);
		} else {
			red_message_btn.setVisibility(View.GONE);
		}
		red_message_btn.invalidate();
		final Button rightButton = (Button) findViewById(R.id.loginBtn);

		// 动态按钮
		final Button dynamicBtn = (Button) findViewById(R.id.dynamicBtn);
		dynamicBtn.getLayoutParams().height = LayoutParamUtils
				.getDyMsgHeight();
		dynamicBtn.getLayoutParams().width = LayoutParamUtils.getDyMsgWidth();
		dynamicBtn.invalidate();

		// 返回键
		Button homeBtn = (Button) findViewById(R.id.homeBtn);
		homeBtn.getLayoutParams().height = LayoutParamUtils.getHomeBtnHeight();
		homeBtn.getLayoutParams().width = LayoutParamUtils.getHomeBtnWidth();
		homeBtn.invalidate();

		// 消息按钮
		Button messageBtn = (Button) findViewById(R.id.messageBtn);
		messageBtn.getLayoutParams().height = LayoutParamUtils.getDyMsgHeight();
		messageBtn.getLayoutParams().width = LayoutParamUtils.getDyMsgWidth();
		messageBtn.invalidate();

		int[] topMenu = { R.id.topMenu1, R.id.topMenu2, R.id.topMenu3,
				R.id.topMenu4 };
		final Types[] type = { Types.NEAR_FRIEND, Types.CONTACT_LIST,
				Types.MAY_KNOW, Types.SEARCH };
		for (int i = 0; i < topMenu.length; i++) {
			final int positon = i;
			findViewById(topMenu[i]).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					nowSelectType = type[positon];
					resetDate();
				}

			});
		}

		// 动态按钮点击事件
		dynamicBtn.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				QuickAction action = new QuickAction(v);
				String[] title = { "朋友动态", "常联系人", "朋友列表", "添加朋友" };
				final Types[] key = { Types.DYMIC, Types.REC_DYMIC,
						Types.FRIEND_LIST, Types.NEAR_FRIEND };
				for (int i = 0; i < title.length; i++) {
					final int positon = i;
					ActionItem actionItem = new ActionItem();
					actionItem.setTitle(title[i]);
					actionItem
							.setOnClickListener(new android.view.View.OnClickListener() {
								public void onClick(View v) {
									nowSelectType = key[positon];
									resetDate();
									action.dismiss();
								}
							});
					action.addActionItem(actionItem);
				}
				action.show();
			}
		});

		messageBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtils.jump2Home(context, IntentUtils.Type.MESSAGE);
			}

		});

		// 返回键监听
		homeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				IntentUtils.jump2Home(context, IntentUtils.Type.HOMEPAGE);
			}
		});

		// 处理快速菜单
		rightButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final QuickAction action = new QuickAction(v);
				action.setStyle(2);

				final String[] title = { "添加请求", "删除好友" };
				final String[] btnStr = { "确定", "删除" };
				for (int i = 0; i < title.length; i++) {
					final int positon = i;
					ActionItem actionItem = new ActionItem();
					actionItem.setTitle(title[i]);
					actionItem.setIcon(getResources().getDrawable(
							R.drawable.icon));
					actionItem
							.setOnClickListener(new android.view.View.OnClickListener() {
								public void onClick(View v) {
									switch (positon) {
									case 0:
										nowSelectType = Types.REQUEST_LIST;
										resetDate();
										break;
									case 1:
										startActivityForResult(
												IntentUtils.getSelectFriendIntent(
														context, title[positon],
														btnStr[positon]),
												positon);
										break;
									}
									action.dismiss();
								}
							});
					action.addActionItem(actionItem);
				}
				action.show();
			}

		});
	}

	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.contact_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.print("requestCode:" + requestCode);
		if (data != null) {
			FriendsUsersVO vo = (FriendsUsersVO) data
					.getSerializableExtra("result");
			List<userVO> actionList = vo.users;
			if (actionList != null && actionList.size() > 0) {
				LogUtil.print("返回要操作的size：" + actionList.size());
				List<NameValuePair> parmas = new ArrayList<NameValuePair>();
				parmas.add(new BasicNameValuePair("userid",
						Global.userInfo.userid));
				JSONObject jsonObject = new JSONObject();
				try {
					JSONArray array = new JSONArray();
					for (int i = 0; i < actionList.size(); i++) {
						int s = Integer.parseInt(actionList.get(i).id);
						array.put(s);
					}
					jsonObject.put("friends", array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				switch (requestCode) {
				case CODE_ADD_REC:
					parmas.add(new BasicNameValuePair("type", ""
							+ requestCode));
					parmas.add(new BasicNameValuePair("friends", jsonObject
							.toString()));
					postBeforeReload("contactsset", parmas);
					break;
				case CODE_DEL_FRI:
					parmas.add(new BasicNameValuePair("friends", jsonObject
							.toString()));
					postBeforeReload("deletefriends", parmas);
					break;
				case CODE_DEL_REC:
					break;
				}
				loadingComplate[getTypeIndex(Types.FRIEND_LIST)] = false;
				loadServerDate();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		forceCancel();
	}

	private void forceCancel() {
		if (windowManager != null)
			windowManager.removeView(overlay);
		overlay = null;
		if (updateFromSever != null)
			updateFromSever.cancel(true);
		updateFromSever = null;
	}

	private List<userVO> getLinkmanList() {
		List<userVO> linkList = new ArrayList<userVO>();
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		int i = 0;
		while (cursor.moveToNext()) {
			int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			int displayNameColumn = cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			int contactId = cursor.getInt(idColumn);
			String name = cursor.getString(displayNameColumn);
			String phoneNumber = "";
			String numberType = "";
			String email = "";
			String emailType = "";
			int phoneCount = cursor
					.getInt(cursor
							.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			if (phoneCount > 0) {
				Cursor phones = getContentResolver()
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = " + contactId, null, null);
				while (phones.moveToNext()) {
					phoneNumber = phoneNumber
							+ phones.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
							+ ",";
					numberType = numberType
							+ phones.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))
							+ ",";
				}
				phones.close();
			}
			Cursor emailCur = cr.query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Identity.CONTACT_ID
							+ " = ?", new String[] { contactId + "" }, null);
			while (emailCur.moveToNext()) {
				email = email
						+ emailCur
								.getString(emailCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))
						+ ",";
				emailType = emailType
						+ emailCur
								.getString(emailCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE))
						+ ",";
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

	private String parsert2Json(List<userVO> list, boolean decode) {
		JSONObject jsonObject = new JSONObject();
		JSONObject object = new JSONObject();

		for (int i = 0; i < list.size(); i++) {
			JSONArray array = new JSONArray();
			for (int j = 0; j < list.get(i).telVO.getNumber().length; j++) {
				array.put(list.get(i).telVO.getNumber()[j]);
			}
			try {
				if (array.length() > 0)
					object.put(list.get(i).telVO.linkname, array);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			jsonObject.put("link_man_num", object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String res = jsonObject.toString().replace("\\", "");
		if (decode)
			try {
				DESPlus plus = new DESPlus("YOUR_ADDRESSBOOK_DES_KEY");
				res = plus.encrypt(res);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return res;
	}

	private String formatPhoneNumber(String phoneNumber) {
		String[] phones = phoneNumber.split(",");
		String res = "";
		for (int i = 0; i < phones.length; i++) {
			if (i == phones.length - 1)
				res = res + (i + 1) + "_" + phones[i];
			else
				res = res + (i + 1) + "_" + phones[i] + ",";
		}
		return res;
	}

	private int getLinkmanSize() {
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		int re = cursor.getCount();
		cursor.close();
		return re;
	}

	private class ListAdapter extends CustomListAdapter implements
			AdapterView.OnItemClickListener {

		private List<userVO> list;

		private LayoutInflater inflater;

		public ListAdapter(Context context, List<userVO> list) {
			this.inflater = LayoutInflater.from(context);
			if (nowSelectType == Types.FRIEND_LIST) {
				this.list = sortByList(list);
				alphaIndexer = new HashMap<String, Integer>();
				sections = new String[this.list.size()];
				setIndex();
			} else
				this.list = list;
			LogUtil.print("list的size：" + list.size());
		}

		public void reFlushView() {
			if (list != null) {
				if (nowSelectType == Types.FRIEND_LIST) {
					list = sortByList(list);
					alphaIndexer = new HashMap<String, Integer>();
					sections = new String[list.size()];
					setIndex();
				}
			}
		}

		public void reFlushView(List<userVO> list, Types witchRequet) {
			if (list != null) {
				if (witchRequet == Types.FRIEND_LIST) {
					this.list = sortByList(list);
					alphaIndexer = new HashMap<String, Integer>();
					sections = new String[this.list.size()];
					setIndex(list);
				} else
					this.list = list;
				if (witchRequet == nowSelectType)
					reFlushListView();
			}
		}

		private List<userVO> sortByList(List<userVO> list) {
			return sortByList(list, true);
		}

		private List<userVO> sortByList(List<userVO> list, boolean witchRec) {
			if (list == null)
				list = null;
			else
				for (int i = 0; i < list.size(); i++) {
					for (int j = 0; j < i; j++) {
						if (getStringAsc(list.get(i).friLetter) < getStringAsc(list
								.get(j).friLetter)) {
							userVO temp = list.get(i);
							list.add(i, list.get(j));
							list.remove(i + 1);
							list.add(j, temp);
							list.remove(j + 1);
						}
					}
				}
			return list;
		}

		private int getStringAsc(String str) {
			char c = '\u2710';
			if (!TextUtils.isEmpty(str)) {
				char[] ch = str.toUpperCase().toCharArray();
				if (ch[0] >= 'A' && ch[0] <= 'Z')
					c = ch[0];
			}
			return (int) c;
		}

		private void setIndex(List<userVO> list) {
			for (int i = 0; i < list.size(); i++) {
				String currentStr = getAlpha(list.get(i).friLetter);
				String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1).friLetter)
						: " ";
				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(list.get(i).friLetter);
					alphaIndexer.put(name, i);
					if (i < sections.length)
						sections[i] = name;
				}
			}
		}

		private void setIndex() {
			setIndex(list);
		}

		public void setFilter(String filter) {
			if (!TextUtils.isEmpty(filter))
				for (int i = 0; i < list.size(); i++) {
					if (isFilter(list.get(i).nickname, filter)) {
						list.remove(i);
						i--;
					}
				}
		}

		private boolean isFilter(String text, String filter) {
			return text.toUpperCase().trim().indexOf(filter.toUpperCase().trim()) == -1;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LogUtil.print("item click!");
		}

		@Override
		protected Object initList() {
			return nowList;
		}

		@Override
		protected PageChangeListener setPageChangeLisener() {
			return new PageChangeListener() {

				@Override
				public Object onLoading() {
					LogUtil.print("获取到翻页消息：");
					return null;
				}

				@Override
				public ListView setListView() {
					return null;
				}
			};
		}

		@Override
		public View getAmazingView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.homepage_friendlist_item,
						null);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.gridView = (GridView) convertView.findViewById(R.id.grid);
				holder.recLayout = convertView.findViewById(R.id.recLayout);
				holder.name = (CustomTextView) convertView.findViewById(R.id.name);
				holder.name_center = (CustomTextView) convertView
						.findViewById(R.id.name_center);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				holder.icon = (CustomImageView) convertView
						.findViewById(R.id.image_view);
				holder.selector = (ImageView) convertView
						.findViewById(R.id.selector);
				holder.friend_state = (ImageView) convertView
						.findViewById(R.id.rankbyListItemStatus);
				holder.addBtn = (ImageView) convertView.findViewById(R.id.addBtn);
				holder.rightArr = convertView.findViewById(R.id.rightArr);
				if (nowSelectType == Types.FRIEND_LIST) {
					holder.icon.getLayoutParams().height = ImageUtil.dip2px(
							getApplicationContext(), 40);
					holder.icon.getLayoutParams().width = ImageUtil.dip2px(
							getApplicationContext(), 40);
				} else {
					holder.icon.getLayoutParams().height = ImageUtil.dip2px(
							getApplicationContext(), 60);
					holder.icon.getLayoutParams().width = ImageUtil.dip2px(
							getApplicationContext(), 60);
				}
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			final userVO item = list.get(position);

			if (nowSelectType == Types.FRIEND_LIST && position == 0
					&& reContactList != null && reContactList.size() > 0) {
				holder.recLayout.setVisibility(View.VISIBLE);
				holder.gridView.setVisibility(View.VISIBLE);
				// getRecListAndNotify makes a new adapter each time it reloads the list.
				if (holder.gridView.getAdapter() != gridFriendAdapter) {
					LogUtil.print("set adatper for headview");
					holder.gridView.setAdapter(gridFriendAdapter);
				}
			} else {
				holder.recLayout.setVisibility(View.GONE);
				holder.gridView.setVisibility(View.GONE);
			}

			if (nowSelectType == Types.FRIEND_LIST) {
				holder.name_center.setText(item.getNickname());
				holder.name_center.reSet();
				holder.name_center.setVisibility(View.VISIBLE);
				holder.name.setVisibility(View.GONE);
			} else {
				holder.name.setText(item.getNickname());
				holder.name.reSet();
				holder.name_center.setVisibility(View.GONE);
				holder.name.setVisibility(View.VISIBLE);
			}
			holder.addBtn.setVisibility(View.VISIBLE);
			holder.selector.setVisibility(View.GONE);

			holder.icon.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					IntentUtils.jump2UserPhotoList(context, list.get(position).id,
							list.get(position).nickname,
							String.valueOf(list.get(position).status));
				}
			});
			headImageDown.download(item.getIcon("ah"),
					holder.icon.getImageView());
			if (nowSelectType == Types.FRIEND_LIST) {
				String currentStr = getAlpha(list.get(position).friLetter);
				String previewStr = (position - 1) >= 0 ? getAlpha(list
						.get(position - 1).friLetter) : " ";
				if (!previewStr.equals(currentStr)) {
					holder.alpha.setText(currentStr);
					holder.alpha.setVisibility(View.VISIBLE);
				} else {
					holder.alpha.setVisibility(View.GONE);
				}
			} else
				holder.alpha.setVisibility(View.GONE);

			holder.addBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final int states = list.get(position).status;
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					if (states == 2) {
						dialog.setTitle("确认");
						if (list.get(position).commenFriendsNum > 0)
							dialog.setMessage("通过请求后，你们将相互分享所有照片，确认通过请求？");
						else
							dialog.setMessage("您和  "
									+ list.get(position).nickname
									+ " 暂无共同好友，通过请求后，你们将相互分享所有照片，确认通过请求？");
						dialog.setPositiveButton("通过",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										new Handler().post(new Runnable() {
											public void run() {
												if (!NetworkUtil
														.isNetworkAvailable(context))
													GlobalUtil
															.shortToast(
																	context,
																	"网络错误，请检查网络!");
												else
													new Thread(new Runnable() {
														public void run() {
															List<NameValuePair> params = new ArrayList<NameValuePair>();
															params.add(new BasicNameValuePair(
																	"userid",
																	Global.userInfo.userid));
															params.add(new BasicNameValuePair(
																	"object_userid",
																	list.get(position).id));
															HttpFormUtil
																	.postUrl(
																			"upLookRelation",
																			params,
																			"get");
														}
													}).start();
											}
										});
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												ListAdapter.this
														.notifyDataSetChanged();
												LogUtil.print("notify");
											}
										});
										try {
											CacheManageDB db = new CacheManageDB(
													context);
											if (states == 0) {
												list.get(position).setStatus(1);
												db.updateContactItem(list.get(position), 1);
											} else if (states == 2) {
												list.get(position).setStatus(3);
												db.updateContactItem(list.get(position), 3);
											}
											try {
												new AlertDialog.Builder(
														HomePageFriendActivity.this.context)
														.setTitle("操作成功")
														.setMessage("添加好友成功")
														.setPositiveButton(
																"OK",
																null).show();
											} catch (RuntimeException e) {
												throw e;
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
						dialog.setNegativeButton("忽略", null);
						dialog.show();
					} else if (states == 0) {
						try {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									context);
							alertDialog.setTitle("请求已发送");
							alertDialog.setMessage("对方通过后后即可相互分享所有照片。");
							alertDialog.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											new Handler().post(new Runnable() {
												public void run() {
													list.get(position).status = 1;
													ListAdapter.this
															.notifyDataSetChanged();
												}
											});
										}
									});
							alertDialog.show();
						} catch (RuntimeException e) {
							MobclickAgent.reportError(context,
									e.getMessage());
						}

						if (!NetworkUtil.isNetworkAvailable(context))
							GlobalUtil.shortToast(context,
									"网络错误，请检查网络!");
						else
							new Thread(new Runnable() {
								public void run() {
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair(
											"userid",
											Global.userInfo.userid));
									params.add(new BasicNameValuePair(
											"object_userid", list
													.get(position).id));
									HttpFormUtil.postUrl(
											"upLookRelation",
											params, "get");
								}
							}).start();
					}
				}
			});
			holder.friend_state.setVisibility(View.GONE);
			BussinessUtil.setRelationView(item.status, holder.addBtn);
			if (list.get(position).commenFriendsNum > 0
					&& (nowSelectType == Types.REC_DYMIC || nowSelectType == Types.MAY_KNOW)) {
				holder.info.setText(new StringBuilder()
						.append(list.get(position).commenFriendsNum)
						.append(" 个共同好友").toString());
				holder.info.setVisibility(View.VISIBLE);
			} else if (nowSelectType == Types.CONTACT_LIST) {
				holder.info.setText(list.get(position).linkman_name);
				holder.info.setVisibility(View.VISIBLE);
			} else if (nowSelectType == Types.NEAR_FRIEND) {
				holder.info.setText(list.get(position).intro);
				holder.info.setVisibility(View.VISIBLE);
			} else {
				switch (item.status) {
				case 0:
					holder.rightArr.setVisibility(View.GONE);
					holder.info.setVisibility(View.GONE);
					break;
				case 1:
					holder.status.setVisibility(View.VISIBLE);
					holder.status.setText("等待回复");
					holder.rightArr.setVisibility(View.GONE);
					holder.addBtn.setVisibility(View.GONE);
					break;
				case 2:
					holder.info.setVisibility(View.GONE);
					holder.rightArr.setVisibility(View.GONE);
					if (item.commenFriendsNum > 0)
						holder.info.setText(new StringBuilder().append(
								item.commenFriendsNum).append(" 位共同好友").toString());
					else
						holder.info.setText("");
					break;
				case 3:
					holder.status.setVisibility(View.GONE);
					holder.rightArr.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
			if (Global.userInfo.userid.equals(item.userid)) {
				holder.addBtn.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {

			private View recLayout;
			private GridView gridView;
			private TextView alpha;
			private CustomTextView name;
			private CustomTextView name_center;
			private TextView status;
			private TextView info;
			private CustomImageView icon;
			private ImageView selector;
			private ImageView friend_state;
			private View rightArr;
			private ImageView addBtn;
		}

		private String getAlpha(String str) {
			String s;
			if (str == null || str.trim().length() == 0)
				s = "#";
			else {
				if (str.equals("-100"))
					s = "常联系人";
				else {
					char c = str.trim().substring(0, 1).charAt(0);
					Pattern pattern = Pattern.compile("^[A-Za-z]+$");
					s = pattern.matcher(new StringBuilder().append(c).toString())
							.matches() ? new StringBuilder().append(c).toString()
							.toUpperCase() : "#";
				}
			}
			return s;
		}

	}

	private class LetterListViewListener implements
			CustomContactView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				LogUtil.print("滚动到positon:[" + position + "]");
				if (position < sections.length) {
					friendlistview.setSelection(position);
					overlay.setText(sections[position]);
					overlay.setVisibility(View.VISIBLE);
					handler.removeCallbacks(overlayThread);
					handler.postDelayed(overlayThread, 1500);
				}
			}
		}

	}

	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			if (overlay != null)
				overlay.setVisibility(View.GONE);
		}
	}

	private class UpdateFromSever extends AsyncTask<Void, Object, Object> {

		private Types witchRequest;

		private boolean responseIsComplate;

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(context);
			dialog.setMessage("正在获取数据...");
			if (nowList == null || nowList.size() == 0) {
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Void... arg0) {
			List<NameValuePair> par = new ArrayList<NameValuePair>();
			Gson gson = new Gson();
			String resultJson = "";
			par.add(new BasicNameValuePair("userid", Global.userInfo.userid));
			witchRequest = nowSelectType;
			int status = 0;
			List<userVO> resList = null;
			switch (nowSelectType) {
			case DYMIC:
				if (dymicIndexList == null || dymicIndexList.size() == 0) {
					resultJson = HttpFormUtil.postUrl("friendRefreshDate", par,
							"get");
					DymicRequestIndexVo vo = gson.fromJson(resultJson,
							DymicRequestIndexVo.class);
					if (vo == null) {
						cancel(true);
						responseIsComplate = false;
						break;
					}
					dymicIndexList = vo.friendRefreshDate;
					LogUtil.print("获取到索引size："
							+ dymicIndexList.size());
				}
				// 开始根据索引获取列表
				int size = 5;
				if (dymicIndexList.size() < 5) {
					size = dymicIndexList.size();
				}
				JSONObject jsonObject = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				try {
					for (int i = 0; i < size; i++) {
						String key = dymicIndexList.get(i).friid;
						long value = dymicIndexList.get(i).refresh_date;
						JSONObject object = new JSONObject();
						object.put(key, value);
						jsonArray.put(object);
					}
					jsonObject.put("friendRefreshDate", jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				par.add(new BasicNameValuePair("friendRefreshDate", jsonObject
						+ ""));

				resultJson = HttpFormUtil.postUrl("friendPhotos",
						par, "get");
				break;
			case REC_DYMIC:
				if (recDymicIndexList == null || recDymicIndexList.size() == 0) {
					par.add(new BasicNameValuePair("iscommont", "1"));
					resultJson = HttpFormUtil.postUrl("friendRefreshDate", par,
							"get");
					DymicRequestIndexVo vo = gson.fromJson(resultJson,
							DymicRequestIndexVo.class);
					if (vo == null) {
						cancel(true);
						responseIsComplate = false;
						break;
					}
					recDymicIndexList = vo.friendRefreshDate;
					LogUtil.print("获取到rec索引size："
							+ recDymicIndexList.size());
				}
				// 开始根据索引获取列表
				size = 5;
				if (recDymicIndexList.size() < 5) {
					size = recDymicIndexList.size();
				}
				jsonObject = new JSONObject();
				jsonArray = new JSONArray();
				try {
					for (int i = 0; i < size; i++) {
						String key = recDymicIndexList.get(i).friid;
						long value = recDymicIndexList.get(i).refresh_date;
						JSONObject object = new JSONObject();
						object.put(key, value);
						jsonArray.put(object);
					}
					jsonObject.put("friendRefreshDate", jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				par.add(new BasicNameValuePair("friendRefreshDate", jsonObject
						+ ""));

				resultJson = HttpFormUtil.postUrl("friendPhotos",
						par, "get");
				break;
			case FRIEND_LIST:
				status = 4;
				par.add(new BasicNameValuePair("status", status + ""));
				resultJson = HttpFormUtil.postUrl("newViewByGroup", par,
						"get");
				break;
			case REQUEST_LIST:
				status = 2;
				par.add(new BasicNameValuePair("status", status + ""));
				resultJson = HttpFormUtil.postUrl("newViewByGroup", par,
						"get");
				break;
			case NEAR_FRIEND:
				par.add(new BasicNameValuePair("lat", Global.curLat
						+ ""));
				par.add(new BasicNameValuePair("lng", Global.curLng
						+ ""));
				resultJson = HttpFormUtil.postUrl("nearUsers_new",
						par, "get");
				break;
			case CONTACT_LIST:
				telList = new ArrayList<userVO>();
				int max = getLinkmanSize();
				if (max > 0) {
					telList.addAll(getLinkmanList());
					String linkManJson = parsert2Json(telList, true);
					par.add(new BasicNameValuePair("linkman_num", linkManJson));
					resultJson = HttpFormUtil.postUrl(
							"uploadAddressBook", par,
							"post");
				}
				break;
			case MAY_KNOW:
				resultJson = HttpFormUtil.postUrl("findKnowFriends", par,
						"get");
				break;
			}
			switch (nowSelectType) {
			case DYMIC:
				userVO vo = gson.fromJson(resultJson, userVO.class);
				if (vo != null) {
					responseIsComplate = true;
					// A reply without the list (no friend updates) is an empty page.
					dymicList = vo.friendPhotos != null ? vo.friendPhotos
							: new ArrayList<FriendPhotosVo>();
				} else
					responseIsComplate = false;
				break;
			case REC_DYMIC:
				vo = gson.fromJson(resultJson, userVO.class);
				if (vo != null) {
					responseIsComplate = true;
					recDymicList = vo.friendPhotos != null ? vo.friendPhotos
							: new ArrayList<FriendPhotosVo>();
				} else
					responseIsComplate = false;
				break;
			case NEAR_FRIEND:
				NearFriendListVO nearFriendVO = gson.fromJson(resultJson,
						NearFriendListVO.class);
				if (nearFriendVO != null) {
					responseIsComplate = true;
					resList = nearFriendVO.nearUsers;
					publishProgress(nearFriendVO.nearUsers);
				} else
					responseIsComplate = false;
				break;
			case MAY_KNOW:
				MaybeFriendVO mRankingVO = gson.fromJson(resultJson,
						MaybeFriendVO.class);
				if (mRankingVO != null) {
					responseIsComplate = true;
					resList = mRankingVO.memberList;
					publishProgress(mRankingVO.memberList);
				} else
					responseIsComplate = false;
				break;
			case CONTACT_LIST:
				LogUtil.print("resultJson--->:" + resultJson);
				TelListUserVO listUserVO = gson.fromJson(resultJson,
						TelListUserVO.class);
				if (listUserVO != null) {
					responseIsComplate = true;
					resList = listUserVO.regNums;
					publishProgress(listUserVO.regNums);
				} else
					responseIsComplate = false;
				break;
			case FRIEND_LIST:
			case REQUEST_LIST:
				SimpUserListVO backList;
				try {
					backList = gson.fromJson(resultJson, SimpUserListVO.class);
				} catch (Exception e) {
					break;
				}
				if (backList == null) {
					backList = new SimpUserListVO();
				}
				if (backList.friends == null) {
					backList.friends = new ArrayList<SimpUserVO>();
				}
				RelationListVO userList = new RelationListVO();
				userList.friends = new ArrayList<userVO>();
				for (int i = 0; i < backList.friends.size(); i++) {
					SimpUserVO item = backList.friends.get(i);
					userVO vo1 = new userVO();
					vo1.id = item.i;
					vo1.status = item.s;
					vo1.friLetter = item.f;
					vo1.icon = backList.ICONPATH + item.c;
					vo1.iconDelete = item.d;
					vo1.remarkName = item.r;
					vo1.nickname = item.b;
					vo1.update_time = item.t;
					vo1.commenFriendsNum = item.m;
					vo1.contactPhone = item.p;
					if (!TextUtils.isEmpty(item.a))
						vo1.isLinkMan = Integer.parseInt(item.a);
					else
						vo1.isLinkMan = 0;
					userList.friends.add(vo1);
				}
				if (userList != null && backList.state == 0) {
					responseIsComplate = true;
					LogUtil.print("好友列表获取成功:"
							+ userList.friends.size() + " 并且存入数据库");
					CacheManageDB db = new CacheManageDB(
							context);
					if (nowList.size() != userList.friends.size()) {
						db.deleteContactByType(status);
					}
					if (userList.friends != null)
						db.addContactList(userList.friends);
					publishProgress(userList.friends);
				} else
					responseIsComplate = false;
				resList = userList.friends;
				break;
			default:
				LogUtil.print("网络获取null了");
				break;
			}
			return resList;
		}

		private void updateList(Object... values) {
			List<userVO> tempList = (List<userVO>) values[0];
			if (tempList != null && tempList.size() > 0 && responseIsComplate) {
				responseIsComplate = true;
				switch (witchRequest) {
				case FRIEND_LIST:
					LvPhotoApplication.followList.clear();
					LvPhotoApplication.followList.addAll(tempList);
					getRecListAndNotify(tempList, false);
					break;
				case REQUEST_LIST:
					LvPhotoApplication.fansList.clear();
					LvPhotoApplication.fansList.addAll(tempList);
					break;
				}
				LogUtil.print("从网络获取数据结束，获取到size："
						+ tempList.size());
				resetList(witchRequest, tempList);
				loadingComplate[getTypeIndex(witchRequest)] = true;
			} else {
				responseIsComplate = false;
				LogUtil.print("从网络获取数据[" + witchRequest
						+ "]结束，但是获取失败了,progressUpdate");
			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			// The lists that the adapters read change here, on the UI thread.
			updateList(values);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			doDismiss();
			LogUtil.print("加载[" + witchRequest + "]完毕，准备刷新列表");
			switch (nowSelectType) {
			case DYMIC:
				friendlistview.setAdapter(new DymicAdapter(dymicList));
				((CustomListViewBaseAdapter) friendlistview
						.getAdapter()).notifyMayHaveMorePages();
				break;
			case REC_DYMIC:
				friendlistview.setAdapter(new DymicAdapter(recDymicList));
				((CustomListViewBaseAdapter) friendlistview
						.getAdapter()).notifyMayHaveMorePages();
				break;
			case FRIEND_LIST:
				if (friendList != null && friendList.size() > 0) {
					rightLetter.setVisibility(View.VISIBLE);
					((ListAdapter) friendlistview.getAdapter())
							.reFlushView(nowList, witchRequest);
				} else {
					rightLetter.setVisibility(View.GONE);
					((ListAdapter) friendlistview.getAdapter())
							.reFlushView(nowList, witchRequest);
				}
				break;
			default:
				((ListAdapter) friendlistview.getAdapter())
						.reFlushView(nowList, witchRequest);
				break;
			}
			friendlistview.onRefreshComplete();
			friendlistview.setRefreshable(true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A load that gave up by itself (no index from the server) ends the pull-to-refresh
			// too; one that a newer load replaced leaves it to that one.
			if (updateFromSever == this) {
				friendlistview.onRefreshComplete();
				friendlistview.setRefreshable(true);
			}
		}

		private void doDismiss() {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		}

	}

	private class DymicAdapter extends CustomListAdapter {

		private List<FriendPhotosVo> list;

		private LayoutInflater inflater;

		private ImageDownloader imageDownloader;

		private int[] iconIds = { R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4 };

		private int[] dateIds = { R.id.date1, R.id.date2, R.id.date3, R.id.date4 };

		public DymicAdapter(List<FriendPhotosVo> list) {
			LogUtil.print("动态页面获取到size:" + list.size());
			this.list = list;
			this.inflater = LayoutInflater.from(context);
			imageDownloader = new ImageDownloader(context, defaultImage,
					Global.defaultImgDir);
			imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
		}

		@Override
		protected Object initList() {
			return nowSelectType == Types.DYMIC ? dymicList
					: nowSelectType == Types.REC_DYMIC ? recDymicList : null;
		}

		@Override
		protected PageChangeListener setPageChangeLisener() {
			return new PageChangeListener() {

				@Override
				public Object onLoading() {
					List<FriendPhotosVo> list = null;
					List<NameValuePair> par = new ArrayList<NameValuePair>();
					Gson gson = new Gson();
					String resultJson;
					int size = 5;
					par.add(new BasicNameValuePair("userid",
							Global.userInfo.userid));
					JSONObject jsonObject = new JSONObject();
					JSONArray jsonArray = new JSONArray();
					userVO vo;
					switch (nowSelectType) {
					case DYMIC:
						if (dymicList.size() >= dymicIndexList.size()) {
							break;
						}
						// 剩余索引不足一页时只取剩余部分
						if (dymicIndexList.size() - dymicList.size() < 5) {
							size = dymicIndexList.size() - dymicList.size();
						}
						try {
							for (int i = dymicList.size(); i < dymicList.size()
									+ size; i++) {
								String key = dymicIndexList.get(i).friid;
								long value = dymicIndexList.get(i).refresh_date;
								JSONObject object = new JSONObject();
								object.put(key, value);
								jsonArray.put(object);
							}
							jsonObject.put("friendRefreshDate", jsonArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						par.add(new BasicNameValuePair("friendRefreshDate",
								jsonObject + ""));
						resultJson = HttpFormUtil.postUrl(
								"friendPhotos", par,
								"get");
						vo = gson.fromJson(resultJson, userVO.class);
						list = vo != null ? vo.friendPhotos : null;
						break;
					case REC_DYMIC:
						if (recDymicList.size() >= recDymicIndexList.size()) {
							break;
						}
						// 剩余索引不足一页时只取剩余部分
						if (recDymicIndexList.size() - recDymicList.size() < 5) {
							size = recDymicIndexList.size() - recDymicList.size();
						}
						try {
							for (int i = recDymicList.size(); i < recDymicList
									.size() + size; i++) {
								String key = recDymicIndexList.get(i).friid;
								long value = recDymicIndexList.get(i).refresh_date;
								JSONObject object = new JSONObject();
								object.put(key, value);
								jsonArray.put(object);
							}
							jsonObject.put("friendRefreshDate", jsonArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						par.add(new BasicNameValuePair("friendRefreshDate",
								jsonObject + ""));
						resultJson = HttpFormUtil.postUrl(
								"friendPhotos", par,
								"get");
						vo = gson.fromJson(resultJson, userVO.class);
						list = vo != null ? vo.friendPhotos : null;
						break;
					}
					return list;
				}

				@Override
				public ListView setListView() {
					return null;
				}

			};
		}

		@Override
		public View getAmazingView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			int i;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.homepage_dymic_item,
						null);
				holder.nickname = (CustomTextView) convertView
						.findViewById(R.id.nickname);
				holder.intro = (CustomTextView) convertView
						.findViewById(R.id.intro);
				holder.star = convertView.findViewById(R.id.star);
				holder.icon = (CustomImageView) convertView
						.findViewById(R.id.icon);
				holder.imageView = new CustomImageView[iconIds.length];
				holder.date = new TextView[dateIds.length];
				for (i = 0; i < iconIds.length; i++) {
					holder.imageView[i] = (CustomImageView) convertView
							.findViewById(iconIds[i]);
				}
				for (i = 0; i < dateIds.length; i++) {
					holder.date[i] = (TextView) convertView
							.findViewById(dateIds[i]);
				}
				holder.secondGrouop = (LinearLayout) convertView
						.findViewById(R.id.secondGrouop);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final FriendPhotosVo item = list.get(position);
			final userVO user = item.user;
			holder.nickname.setText(item.user.getNickname());
			holder.nickname.reSet();
			holder.intro.setText(item.user.intro);
			holder.intro.reSet();
			if (user.isLinkMan == 0) {
				holder.star.setVisibility(View.GONE);
			} else {
				holder.star.setVisibility(View.VISIBLE);
			}
			imageDownloader.download(item.user.getIcon("ah"),
					holder.icon.getImageView());
			holder.icon.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					IntentUtils.jump2UserPhotoList(context, user.id, user.getNickname(), 3);
				}
			});
			if (item.photos.size() > 2) {
				holder.secondGrouop.setVisibility(View.VISIBLE);
			} else {
				holder.secondGrouop.setVisibility(View.GONE);
			}
			for (i = 0; i < iconIds.length; i++) {
				if (i >= item.photos.size()) {
					holder.imageView[i].setVisibility(View.GONE);
					holder.date[i].setVisibility(View.GONE);
				} else {
					holder.imageView[i].setVisibility(View.VISIBLE);
					holder.date[i].setVisibility(View.VISIBLE);
					final photoVO photoItem = item.photos.get(i);
					holder.date[i].setText(TimeUtil
							.converTime(photoItem.create_date));
					if (photoItem.albumid > 0) {
						holder.imageView[i].setUploadTitle(String.valueOf(
								photoItem.arrNum));
					} else {
						holder.imageView[i].setNoTitle();
					}
					holder.imageView[i].setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							IntentUtils.jump2PhotoDetail(context, photoItem);
						}
					});
					imageDownloader.download(photoItem.getName("hl"),
							holder.imageView[i].getImageView());
				}
			}

			return convertView;
		}

		private class ViewHolder {
			private View star;
			private GridView gridView;
			private CustomTextView nickname;
			private CustomTextView intro;
			private CustomImageView icon;
			private CustomImageView[] imageView;
			private TextView[] date;
			private LinearLayout secondGrouop;
		}

	}

	private class GridListAdapter extends BaseAdapter {

		private List<userVO> recList;

		public GridListAdapter(List<userVO> recList) {
			this.recList = recList;
		}

		@Override
		public int getCount() {
			return recList.size() + 1;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.small_head_layout_item, null);
				holder.icon = (CustomImageView) convertView
						.findViewById(R.id.iconImgView);
				holder.nickname = (CustomTextView) convertView
						.findViewById(R.id.nicknameView);
				holder.icon.getLayoutParams().height = ImageUtil.dip2px(
						getApplicationContext(), 55);
				holder.icon.getLayoutParams().width = ImageUtil.dip2px(
						getApplicationContext(), 55);
				holder.nickname.setTextSize(16);
				holder.nickname.setGravity(Gravity.LEFT);
				holder.nickname.getLayoutParams().width = -2;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.icon.setFocusable(true);
			if (position == recList.size()) {
				holder.icon
						.setImageResource(R.drawable.ico_dotted_line_box);
				holder.icon.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = IntentUtils.getSelectFriendIntent(context,
								"添加常联系人", "确定",true,"n");
						startActivityForResult(intent, CODE_ADD_REC);
						overridePendingTransition(R.anim.push_up_in,
								R.anim.push_up_out);
					}
				});
				holder.nickname.setText("");
			} else {
				holder.icon.setOnLongClickListener(new OnLongClickListener() {
					public boolean onLongClick(View v) {
						QuickAction quickAction = new QuickAction(v);
						ActionItem item = new ActionItem();
						item.setTitle("删除");
						item.setLow(true);
						item.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								deleteRecFriend(new int[] { Integer
										.parseInt(recList.get(position).id) });
								loadingComplate[getTypeIndex(Types.FRIEND_LIST)] = false;
								loadServerDate();
								quickAction.dismiss();
							}
						});
						quickAction.addActionItem(item);
						quickAction.show();
						// Consumed, so the tap that ends the long press opens nothing.
						return true;
					}
				});
				headImageDown.download(
						recList.get(position).getIcon("ah"),
						holder.icon.getImageView());
				holder.nickname.setText(recList.get(position).getNickname());
				holder.nickname.reSet();
				holder.icon.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						IntentUtils.jump2UserPhotoList(context, recList.get(position).id,
								recList.get(position).nickname,new StringBuilder(). append(recList.get(position).status)
								.toString());
					}
				});
			}
			return convertView;
		}

		private class Holder {
			private View del;
			private CustomImageView icon;
			private CustomTextView nickname;
		}

	}

}
