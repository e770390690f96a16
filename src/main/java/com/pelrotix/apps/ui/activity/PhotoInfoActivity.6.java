package com.pelrotix.apps.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.MessageVO;
import com.pelrotix.apps.bean.PhotoInfoMsgVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.provider.CacheManageDB;
import com.pelrotix.apps.ui.listener.RecordPopuListenerForPhotoInfo;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.MediaPlayerUtil;
import com.pelrotix.apps.weibo.utils.WeiboPostUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 留言
 */
public class PhotoInfoActivity extends CustomListBaseActivity implements Runnable{
	
	private int albumid;
	private Handler handler = new Handler();
	private int screen_width;
	private List<MessageVO> mList = null;
	private boolean superHandleSwitch = true;		//某些时候重写handleMessage()方法
	private boolean firstToPage = true;				//是否是第一次访问分页
	private int houseNum;
	private String noShowPicMessage = "";
	int type = 0;
	private int sound_down_state = 0;
	private int pic_description_state = 0;
	private MediaPlayerUtil playerUtil;
	private String voice_file;						//本地声音文件
	
	private FrameLayout frame_sound;
	private RecordPopuListenerForPhotoInfo recLinstener;
	
	private int descriptionType = 0;				// 0 文字描述, 1 声音描述

	PhotosInfoAdapter mPhotosInfoAdapter;
	Handler handle;

	
	private void choiceShowPicMessage(int ShowType){
		switch(ShowType){
		// Unknown codes leave the previous message in place.
		case -1:
			noShowPicMessage = "该照片已经被删除";
			break;
		case 0:
			noShowPicMessage = "";
			break;
		case 1:
			noShowPicMessage = "对不起!图片没有上传完!";
			break;
		case 2:
			noShowPicMessage = "对不起!互为好友可见!";
			break;
		case 3:
			noShowPicMessage = "对不起!没有访问权限!";
			break;
		}
	}
	
	/**
	 * 腾讯微博或者新浪微博发送分享
	 */
	private class POST_WEIBO_STATE_INTERFACE extends Thread {
		private String token_key;
		private String token_secret;
		private String expires_in;
		private String userinfo;
		private String type;

		public POST_WEIBO_STATE_INTERFACE(String token_key, String token_secret,
				String expires_in, String userid,String type) {
			this.token_key = token_key;
			this.token_secret = token_secret;
			this.expires_in = expires_in;
			this.type = type;
			userinfo = userid;
		}

