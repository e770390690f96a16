/*
 * Shows the signed-in user's profile (avatar, nickname, sex, birthday, signature, two permission
 * switches, Weibo binding, email, phone and password) and sends each edit to the server. onCreate
 * copies values from Global.userInfo, Global.switchvo and the intent extras into fields, and init
 * then fills the views and wires the listeners. Each edit starts a worker Thread that calls
 * HttpFormUtil.postUrl and posts a message code to one of two Handlers, which show the toast and
 * update views on the UI thread. Avatar changes go through startActivityForResult (camera, then
 * crop, or the gallery) and then upLoadIconThread. Weibo binding chains SsoHandler,
 * AuthDialogListener, findUidThread and, if the user confirms, changeUidThread.
 */
package com.pelrotix.apps.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.HomePageVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.SinaUserVO;
import com.pelrotix.apps.bean.UploadPhotoVO;
import com.pelrotix.apps.bean.UserPermissionVO;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.WebImageBuilder;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 更改个人信息，并把每次修改后的值发送到服务器，使当前信息与服务器一致
 */
@SuppressLint("HandlerLeak")
public class ChangeUserActivity extends Activity {	
	ImageView change_icon_img;//头像
	TextView nick_name_txt;//昵称
	TextView sex_txt;//性别
	TextView birthday_num_txt;//生日
	TextView sina_num_txt;//新浪帐号
	TextView signature_txt;//个性签名
	FrameLayout change_icon_btn;//修改头像按钮
	LinearLayout change_nickename_btn;//修改昵称
	LinearLayout change_sex_btn;//修改性别
	LinearLayout change_birthday_btn;//修改生日
	LinearLayout change_content_btn;//修改个性签名
	LinearLayout sina_num_btn;//修改新浪帐号
	String caremaPath=null;//摄像头路径
	String tempPath=null;//临时保存照片的路径
	/**
	 * Mirror the accredit_address_book and record_foot flags. A click flips the flag first, and
	 * handlers then keeps or reverts the box once the server replies.
	 */
	CheckBox address_list_accredit_btn, record_foot_accredit_btn;
	/**
	 * Last parsed reply of updateSwitch. It is written on the worker thread in
	 * postChangeButtonStateInterface.
	 */
	ResultVO	resultvo;
	LinearLayout loginBtn;
	LinearLayout phone_btn;
	LinearLayout  email_btn;
	Button  pre;
	LinearLayout change_modifypass_btn;
	TextView phone_num_txt;
	TextView email_num_txt;
	TextView changepasswordtxt;
	/**
	 * Prefix put in front of every new avatar file name. Before navigating away, every occurrence
	 * of "ih" anywhere in url is removed, so "/dir/ih123_icon.jpg" becomes "/dir/123_icon.jpg".
	 */
	String type="ih";
	/**
	 * 记录是新浪帐号,显示昵称
	 */
	String  sinaNickname;

	/**
	 * Id of the account already bound to the Weibo uid. findUidThread sets it on result "1", and
	 * changeUidThread sends it as "otherid".
	 */
	int   otherid;
	/**
	 * 选择的生日(Unix时间戳,秒)
	 */
	int      birthdaySeconds;
	/**
	 *  来及判断点击的是哪个按钮
	 */
	private int  WITCH_BUTTON;
	/**
	 * Switch flags copied from Global.switchvo in onCreate, with 1 meaning on.
	 * postChangeButtonStateInterface sends all four in one JSON object, even though a click
	 * changes only one.
	 */
	int accredit_address_book;
	int record_foot;
	int receive_participatein_message;
	String user_intro="";
	int sound_vibrating;
	Gson	gson;// gson解析 
	//摄像头
	String timeFile=null;
	/**
	 * Extras read in onCreate. When true, the camera or the gallery is opened right after init.
	 */
	boolean carame_on_off=false;
	boolean bendiimg_on_off=false;
	/**
	 * 0 is female and 1 is male, matching the item order of the sex dialog, which uses this value
	 * as its checked index. init also shows -1 as unrecognised.
	 */
	int sex=0;
	
	/**
	 * Selectors for the branch taken in changeInfomationThread.run.
	 */
	private static final int CHANGE_NICKNAME=0;//修改昵称标识
	private static final int CHANGE_SEX=1;//修改性别标识
	private static final int CHANGE_BIRTHDAY=2;//修改生日标识
	private static final int CHANGE_CONTENT=3;//修改个性签名标识
	static final int DATE_DIALOG_ID=1;//日期对话框标识
	/**
	 * Request codes for onActivityResult. DATE_DIALOG_ID has the same value but is only passed to
	 * onCreateDialog, so the two never meet.
	 */
	static final int PHOTOTake=1;//拍照标识
	static final int PHOTOCUT=2;//剪切标识
	static final int LOCALTAKE=3;//本地调用标识
	/**
	 * Static, so these are shared by every instance and survive recreation of the activity.
	 * getStrTime and onDateSet set them, and onCreateDialog treats a zero year or day as not set.
	 */
	static int mYear=0;//日期内容
	static int mMonth=0;
	static int mDay=0;

	 String user_icon;
	String nickname;
	String birthday;
	String user_email;
	String weiboname;
	String phoneNum;

	/**
	 * 记录传过来的用户id
	 */
	String userid;
	/**
	 * Counts received in the extras and only passed on to the next activity.
	 */
	int friend_num=0;
	int mypic_num=0;
	//图片
	String url;// 头像图片路径
	String urls;
	String tempurl;
	/**
	 * Set to 1 when a cropped or picked photo is ready. upLoadIconThread sends nothing unless it
	 * is 1, and no shown code resets it.
	 */
	int uploadnum=0;
	WebImageBuilder webImg = null;
	Bitmap icon_bit=null;
	//帐号登录
	
