package com.pelrotix.apps.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.pelrotix.apps.bean.newMessVO;
import com.pelrotix.apps.ui.activity.MessageListActivity;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.WebImageBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewMessageService extends Service {
	private static final String TAG = "NotifacationIconActivity";
	private NotificationManager nm;
	private Bitmap contactCountIcon;
	WebImageBuilder mWebImageBuilder;
	Notification notification;
	RemoteViews contentView;
	List<NameValuePair> params;
	newMessVO mnewMessVO;
	int service_state;
	String nickname;
	String userid;
	int commentNum=0;
	int commentPhotoNum=0;		
	int fansNum=0;			
	int likeNum=0;			
	int likePhotoNum=0;
	private ImageView mImageView;
	@Override
	public void onCreate() {
		mImageView=new ImageView(this);
		contentView = new RemoteViews(getPackageName(),R.layout.notification);
		Bitmap icon = getResIcon(getResources(),R.drawable.ic_stat_alert);
		contactCountIcon = icon;
		mImageView.setImageBitmap(contactCountIcon);
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if(intent!=null){
			userid=intent.getExtras().getString("userid");
			nickname=intent.getExtras().getString("nickname");
			service_state=intent.getExtras().getInt("service_state");
			Thread thr = new Thread(null, mTask, "NewMessageService");
			thr.start();
		}
			
	}

	
	// 一分钟内从服务器获取新消息数，有新消息则发出通知
	Runnable mTask = new Runnable() {
		public void run() {
			long endTime = System.currentTimeMillis() + 1 * 60 * 1000;
			while (System.currentTimeMillis() < endTime) {
				synchronized (mBinder) {
					try {
						mBinder.wait(endTime - System.currentTimeMillis());
						init();
						commentNum=mnewMessVO.commentNum;
						commentPhotoNum=mnewMessVO.commentPhotoNum;		
						fansNum=mnewMessVO.fansNum;			
						likeNum=mnewMessVO.likeNum;			
						likePhotoNum=mnewMessVO.likePhotoNum;
						if(commentNum==0&&commentPhotoNum==0&&fansNum==0&&likeNum==0&&likePhotoNum==0){
							nm.cancelAll();
						}else{
							if(nm!=null)
								nm.cancel(80);
							showNotifacation(contactCountIcon);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// 结束的时候关闭service（stopSelf），不然service会一直在后台挂着
			stopSelf();
		}
	};
	/**
	 * 从资源中取出位图，非BitmapDrawable时返回null
	 * 
	 * @param res
	 * @param id
	 *            资源id
	 * @return
	 */
	private Bitmap getResIcon(Resources res, int id) {
		Drawable icon = res.getDrawable(id);
		Bitmap bitmap = null;
		if (icon instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) icon;
			bitmap = bd.getBitmap();
		}
		return bitmap;
	}
	public void init() {
		Gson gson = new Gson();
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		String json = HttpFormUtil.postUrl("newMess", params,"get");
		mnewMessVO = gson.fromJson(json, newMessVO.class);

	}
	private Bitmap generatorContactCountIcon(Bitmap icon) {

		// 准备画布
		int iconSize = (int) this.getResources().getDimension(android.R.dimen.app_icon_size);
		Bitmap contactIcon = Bitmap.createBitmap(iconSize, iconSize,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(contactIcon);

		// 创建画笔
		Paint iconPaint = new Paint();
		iconPaint.setDither(true);
		iconPaint.setFilterBitmap(true);

		Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		Rect dst = new Rect(0, 0, iconSize, iconSize);

		// 引入头像
		canvas.drawBitmap(icon, src, dst, iconPaint);

		// 绘制联系人数量

		int contacyCount = 4;
		Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		countPaint.setColor(Color.RED);
		countPaint.setTextSize(20f);
		countPaint.setTypeface(Typeface.DEFAULT_BOLD);

		canvas.drawText(String.valueOf(contacyCount), iconSize - 18, 25f,
				countPaint);

		return contactIcon;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	private void showNotifacation(Bitmap icon) {
		int allNum=commentNum+likeNum+fansNum+likePhotoNum+commentPhotoNum;
		String from="拍秀";
		String message ="你有 "+allNum+" 条未读新消息";;
		notification = new Notification(R.drawable.ic_stat_alert,
				from, System.currentTimeMillis());
		contentView.setImageViewBitmap(R.id.image, icon);
		contentView.setTextViewText(R.id.text, message);
		// 使notification.contentView指向我们新的contentView
		notification.contentView = contentView;
		Intent notificationIntent = new Intent(this,MessageListActivity.class);
		notificationIntent.putExtra("userid",userid);
		notificationIntent.putExtra("nickname",nickname);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,notificationIntent, 0);
		
		
		notification.setLatestEventInfo(this, from, message, contentIntent);
		// 把Notification传递给NotificationManager
		nm.notify(80, notification);
	}
	public boolean isAppRunning() 
	{         
		boolean flag = false;
		// 获取已安装应用列表
		List<ApplicationInfo> appList = getApplicationContext().getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);              
		for (int i = 0; i<appList.size(); i++) 
		{             
		if (appList.get(i).processName.equals(this.getPackageName())) 
		{                 
		flag = true;                 
		break;              
		}        
		}         
		return flag; 
		}
}