		@Override
		public void run() {
			WeiboPostUtils.post(PhotoInfoActivity.this, type, token_key,
			token_secret, expires_in, userinfo, new WeiboPostUtils.CallBack() {

				@Override
				public void onCallback(ResultVO reslutvo) {
					// Result "0" maps to message 4, anything else to 5; handle must be set before
					// this thread runs.
					if("0".equals(reslutvo.result)){
						handle.sendEmptyMessage(4);
					}else{
						handle.sendEmptyMessage(5);
					}
				}
			});
		}
	}
	
	
	/**
	 * 更新留言内容
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private class PhotosInfoAdapter extends CustomListAdapter{
		private String commentUserId;
		private String contentForMsg;
		private final int ADDLIKE = 0;
		private final int CLEARLIKE = 1;
		private final int INSERTTOPICMSG = 2;
		private final int ADDFRIEND = 3;
		private final int CHANGEPHOTOMSG = 4;
		private final int REPORTMSG = 0;
		private final int DELMSG = 1;
		private final int SENDMSG = 2;
		private Context mContext;
		private LayoutInflater mInflater;
		private ImageDownloader imageDownloader;// 用于加载照片图片
		
		private ImageDownloader iconDownloader;//用于加载用户头像
		private Bitmap defaultImage = null;
		private String toCallBackName = null;// 回复别人的名字
		
		private int theNumForMessageById;//回复楼层数
		public PhotosInfoAdapter(Context context){
			mContext = context; 
			mInflater = LayoutInflater.from(context);
			// The photo placeholder depends on whether an album id is set.
			if(albumid !=0){
				defaultImage = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.photoinfo_garyline);
			}else{
				defaultImage = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.blackline);
			}
			Bitmap defaultIcon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.no_upload_head);
			imageDownloader = new ImageDownloader(mContext,
					defaultImage, Global.defaultImgDir);
			iconDownloader = new ImageDownloader(mContext,
					defaultIcon, Global.defaultImgDir);
			imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
			imageDownloader.setThread(Thread.currentThread());

			iconDownloader.setMode(ImageDownloader.Mode.CORRECT);
			iconDownloader.setThread(Thread.currentThread());
		}
		
		@Override
		public int getCount() {
			// A non-empty list reports one extra row beyond the base count; an empty list adds
			// none.
			if (mList.size() == 0) {
				return super.getCount();
			} else {
				return super.getCount() + 1;
			}
		}
		
		@Override
		protected Object initList() {
			return mList;
		}

		@Override
		protected PageChangeListener setPageChangeLisener() {
			PageChangeListener listener = new PageChangeListener() {

				@Override
				public Object onLoading() {
					List<MessageVO> dataList = null;
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String jsonData = "";
					Gson gson = new Gson();
					
					params.add(new BasicNameValuePair("userid", userid));
					if(albumid!=0){
						params.add(new BasicNameValuePair("albumid", albumid + ""));
						PhotoInfoMsgVO mMessageVO = null;
						// 添加分页请求值
						params.add(new BasicNameValuePair("refreshTime",
								mList.get(mList.size() - 1).create_date + ""));
						jsonData = HttpFormUtil.postUrl("photoMessagenew", params, "get");
						mMessageVO = gson.fromJson(jsonData, PhotoInfoMsgVO.class);
						if (mMessageVO != null) {
							dataList = mMessageVO.messageList;
						}
					}else{
						params.add(new BasicNameValuePair("photoid", photoid));
						PhotoInfoMsgVO mMessageVO = null;
						// A single row after the first page visit means a full reload: no
						// refreshTime is sent, the total goes to houseNum and the raw JSON is
						// cached for this user and photo.
						if (mList.size() == 1 && !firstToPage) {
							superHandleSwitch = false;
							LogUtil.print("firstToPage!!!");
							jsonData = HttpFormUtil.postUrl("photoMessagenew", params, "get");
								mMessageVO = gson.fromJson(jsonData,
										PhotoInfoMsgVO.class);
								if (mMessageVO != null) {
									houseNum = mMessageVO.total;
									// 缓存留言数据
									CacheManageDB cacheManageDB = new CacheManageDB(PhotoInfoActivity.this);
									cacheManageDB.setPhotoInfoMsg(userid,photoid, jsonData);
									setJsonCode(200);
									dataList = mMessageVO.messageList;
								}else{
									dataList = null;
								}
						}else if (mList.size() > 20 ) {
							
							LogUtil.print("listSize >20!!!!");
							params.add(new BasicNameValuePair("refreshTime",
									mList.get(mList.size() - 1).create_date
											+ ""));
							jsonData = HttpFormUtil.postUrl("photoMessagenew",
									params, "get");
							mMessageVO = gson.fromJson(jsonData,
									PhotoInfoMsgVO.class);
							if (mMessageVO != null) {
								dataList = mMessageVO.messageList;
							}
						
						} else {
							LogUtil.print("null!!!!");
						}
					}	
					return dataList;
				}

				@Override
				public ListView setListView() {
					return null;
				}
				
			};
			return listener;
		}
	}
	
	
	private String userid = null;
	private String photoid = null;

	class DownSoundThread extends Thread{
		private String sound_url;
		public DownSoundThread(String sound_url){
			this.sound_url = sound_url;
		}
		@Override
		public void run() {
			if (playerUtil != null) {
				voice_file = playerUtil.getPlayVoiceUrl(sound_url);// 获取留言声音下载路径
			}
			// Set to 1 even when playerUtil is null and no file path was fetched.
			sound_down_state= 1;
		
			// The adapter is refreshed on the main thread, since this runs on a worker thread.
			handler.post(new Runnable() {
				public void run() {			
					if (mPhotosInfoAdapter != null) {
						mPhotosInfoAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
	
	
	/**
	 * 软键盘延迟弹出
	 */
	public void showKeyBoard() {
		// The 500 ms delay runs on a Timer thread. toggleSoftInput toggles, so a keyboard that is
		// already shown gets hidden.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}
	

	
	/**
	 * 根据屏幕宽度，计算图片缩放后的高度
	 * @param bitmap
	 * @return
	 */
	private int changeBitmapSize(Bitmap bitmap){
		int bitWidth = bitmap.getWidth();
		int bitHight = bitmap.getHeight();
		int changHeight;
		float bitsHight  = bitHight;
		// Scales the bitmap to the screen width less 16dp. E.g. a 720px screen at density 2 leaves
		// 688px, so a 344x200 bitmap gives 2.0 * 200 = 400. The bitmap must be non-null with a
		// non-zero width.
		float bitBL = (screen_width - dip2px(this, 16.0f)) /(float) bitWidth;
		changHeight = (int)(bitBL * bitsHight);
		return changHeight;
	}
	
	 /** dp*scale  +0.5f 转换像素*/
    private int dip2px(Context context, float dpValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds to nearest: 3dp at density 1.5 gives 4.5 +
            // 0.5, so 5, not 4.
            return (int) (dpValue * scale + 0.5f);
    }
	
	
	/**
	 * 全半角转换
	 * @param input
	 * @return
	 */
	public static String ToDBC(String input) { 
        char[] c = input.toCharArray(); 
        for (int i = 0; i< c.length; i++) { 
                if (c[i] == 12288) { 
                        c[i] = (char) 32; 
                continue;} 
         // Full-width forms 65281 to 65374 shift down by 65248, e.g. 65313 becomes 65, 'A'; the
         // ideographic space 12288 becomes a plain space. A null input throws.
         if (c[i]> 65280&& c[i]< 65375) 
            c[i] = (char) (c[i] - 65248); 
            } 
        return new String(c); 
	} 
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	     // Only the first press counts, not auto-repeats. An open sound panel is closed first, and
	     // only a second press finishes with RESULT_OK. Always returns false.
	     if (keyCode == KeyEvent.KEYCODE_BACK //返回键  
	    		&& event.getRepeatCount() == 0) {
	    	 if(frame_sound.getVisibility() ==View.GONE){
		    	   setResult(RESULT_OK);
				   PhotoInfoActivity.this.finish(); //finish当前activity
	    	 }else{
	    		 frame_sound.setVisibility(View.GONE);
	    	 }
	     }
	      return false;
	}
	 
