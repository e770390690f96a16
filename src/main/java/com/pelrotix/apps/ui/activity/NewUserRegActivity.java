/*
 * Runs new-user signup: a nickname is posted to the server on a worker thread, and the reply is
 * routed back through a main-thread Handler by message code. Code 100 starts the request, 98 opens
 * the home screen, and 0 reports failure. A second path picks a head photo from the camera or
 * gallery, gets it cropped, saves it under the camera directory and uploads it on another thread,
 * then moves on to phone registration through code 79. The fields userid, nickname and headurl are
 * shared between the listeners, the worker threads and the result callback.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.NewUserRegVO;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.utils.PreferenceUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.WebImageBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 新用户注册
 */
public class NewUserRegActivity extends Activity {
	
	Button returnBtn;
	Button newUseRegBtn;
	EditText nicknameEdit;
	/**
	 * Read from the input box on each click; the registration thread and the follow-up screens
	 * read it from here.
	 */
	String nickname = null;

	Gson gson = new Gson();
	/**
	 * Null until the server returns a positive id; the upload thread and the next screens send
	 * whatever value is here when they start.
	 */
	String userid = null;
	
	String caremaPath=null;
	String tempPath = null;
	
	/**
	 * Set by cancelling the progress dialog; the registration thread checks it before moving to
	 * the home screen.
	 */
	private boolean isRegCannel = false;
	
	/**
	 * Local file path of the head image; the crop step and the upload both read it after the
	 * camera or gallery returns.
	 */
	String headurl = null;
	
	static final int PHOTOTake = 1;//拍照
	static final int PHOTOCUT = 2;//裁剪
	static final int LOCALTAKE = 3; // 本地相册

	/**
	 * Stored in Global.newUserHelpStep before each move to a follow-up screen.
	 */
	static final int NewUserHelpFirStep = 2;//新手帮助 第1步 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newuser_reg_layout);
		
		// Both paths come from the application object, so this activity must run under
		// LvPhotoApplication or the cast throws.
		caremaPath = ((LvPhotoApplication)this.getApplication()).getCamera_photo_path();
		tempPath = ((LvPhotoApplication)this.getApplication()).getImage_temp_dir();
		
