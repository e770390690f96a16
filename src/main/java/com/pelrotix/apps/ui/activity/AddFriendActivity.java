/*
 * Shows the add-friend menu, where each row opens a different way of finding friends. Three rows
 * call IntentUtils.jump2FindFriend with a source number; the others start the scanning, my-code or
 * search screen directly. onCreate reads the friend count from Global.userInfo, so that object
 * must be set before this screen opens.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.utils.IntentUtils;

/* 好友-添加好友列表
 */
public class AddFriendActivity extends Activity {

	private LinearLayout my_takeqr,find_friend_contacts,find_friend_sina,find_friend_takeqr,maybe_friend;//我的二维码，通过手机通讯录添加,通过手机二维码添加
	private Button pre,edittxt;//返回按钮,键盘添加
	private int friendsNum = 0;//好友数
    private TextView add_txt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.add_friend_layout);

		// Read from the shared global user; if Global.userInfo is null, onCreate fails here before
		// any view is bound.
		friendsNum = Global.userInfo.friendsnum;
		drawLayout();//画屏
	}

	/**画屏**/
	private void drawLayout() {
		pre = (Button)this.findViewById(R.id.previousBtn);
		pre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				AddFriendActivity.this.finish();
			}
		});
		
		maybe_friend = (LinearLayout)this.findViewById(R.id.maybe_friend);
        add_txt = (TextView)this.findViewById(R.id.add_txt);
        add_txt.setText("可能认识的人");
		find_friend_contacts = (LinearLayout)this.findViewById(R.id.find_friend_contacts);
		find_friend_sina = (LinearLayout)this.findViewById(R.id.find_friend_sina);
		find_friend_takeqr = (LinearLayout)this.findViewById(R.id.find_friend_takeqr);
		my_takeqr = (LinearLayout)this.findViewById(R.id.my_takeqr);
		edittxt = (Button)this.findViewById(R.id.edittxt);

		//可能认识的人
		maybe_friend.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The three friend-finding rows differ only in the number they pass: 1 here, 2 for
				// contacts and 3 for the Sina list.
				IntentUtils.jump2FindFriend(AddFriendActivity.this, 1);
			}
		});
		
		//通过手机通讯簿添加
		find_friend_contacts.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {				
				IntentUtils.jump2FindFriend(AddFriendActivity.this, 2);
			}
		});
		
		//来自新浪微博中的好友
		find_friend_sina.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				IntentUtils.jump2FindFriend(AddFriendActivity.this, 3);
			}
		});
		//通过手机二维码添加
		find_friend_takeqr.setOnClickListener(new View.OnClickListener() {
					
			public void onClick(View v) {
				Intent intent = new Intent(AddFriendActivity.this,ScanningCodeActivity.class);
				startActivity(intent);
			}
		});
		
		//我的二维码
		my_takeqr.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(AddFriendActivity.this,MyScanningCodeActivity.class);
				startActivity(intent);
			}
		});
		
		//键盘输入图标
		edittxt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The keyboard button opens a separate search screen rather than an in-place text
				// field.
				Intent intent = new Intent(AddFriendActivity.this,SearchForFriend.class);
				startActivity(intent);
			}
		});	
	}
		
	/**引导步骤 newUserHelpStep**/
	private void newUserHelpStep(){
		
	}	
}