	private Weibo mWeibo;
	/**
	 * Filled from the Weibo authorization bundle in AuthDialogListener, then sent by findUidThread
	 * and changeUidThread.
	 */
	private String token;
	String uid ;
	private String expires_in;
	/**
	 * Receives the integer result of updateSwitch as msg.what. 0 keeps the flipped switch, saving
	 * it to Global.switchvo and the preferences, and 1 undoes the flip; any other value is
	 * ignored. For example, if record_foot goes from 0 to 1 on click and the server answers 1,
	 * case 1 sets it back to 0 and unchecks the box.
	 */
	Handler handlers = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				// Only the switch named by WITCH_BUTTON, the one clicked last, is committed.
				if(WITCH_BUTTON == R.id.record_foot_accredit_btn){
					if(record_foot==1){
						record_foot_accredit_btn.setChecked(true);

						Global.switchvo.footmarkSwitch = 1;
					
						BussinessUtil.setUserSharePreferences("footmarkSwitch", 1);
					}
					else{
						record_foot_accredit_btn.setChecked(false);

						Global.switchvo.footmarkSwitch = 0;
					
						BussinessUtil.setUserSharePreferences("footmarkSwitch", 0);
					}
				}
				else if(WITCH_BUTTON == R.id.address_list_accredit_btn){
					if(accredit_address_book==1){
						address_list_accredit_btn.setChecked(true);

						Global.switchvo.contactSwitch = 1;
					
						BussinessUtil.setUserSharePreferences("contactSwitch", 1);

					}
					else{
						address_list_accredit_btn.setChecked(false);

						Global.switchvo.contactSwitch = 0;
						
						BussinessUtil.setUserSharePreferences("contactSwitch", 0);

					}
				}

				GlobalUtil.shortToast(ChangeUserActivity.this, "保存成功!");

				break;
			case 1:
				// Reverses the flip made by the click listener, so the local flag again matches
				// the last value the server accepted.
				if(WITCH_BUTTON == R.id.record_foot_accredit_btn){
					if(record_foot==1){
						record_foot=0;
						record_foot_accredit_btn.setChecked(false);
					}
					else{
						record_foot=1;
						record_foot_accredit_btn.setChecked(true);
					}
				}
				else if(WITCH_BUTTON == R.id.address_list_accredit_btn){
					if(accredit_address_book==1){
						accredit_address_book=0;
						address_list_accredit_btn.setChecked(false);
					}
					else{
						accredit_address_book=1;
						address_list_accredit_btn.setChecked(true);
					}
				}
				GlobalUtil.shortToast(ChangeUserActivity.this, "保存失败!");

