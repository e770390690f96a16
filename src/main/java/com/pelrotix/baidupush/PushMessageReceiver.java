/*
 * Handles three broadcasts from the Baidu push service and tells them apart by the intent action.
 * An incoming message is parsed from JSON into a title, a description and a custom_content block,
 * whose uri and remindType decide how showNotification builds and targets a status-bar
 * notification. A bind result is parsed for appid, channel_id and user_id, which are copied into
 * Constants and the default SharedPreferences before a RequestLoginThread is started. A click on a
 * notification opens MyPhotoHomeActivity with the notification's title and content.
 * showNotification hands the parsed NotificationActionVO to pixshowChat through the actionvo
 * field, so actionvo must be assigned before pixshowChat runs.
 */
package com.pelrotix.baidupush;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.NotificationActionVO;
import com.pelrotix.apps.ui.activity.MessageListActivity;
import com.pelrotix.apps.ui.activity.MyPhotoHomeActivity;
import com.pelrotix.apps.ui.activity.PhotoInfoActivityForAlbum;
import com.pelrotix.apps.ui.activity.PhotoInfoActivityForSingle;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收百度推送的消息、绑定结果和通知点击
 * */
public class PushMessageReceiver extends BroadcastReceiver {

	/** TAG to Log */
	public static final String TAG = PushMessageReceiver.class.getSimpleName();

	/**
	 * Reused for both the outer message and its custom_content block, so it holds whichever was
	 * parsed last.
	 */
	private JSONObject mJsonObject;
	
	/**
	 * 通知管理器
	 */
	private NotificationManager notificationManager;
	/**
	 * Every notification posts under this one id, so a new message replaces the previous one
	 * instead of stacking.
	 */
	public static final int NOTIFICATION_CONTACT_ID = 5;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Assigned before any branch because showNotification reads this field rather than taking
		// the manager as a parameter.
		notificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		
		Log.d(TAG, ">>> Receive intent: \r\n" + intent);

		/** 消息
		 * 如果是消息的话
		 * message_string
		 */
		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
			
				//获取消息……
			 String message = intent.getExtras().getString("message_string");
			 LogUtil.print(message);
			 
