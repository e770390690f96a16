package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.InviteFriendVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.TelListVO;
import com.pelrotix.apps.bean.TelVO;
import com.pelrotix.apps.bean.UserPermissionVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DESPlus;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendActivity extends Activity{
	 
	private List<TelVO> list;
	private UpdateContact updateContact;
	private String errorMessage="";
	private int mInviteCount = 0;
	
	
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.invite_friend);
		
		initLayout();
		
		getIntent().getStringExtra("number");
		updateContact = new UpdateContact();
		jump2Contact();
		final ListView telList = (ListView) findViewById(R.id.listview);
		telList.setScrollingCacheEnabled(false);
		telList.setDivider(getResources().getDrawable(R.drawable.line));
		telList.setDividerHeight(0);
		EditText searchEdit =(EditText) findViewById(R.id.search);
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(list!=null){
					TextView errorText = (TextView) findViewById(R.id.errorText);
					List<TelVO> temp = new ArrayList<TelVO>(list);
					List<TelVO> tempList = formatList(temp,  mInviteCount+"");
					if (tempList != null && tempList.size() > 0) {
						telList.setVisibility(View.VISIBLE);
						errorText.setVisibility(View.GONE);
						telList.setAdapter(new TelListAdapter(InviteFriendActivity.this,
								tempList, Global.userInfo.nickname, TextUtils.isEmpty(s.toString())?null:s.toString()));
					} else {
						telList.setVisibility(View.GONE);
						errorText.setVisibility(View.VISIBLE);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void jump2Contact() {
		String pre_key="phone_subs_displays";
		SharedPreferences sharedPreferences = getSharedPreferences("Setting", MODE_PRIVATE);
		boolean phone_subs_displays = sharedPreferences.getBoolean(pre_key, false);
		if (!TextUtils.isEmpty(Global.userInfo.phone_num)) {
			phone_subs_displays = false;
		}
		
		final View oathLay = findViewById(R.id.oathLay);
		Button oath = (Button) findViewById(R.id.oath);
		
		if (Global.switchvo.contactSwitch == 0) {
			oath.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(InviteFriendActivity.this);
					dialog.setMessage("为了更准确的找到你朋友\n拍秀需要访问你的通讯录");
					dialog.setNegativeButton("不允许", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							oathLay.setVisibility(View.VISIBLE);
						}
					});
					dialog.setPositiveButton("好的",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							oathLay.setVisibility(View.GONE);
							loadContact();
							Global.switchvo.contactSwitch=1;
							BussinessUtil.setUserSharePreferences("contactSwitch", 1);
							updateSeverDate();
						}
					});
					dialog.show();
				}
			});
		} else {
			oathLay.setVisibility(View.GONE);
			loadContact();
		}
	}
	
	private void updateSeverDate() {
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				UserPermissionVO vo = new UserPermissionVO();
				vo.id=1;
				vo.userid=Integer.parseInt(Global.userInfo.userid);
				vo.record_foot=Global.switchvo.record_foot;
				vo.accredit_address_book=1;
				vo.receive_participatein_message=Global.switchvo.receive_participatein_message;
				vo.sound_vibrating=Global.switchvo.sound_vibrating;
				Gson gson = new Gson();
				String json = gson.toJson(vo);
				params.add(new BasicNameValuePair("switchInfo", json));
				String jsons = HttpFormUtil.postUrl("updateSwitch", params, "get");
				try {
					ResultVO resultVO = new ResultVO();
					 resultVO = gson.fromJson(jsons, ResultVO.class);
				} catch (Exception e) {
				}
			}
		}).start();
	}
	
	private void loadContact() {
		updateContact.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		updateContact.cancel(true);
	}

	private class UpdateContact extends AsyncTask<Void, Integer, TelListVO> {
		
		private ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialog = new ProgressDialog(InviteFriendActivity.this);
			dialog.setMessage("正在查找通讯录...");
			dialog.show();
		}
		
		@Override
		protected TelListVO doInBackground(Void... params) {
			
			list = new ArrayList<TelVO>();
			
			int max = getLinkmanSize();
			dialog.setMax(max);
			
			TelListVO reList = new TelListVO();
			if(max>0){
				list.addAll(getLinkmanList());
				List<NameValuePair> jsonParams = new ArrayList<NameValuePair>();
				jsonParams.add(new BasicNameValuePair("userid",Global.userInfo.userid));
				String linkManJson = parsert2Json(list,true);
				jsonParams.add(new BasicNameValuePair("linkman_num", linkManJson));
				
				LogUtil.print("上传通讯KB:"+linkManJson.length());
				
				Gson gson = new Gson();
				String resultJson = HttpFormUtil.postUrl("uploadAddressBook", jsonParams, "post");
				reList = gson.fromJson(resultJson,TelListVO.class);
			}
			return reList;
		}

		@Override
		protected void onProgressUpdate(Integer... positon) {
			super.onProgressUpdate(positon);
			dialog.setProgress(positon[0]);
		}

		@Override
		protected void onPostExecute(TelListVO result) {
			super.onPostExecute(result);
			ListView telList = (ListView) findViewById(R.id.listview);
			TextView errorText = (TextView) findViewById(R.id.errorText);
			if (list == null || list.size() == 0) {
				telList.setVisibility(View.GONE);
				errorText.setVisibility(View.VISIBLE);
				GlobalUtil.shortToast(InviteFriendActivity.this, "请求失败");
			} else {
				if (result != null && !TextUtils.isEmpty(result.state)&& result.state.equals("0")) {
					for (int i = 0; i < list.size(); i++) {
						for (int j = 0; j < list.get(i).number.length; j++) {
							for (int k = 0; k < result.regNums.size(); k++) {
								if (list.get(i).number[j].equals(result.regNums.get(k).linkman_num)) {
									list.get(i).isPixshow = true;
									list.get(i).icon = result.regNums.get(k).icon;
									list.get(i).id = result.regNums.get(k).id;
									list.get(i).linkman_num = result.regNums.get(k).linkman_num;
									list.get(i).nickname = result.regNums.get(k).nickname;
									list.get(i).relation = result.regNums.get(k).relation;
								}
							}
						}
					}
					telList.setCacheColorHint(0);
					List<TelVO> tempList = formatList(list, result.invite_count);
					if (tempList.size() > 0) {
						telList.setVisibility(View.VISIBLE);
						errorText.setVisibility(View.GONE);
						telList.setAdapter(new TelListAdapter(
								InviteFriendActivity.this, tempList,
								Global.userInfo.nickname, null));
					} else {
						telList.setVisibility(View.GONE);
						errorText.setVisibility(View.VISIBLE);
					}
				} else {
					telList.setVisibility(View.GONE);
					errorText.setVisibility(View.VISIBLE);
					GlobalUtil.shortToast(InviteFriendActivity.this, "请求失败");
				}
			}
			dialog.dismiss();
		}
		
		private List<TelVO> getLinkmanList() {
			List<TelVO> linkList = new ArrayList<TelVO>();
			ContentResolver cr = getContentResolver();
			Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,null, null, null);
			int i = 0;
			while (cursor.moveToNext()) {
				publishProgress(i);
				int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
				int nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				
				int contactId = cursor.getInt(idColumn);
				String name = cursor.getString(nameColumn);
				String phoneNumber = "";
				String numberType = "";
				String email = "";
				String emailType = "";
				
				int phoneCount = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				if (phoneCount > 0) {
					Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,"contact_id = "+ contactId, null, null);
					while (phones.moveToNext()) {
						phoneNumber += phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) +",";
						numberType += phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) +",";
					}
					phones.close();
				}
				Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { contactId + "" }, null);
				while (emailCur.moveToNext()) {
					email += emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))+ ",";
					emailType += emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)) + ",";
				}
				emailCur.close();
				
				if (!TextUtils.isEmpty(phoneNumber)) {
					TelVO linkmanInfo = new TelVO();
					linkmanInfo.linkname = name;
					linkmanInfo.setNumber(phoneNumber.split(","));
					linkmanInfo.setTel(formatPhoneNumber(phoneNumber));
					linkmanInfo.setTelType(numberType);
					linkList.add(linkmanInfo);
				}
				i++;
			}
			cursor.close();
			return linkList;
		}

	
	}
	
	private String parsert2Json(List<TelVO> list,boolean decode) {
		JSONObject jsonObject = new JSONObject();
		JSONObject object = new JSONObject();
		for (int i = 0; i < list.size(); i++) {
			JSONArray array2 = new JSONArray();
			for (int j = 0; j <list.get(i).getNumber().length; j++) {
				array2.put(list.get(i).getNumber()[j]);
			}
			try {
				if(array2.length()>0){
					object.put(list.get(i).linkname, array2);
				}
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
		if(decode){
			try {
				DESPlus plus = new DESPlus("YOUR_DES_KEY_HERE");
				res = plus.encrypt(res);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return res;
	}
	
	private List<TelVO> formatList(List<TelVO> list, String inviteNum) {
		if (list == null) {
			list = new ArrayList<TelVO>();
		}
		
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isPixshow) {
				TelVO temp = list.get(i);
				list.remove(i);
				list.add(0, temp);
			}
		}

		if (list.size() > 0 && list.get(0).isPixshow) {
			list.get(0).title = "拍秀 中的联系人";
		}
		
		for (int i = 0; i < list.size(); i++) {
			if (!list.get(i).isPixshow) {
				list.get(i).title = "邀请加入 拍秀";
				if(TextUtils.isEmpty(inviteNum)){
					list.get(i).invite_count="0";
				}else{
					list.get(i).invite_count=inviteNum;
				}
				break;
			}
		}
		return list;
	}

	private int getLinkmanSize() {
		int num = 0;
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,null, null, null);
		num = cursor.getCount();
		cursor.close();
		return num;
	}

	private String formatPhoneNumber(String phoneNumber) {
		String res = "";
		String[] phones = phoneNumber.split(",");
		for (int i = 0; i < phones.length; i++) {
			if (i == phones.length - 1) {
				res += (i+1)+"_"+phones[i];
			} else {
				res += (i+1)+"_"+phones[i] + ",";
			}
		}
		return res;
	}
	
	private void initLayout(){
		TextView bottom_text=(TextView) findViewById(R.id.bottom_text);
		Button homeBtn=(Button) findViewById(R.id.homeBtn);
		Button previousBtn=(Button) findViewById(R.id.previousBtn);
		
		bottom_text.getLayoutParams().height=LayoutParamUtils.getMiddleBtnHeight();
		bottom_text.getLayoutParams().width=LayoutParamUtils.getMiddleBtnWidth();
		bottom_text.invalidate();
		
		LayoutParamUtils.getMiddleBtnParmas(this);
		LayoutParamUtils.getBackBtnParmas(this);
		
		previousBtn.getLayoutParams().height=LayoutParamUtils.getBackBtnHeight();
		previousBtn.getLayoutParams().width=LayoutParamUtils.getBackBtnWidth();
		previousBtn.invalidate();
		
		homeBtn.getLayoutParams().height=LayoutParamUtils.getBackBtnHeight();
		homeBtn.getLayoutParams().width=LayoutParamUtils.getBackBtnWidth();
		homeBtn.invalidate();
		
		homeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent =  new Intent(InviteFriendActivity.this,MyPhotoHomeActivity.class);
				intent.putExtra("userid", Global.userInfo.userid);
				intent.putExtra("nickname", Global.userInfo.nickname);
				InviteFriendActivity.this.startActivity(intent);
			}
		});
		
		previousBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			FriendsUsersVO res = (FriendsUsersVO)data.getSerializableExtra("result");
			String number = data.getStringExtra("number");
			if(res!=null){
				String str="";
				for (int i = 0; i < res.users.size(); i++) {
					if(i==res.users.size()-1){
						str+=res.users.get(i).getNickname()+",";
					}else{
						str+=res.users.get(i).getNickname()+"、";
					}
					
				}
				start2SemdSms(number, (Global.userInfo.nickname+" 邀请你加入拍秀社区，在这里您还可能认识"+str), res.users);
			}else{
				start2SemdSms(number, "我正在使用\"拍秀\"记录生活分享照片，一起来记录吧，", null);
			}
		}
	}
	
	private void postSMS(final String nickname, final String number) {
		if (Global.userInfo.friendsnum > 0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage("你的朋友内\n还有认识 " + nickname + " 的吗?");
			dialog.setPositiveButton("是的", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(InviteFriendActivity.this, SelfContactActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("number", number);
					intent.putExtra("style", 2);
					intent.putExtra("title", nickname + " 认识的人");
					startActivityForResult(intent, 5);
				}
			});
			dialog.setNegativeButton("没有", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					start2SemdSms(number, "我正在使用\"拍秀\"记录生活分享照片，一起来记录吧，", null);
				}
			});
			dialog.show();
		} else {
			start2SemdSms(number, "我正在使用\"拍秀\"记录生活分享照片，一起来记录吧，", null);
		}
	}
	
	private void start2SemdSms(final String number, final String body, final List<userVO> users) {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("正在生成邀请链接...");
		dialog.show();
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				Gson gson = new Gson();
				List<NameValuePair> sendParams = new ArrayList<NameValuePair>();
				sendParams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
				sendParams.add(new BasicNameValuePair("fri_phone_num", number));
				String jsonStr = HttpFormUtil.postUrl("createInviteLink", sendParams, "get");
				final InviteFriendVO vo = gson.fromJson(jsonStr, InviteFriendVO.class);
				
				handler.post(new Runnable() {
					public void run() {
						if(dialog!=null&&dialog.isShowing()){
							dialog.dismiss();
						}
					}
				});
				
				if (vo != null && !TextUtils.isEmpty(vo.invite_link)) {
					String friendJsonStr = "";
					if (users != null && users.size() > 0) {
						final JSONArray array = new JSONArray();
						for (int i = 0; i < users.size(); i++) {
							array.put(Integer.parseInt(users.get(i).id));
						}
						friendJsonStr = array.toString();
					}
					
					List<NameValuePair> sendParams1 = new ArrayList<NameValuePair>();
					sendParams1.add(new BasicNameValuePair("userid", Global.userInfo.userid));
					sendParams1.add(new BasicNameValuePair("fri_phone_num", number));
					sendParams1.add(new BasicNameValuePair("invite_link", vo.invite_link));
					if(!TextUtils.isEmpty(friendJsonStr)){
						sendParams1.add(new BasicNameValuePair("otherids", friendJsonStr));
					}
					String saveJson = HttpFormUtil.postUrl("saveInviteLink", sendParams1, "get");
					int saveCode = 1;
					if (!TextUtils.isEmpty(saveJson)) {
						try {
							JSONObject jsonObject = new JSONObject(saveJson);
							saveCode = jsonObject.getInt("state");
							errorMessage = jsonObject.getString("error");
							mInviteCount = jsonObject.getInt("invite_count");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (saveCode == 0) {
							Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:" + number));
							intent.putExtra("sms_body", body+" 下载地址："+vo.invite_link);
							InviteFriendActivity.this.startActivity(intent);
						} else {
							handler.post(new Runnable() {
								public void run() {
									Toast.makeText(InviteFriendActivity.this,errorMessage, Toast.LENGTH_SHORT).show();
								}
							});
						}
						reFlushInviteCount(mInviteCount);
					}
				} else {
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(InviteFriendActivity.this,vo == null ? "请求失败" : vo.error, Toast.LENGTH_SHORT).show();

						}
					});
				}
			}
		}).start();
	}
	
	private void reFlushInviteCount(final int count){
		handler.post(new Runnable() {
			public void run() {
				ListView telList = (ListView) findViewById(R.id.listview);
				telList.setAdapter(new TelListAdapter(InviteFriendActivity.this,formatList(list, count+""), Global.userInfo.nickname, null));
			}
		});
	}
	
	
	
	private String SENT_SMS_ACTION = "SENT_SMS_ACTION"; // 短信是否发送成功的广播
	private String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";// 对方是否收到短信的广播

	private BroadcastReceiver sendMessage = new BroadcastReceiver() {
		public void onReceive(Context _context, Intent _intent) {
			int resultCode = getResultCode();
			switch (resultCode) {
			case Activity.RESULT_OK:

				Toast.makeText(_context, "短信发送成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(InviteFriendActivity.this, "发送失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context _context, Intent _intent) {

			Toast.makeText(InviteFriendActivity.this, "对方接收成功", Toast.LENGTH_LONG).show();

		}
	};

	private void sendSMS(String phoneNumber, String message) {

		SmsManager sms = SmsManager.getDefault();
		Intent sent = new Intent(SENT_SMS_ACTION);
		PendingIntent sentPI = PendingIntent.getBroadcast(InviteFriendActivity.this, 0, sent, 0);

		Intent delivered = new Intent(DELIVERED_SMS_ACTION);
		PendingIntent deliverPI = PendingIntent.getBroadcast(InviteFriendActivity.this, 0, delivered, 0);

		// 判断短信字数是否超过70个字,超过的话，只能拆分;
		if (message.length() > 70) {
			ArrayList<String> smss = sms.divideMessage(message);
			for (String str : smss) {
				sms.sendTextMessage(phoneNumber, null, str, sentPI, deliverPI);
			}
		} else {
			sms.sendTextMessage(phoneNumber, null, message, sentPI, deliverPI);
		}

	}
	
	private class TelListAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;
		private List<TelVO> list;
		private ImageDownloader imageDownloader;
		private Bitmap defaultIcon;
		private String nickname = "";
		private class Holder {
			private TextView alpha;
			private BtnImageView friend_Icon;
			private TextView friend_Name;
			private TextView status;
			private ImageView state_btn;
			private View contact;
			private LinearLayout inviteLayout;
			private TextView inviteText;
			private TextView inviteBtn;
			private View bottomItem;
		}
		
		public TelListAdapter(Context c, List<TelVO> object,
				String nickname, String filterStr) {
			context = c;
			list = object;
			this.nickname = nickname;
			if (!TextUtils.isEmpty(filterStr)) {
				setFilter(filterStr);
			}
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			defaultIcon = BitmapFactory.decodeResource(c.getResources(),R.drawable.no_upload_head);
			imageDownloader = new ImageDownloader(context, defaultIcon,
					Global.defaultImgDir);
			imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
			imageDownloader.setThread(Thread.currentThread());
		}
		
		public void setFilter(String filterStr) {
			if (!TextUtils.isEmpty(filterStr)) {
				for (int i = 0; i < list.size(); i++) {
					if (isFilter(list.get(i).linkname, filterStr)) {
						list.remove(i);
						i--;
					}
				}
			}
		}
		
		private boolean isFilter(String itemStr, String filterStr) {
			return itemStr.toUpperCase().trim().indexOf(filterStr.toUpperCase().trim()) == -1;
		}
		
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public int position;
		private String object_userid;
		public View getView(final int position, View convertView,ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.seachfriend_item, null);
				holder.contact=convertView.findViewById(R.id.contact);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				
				
				holder.friend_Icon = (BtnImageView) convertView.findViewById(R.id.rankListItemImgAreaPhoto);
				holder.friend_Name = (TextView) convertView.findViewById(R.id.rankbyListItemTextName);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.inviteLayout= (LinearLayout) convertView.findViewById(R.id.inviteLayout);
				holder.inviteText= (TextView) convertView.findViewById(R.id.inviteText);
				holder.state_btn = (ImageView) convertView.findViewById(R.id.rankBtn);
				holder.inviteBtn= (TextView) convertView.findViewById(R.id.inviteBtn);
				holder.bottomItem=(View) convertView.findViewById(R.id.bottomItem);
				
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			holder.contact.toString();
			holder.contact.setVisibility(View.GONE);
			holder.bottomItem.setVisibility(View.GONE);
			if(list.size() > 0&&position==list.size()-1){
				holder.bottomItem.setVisibility(View.VISIBLE);
			}
			
			TelVO item = list.get(position);
			if (TextUtils.isEmpty(item.title)) {
				holder.alpha.setVisibility(View.GONE);
			} else {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(item.title);
			}
			holder.friend_Name.setText(item.nickname);
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText(item.linkname); 
			holder.inviteLayout.setVisibility(View.GONE);
			
			if (item.isPixshow) {
				holder.state_btn.setVisibility(View.VISIBLE);
				holder.inviteBtn.setVisibility(View.GONE);
				
				if (TextUtils.isEmpty(item.icon)) {
					holder.friend_Icon.setImageBitmap(defaultIcon);
				} else {
					imageDownloader.download(item.getIcon(),holder.friend_Icon);
				}
				holder.state_btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						final int states = Integer.parseInt(list.get(position).relation);
						object_userid =  list.get(position).id;
						
						Handler handler = new Handler();
						// A request sent (1) is cancelled, and one received (2) accepted, only
						// from their dialogs below.
						if (states != 1 && states != 2) handler.post(new Runnable() {
							public void run() {
								if(!NetworkUtil.isNetworkAvailable(context)){
									GlobalUtil.shortToast(context,"网络错误，请检查网络!");
								}else{
									new uplookThread().start();
								}
							}
						});
						
						try {
							if (states == 0) {
								list.get(position).setRelation("1");
							}
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
							handler = new Handler();
							if (states == 0) {
								handler.post(new Runnable() {
									public void run() {
										TelListAdapter.this.notifyDataSetChanged();
									}
								});
								
							} else if (states == 1) {
								alertDialog.setTitle("是否取消添加好友？");
								alertDialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {
										// The request is withdrawn as the other screens do it.
										list.get(position).setRelation("0");
										final String otherid = list.get(position).id;
										if(!NetworkUtil.isNetworkAvailable(context)){
											GlobalUtil.shortToast(context,"网络错误，请检查网络!");
										}else{
											new Thread() {
												public void run() {
													List<NameValuePair> params = new ArrayList<NameValuePair>();
													params.add(new BasicNameValuePair("userid", Global.userInfo.userid));
													params.add(new BasicNameValuePair("otherid", otherid));
													HttpFormUtil.postUrl("allOffRelation", params, "get");
												}
											}.start();
										}
										TelListAdapter.this.notifyDataSetChanged();
									}
								});
								alertDialog.setNegativeButton("取消", null);
								alertDialog.create().show();
							} else if (states == 2) {
								alertDialog.setMessage("通过请求后，你将和 "+ list.get(position).nickname	+ " 分享所有照片。");
								alertDialog.setPositiveButton("通过",new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										list.get(position).setRelation("3");
										if(!NetworkUtil.isNetworkAvailable(context)){
											GlobalUtil.shortToast(context,"网络错误，请检查网络!");
										}else{
											new uplookThread().start();
										}
										TelListAdapter.this.notifyDataSetChanged();
									}
								});
								alertDialog.setNegativeButton("忽略", null);
								alertDialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				BussinessUtil.setRelationView(Integer.parseInt(item.relation), holder.state_btn);
				holder.friend_Icon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						IntentUtils.jump2UserPhotoList(context,list.get(position).id, list.get(position).nickname, list.get(position).relation);
					}
				});
			} else {
				holder.friend_Icon.setImageBitmap(defaultIcon);
				holder.friend_Icon.setOnClickListener(null);
				holder.state_btn.setVisibility(View.GONE);
				holder.inviteBtn.setVisibility(View.VISIBLE);
				if(TextUtils.isEmpty(item.invite_count)){
					holder.inviteLayout.setVisibility(View.GONE);
				}else{
					holder.inviteLayout.setVisibility(View.VISIBLE);
					holder.inviteText.setText("邀请名额剩余 "+item.invite_count+" 次");
				}
				holder.inviteBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						if(list.get(position).getNumber().length>1){
							AlertDialog.Builder dialog = new AlertDialog.Builder(context);
							dialog.setTitle("请选择号码");
							dialog.setItems(list.get(position).number,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// 发短信
									postSMS(list.get(position).linkname,list.get(position).getNumber()[which]);
								}
							});
							dialog.show();
						}else{
							postSMS(list.get(position).linkname,list.get(position).getNumber()[0]);
						}
					}
				});
			}
			return convertView;
		}
		
		
		private class uplookThread extends Thread{
			@Override
			public void run() {
				super.run();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", Global.userInfo.userid));
				params.add(new BasicNameValuePair("object_userid", object_userid));
				HttpFormUtil.postUrl("upLookRelation", params, "get");
			}
		}
		
		private void sendSMS(String phonenumber){
			PendingIntent pi = PendingIntent.getActivity(context, 0,  
					new Intent(context, InviteFriendActivity.class), 0);  
			
			SmsManager sms = SmsManager.getDefault();  
			
			sms.sendTextMessage(phonenumber, null, "aaaa", pi, null);  
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