	public void doForThePicDescription(int descriptionStyle){
		// Any other style keeps the previous descriptionType but still opens the panel.
		if(pic_description_state ==0){
				switch(descriptionStyle){
				case 0:
					//文字描述
					descriptionType =0;
					 break;
				case 1:
					//直接声音描述
					descriptionType = 1;
					 break;
				 
			 }
			 recLinstener.setTextOrSound(descriptionType,null);
			 frame_sound.setVisibility(View.VISIBLE);
		} 
		 if(pic_description_state ==1){
			 switch(descriptionStyle){
				case 0:
					//文字描述
					descriptionType =0;
					 break;
				case 1:
					//直接声音描述
					descriptionType = 1;
					 break;
				 
			 }
			 recLinstener.setTextOrSound(descriptionType,null);
	 		 frame_sound.setVisibility(View.VISIBLE);
		 } 
		 // States 0 and 1 act the same; only state 2 also offers style 2, which asks before
		 // deleting the voice description.
		 if(pic_description_state ==2){
			 switch(descriptionStyle){
			    case 0:
					//文字描述
			    	descriptionType =0;
			    	recLinstener.setTextOrSound(descriptionType,null);
			    	frame_sound.setVisibility(View.VISIBLE);
			     break;
			    case 1:
					//直接声音描述
			    	descriptionType = 1;
			    	recLinstener.setTextOrSound(descriptionType,null);
			    	frame_sound.setVisibility(View.VISIBLE);
			     break;
			    case 2:
			    		AlertDialog.Builder builder = new AlertDialog.Builder(PhotoInfoActivity.this);
						builder.setTitle("提示")
								.setMessage("确认删除语音描述吗?")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										new clearSoundMadeThread().start();
										builder.create().cancel();
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										builder.create().cancel();
									}
								}).show();
			      break;
			 }
		 } 
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(PhotoInfoActivity.this);
		if(recLinstener!=null){
			recLinstener.release();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and unregistered in onStop to keep the pair balanced; the receiver
		// must be assigned before onStart.
		registerReceiver(ReceiverSuccessUpload,new IntentFilter(Constants.RECEIVER_UPLOADPHOTO_TO_HOME_SUCCESS)); 
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(ReceiverSuccessUpload);
		// The player is released on every stop, not only on destroy.
		if(playerUtil!=null){
			playerUtil.release();
		}
		
	}
	public BroadcastReceiver ReceiverSuccessUpload;
}