			 // These stay empty if parsing fails, so a notification is still shown, just with
			 // blank text.
			 String customtext = "";
			 String title = "";			//标题
			 String description = "";	//描述信息
			 try {
				mJsonObject = new JSONObject(message);
				customtext = mJsonObject.optString("custom_content");
				title = mJsonObject.optString("title");
				description = mJsonObject.getString("description");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			 String uri="";
			 String remindType="";
			 // With no custom_content, uri and remindType stay empty, which gives a lights-only
			 // notification that opens MessageListActivity.
			 if (!TextUtils.isEmpty(customtext)) {
					try {
						mJsonObject = new JSONObject(customtext);
						if(mJsonObject!=null){
							if(mJsonObject.has("uri")){
								uri = mJsonObject.getString("uri");
							}
							if(mJsonObject.has("remindType")){
								remindType = mJsonObject.getString("remindType");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			 
			  showNotification(context,title,description,remindType,uri);
			 
			 Log.i(TAG, "onMessage: " + message);
		}
		/**
		 * 注册的结果
		 */
		else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
			String method = intent.getStringExtra("method");
			int error = intent.getIntExtra("error_msg", 0);
			String content = new String(
					intent.getByteArrayExtra("content"));
			Log.d(TAG, "onMessage: method : " + method);
			Log.d(TAG, "onMessage: result : " + error);
			Log.d(TAG, "onMessage: content : " + content);

			try{
				JSONObject jsonContent = new JSONObject(content);
				JSONObject params = jsonContent.getJSONObject("response_params");
				String appid = params.getString("appid");
				String channelid = params.getString("channel_id");
				String userid = params.getString("user_id");
				// Constants only take non-empty values, while the preferences below store whatever
				// was received, empty or not.
				if (!TextUtils.isEmpty(appid)) {
					Constants.baidupushAppid = appid;
				}
				if (!TextUtils.isEmpty(channelid)) {
					Constants.baidupushChannelId = channelid;
				}
				if (!TextUtils.isEmpty(userid)) {
					Constants.baidupushUserId = userid;
				}
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("appid", appid);
				editor.putString("channel_id", channelid);
				editor.putString("user_id", userid);
				editor.commit();
				
				LogUtil.print(TAG, "biadu push 连接成功: appid-" + appid + "  channelid-" + channelid + "  userid-" + userid);
			}catch (JSONException e) {
				Log.e("PushDemoActivity", "Parse bind json infos error: " + e);
			}
			
			// Started even when parsing failed, so the thread may send an earlier or unset
			// baidupushUserId.
			new RequestLoginThread().start();
		} 
		/**
		 * 通知被点击
		 */
		else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.notification.CLICK")) {
			
			Log.d(TAG, "intent="+intent.toUri(0));
			
			
			// NEW_TASK is required because a receiver's context is not an Activity.
			Intent ite1 = new Intent();ite1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ite1.setClass(context, MyPhotoHomeActivity.class);

			
			
			//点击通知时打开应用，并把通知内容传过去
			String title1 = intent.getStringExtra("notification_title");
			ite1.putExtra("notification_title", title1);
			String content1 = intent.getStringExtra("notification_content");
			ite1.putExtra("notification_content", content1);
			
			context.startActivity(ite1);

		} 
	}
	
	
	
	
	private NotificationActionVO actionvo;
	AlertDialog.Builder builder;
	
	private Gson gson;
	@SuppressWarnings("deprecation")
	private void showNotification(Context context,String title,
			String message,
			String remindType,
			String uri){
		
		//状态栏中的通知
		Notification notification = new Notification();
		
		//小图标
		notification.icon = R.drawable.icon;
		
		
		//默认有灯光
		notification.defaults = Notification.DEFAULT_LIGHTS;
        
		//是铃声的类型
        if("2".equals(remindType)){
        	// Only remindType "2" adds sound and vibration on top of the default lights.
        	notification.defaults |= Notification.DEFAULT_SOUND;
    		notification.defaults |= Notification.DEFAULT_VIBRATE;        
        }
        
		//点击后自动取消
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		
		// Counted before the text is chosen: with message_num already 2 and remindType "1", it
		// becomes 3 and the text reads "你有 3 条未读消息" with no ticker set; remindType "0" keeps the
		// original text and sets no ticker.
		Global.message_num++;
		actionvo = new NotificationActionVO();
		if(!TextUtils.isEmpty(uri)){
			gson = new Gson();
			// The uri value is JSON describing a NotificationActionVO, not a URI; with no uri,
			// actionvo keeps a null action and the else branch picks MessageListActivity.
			actionvo = gson.fromJson(uri,NotificationActionVO.class);
			pixshowChat(context);
		}
		
		if(Global.message_num>1&&!"0".equals(remindType)){
			
			message = "你有 "+Global.message_num+" 条未读消息";
		}else if(!"0".equals(remindType)){
			notification.tickerText=message;
		}
	
		Intent ite2 = new Intent();
		
		//提醒动作
		if("photoinfo".equals(actionvo.action)){
			ite2.putExtra("otherid", actionvo.otherid+"");
			if(actionvo.photoid!=0){
				ite2.setClass(context, PhotoInfoActivityForSingle.class);
				ite2.putExtra("photoid", actionvo.photoid+"");
				ite2.putExtra("albumid", "0");
			}
			// If both ids are non-zero, the album activity wins because its setClass runs last;
			// albumid goes in as a number here but photoid as a string.
			if(actionvo.albumid!=0){
				ite2.setClass(context, PhotoInfoActivityForAlbum.class);
				ite2.putExtra("albumid", actionvo.albumid);
				ite2.putExtra("photoid", "0");
			}
			ite2.putExtra("isNotifier", true);
		}else{
			ite2.setClass(context, MessageListActivity.class);
		}
		
		// Global.userInfo must already be set when a message arrives, for every target activity.
		ite2.putExtra("userid", Global.userInfo.userid);
		ite2.putExtra("nickname", Global.userInfo.nickname);
		
		// 每次 setFlags 都会覆盖前一次，最终只保留 FLAG_ACTIVITY_CLEAR_TOP
		ite2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ite2.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		ite2.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		ite2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ite2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent whose extras are
		// replaced each time, matching the single notification id.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, ite2, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.setLatestEventInfo(context, title, message,
	            pendingIntent);
	    PushMessageReceiver.this.notificationManager.notify(NOTIFICATION_CONTACT_ID, notification);
		
	}
	
	/** 收到聊天消息时发送广播 */ 
	public void pixshowChat(Context context) { 
		// Only chat actions are rebroadcast; content, icon and mesid are passed under the
		// pcontent, picon and pmesid keys.
		if (actionvo != null && "chat".equals(actionvo.action)) { 
			
			Intent intent = new Intent("pixshow.org.androidpn.client.NOTIFICATION_CHAT");
			Bundle bundle = new Bundle(); 
				
			bundle.putString("pcontent", actionvo.content); 
			bundle.putString("picon", actionvo.icon); 
			bundle.putString("pmesid", actionvo.mesid); 
			intent.putExtras(bundle);
			context.sendBroadcast(intent); 
		} 

		
	}
}
