/*
 * Lets the user reorder friends by dragging their avatars and reports each move to the server.
 * onCreate takes the UserListVo passed as "friendslist" and prepares an ImageDownloader with a
 * placeholder avatar. initLayout adds one ImageView per user to the DraggableGridView in list
 * order. On each rearrange, the listener applies the same move to info.users so list positions
 * keep matching grid positions, then a requestThread sends the moved friend's id with its new
 * neighbours' ids.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.UserListVo;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.view.draggablegrid.DraggableGridView;
import com.pelrotix.apps.ui.view.draggablegrid.OnRearrangeListener;
import com.pelrotix.apps.utils.GsonUtils;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.LogUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OfenFriendsSortActivity extends Activity {

	private DraggableGridView gridview;
	
	/**头像异步下载器*/
	private ImageDownloader iconDown;
	
	private UserListVo info =new  UserListVo();
	private Context mContext =this;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ofenfriends_sort_layout);
		if (getIntent() !=  null && getIntent().getExtras() !=  null) {
			info = (UserListVo) getIntent().getExtras().get("friendslist");
		}
		
		/** 头像异步下载器初始化设定 */
		Bitmap iconBmp = BitmapFactory.decodeResource(getResources(),R.drawable.no_upload_head);
		iconDown = new ImageDownloader(mContext,iconBmp, Global.defaultImgDir);
		iconDown.setMode(ImageDownloader.Mode.CORRECT);
		iconDown.setThread(Thread.currentThread());
		
		initLayout();
	}
	
	private void initLayout()  {
		Button finishBtn = (Button) findViewById(R.id.finishBtn);
		finishBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		gridview  = (DraggableGridView) findViewById(R.id.gridview);
		
		// Requires info.users to be non-null; grid index i corresponds to info.users index i.
		for (userVO user : info.users) {
			ImageView view = new ImageView(this);
			/** 使用异步下载器获取网络图片 */
			iconDown.download(user.getIcon("ah"), view);
			gridview.addView(view);
		}
		
		gridview.setOnRearrangeListener(new OnRearrangeListener() {
			public void onRearrange(int oldIndex, int newIndex) {
				if(oldIndex !=  newIndex){
					
					tmpUser = info.users.get(oldIndex);
					
					String oldIndexID =  info.users.get(oldIndex).id ;
					
					
					
					//更改的索引
					int k = oldIndex;
					// Shifts each user between the two positions one step toward oldIndex, then
					// puts the saved user at newIndex. With users A,B,C,D, moving index 1 to 3
					// gives A,C,D,B; moving 3 to 1 gives A,D,B,C.
					for (int i = 0; i < Math.abs(newIndex - oldIndex); i++) {
						if (newIndex > oldIndex) {
							info.users.set(k, info.users.get(k + 1));
							k++;
						}

						if (oldIndex > newIndex) {
							info.users.set(k, info.users.get(k - 1));
							k--;
						}
					}
					info.users.set(newIndex, tmpUser);
					
					
					// Neighbours in the new order, with "0" for no neighbour at either end. After
					// moving B to the end of A,C,D,B, before is D's id and after is "0".
					String afterIndexID ;
					if(newIndex < info.users.size() - 1){
						afterIndexID =  info.users.get(newIndex + 1).id ;
					}else{
						afterIndexID = "0";
					}
					
					String beforeIndexID ;
					if(newIndex > 0){
						beforeIndexID =  info.users.get(newIndex - 1).id ;
					}else{
						beforeIndexID = "0";
					}
					
					new requestThread(beforeIndexID,afterIndexID,oldIndexID).start();
				}
			}
		});
	}
	userVO tmpUser = new userVO();
	ArrayList<NameValuePair> params = null;
	
	private  class requestThread extends Thread {
		
		String beforeIndexID;
		String afterIndexID;
		String oldIndexID;
		
		public requestThread(String beforeIndexID, String afterIndexID, String oldIndexID) {
			this.beforeIndexID  = beforeIndexID;
			this.afterIndexID = afterIndexID ; 
			this.oldIndexID = oldIndexID;  
		}

		/**
		 * Sends the owner's userid, the moved friend as friid and the two neighbour ids. An empty
		 * response is ignored. Any result other than "0" shows the server's errorInfo in a long
		 * toast on the UI thread, and the local order stays as dragged.
		 */
		public void run() {
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", Global.userInfo.userid));
			params.add(new BasicNameValuePair("friid", oldIndexID +""  ));
			params.add(new BasicNameValuePair("before_friid", beforeIndexID));
			params.add(new BasicNameValuePair("after_friid", afterIndexID ));
			String json = HttpFormUtil.postUrl("contactsSort_v250", params, "get");
			// 解析json串为ResultVO类
			if (!TextUtils.isEmpty(json)) {
				final ResultVO vo = GsonUtils.fromJson(json, ResultVO.class);
				if (!vo.result.equals("0")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(OfenFriendsSortActivity.this, vo.errorInfo,
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	}
	
	

	/**
	 * Only logs after the default teardown.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		LogUtil.print("onDestroy", "头像排序页 释放");
		
	}
	
	

}