		Global.isNewUser = true;
		Global.showDemoLoginPage = 1;
		initLayout();
		
	}
	
	private void initLayout(){
		returnBtn = (Button)findViewById(R.id.returnBtn);
		newUseRegBtn = (Button)findViewById(R.id.newUserRegBtn);
		nicknameEdit = (EditText)this.findViewById(R.id.nicknameTxt);

		returnBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		newUseRegBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The network is checked before the nickname, so an offline click shows only the
				// network toast.
				if(!NetworkUtil.isNetworkAvailable(NewUserRegActivity.this)){
					GlobalUtil.shortToast(NewUserRegActivity.this, "网络错误，请检查网络!");
				}else{
					nickname = nicknameEdit.getText().toString();
					// getText().toString() never returns null here, so the empty-string test is
					// what rejects a blank nickname.
					if(nickname!=null && !"".equals(nickname)){
						// The request is started from the handler rather than directly, so the
						// progress dialog is created on the UI thread.
						handler.sendEmptyMessage(100);
					}else{
						GlobalUtil.shortToast(NewUserRegActivity.this, "昵称不可为空!");
					}
				}
			}
		});
	}

	
	/**
	 * Only id 100 builds a dialog, as an indeterminate spinner; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch(id){
		case 100:
			dialog = ProgressDialog.show(NewUserRegActivity.this, "", "注册新用户中...",true);
			break;
		}
		return dialog;
		
	}
	
	/**
	 * Cannot be dismissed without a choice: the positive button goes to photo selection, and the
	 * negative one goes straight to phone registration with no head image.
	 */
	public void selectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.no_head_alert);
		builder.setCancelable(false);
		builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
                   showUploadHeadImgDialog();
		           }
		       });
		builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                Intent intent = new Intent(NewUserRegActivity.this,
		    					RegByPhoneActivity.class);
		    			intent.putExtra("userid", userid);
		    			intent.putExtra("nickname", nickname);
		    			Global.userInfo.nickname = nickname;
		    			finish();
		    			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing RegByPhoneActivity in the
		    			// stack and drops what sits above it.
		    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    			Global.newUserHelpStep=NewUserHelpFirStep;
		    			startActivity(intent);
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}

	/***
	 * 
	 * @description< 选择相册 >
	 */
	public void showUploadHeadImgDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);  
		dialog.setTitle("设置头像");  
		dialog.setIcon(android.R.drawable.ic_menu_more);  
		
		// Item 0 of the selectUploadhead array means camera and item 1 means gallery; any other
		// index does nothing.
		dialog.setItems(R.array.selectUploadhead, new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				switch (which) {  
				case 0:  
					actionCameraHeadImg();  
					break;  
				case 1:
					actionFromGallery();  
					break;
				}  
			}  
		});  
		dialog.show(); 
	}
	/** 拍照修改头像*/
	public void actionCameraHeadImg(){
		 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		 intent.putExtra("return-data", true);
		 String timeFile = String.valueOf(TimeUtil.getdatetime());
		 // The file name embeds the current time, so each capture writes to a new file rather than
		 // replacing the last one.
		 headurl= caremaPath+"/"+"newuser_"+timeFile+"_icon.jpg";
		
		 File out = new File(headurl);
		 Uri uri = Uri.fromFile(out);
		 intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		 // Request code 1 equals PHOTOTake, which onActivityResult picks up to start cropping.
		 startActivityForResult(intent, 1); 
	}

	
	/**
	 * Asks a gallery picker to crop to 200 by 200 and return the bitmap inline; any exception
	 * while launching it is swallowed.
	 */
	protected void actionFromGallery() {
		
		try {
			// 相册
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			// 搜索图片格式
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, LOCALTAKE);

		} catch (Exception e) {
		}

	}
	//拍照回调函数
	
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			WebImageBuilder mWebImageBuilder = new WebImageBuilder(this);
			// -1 is Activity.RESULT_OK, so a cancelled camera, crop or picker leaves everything
			// unchanged.
			if (resultCode == -1) {
				try {
					switch (requestCode) {
					case 1:// 拍照
						// The camera has already written the full image to headurl; the crop
						// activity reads it back and returns a 200 by 200 bitmap under request
						// code 2.
						Intent intent = new Intent("com.android.camera.action.CROP");
						Uri uri = Uri.fromFile(new File(headurl));
						intent.setDataAndType(uri, "image/*");
						intent.putExtra("crop", "true");
						intent.putExtra("outputX", 200);
						intent.putExtra("outputY", 200);
						intent.putExtra("return-data", true);
						startActivityForResult(intent, PHOTOCUT);  
						break;
	
					case 2: // 裁剪照片
						Bundle extras = data.getExtras();
						if (extras != null) {
							// The cropped bitmap arrives in the "data" extra because return-data
							// was set to true.
							Bitmap photo = extras.getParcelable("data");
							mWebImageBuilder.saveCompressBitmapToLocalDir(photo,headurl);
							// The upload thread copies headurl and userid at construction, so a
							// later pick cannot change which file this thread sends.
							new uploadHeadThread(headurl,userid).start();
							
							// Sent right after the thread starts, without waiting for the upload
							// to finish.
							handler.sendEmptyMessage(79);
						}
						break;
	
					case LOCALTAKE:  //本地图库获取图片

						Bitmap photo = data.getParcelableExtra("data");
						// 生成新的文件名
						String timeFile = String.valueOf(TimeUtil.getdatetime());
						// The gallery path also gets a new time-stamped file under the camera
						// directory.
						headurl= caremaPath+"/"+"newuser_"+timeFile+"_icon.jpg";
						mWebImageBuilder.saveNoCompressBitmapToLocalDir(photo,headurl);
						new uploadHeadThread(headurl,userid).start();
						handler.sendEmptyMessage(79);
	
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	/**
	 * Registers the nickname on a worker thread and reports back through handler: 98 on success, 0
	 * when the reply has no positive id or the request fails.
	 */
	class regNewUserThread extends Thread{
		/**
		 * Runs off the UI thread, so all screen changes go through handler messages.
		 */
		public void run(){
			
			try{
				List<NameValuePair> params = new ArrayList(); // 注册新用户
				params.add(new BasicNameValuePair("nickname",nickname));
				params.add(new BasicNameValuePair("p_state",getString(R.string.p_state)));
				params.add(new BasicNameValuePair("version",DeviceUtil.getLocalVersion(NewUserRegActivity.this).versionName));
				params.add(new BasicNameValuePair("p_version",DeviceUtil.getSDKVserionName()));
				params.add(new BasicNameValuePair("mark",DeviceUtil.getLocalMacAddress(NewUserRegActivity.this)));
				NewUserRegVO vo = new NewUserRegVO();
				// Sends nickname, p_state, app version, OS version and the device MAC address to
				// the "simplelogin" endpoint.
				String resultJson = HttpFormUtil.postUrl("simplelogin", params, "get");
				vo = gson.fromJson(resultJson, NewUserRegVO.class);
				if(vo!=null && vo.getId()>0){
					userid = String.valueOf(vo.getId());
					Global.u_token = vo.getU_token();
					Global.userInfo.birthday = "0";
					// Caches the new id and token locally, with empty strings for the fields this
					// flow does not collect.
					PreferenceUtil.saveUserPwdToShared(NewUserRegActivity.this, "", nickname,
							"", userid,vo.getU_token());
					
					DeviceUtil.closeInputMethod(nicknameEdit, NewUserRegActivity.this);
		
					if(isRegCannel){
					}else{
						// The one-second delay keeps the progress dialog on screen before the home
						// screen opens.
						handler.sendEmptyMessageDelayed(98,1000);
					}
				}else{
					handler.sendEmptyMessage(0);
				}
			}catch(Exception e){
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
			super.run();
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so every case below runs
	 * on the UI thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			
			case 0:
				// Assumes message 100 has already created mProgress.
				mProgress.dismiss();
				GlobalUtil.shortToast(NewUserRegActivity.this, "注册失败,请检查网络联接,或服务器出现故障!");
				break;
			case 100:
				isRegCannel = false;
				mProgress = new ProgressDialog(NewUserRegActivity.this);
				mProgress.setMessage("注册新用户中...");
				mProgress.setOnCancelListener(new DialogInterface.OnCancelListener(){

					@Override
					public void onCancel(DialogInterface dialog) {
						// After a cancel, the thread still stores the new user but does not send
						// 98.
						isRegCannel = true;
						Thread.interrupted();
					}
					
				});
				mProgress.show();
				// A new thread starts on every 100, so each valid click sends its own request.
				new regNewUserThread().start();
				break;
				
			case 98:
				Thread.interrupted();
				mProgress.dismiss();
				Intent intent = new Intent(NewUserRegActivity.this,
						MyPhotoHomeActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("nickname", nickname);
				intent.putExtra("isNewUserReg", true);
				finish();
				
				// NEW_TASK together with CLEAR_TASK empties the task, so back from the home screen
				// cannot return to signup.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Global.newUserHelpStep=NewUserHelpFirStep;
				startActivity(intent);			
				break;
				
			case 79: // 头像上传开始后
				mProgress.dismiss();
				
				// Only the current connection is checked here, not whether the upload succeeded.
				if (!NetworkUtil.isNetworkAvailable(NewUserRegActivity.this)) {
					GlobalUtil.longToast(NewUserRegActivity.this,
							R.string.network_error);
				} else {
					GlobalUtil.longToast(NewUserRegActivity.this, "添加成功!");
					Global.newUserHelpStep=NewUserHelpFirStep;
					Intent intent1 = new Intent(NewUserRegActivity.this,
							RegByPhoneActivity.class);
					intent1.putExtra("userid", userid);
					intent1.putExtra("nickname", nickname);
					Global.userInfo.nickname = nickname;
					Global.userInfo.id = userid;
					Global.userInfo.userid = userid;
					finish();
					intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent1);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private ProgressDialog mProgress;
	/**
	 * Waits half a second, then posts the file as field "headFile" to "uploadhead" with an empty
	 * parameter map; the result is ignored.
	 */
	class uploadHeadThread extends Thread{
		String headurl=null;
		String userid=null;
		uploadHeadThread(String headurl,String userid){
			this.headurl = headurl;
			this.userid = userid;
		}
		public void run(){
			File upfile=new File(headurl);
			Map<String,String> param = new HashMap();
			//延迟0.5秒
			try {
				sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			HttpFormUtil.uploadPhoto(upfile, param,"uploadhead", "headFile",userid);
			
			
			super.run();
		}
	}
}