				break;
			}
		}
	};
	//日期控件
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener(){
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, hence the +1 when the string is built. Picking 5 March
			// 1990 gives "1990-3-5 00:00:00". SimpleDateFormat accepts the single-digit fields,
			// and getDate turns the result into seconds in the device's default time zone.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();	
			//修改生日状态
			 birthdaySeconds=getDate(mYear+"-"+(mMonth+1)+"-"+mDay+" 00:00:00", null);
			// The one-argument constructor leaves txt_content null. The value sent to the server
			// is the field birthdaySeconds.
			new changeInfomationThread(CHANGE_BIRTHDAY).start();
		}
	};
	
	// Handler		: 实现UI线程
	Handler handle = new Handler() {// 实现handler线程进行刷新信息

		// Profile-edit results: 0 shows success and starts requestThread, and 1 shows failure. 2
		// means the Weibo account is already bound to another user and asks before changeUidThread
		// runs. 3 and 4 report the changeUid outcome, and 5 stores and shows sinaNickname.
		@Override//状态
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//更新数据
				GlobalUtil.shortToast(ChangeUserActivity.this, "保存成功!");

				new requestThread().start();
				break;
			case 1:
				GlobalUtil.shortToast(ChangeUserActivity.this, "保存失败!");

				break;
			case 2:
				Toast.makeText(ChangeUserActivity.this, "该登陆微博被人使用", Toast.LENGTH_LONG).show();
				AlertDialog.Builder mDialog=new AlertDialog.Builder(ChangeUserActivity.this);	
				mDialog.setTitle("拍秀提醒")
				.setMessage("该微博已在昵称为"+sinaNickname +"的帐号设置过,如果继续,会造成之前的拍秀帐号无法再使用该微博登录")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						new changeUidThread().start();

					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.cancel();

					}
				})
				;
				mDialog.show();
				break;
			case 3:
				Toast.makeText(ChangeUserActivity.this, "成功", Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(ChangeUserActivity.this, "失败", Toast.LENGTH_LONG).show();
				break;
			case 5:
				// sinaNickname was set on the Weibo callback thread before this message was
				// posted. It is copied into the global user, the preferences and the label here on
				// the UI thread.
				Global.userInfo.weiboname=sinaNickname;
				BussinessUtil.setUserSharePreferences("weiboname", sinaNickname);

				sina_num_txt.setText(sinaNickname);
				
				break;
			}
		}
	};
	/**
	 * SsoHandler 仅当sdk支持sso时有效，
	 */
	SsoHandler mSsoHandler; 
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// The order matters: the extras and globals are read before init, because init builds the
		// views from url, sex, birthday and the switch flags. Global.userInfo and Global.switchvo
		// must already be filled. userid is only set when the intent has extras.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_user_layout);
		//帐号登录
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html");

		gson =new Gson();//初始化gson
		
		if(this.getIntent().getExtras()!=null){
			sex=Global.userInfo.getSex();//性别(1男，0女)
			url=this.getIntent().getExtras().getString("user_icon");//头像
			urls=url;
			user_intro=Global.userInfo.getIntro();//个人介绍
			user_email=this.getIntent().getExtras().getString("user_email");
			userid=this.getIntent().getExtras().getString("userid");
			carame_on_off=this.getIntent().getExtras().getBoolean("carame_on_off");
			friend_num=this.getIntent().getExtras().getInt("friend_num");
			mypic_num=this.getIntent().getExtras().getInt("mypic_num");
			bendiimg_on_off=this.getIntent().getExtras().getBoolean("bendiimg_on_off");
		}
		 nickname = Global.userInfo.nickname;
		 birthday = Global.userInfo.birthday;
		System.out.println("weiboname----------------------------------------------------------------->>>>>"+Global.userInfo.weiboname);
		 weiboname=Global.userInfo.weiboname;//之前登陆的帐号
		 phoneNum=Global.userInfo.phone_num;
		// A missing birthday or "0" is replaced by a fixed default seconds value, so getStrTime in
		// init always gets a number.
		if(("0").equals(birthday)||birthday==null){
			birthday="315504000";
		}
	     accredit_address_book =Global.switchvo.contactSwitch;
	     record_foot=Global.switchvo.footmarkSwitch;
	     receive_participatein_message = Global.switchvo.receiveJoinMessageSwitch;
	     sound_vibrating = Global.switchvo.sound_vibrating;//声音和震动


		webImg = new WebImageBuilder(this);
		caremaPath=((LvPhotoApplication)this.getApplication()).getCamera_photo_path();
		tempPath=((LvPhotoApplication)this.getApplication()).getImage_temp_dir();
		init();
		
		// Runs after init so that change_icon_img and the other views exist when onActivityResult
		// handles the picture.
		if(carame_on_off){
			zidong_carame();
		}
		if(bendiimg_on_off){
			bendiimg_diaoyong();
		}
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The birthday click calls this directly rather than through showDialog, so each click
		// builds a new DatePickerDialog. It opens on mYear, mMonth and mDay, which init has
		// usually set from the stored birthday through getStrTime. If the year or day is still 0,
		// the current date in GMT+8 is used. A zero mMonth is January and does not count as unset.
		Dialog dialog=null;
		switch(id){
		case DATE_DIALOG_ID:
			if(mYear==0||mMonth+1==0||mDay==0){
				Time time=new Time("GMT+8");
				time.setToNow();
				mYear=time.year;
				mMonth=time.month;
				mDay=time.monthDay;
			}
			dialog= new DatePickerDialog(this,mDateSetListener,mYear,mMonth,mDay);
			break;
		}
		return dialog;
	}
	//修改选择按钮状态
	public void postChangeButtonStateInterface(){
		// Runs on postChangeButtonStateInterfaceThread. It sends every switch with id fixed at 1,
		// and the parsed result code becomes the handlers message. userid must be an integer
		// string, because it is parsed outside the try. If the reply cannot be parsed, the
		// exception is swallowed: no toast appears and the flipped local flag stays as it is.
		List<NameValuePair> params = new ArrayList<NameValuePair>();		
		UserPermissionVO userPermissionvo= new  UserPermissionVO();
		userPermissionvo.id=1;
		userPermissionvo.userid=Integer.parseInt(userid);
		userPermissionvo.record_foot=record_foot;
		userPermissionvo.accredit_address_book=accredit_address_book;
		userPermissionvo.receive_participatein_message=receive_participatein_message;
		userPermissionvo.sound_vibrating=sound_vibrating;

		String json = gson.toJson(userPermissionvo);
		params.add(new BasicNameValuePair("switchInfo",json));
		String jsons = HttpFormUtil.postUrl("updateSwitch", params,"get");
		try{
			resultvo = gson.fromJson(jsons, ResultVO.class);
			int result= Integer.parseInt(resultvo.getResult());
			handlers.sendEmptyMessage(result);
		}
		catch(Exception e){

		}		
	}
	/**
	 * 日期数据转换成秒单位的成
	 * @param dateStr 数据格式：yyyy-MM-dd HH:mm:ss
	 * @return Unix时间戳(以秒为单位)
	 */
	public static int getDate(String dateStr,String format) {
	      // Parses in the default time zone and returns whole seconds, or 0 if parsing fails. The
	      // int cast holds seconds only up to 2147483647, and later instants wrap around.
	      String s="yyyy-MM-dd HH:mm:ss";
	      if(format!=null)
	    	  s=format;
	      SimpleDateFormat sf = new SimpleDateFormat(s);
	      Date d = null;
	      try {
	      d = new  Date(sf.parse(dateStr).getTime());
	      } catch (Exception e) {
	      }
	      return d!=null? (int)(d.getTime()/1000):0;
	}
	/**
	 * 种子数据转换成日期
	 * @param cc_time单位是秒
	 * @return
	 */
	public static String getStrTime(String cc_time){  
		// Besides formatting, this sets the static mYear, mMonth and mDay, so the date dialog
		// opens on the stored birthday. Long.valueOf never yields null, and text that is not a
		// number throws NumberFormatException. Example: a value in seconds is multiplied by 1000
		// and formatted as "yyyy-MM-dd" in the default time zone.
		String re_StrTime = null;  
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
		if(Long.valueOf(cc_time)!=null){
			long lcc_time=Long.valueOf(cc_time);
			re_StrTime= sdf.format(new Date(lcc_time*1000L));  
			mYear=new Date(lcc_time*1000L).getYear()+1900;
			mMonth=new Date(lcc_time*1000L).getMonth();
			mDay=new Date(lcc_time*1000L).getDate();
		}
		return re_StrTime;  
	}  
	/**
	 * The label shows the 年/月/日 form after an edit, while init shows the "yyyy-MM-dd" form from
	 * getStrTime.
	 */
	private void updateDisplay() {
		birthday_num_txt.setText(new StringBuilder().append(mYear).append("年").append(mMonth + 1).append("月").append(mDay).append("日"));
	}
	//按钮监听事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only the first Back event is handled, so a repeated key does not start ConfigActivity
		// twice. The current values are carried there. The method returns false for every key, so
		// the default key handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			Intent intent = new Intent(ChangeUserActivity.this, ConfigActivity.class);

			if (!TextUtils.isEmpty(url)) {
				url=url.replace("ih","");
				intent.putExtra("user_icon", url);
			}
			intent.putExtra("nickname", nickname);
			intent.putExtra("intro", user_intro);//个人介绍
			intent.putExtra("user_email", user_email);
			intent.putExtra("userid", userid);
			intent.putExtra("sex", sex);
			intent.putExtra("friend_num", friend_num);
			intent.putExtra("mypic_num", mypic_num);
			finish();
			startActivity(intent);  
		}
		return false;
	}
	//性别dialog				
	public void dialog_change_sex(){
		// The checked item is the current sex. The label text is passed to change_sex_interface,
		// which maps it back to "0" or "1". Global.userInfo changes before the server replies and
		// is not rolled back if the request fails.
		new AlertDialog.Builder(this)
		.setTitle("性别")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setSingleChoiceItems(new String[] {"女", "男"}, sex,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					sex=0;
					sex_txt.setText("女");	
					Global.userInfo.setSex(0);
					break;
				case 1:
					sex=1;
					sex_txt.setText("男");
					Global.userInfo.setSex(1);
					break;
				}
				//修改性别状态
				new changeInfomationThread(CHANGE_SEX, sex_txt.getText().toString()).start();
				dialog.dismiss();
			}
		}
				)
				.setNegativeButton("取消", null)
				.show();
	}		
	//姓名
	public void dialog_change_name(){
		// Empty input is rejected with a toast. Global.userInfo gets the new name at once, but the
		// nickname field changes only after a reply in change_nickname_interface.
		final EditText edittxt=new EditText(this);
		edittxt.setText(nick_name_txt.getText());
		edittxt.selectAll();
		new AlertDialog.Builder(this)
		.setTitle("新姓名")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(edittxt)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!"".equals(edittxt.getText().toString())) {
					nick_name_txt.setText(edittxt.getText().toString());
					Global.userInfo.setNickname(edittxt.getText().toString());
					//修改名字
					new changeInfomationThread(CHANGE_NICKNAME, edittxt.getText().toString()).start();
				} else {
					GlobalUtil.shortToast(ChangeUserActivity.this, "输入姓名不能为空！");
				}
				dialog.dismiss();

			}
		}).setNegativeButton("取消", null)
		.show();
	}
	//个性签名
	public  void dialog_change_content(){
		// The counter shows 120 minus the current length and is refreshed on every keystroke. This
		// method only displays the count and applies no limit. Empty input closes the dialog
		// without any request.
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.dialog_layout, null);

		final EditText edittxt=(EditText)textEntryView.findViewById(R.id.edit);
		final TextView textview=(TextView)textEntryView.findViewById(R.id.txtview);
		textview.setText("还可输入"+(120-(signature_txt.getText().length()))+"字");
		edittxt.setText(signature_txt.getText());
		edittxt.selectAll();
		edittxt.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				textview.setText("还可输入"+(120-s.toString().length())+"字");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		new AlertDialog.Builder(this)
		.setTitle("个性签名")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(textEntryView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				if (!"".equals(edittxt.getText().toString())) {

					signature_txt.setText(edittxt.getText().toString());
					//修改签名
					Global.userInfo.setIntro(edittxt.getText().toString());
					new changeInfomationThread(CHANGE_CONTENT, edittxt.getText().toString()).start();		
				}
				dialog.dismiss();

			}
		}).setNegativeButton("取消", null)
		.show();

	}	
	//调用系统相机和本地相频
	public void showUploadHeadImgDialog() {

		// Item 0 opens the camera and item 1 the gallery, following the order of the
		// R.array.selectUploadhead entries.
		new AlertDialog.Builder(this)
		.setTitle("上传头像").setIcon(android.R.drawable.ic_menu_more)
		.setItems(R.array.selectUploadhead, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					zidong_carame();
					break;
				case 1:
					bendiimg_diaoyong();
					break;
				}
			}
		}).setNegativeButton("取消", null).show();
	}
	//自动调用摄像头
	private void  zidong_carame(){
		// Builds a fresh file name from the type prefix and the current time; a time value of 123
		// gives caremaPath+"/ih123_icon.jpg", with the same name under tempPath. EXTRA_OUTPUT
		// makes the camera write the full image to urls, which the PHOTOTake branch of
		// onActivityResult then crops.
		Intent intent= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("return-data", true);
		timeFile=String.valueOf(TimeUtil.getdatetime());
		urls=caremaPath+"/"+type+timeFile+"_icon.jpg";
		tempurl= tempPath+"/"+type+timeFile+"_icon.jpg";
		
		File out =new File(urls);//摄影取得的图片存放物件
		Uri uri= Uri.fromFile(out);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
		startActivityForResult(intent,PHOTOTake);	
	}
	//调用本地图库
	private void  bendiimg_diaoyong(){
		// Asks the picker to crop to a 200x200 square and return the bitmap under "data". The
		// LOCALTAKE branch then makes new file names, because urls is not set here. Failures to
		// start the picker are swallowed.
		try{
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null );
			intent.addCategory(Intent. CATEGORY_OPENABLE );
			intent.setType( "image/*" );
			intent.putExtra( "crop", "true" );
			intent.putExtra( "aspectX" , 1);
			intent.putExtra( "aspectY" , 1);
			intent.putExtra( "outputX" , 200);
			intent.putExtra( "outputY" , 200);
			intent.putExtra( "return-data" , true);
			startActivityForResult(intent, LOCALTAKE);
		}catch(Exception e){
		}
	}

	/**
	 *  初始化UI
	 */
	public void init(){
		// The avatar bitmap is loaded from url before any view is set. The checkboxes follow the
		// switch flags only for the values 0 and 1, and any other value leaves the layout default.
		icon_bit =  webImg.getBitmapFromUrl(url);
		((TextView)findViewById(R.id.title)).setText("个人设置");
		pre= (Button)findViewById(R.id.previousBtn);
		loginBtn=(LinearLayout)findViewById(R.id.loginBtn);
		phone_num_txt=(TextView)findViewById(R.id.phone_num_txt);
		
		email_num_txt=(TextView)findViewById(R.id.email_num_txt);
		phone_btn=(LinearLayout)findViewById(R.id.phone_btn);
		email_btn=(LinearLayout)findViewById(R.id.email_btn);
	    change_modifypass_btn=(LinearLayout)findViewById(R.id.change_modifypass_btn);
	    changepasswordtxt=(TextView)findViewById(R.id.changepasswordtxt);
		
		
		change_icon_btn=(FrameLayout)findViewById(R.id.icon_change_btn);
		change_nickename_btn=(LinearLayout)findViewById(R.id.change_nickename_btn);
		change_sex_btn=(LinearLayout)findViewById(R.id.change_sex_btn);
		change_birthday_btn=(LinearLayout)findViewById(R.id.change_birthday_btn);
		change_content_btn=(LinearLayout)findViewById(R.id.change_content_btn);
		sina_num_btn=(LinearLayout)findViewById(R.id.sina_num_btn);
		//更新内容

		nick_name_txt=(TextView)findViewById(R.id.nick_name_txt);
		change_icon_img=(ImageView)findViewById(R.id.change_icon_img);
		sex_txt=(TextView)findViewById(R.id.sex_txt);
		birthday_num_txt=(TextView)findViewById(R.id.birthday_num_txt);
		sina_num_txt=(TextView)findViewById(R.id.sina_num_txt);
		signature_txt=(TextView)findViewById(R.id.signature_txt);

		//addbook(通讯录)
		address_list_accredit_btn = (CheckBox)findViewById(R.id.address_list_accredit_btn);
		record_foot_accredit_btn =(CheckBox)findViewById(R.id.record_foot_accredit_btn);
		/**按开关的值设置勾选状态*/
		if(accredit_address_book==1){
			address_list_accredit_btn.setChecked(true);
		}else if(accredit_address_book==0){
			address_list_accredit_btn.setChecked(false);
		}
		if(record_foot==1){
			record_foot_accredit_btn.setChecked(true);
		}else if(record_foot==0){
			record_foot_accredit_btn.setChecked(false);
		}

		if(icon_bit!=null){
			change_icon_img.setBackgroundDrawable(new BitmapDrawable(icon_bit));
		}	
		if(weiboname!=null){
			sina_num_txt.setText(weiboname);
		}
		if(birthday!=null){
			birthday_num_txt.setText(getStrTime(birthday));
		}
		nick_name_txt.setText(nickname);
		if(sex==0){
			sex_txt.setText("女");
		}else if(sex==1){
			sex_txt.setText("男");
		}else if(sex==-1){
			sex_txt.setText("未识别");
		}
		if(!"".equals(user_intro)&&user_intro!=null){
			signature_txt.setText(user_intro);
		}
		pre.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Same navigation as the Back key in onKeyDown, including removing "ih" from url.
				Intent intent = new Intent(ChangeUserActivity.this, ConfigActivity.class);

				if (!TextUtils.isEmpty(url)) {
					url=url.replace("ih","");
					intent.putExtra("user_icon", url);
				}
				intent.putExtra("nickname", nickname);
				intent.putExtra("intro", user_intro);//个人介绍
				intent.putExtra("user_email", user_email);
				intent.putExtra("userid", userid);
				intent.putExtra("sex", sex);
				intent.putExtra("friend_num", friend_num);
				intent.putExtra("mypic_num", mypic_num);
				finish();
				startActivity(intent);  
			}

		});
		address_list_accredit_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// WITCH_BUTTON records which box was clicked so handlers knows which flag to
				// commit or revert. The flag is flipped before the request, so the JSON carries
				// the new value.
				WITCH_BUTTON = v.getId();
				if(accredit_address_book==1){
					accredit_address_book=0;
				}
				else{
					accredit_address_book=1;
				}
				new postChangeButtonStateInterfaceThread().start();

			}

		});
		record_foot_accredit_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Same pattern as the address-book switch, applied to record_foot.
				WITCH_BUTTON = v.getId();
				if(record_foot==1){
					record_foot=0;
				}else{
					record_foot=1;
				}
				new postChangeButtonStateInterfaceThread().start();

			}

		});
		//生日
		change_birthday_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each click creates and shows a new dialog; see onCreateDialog.
				onCreateDialog(DATE_DIALOG_ID).show();

			}

		});
		//性别
		change_sex_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog_change_sex();
			}

		});
		//昵称
		change_nickename_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//获得焦点
				java.util.Timer timer = new java.util.Timer();     
				timer.schedule(new java.util.TimerTask() {     
					@Override    
					public void run() {     
						InputMethodManager inputMgr = (InputMethodManager) ChangeUserActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);     
						inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);                 
					}    
				},200);

				dialog_change_name();
			}

		});
		//签名
		change_content_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//获得焦点
				java.util.Timer timer = new java.util.Timer();     
				timer.schedule(new java.util.TimerTask() {     
					@Override    
					public void run() {     
						InputMethodManager inputMgr = (InputMethodManager) ChangeUserActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);     
						inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);                 
					}    
				},200);

				dialog_change_content();	
			}	
		});
		//头像
		change_icon_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showUploadHeadImgDialog();
			}
		});
		sina_num_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
                // WebView cookies are removed before authorizing, so an earlier Weibo web login is
                // not silently reused. The result arrives either through onActivityResult, which
                // forwards to authorizeCallBack, or directly in AuthDialogListener.
                CookieSyncManager.createInstance(ChangeUserActivity.this);
				
				//清除cookie
				CookieManager cookieManager = CookieManager.getInstance(); 
				cookieManager.removeAllCookie();
				
				mSsoHandler = new SsoHandler(ChangeUserActivity.this, mWeibo);
				mSsoHandler.authorize(new AuthDialogListener());//实现登陆
			}
		});
		
		// Both branches open ChangeEmailPwdActivity and finish this one. The unbound branch adds
		// type 2 and leaves out user_email.
		if(user_email!=null&&!"".equals(user_email)){
			email_num_txt.setText(user_email);
			email_btn.setClickable(true);
			email_btn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(ChangeUserActivity.this, ChangeEmailPwdActivity.class);
					if (!TextUtils.isEmpty(url)) {
						url=url.replace("ih","");
						intent.putExtra("user_icon", url);
					}
					intent.putExtra("intro", user_intro);//个人介绍
					intent.putExtra("user_name", nickname);
					intent.putExtra("user_email", user_email);
					intent.putExtra("nickname", nickname);
					intent.putExtra("userid", userid);
					intent.putExtra("sex", sex);
					intent.putExtra("friend_num", friend_num);
					intent.putExtra("mypic_num", mypic_num);
					finish();
					startActivity(intent);  
				}

			});
		}else{	
			email_num_txt.setText("未绑定邮箱");
			email_btn.setClickable(true);
			email_btn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(ChangeUserActivity.this, ChangeEmailPwdActivity.class);
					intent.putExtra("type", 2);
					if (!TextUtils.isEmpty(url)) {
						url=url.replace("ih","");
						intent.putExtra("user_icon", url);
					}
					intent.putExtra("intro", user_intro);//个人介绍
					intent.putExtra("user_name", nickname);
					intent.putExtra("nickname", nickname);
					intent.putExtra("userid", userid);
					intent.putExtra("sex", sex);
					intent.putExtra("friend_num", friend_num);
					intent.putExtra("mypic_num", mypic_num);
					finish();
					startActivity(intent);  
				}

			});
		}
		// The phone screens do not finish this activity, so onResume repeats this setup when the
		// user comes back. The unbound branch adds type 3.
		if(phoneNum!=null&&!"".equals(phoneNum)){
			phone_num_txt.setText(phoneNum);
			phone_btn.setClickable(true);
			phone_btn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(ChangeUserActivity.this, ModificationPhoneActivity.class);
					if (!TextUtils.isEmpty(url)) {
						url=url.replace("ih","");
						intent.putExtra("user_icon", url);
					}
					intent.putExtra("intro", user_intro);//个人介绍
					intent.putExtra("user_name", nickname);
					intent.putExtra("user_email", user_email);
					intent.putExtra("nickname", nickname);
					intent.putExtra("userid", userid);
					intent.putExtra("sex", sex);
					intent.putExtra("friend_num", friend_num);
					intent.putExtra("mypic_num", mypic_num);
					startActivity(intent);  
				}
			});
		}else{
			phone_num_txt.setText("未绑定手机号");
			phone_btn.setClickable(true);
			phone_btn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(ChangeUserActivity.this, ModificationPhoneActivity.class);
					if (!TextUtils.isEmpty(url)) {
						url=url.replace("ih","");
						intent.putExtra("user_icon", url);
					}
					intent.putExtra("type", 3);
					intent.putExtra("intro", user_intro);//个人介绍
					intent.putExtra("user_name", nickname);
					intent.putExtra("user_email", user_email);
					intent.putExtra("nickname", nickname);
					intent.putExtra("userid", userid);
					intent.putExtra("sex", sex);
					intent.putExtra("friend_num", friend_num);
					intent.putExtra("mypic_num", mypic_num);
					startActivity(intent);  
				}

			});
		}
		
		// An empty or null password offers "set password" (ConfigPwdActivity), and anything else
		// offers "modify password" (ModifyPwdActivity).
		if(!"".equals( Global.userInfo. password)&&Global.userInfo.password!=null){
			//已有密码：显示修改密码
			changepasswordtxt.setText("修改密码");
			change_modifypass_btn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(ChangeUserActivity.this, ModifyPwdActivity.class);
					intent.putExtra("userid", userid);
					startActivity(intent);
				}
			});
		}else{
			//没有密码：显示设置密码
			changepasswordtxt.setText("设置密码");
			change_modifypass_btn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ChangeUserActivity.this, ConfigPwdActivity.class);
					intent.putExtra("userid", userid);
					startActivity(intent);
				}
			});
		}


		loginBtn.setVisibility(View.VISIBLE);

	}
	
	@Override
	protected void onResume() {
		
		// onResume also runs right after onCreate, so on first display these listeners replace the
		// ones init just set. On later resumes it picks up a phone number or password changed in
		// the screens started from here. The email label is not refreshed here.
		super.onResume();
		phoneNum=Global.userInfo.phone_num;
		if(!"".equals( Global.userInfo. password)&&Global.userInfo.password!=null){
			//已有密码：显示修改密码
			changepasswordtxt.setText("修改密码");
			change_modifypass_btn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(ChangeUserActivity.this, ModifyPwdActivity.class);
					intent.putExtra("userid", userid);
					startActivity(intent);
				}
			});
		}else{
			//没有密码：显示设置密码
			changepasswordtxt.setText("设置密码");
			change_modifypass_btn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ChangeUserActivity.this, ConfigPwdActivity.class);
					intent.putExtra("userid", userid);
					startActivity(intent);
				}
			});
		}
		if(phoneNum!=null&&!"".equals(phoneNum)){
			phone_num_txt.setText(phoneNum);
			phone_btn.setClickable(true);
			phone_btn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(ChangeUserActivity.this, ModificationPhoneActivity.class);
					if (!TextUtils.isEmpty(url)) {
						url=url.replace("ih","");
						intent.putExtra("user_icon", url);
					}
					intent.putExtra("intro", user_intro);//个人介绍
					intent.putExtra("user_name", nickname);
					intent.putExtra("user_email", user_email);
					intent.putExtra("nickname", nickname);
					intent.putExtra("userid", userid);
					intent.putExtra("sex", sex);
					intent.putExtra("friend_num", friend_num);
					intent.putExtra("mypic_num", mypic_num);
					startActivity(intent);  
				}

			});
		}else{	
			phone_num_txt.setText("未绑定手机号");
			phone_btn.setClickable(true);
			phone_btn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(ChangeUserActivity.this, ModificationPhoneActivity.class);
					if (!TextUtils.isEmpty(url)) {
						url=url.replace("ih","");
						intent.putExtra("user_icon", url);
					}
					intent.putExtra("type", 3);
					intent.putExtra("intro", user_intro);//个人介绍
					intent.putExtra("user_name", nickname);
					intent.putExtra("user_email", user_email);
					intent.putExtra("nickname", nickname);
					intent.putExtra("userid", userid);
					intent.putExtra("sex", sex);
					intent.putExtra("friend_num", friend_num);
					intent.putExtra("mypic_num", mypic_num);
					startActivity(intent);  
				}

			});
		}
		
		loginBtn.setVisibility(View.VISIBLE);
	}

	
	//修改姓名
	public void change_nickname_interface(String nicknames){
		// Runs on changeInfomationThread. Any non-null reply counts as success; the body is not
		// parsed. On success the nickname field is updated, and handle is told 0 or 1.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid",userid));//用户id
		params.add(new BasicNameValuePair("nickName", nicknames));
		String json = HttpFormUtil.postUrl("updateNickName", params,"get");

		if (json!=null) {		
			nickname=nicknames;
          handle.sendEmptyMessage(0);
		}else{
			handle.sendEmptyMessage(1);
		}
	}	
	//修改性别
	public void change_sex_interface(String sexs){
		// Maps the label back to the stored code: "女" gives "0" and "男" gives "1". The label
		// always comes from the sex dialog, so sex_state is one of the two, which parseInt needs.
		// On success the value is saved to the preferences key "sex".
		String sex_state = null;
		if ("女".equals(sexs)) {
			sex_state = "0";
		} else if ("男".equals(sexs)) {
			sex_state = "1";
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid",userid));//用户id
		params.add(new BasicNameValuePair("sex", sex_state));//1男 0女
		String json = HttpFormUtil.postUrl("updateSex", params,"get");

			if (json!=null) {
				sex=Integer.parseInt(sex_state);
				BussinessUtil.setUserSharePreferences("sex", sex);

				handle.sendEmptyMessage(0);
		}else{
			handle.sendEmptyMessage(1);
		}
	}
	//修改生日
	public void change_birthday_interface(String birthday_time){	
		// The request sends the birthdaySeconds field, not the argument. For 1990-3-5 it sends
		// that day's midnight in the default time zone, as seconds.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid",userid));//用户id
		params.add(new BasicNameValuePair("birthday", birthdaySeconds+""));
		String json = HttpFormUtil.postUrl("updateBirthday", params,"get");
		// birthday_time is null when the request comes from onDateSet. The value stored globally
		// and in preferences is birthdaySeconds, in seconds.
		if (json!=null) {
			//更新生日
			birthday=birthday_time;	
			
			Global.userInfo.birthday=birthdaySeconds+"";

			BussinessUtil.setUserSharePreferences("birthday",  birthdaySeconds+"");
			
			handle.sendEmptyMessage(0);
		}else{
			handle.sendEmptyMessage(1);
		}
	}
	//修改签名
	public  void  change_content_interface(String content){
		// A non-null reply counts as success. The intro is saved under the preferences key
		// "user_intro". Global.userInfo was already updated by the dialog before the request.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid",userid));//用户id
		params.add(new BasicNameValuePair("intro", content));
		String json = HttpFormUtil.postUrl("updateIntro", params,"get");

		if (json!=null) {
			//更新签名
			user_intro=content;	
			BussinessUtil.setUserSharePreferences("user_intro",  content+"");

			handle.sendEmptyMessage(0);
		}else{
			handle.sendEmptyMessage(1);
		}
	}
	//线程类
	@SuppressWarnings("unused")
	class changeInfomationThread extends Thread{
		
		/**
		 * The value chosen from the CHANGE_* constants picks which *_interface method run calls. A
		 * value outside them makes run do nothing.
		 */
		private int InfomationState;//修改信息的状态（昵称/性别/生日/个人介绍）
		private String txt_content;//修改的信息
		public changeInfomationThread(int InfomationState,String txt_content){
			this.InfomationState=InfomationState;
			this.txt_content=txt_content;
		}
		public changeInfomationThread(int InfomationState){
			this.InfomationState=InfomationState;
		}
		public void run(){
			switch(InfomationState){
			case CHANGE_NICKNAME:
				change_nickname_interface(txt_content);
				break;
			case CHANGE_SEX:
				change_sex_interface(txt_content);
				break;	
			case CHANGE_BIRTHDAY:
				change_birthday_interface(txt_content);
				break;
			case CHANGE_CONTENT:
				change_content_interface(txt_content);
				break;
			}
		}
		
	}	

	//提交开关状态
	class postChangeButtonStateInterfaceThread extends Thread {
		/**
		 * Keeps the network request for postChangeButtonStateInterface off the UI thread.
		 */
		public void run() {
			postChangeButtonStateInterface();
		}
	}
	
	/**
	 * Started by handle after any successful profile edit. It fetches myPage and userfriends and
	 * then requests every photo, the user's "ih" icon and each friend's "fh" icon through webImg.
	 * Photo bitmaps are recycled as soon as they arrive, so only the side effects of the fetch are
	 * kept. A null reply becomes a null object from Gson, which the null checks skip.
	 */
	class requestThread extends Thread{
		
		public void run(){	
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid",  userid));
			HomePageVO homepage = new HomePageVO();
			FriendsUsersVO frienduserVO = new FriendsUsersVO();
			String json = HttpFormUtil.postUrl("myPage", params,"get");
			homepage = gson.fromJson(json, HomePageVO.class);
			String friendjson = HttpFormUtil.postUrl("userfriends", params,"get");
			frienduserVO = gson.fromJson(friendjson, FriendsUsersVO.class);
			//获取图片内容
			if(homepage!=null&&homepage.photos!=null){
				for(int i=0;i<homepage.photos.size();i++){
					Bitmap temp = webImg.getBitmapFromUrl(homepage.photos.get(i).getName("hl"));
					if (temp != null) {
						temp.recycle();
					}	
				}
			}
			//更新头像
			if(homepage!=null&&homepage.getUser()!=null){		
				webImg.getBitmapFromUrl(homepage.getUser().getIcon("ih"));
			}	
			//更新粉丝头像
            if(frienduserVO!=null&&frienduserVO.users!=null){	
			for(int j=0;j<frienduserVO.users.size();j++){
				webImg.getBitmapFromUrl(frienduserVO.users.get(j).getIcon("fh"));
			}
            }
			super.run();
		}
		
	}
	//上传个人头像
	class upLoadIconThread extends Thread {
		/**
		 * Only uploads when uploadnum is 1; otherwise jsons stays null and no message is sent.
		 * onActivityResult starts this thread before it writes the photo to urls, so the 500 ms
		 * pause gives that write a head start. On state "0", url takes the new path, so later
		 * navigation passes the new avatar. An empty reply produces no toast.
		 */
		public void run() {
			String jsons=null;
			if (uploadnum == 1) {						
				File upfile = new File(urls);
				Map<String, String> param = new HashMap<String, String>();
				param.put("userid", userid);
				LogUtil.print("上传头像文件:"+upfile);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				jsons = HttpFormUtil.uploadPhoto(upfile,
						param, "uploadhead", "headFile", userid);
				LogUtil.print("上传头像 JSON："+jsons);
			}
			
			if (!TextUtils.isEmpty(jsons)) {
				Gson gson = new Gson();
				UploadPhotoVO vo = gson.fromJson(jsons, UploadPhotoVO.class);
				if ("0".equals(vo.state)) {
					//update header icon
					url=urls;
					handle.sendEmptyMessage(0);
				} else {
					handle.sendEmptyMessage(1);
				}
			}

		}

	}
	//更换新浪ID
	class changeUidThread extends Thread {

		/**
		 * Called when the user confirms the dialog for message 2. It moves the Weibo binding from
		 * otherid to this user. Result "0" posts 5, if a nickname is known, and then 3, and result
		 * "1" posts 4. A null reply posts nothing.
		 */
		public void run() {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid",  userid));
			params.add(new BasicNameValuePair("otherid",  otherid+""));
			params.add(new BasicNameValuePair("weibo_id",  uid));
			params.add(new BasicNameValuePair("token_key",  token));
			params.add(new BasicNameValuePair("expires_in",  expires_in));
			System.out.println("changeUidThread========================>>>>"+sinaNickname);
			
		    params.add(new BasicNameValuePair("weiboname",  sinaNickname));

			String json = HttpFormUtil.postUrl("changeUid", params,"get");
			
			ResultVO result=new ResultVO();
			Gson gson  = new Gson();
			
			result  = gson.fromJson(json, ResultVO.class);
			    
			    if(result!=null&&result.result.equals("0"))
				{

			    		if(sinaNickname!=null&&!sinaNickname.equals(""))
					{	
						
				    handle.sendEmptyMessage(5);
						}
					handle.sendEmptyMessage(3);
			
				}
			    if(result!=null&&result.result.equals("1"))
			    	{
			    		handle.sendEmptyMessage(4);
			    }
		}
				
	}
	//判断是否存在应该登陆用户
	class findUidThread extends Thread{

		/**
		 * Asks whether the Weibo uid is free. "0" means it is free, and the nickname is shown
		 * through message 5. "1" means another account holds it: that account's id is saved to
		 * otherid and message 2 opens the confirmation dialog. "-1" and a null reply do nothing.
		 */
		public void run() {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid",  userid));
			params.add(new BasicNameValuePair("weibo_id",  uid));
			params.add(new BasicNameValuePair("token_key",  token));
			params.add(new BasicNameValuePair("expires_in",  expires_in));
			System.out.println("findUidThread========================>>>>"+sinaNickname);
		    params.add(new BasicNameValuePair("weiboname",  sinaNickname));

			String json = HttpFormUtil.postUrl("findUid", params,"get");
			ResultVO result=new ResultVO();
			Gson gson  = new Gson();
			result  = gson.fromJson(json, ResultVO.class);
			if(result==null){
				return;
			}
			    if(result.getResult().equals("0"))
				{	
			    		if(sinaNickname!=null&&!sinaNickname.equals(""))
					{	
					
						handle.sendEmptyMessage(5);
					}
			}   
			    	
			if(result.getResult().equals("1"))
				{
			    		otherid=	result.getUser().getId();
				
				    handle.sendEmptyMessage(2);
				}
			if(result.getResult().equals("-1"))
			{
			
				//登陆失败
			}
		}		
	}
	//微博授权回调
		class AuthDialogListener implements WeiboAuthListener {
		/**
		 * Reads the access token, its expiry and the uid from the bundle, and continues only when
		 * the session is valid. The WeiboAPI class is loaded by name before UsersAPI is built, and
		 * a ClassNotFoundException is ignored. The users/show result is parsed into SinaUserVO,
		 * and its name feeds findUidThread. uid must be numeric for Long.parseLong.
		 */
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			token = values.getString("access_token");
			expires_in = values.getString("expires_in");
			uid = values.getString("uid");
	        Oauth2AccessToken	accessToken = new Oauth2AccessToken(token, expires_in);

	    	if (accessToken.isSessionValid()) {

		try {
			Class.forName("com.weibo.sdk.android.api.WeiboAPI");
		} catch (ClassNotFoundException e) {
		}
				UsersAPI userapi = new UsersAPI(accessToken);
				userapi.show(Long.parseLong(uid), new RequestListener() {
					
					@Override
					public void onIOException(IOException arg0) {
						
					}
					
					@Override
					public void onError(WeiboException arg0) {
						
					}
					
					@Override
					public void onComplete(String arg0) {
						Gson gson  = new Gson();
						SinaUserVO mSinaUserVO = gson.fromJson(arg0, SinaUserVO.class);

						if(mSinaUserVO!=null){
							 sinaNickname = mSinaUserVO.getName();
							
							 new findUidThread().start();
						}
						
					}
				});
		        	
	    	}
			
		}
		@Override
		public void onError(WeiboDialogError e) {

		}

		@Override
		public void onCancel() {

		}
		@Override
		public void onWeiboException(WeiboException e) {

		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled for the photo codes. The SsoHandler forwarding at the end runs
		// for every result, because the Weibo SSO login also returns through this callback.
		if(resultCode==Activity.RESULT_OK){
			switch(requestCode) {
			//照相拍摄及存储路径
			case PHOTOTake:
				// Crops the file the camera wrote to urls into a 200x200 square. The cropped
				// bitmap comes back under PHOTOCUT.
				try{
					Intent intent = new Intent("com.android.camera.action.CROP");
					Uri uri=Uri.fromFile(new File(urls));
					intent.setDataAndType(uri, "image/*");
					//下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 200);
					intent.putExtra("outputY", 200);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, PHOTOCUT);
				}
				catch(Exception e){
					e.printStackTrace();
				}
				break;
				//修剪拍摄照片
			case PHOTOCUT:

				// uploadnum is set before the network check, so a later upload remains enabled.
				// The upload thread starts before the bitmap is written to urls and tempurl; see
				// the pause in upLoadIconThread. Without a network both files are still written,
				// but the preview is not changed.
				try{
					Bundle extras =data.getExtras();
					if(extras!=null){
						uploadnum=1;
						 nick_name_txt.setText(nickname);
						Bitmap photo=extras.getParcelable("data");
						if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
							GlobalUtil.shortToast(this, "网络错误，请检查网络!");
						} else {
							//上传头像
							new upLoadIconThread().start();
							change_icon_img.setImageBitmap(photo);
						}
						
						
						webImg.saveCompressBitmapToLocalDir(photo, urls);
						webImg.saveCompressBitmapToLocalDir(photo, tempurl);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
				break;
			case LOCALTAKE:
				// The gallery returns the bitmap directly, so new file names are made here in the
				// same form as zidong_carame. Unlike PHOTOCUT, uploadnum is set only when a
				// network is available, and the files are saved uncompressed.
				try{
					Bitmap	photo=data.getParcelableExtra("data");
				
					//照相拍摄及存储路径
					timeFile=String.valueOf(TimeUtil.getdatetime());
					urls=caremaPath+"/"+type+timeFile+"_icon.jpg";
					tempurl= tempPath+"/"+type+timeFile+"_icon.jpg";
					if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
						GlobalUtil.shortToast(this, "网络错误，请检查网络!");
					} else {
						//上传头像
						uploadnum=1;
						 new upLoadIconThread().start();
						change_icon_img.setImageBitmap(photo);
					}
					webImg.saveNoCompressBitmapToLocalDir(photo, urls);
					webImg.saveNoCompressBitmapToLocalDir(photo, tempurl);
				}
				catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
			

		}
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
