/*
 * Lets the user choose who may see a photo or an album, from four modes, and hands the choice back
 * to the calling screen. Modes 1 and 3 each carry a friend list. The mode arrives in the intent as
 * an external code, which returnType maps to the internal type field. The lists come either from
 * the intent or from a background request whose reply the Handler applies on the main thread.
 * SeeLimitsAdapter draws one ListView with a radio row per mode and six-tile icon rows under modes
 * 1 and 3, and its click handlers edit type and the lists in place. On confirm, isChanged decides
 * whether the page just closes, returns the mode through onSubResult, or, on the post page, first
 * saves the mode to the server on a second thread.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.SeeLimitsVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.view.CustomCheckBox;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomRadioButton;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The fields below are shared state. The adapter reads them on every getView, click handlers and
 * onActivityResult write them, and the two request threads write several of them off the main
 * thread.
 */
public class SeeLimitsActivity extends Activity {
	private ListView mList = null;
	/**
	 * Always the four radio rows, one per mode; getCount adds the icon rows of both lists to it.
	 */
	private int default_LineSize = 4;
	/**
	 * Icon rows under the mode 1 radio row. Each row holds six tiles, and the list needs one tile
	 * per user plus an add tile and a delete tile, so the count is ceil((n + 2) / 6). Zero means
	 * no rows are drawn.
	 */
	private int notSee_LineSize = 0;
	/**
	 * Same row count for the mode 3 list, whose rows come after the mode 3 radio row.
	 */
	private int onlySee_LineSize = 0;
	/**
	 * Internal mode, 0 to 3, that drives which rows the adapter treats as selected; mode 1 pairs
	 * with the notSee fields and mode 3 with the onlySee fields.
	 */
	private int type = 0;
	/**
	 * Pixel height given to every avatar tile and its overlay; returnHeight sets it whenever a row
	 * view is inflated.
	 */
	private int iconheight = 0;
	private SeeLimitsAdapter mSeeLimitsAdapter = null;
	/**
	 * Radio row labels, indexed by internal mode.
	 */
	private String[] limitType;
	/**
	 * Mode to fall back to when the friend picker returns nothing; every handler that opens the
	 * picker or switches mode stores type here first.
	 */
	private int before_type = 0;
	/**
	 * Mode the page started with, taken from the intent or from the server reply; isChanged
	 * compares type against it.
	 */
	private int first_type = 0;
	/**
	 * Zero makes both requests target the single photo by photoid; any other value sends albumid
	 * instead.
	 */
	private int albumid;
	private String photoid;
	/**
	 * Whether the chosen friends are also @-notified. It is returned to the caller only for mode
	 * 3, and each row's checkbox writes it.
	 */
	private boolean isAtFriend = true;
	/**
	 * True when opened from the post page, where a changed mode is saved to the server before it
	 * is returned.
	 */
	private boolean isInThePagePost = false;
	/**
	 * Mode 1 holder that is handed to the friend picker and returned to the caller; the tile
	 * removal handlers remove users through its getUsers list.
	 */
	private FriendsUsersVO notSee_userVO;
	/**
	 * Second read of the intent list, used only to take the starting snapshot in getBeanForOther.
	 */
	private FriendsUsersVO first_notSee_userVO;
	private FriendsUsersVO onlySee_userVO;
	private FriendsUsersVO first_onlySee_userVO;
	/**
	 * Working list that the adapter draws for mode 1.
	 */
	private List<userVO> notSee_uList;
	/**
	 * Copy of the mode 1 users as first loaded, left untouched so islistChanged can tell whether
	 * the user edited the list.
	 */
	private List<userVO> first_notSee_uList;
	/**
	 * Mode 3 working list and, below, its untouched snapshot; they play the same roles as the two
	 * mode 1 lists.
	 */
	private List<userVO> onlySee_uList;
	private List<userVO> first_onlySee_uList;
	/**
	 * Last server reply from POST_PhotoInfoPermission; that thread writes it, and the Handler
	 * reads it after the message arrives.
	 */
	private ResultVO post_resultvo;
	/**
	 * External mode code exchanged with the caller and the server. returnType and returnP_type
	 * convert between it and type, swapping 1 and 3 and keeping 0 and 2.
	 */
	private int p_type = 0;
	/**
	 * At-friend flag as it was on entry; isChanged counts any difference from isAtFriend as a
	 * change.
	 */
	private boolean oldAtState = false;
	
	/**
	 * Built in a field initializer, so it is bound to the thread that constructs the activity, and
	 * the fetch thread posts to it to get back onto that thread. The message code is the internal
	 * mode after the server reply was applied; only modes 1 and 3 carry a list to load.
	 */
	Handler handle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			
			
			// The server reported mode 1, so its users become the not-see list.
			case 1:
				 // A fresh empty holder is created even when the reply has no users, so
				 // notSee_userVO is not null afterwards.
				 notSee_userVO = new FriendsUsersVO();
				
				 if(post_resultvo!=null){
					 if(post_resultvo.getPer_users()!=null){
						 if(post_resultvo.getPer_users().size()>0){
							 
							 notSee_userVO.setUsers(post_resultvo.getPer_users());
							 
							 notSee_uList = notSee_userVO.getUsers();
							 
							 // A separate copy of the reply users, kept as the unchanged baseline
							 // that isChanged compares against.
							 first_notSee_uList = new ArrayList<userVO>();
							 first_notSee_uList.addAll(post_resultvo.getPer_users());
					 		
					 		 // Rows for n users plus the add and delete tiles, six per row,
					 		 // rounded up. For example, n = 4 gives (4 + 2) / 6 = 1 row with no
					 		 // remainder, while n = 5 gives 7 / 6 = 1 with a remainder, so 2 rows.
					 		 notSee_LineSize =((notSee_uList.size()+2)%6==0?(notSee_uList.size()+2)/6:(notSee_uList.size()+2)/6+1);
					 		
					 		 
						 }
						 
					 }
					 
				 }
				 // Refreshes even when nothing was loaded, so the selected radio row follows the
				 // mode that the fetch thread set.
				 mSeeLimitsAdapter.notifyDataSetChanged();
				break;
				
			// The server reported mode 3, so its users become the only-see list.
			case 3:
				
				 onlySee_userVO = new FriendsUsersVO();
				 if(post_resultvo!=null){
					 if(post_resultvo.getPer_users()!=null){
						 if(post_resultvo.getPer_users().size()>0){
							 onlySee_userVO.setUsers(post_resultvo.getPer_users());
							 // Unlike case 1, the working list starts here as its own copy rather
							 // than as the holder's list. The tile removal handlers later rebind
							 // onlySee_uList to onlySee_userVO.getUsers().
							 onlySee_uList = new ArrayList<userVO>();
							 onlySee_uList.addAll(onlySee_userVO.getUsers());
							 first_onlySee_uList = new ArrayList<userVO>();
							 first_onlySee_uList.addAll(post_resultvo.getPer_users());
							 onlySee_LineSize = ((onlySee_uList.size()+2)%6==0?(onlySee_uList.size()+2)/6:(onlySee_uList.size()+2)/6+1);
						     
						 }
						 
					 }
					 
				 }
				 mSeeLimitsAdapter.notifyDataSetChanged();
				break;
				
			// Modes 0 and 2 carry no list, so only the selection is redrawn.
			default:
				mSeeLimitsAdapter.notifyDataSetChanged();
			break;
			
			}
			
		};
	 };
	/**
	 * Reads the caller's mode code and target, sets the at-friend defaults, wires the buttons,
	 * then loads the list for a list mode before attaching the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seelimitslayout);

		// The caller passes the external code; returnType converts it, so for example code 1
		// becomes internal mode 3.
		p_type = getIntent().getIntExtra("type",0);//设置类型
		returnType(p_type);
		// Baseline for isChanged; POST_PhotoInfoPermission may later overwrite it with the
		// server's mode.
		first_type = type;
		
		isInThePagePost = getIntent().getBooleanExtra("isPost", false);//判断是否是发布页面
		
		// The checkbox state defaults to cleared on the post page and to checked elsewhere; an
		// explicit isAtFriend extra overrides either default below.
		if(isInThePagePost)
			isAtFriend = false;
		else
			isAtFriend = true;
		
		albumid = getIntent().getIntExtra("albumid", 0);//专辑ID
		
		photoid = getIntent().getStringExtra("photoid");//照片ID
		
		
		// Both reads use the same key and the same default, so oldAtState starts equal to
		// isAtFriend.
		isAtFriend = getIntent().getBooleanExtra("isAtFriend", isAtFriend);//是否@好友
		oldAtState = getIntent().getBooleanExtra("isAtFriend", isAtFriend);//是否@好友

		// Only wires the two buttons; their handlers read the shared state at click time, after it
		// has been filled in.
		drawLayout();
		
		limitType = getResources().getStringArray(R.array.array_seelimit_type);//获取类型文本
		
		mList = (ListView) findViewById(R.id.list);//初始化List控件
		
		// The adapter must exist before getBeanForOther runs, because a fetch started there ends
		// with the Handler calling notifyDataSetChanged on it.
		mSeeLimitsAdapter = new SeeLimitsAdapter(this,SeeLimitsActivity.this);//得到适配器
		
		
		mList.setFadingEdgeLength(0);//设置List的属性，去掉滑动时的渐变色彩
		
		mList.setDividerHeight(0);//设置Icon宫格的间隔
		
       		// For modes 1 and 3 this takes the list from the intent or starts a server fetch;
       		// modes 0 and 2 need nothing.
       		getBeanForOther(type);//根据类型由当前Activity传递数据
			
		mList.setAdapter(mSeeLimitsAdapter);//设置适配器
	}
	
	/**
	 * Converts the internal mode back to the external code in p_type: 1 and 3 swap, 0 and 2 stay
	 * the same, and any other value leaves p_type unchanged.
	 */
	private void returnP_type(int type){
		switch(type){
		case 0:
			p_type = 0;
			break;
			
		case 1:
			p_type = 3;
			break;
		case 2:
			p_type = 2;
			break;
		case 3:
			p_type = 1;
			break;
		}
	}
	
	/**
	 * Inverse of returnP_type, writing type from an external code; an unknown code leaves type as
	 * it was.
	 */
	private void returnType(int p_type){
		switch(p_type){
		case 0:
			type = 0;
			break;
		case 1:
			type = 3;
			break;
		case 2:
			type = 2;
			break;
		case 3:
			type = 1;
			break;
		}
	}

	
	/**
	 * 
	 * 画布局
	 * 
	 */
	private void drawLayout(){
		// Confirm button. An unchanged page closes without setting a result. A changed page asks
		// for confirmation and saves through the server when opened from the post page; elsewhere
		// it returns the mode at once.
		Button makesure_btn = (Button)findViewById(R.id.makesure_btn);
		makesure_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isChanged()){
					if(isInThePagePost){
						dialogForMakeSure();
					}else{
						returnChosenMode();
					}
				}else{
					SeeLimitsActivity.this.finish();
				}
				
			}
		});
		
		// Back button. A change must be confirmed before it is dropped, and no path through here
		// sets a result.
		Button returnBtn = (Button)findViewById(R.id.returnBtn);
		
		returnBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isChanged()){
					dialogForClean();
				}else{
					SeeLimitsActivity.this.finish();
				}
				
			}
		});
		
	}
	
	/**
	 * Loads the target's current mode and list from the server on a new thread; the reply reaches
	 * the UI through handle.
	 */
	public void postSeePhotoInfoPermission(){
		POST_PhotoInfoPermission t = new POST_PhotoInfoPermission();
		t.start();
	}
	
	/**
	 * Starts the save request; POST_SETPHOTOPERMISSION_THREAD returns the mode to the caller
	 * itself once the server accepts it.
	 */
	public void postSetPhotopPermissionInfo(){
		POST_SETPHOTOPERMISSION_THREAD t = new POST_SETPHOTOPERMISSION_THREAD();
		
		t.start();
	}
	
	/**
	 * Returns the chosen mode through onSubResult, with its user list.
	 */
	private void returnChosenMode(){
		// Modes 0 and 2 attach no list. Modes 1 and 3 return the holder that the removal handlers
		// and the picker results update.
		switch(type){
		case 0:
			onSubResult(null);
			break;
		case 1:
			onSubResult(notSee_userVO);
			break;
		case 2:
			onSubResult(null);
			break;
		case 3:
			onSubResult(onlySee_userVO);
			break;
		}
	}
	
	/**
	 * 
	 * 向上一级页面返回对应的模式
	 * 
	 */
	private void onSubResult(FriendsUsersVO info){
		
		
		
		// The result carries the external code under "type", the holder under "list" when there is
		// one, and "isAtFriend" only for mode 3.
		Intent intent = new Intent();
		
		// Puts the external numbering in p_type before it is sent, so internal mode 1 goes back as
		// 3.
		returnP_type(type);
		
		// A null holder, as passed for modes 0 and 2, leaves "list" out of the result.
		if(info!=null)
			intent.putExtra("list", info);
		
		intent.putExtra("type", p_type);
		
		if(type==3)
			intent.putExtra("isAtFriend", isAtFriend);
		
		// RESULT_OK is set only here; every other way of leaving the page finishes without a
		// result.
		SeeLimitsActivity.this.setResult(Activity.RESULT_OK, intent);
		
		SeeLimitsActivity.this.finish();
	}
	
	/**
	 * 
	 * 对话框提示确认修改权限
	 * 
	 */
	private void dialogForMakeSure(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("确认此次的权限更改？");
		// Confirming starts the save. The page stays open until the server replies, and a failed
		// save shows a network error instead of closing.
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if(isInThePagePost){
					// The request runs on its own thread, which returns the mode to the caller
					// once the server has saved it.
					postSetPhotopPermissionInfo();
				}
			}
		});
		
		// Cancelling only dismisses the dialog and keeps the edits on the page.
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				
			}
		});
		
		dialog.show();
	}
	
	/**
	 * 
	 *  对话框提示是否取消修改权限
	 *
	 */
	private void dialogForClean(){
		// Confirming discards the edits by finishing without setResult, so the caller keeps its
		// previous mode; cancelling stays on the page with the edits intact.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("是否取消更改？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SeeLimitsActivity.this.finish();
			}
		});
		
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				
			}
		});
		
		dialog.show();
	}
	
	/**
	 * 
	 * 判断权限是否更改
	 * 
	 */
	private boolean isChanged(){
		// A different mode counts as a change by itself. With the same mode, only the list modes
		// compare their lists, and a toggled at-friend flag counts as a change in every case.
		boolean ischange = false;
		if(first_type != type){
			ischange = true;
		}else{
			
			
			switch(type){
			case 0:
				ischange = false;
				break;
			case 1:	
					
					// Compares the untouched snapshot against the working list, in order, by user
					// id.
					ischange = islistChanged(first_notSee_uList,notSee_uList);
				
			break;
			case 2:
				ischange = false;
			break;
			case 3:
				
					ischange = islistChanged(first_onlySee_uList,onlySee_uList);
				
			break;
			
			}
			
		}
		
		// Checked after the switch, so a toggled checkbox marks the page changed even when the
		// mode and list are the same.
		if(isAtFriend != oldAtState)
			ischange = true;
		return ischange;
	}
	
	/**
	 * Reports a change when the baseline is null or empty or when the sizes differ; otherwise it
	 * walks both lists by index and stops at the first id mismatch. For example, [a, b] against
	 * [a, b] is unchanged, [a, b] against [b, a] is changed because order counts, and an empty
	 * baseline always counts as changed.
	 */
	private boolean islistChanged(List<userVO> firstList,List<userVO> endList){
		boolean ischange = false;
		
		if(!(firstList==null||(firstList!=null&&firstList.size()==0))&&firstList.size()==endList.size()){
			for(int i =0;i<firstList.size();i++){
				if(!firstList.get(i).id.equals(endList.get(i).id)){
					ischange = true;
					break;
				}
			}
		}else{
			ischange = true;
		}
		
       
		
		return ischange;
	}
	
	/**
	 * 
	 * 处理选择好友页面返回的结果
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every picker launch uses request code 100, and this method does not look at requestCode.
		super.onActivityResult(requestCode, resultCode, data);
		
		// A returned intent means the picker was confirmed; getBeanForResult applies it to the
		// list of the current mode.
		if(data!=null){
			getBeanForResult(type, data);
		}
		else{
			// No returned intent: a list mode whose list exists but is empty drops to mode 0, and
			// otherwise the mode saved before the picker opened comes back. For example, a user on
			// mode 2 taps the mode 1 row with no list loaded, backs out of the picker, and type
			// returns to 2 through before_type.
			switch(type){
			case 1:
				if(notSee_uList!=null&&notSee_uList.size()==0){
					type = 0;
				}else{
					type = before_type;
				}
				
				break;
			case 3:
				if(onlySee_uList!=null&&onlySee_uList.size()==0){
					type = 0;
				}else{
					type = before_type;
				}
				
				break;
			}
		}
		
		
		mSeeLimitsAdapter.notifyDataSetChanged();
		
		// For mode 3 the list scrolls to its last row, at the bottom of the only-see rows. With 4
		// + 1 + 2 = 7 rows, that is position 6.
		if(type==3)
			mList.setSelection((default_LineSize+notSee_LineSize+onlySee_LineSize)-1);
		
	}

	/**
	 * Fills the working list and its row count for mode 1 or mode 3 from the intent's "list". An
	 * absent or empty list falls back to a server fetch, and other modes do nothing.
	 */
	public void getBeanForOther(int temp){
		switch(temp){
		
		case 1:
			// The extra is read twice, once for the working holder and once for the baseline. The
			// baseline users are then copied into a new list, so edits to the working list do not
			// reach first_notSee_uList.
			notSee_userVO = (FriendsUsersVO) getIntent().getSerializableExtra("list");
			first_notSee_userVO = (FriendsUsersVO) getIntent().getSerializableExtra("list");
			
			if(first_notSee_userVO!=null){
				if(first_notSee_userVO.getUsers()!=null){
					first_notSee_uList = new ArrayList<userVO>();
					first_notSee_uList.addAll(first_notSee_userVO.getUsers());
				}
			}
			
			
			// A null holder, null users or an empty user list all leave nothing to show, so the
			// current settings are fetched from the server instead.
			if(notSee_userVO==null||(notSee_userVO!=null&&notSee_userVO.users==null)||(notSee_userVO!=null&&notSee_userVO.users!=null&&notSee_userVO.users.size()<=0)){
				postSeePhotoInfoPermission();
			}else{
				// Row count for the given list; for example, 12 users give 14 / 6 = 2 with a
				// remainder, so 3 rows.
				notSee_uList = notSee_userVO.getUsers();
		 		notSee_LineSize =((notSee_uList.size()+2)%6==0?(notSee_uList.size()+2)/6:(notSee_uList.size()+2)/6+1);	
			}
			
			break;
			
		case 3:
			onlySee_userVO = (FriendsUsersVO) getIntent().getSerializableExtra("list");
			first_onlySee_userVO = (FriendsUsersVO) getIntent().getSerializableExtra("list");
			
			if(first_onlySee_userVO!=null){
				if(first_onlySee_userVO.getUsers()!=null){
					first_onlySee_uList = new ArrayList<userVO>();
					first_onlySee_uList.addAll(first_onlySee_userVO.getUsers());
				}
			}
			
			
			// Same checks for mode 3: without users in the intent, the server is asked instead.
			if(onlySee_userVO==null||(onlySee_userVO!=null&&onlySee_userVO.users==null)||(onlySee_userVO!=null&&onlySee_userVO.users!=null&&onlySee_userVO.users.size()<=0)){
				postSeePhotoInfoPermission();
			}else{	
				
				onlySee_uList = onlySee_userVO.getUsers();
				onlySee_LineSize = ((onlySee_uList.size()+2)%6==0?(onlySee_uList.size()+2)/6:(onlySee_uList.size()+2)/6+1);
				
			}
			
			break;
		}
	}
	
	/**
	 * Applies the picker's "result" holder to the mode given by typess. A result with users
	 * replaces the working holder and list and recomputes the rows; a result without users
	 * restores before_type and keeps the old list.
	 */
	public void getBeanForResult(int typess,Intent data){
		switch(typess){
		case 1:
			FriendsUsersVO mnoseeFriends = (FriendsUsersVO) data.getSerializableExtra("result");
			
			if(mnoseeFriends.getUsers()!=null&&mnoseeFriends.getUsers().size()>0){
				// The extra is read a second time for the stored holder.
				notSee_userVO = (FriendsUsersVO) data.getSerializableExtra("result");
				
				notSee_uList = notSee_userVO.getUsers();
				
				
				
		 		if(notSee_uList.size()>0){
		 			notSee_LineSize =((notSee_uList.size()+2)%6==0?(notSee_uList.size()+2)/6:(notSee_uList.size()+2)/6+1);
		 		}else{
		 			notSee_LineSize = 0;
		 			type = 0;
		 		}
			}else{
				// The picker was confirmed with nobody selected, so the previous mode comes back
				// and the old list stays as it was.
				type = before_type;
			}
			
			break;
			
		case 3:
			FriendsUsersVO monlyFriends = (FriendsUsersVO) data.getSerializableExtra("result");
			
			if(monlyFriends.getUsers()!=null&&monlyFriends.getUsers().size()>0){
				onlySee_userVO = (FriendsUsersVO) data.getSerializableExtra("result");
				onlySee_uList = onlySee_userVO.getUsers();
				if(onlySee_uList.size()>0){
					onlySee_LineSize = ((onlySee_uList.size()+2)%6==0?(onlySee_uList.size()+2)/6:(onlySee_uList.size()+2)/6+1);
				}else{
					onlySee_LineSize = 0;
					type = 0;
				}
			}else{
				type = before_type;
			}
			
			break;
		}
	}
	
	/**
	 * Runs the lookup off the main thread. It writes post_resultvo, p_type, type and first_type on
	 * this thread before posting, and the Handler reads them after the message arrives.
	 */
	private class POST_PhotoInfoPermission extends Thread{
		
		@Override
		public void run() {
			Gson gson = new Gson();
			post_resultvo = new ResultVO();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Identifies the user from Global.userInfo and targets either the photo or the album,
			// as the save request does.
			params.add(new BasicNameValuePair("userid", Global.userInfo.id));
			if(albumid==0){
				params.add(new BasicNameValuePair("photoid", photoid));
			}else{
				params.add(new BasicNameValuePair("albumid", albumid+""));
			}
			
			// Any failure in the request or in parsing lands in the empty catch below, before any
			// message is sent, so the Handler never runs and the page keeps the intent's data.
			try {
				String json = HttpFormUtil.postUrl("photoinfopermission", params, "get");
				// A null reply leaves the mode as the intent gave it, but a message is still
				// posted so the page refreshes.
				post_resultvo =  gson.fromJson(json, ResultVO.class);
				if(post_resultvo!=null){
					// The server's mode replaces the caller's and also becomes the baseline, so
					// opening the page does not itself count as a change.
					p_type = post_resultvo.getP_type();
					returnType(p_type);
					first_type = type;
				}
					
				// The message code is the internal mode, which picks the Handler branch that loads
				// the matching list.
				handle.sendEmptyMessage(type);
				
				
				
			} catch (Exception e) {
				
			}
		}
		
	}
	
	/**
	 * Sends the selected mode to setphotopermission. For the list modes, p_userids carries the
	 * user ids as SeeLimitsVO JSON. A saved mode is returned to the caller; exceptions are caught
	 * and dropped.
	 */
	private class POST_SETPHOTOPERMISSION_THREAD extends Thread{
		
		@Override
		public void run() {
			Gson gson = new Gson();
			String json = null;
			SeeLimitsVO mSeeLimitsVO = new SeeLimitsVO();
			List<String> userids = new ArrayList<String>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Same target parameters as the lookup: userid plus either photoid or albumid.
			params.add(new BasicNameValuePair("userid", Global.userInfo.id));
			if(albumid==0){
				params.add(new BasicNameValuePair("photoid", photoid));
			}else{
				params.add(new BasicNameValuePair("albumid", albumid+""));
			}
			
			// Converts the current mode to the external code. External 3 is internal mode 1 and
			// external 1 is internal mode 3, which is why the checks below read the oppositely
			// numbered lists.
			returnP_type(type);
			
			
			
			// External 3 is the not-see list: its ids are collected in order and serialized as
			// SeeLimitsVO JSON.
			if(p_type==3){
				for(int i=0;i<notSee_uList.size();i++){
					// Adding at index i to a list of size i appends, so the ids keep the list's
					// order.
					userids.add(i,notSee_uList.get(i).id);
				}
				
				mSeeLimitsVO.setP_userids(userids);
				
				json = gson.toJson(mSeeLimitsVO);
			}
			if(p_type==1){
				for(int i=0;i<onlySee_uList.size();i++){
					userids.add(i,onlySee_uList.get(i).id);
				}
				
				mSeeLimitsVO.setP_userids(userids);
				
				json = gson.toJson(mSeeLimitsVO);
			}
			
			// Modes 0 and 2 have the same number in both codes, so type is sent directly and
			// p_userids carries no value.
			if(type==0||type==2){
				params.add(new BasicNameValuePair("p_type", type+""));
				params.add(new BasicNameValuePair("p_userids", null));
			}else{
				// The list modes send the external code together with the JSON built above.
				params.add(new BasicNameValuePair("p_type", p_type+""));
				params.add(new BasicNameValuePair("p_userids", json));
			}
			
			
			ResultVO reply = null;
			try {
				// A failure in postUrl or in fromJson leaves reply null, which the UI step treats
				// as not saved.
				reply = gson.fromJson(HttpFormUtil.postUrl("setphotopermission", params, "get"), ResultVO.class);
			} catch (Exception e) {
				
			}
			// A change the server didn't save keeps the page open, and the caller's mode as it was.
			final ResultVO saved = reply;
			// The outcome is handled on the main thread, where the Toast and the finish inside
			// onSubResult run.
			runOnUiThread(new Runnable() {
				public void run() {
					// A result field of "0" counts as saved, and only then is the mode returned
					// and the page closed.
					if (saved != null && "0".equals(saved.result)) {
						returnChosenMode();
					} else {
						Toast.makeText(SeeLimitsActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
	}
	
	/**
	 * Turns the shared activity state into rows. Positions 0 and 1 are the mode 0 and 1 radio
	 * rows, then come notSee_LineSize icon rows, then the mode 2 and 3 radio rows, then
	 * onlySee_LineSize icon rows. For example, with 5 not-see users and 2 only-see users: radio
	 * rows 0 and 1, icon rows 2 and 3, radio rows 4 and 5, icon row 6, so getCount is 7.
	 */
	public class SeeLimitsAdapter extends BaseAdapter{

		
		private Context context = null;
		private LayoutInflater mInflater = null;
		private Activity activity;
		
		/**
		 * Creates the avatar loader that getView uses. It gets the no_upload_head bitmap as its
		 * default icon and the shared image directory from Global.
		 */
		public SeeLimitsAdapter(Context context,Activity activity){
			this.context = context;
			this.activity = activity;
			mInflater = LayoutInflater.from(context);
			Bitmap defaultIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.no_upload_head);
			iconDownloader = new ImageDownloader(context, defaultIcon, Global.defaultImgDir);
			iconDownloader.setMode(ImageDownloader.Mode.CORRECT);
			iconDownloader.setThread(Thread.currentThread());
		}
		
		@Override
		public int getCount() {
			// Four radio rows plus both icon row counts; both counts are zero when neither list is
			// shown.
			return default_LineSize+notSee_LineSize+onlySee_LineSize;
		}
		
		@Override
		public Object getItem(int position) {
			// Items are plain positions, because getView reads the shared fields directly.
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		
		/**
		 * Measures the view with no size limit and splits the width left beside it, less 40 dp,
		 * into six tiles. For example, a 720-pixel screen, a 120-pixel radio button and density 2
		 * give (720 - 120 - 80) / 6 = 86 pixels.
		 */
		public void returnHeight(View v) {
			final int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			final int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			v.measure(w, h);
			int width = v.getMeasuredWidth();
			iconheight = (Global.screen_width-width-dip2px(context, 40))/6;
			
		}
		
		/**
		 * Uses the same unbounded measurement as returnHeight but returns the width instead of
		 * storing a height.
		 */
		public int returnTheWidth(View v) {
			final int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			final int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			v.measure(w, h);
			int width = v.getMeasuredWidth();
			return width;
		}
		
		/**
		 * Converts dp to pixels, rounding to the nearest pixel; for example, 40 dp at density 1.5
		 * is 60 + 0.5, which truncates to 60.
		 */
		private int dip2px(Context context, float dpValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
		}
		
		/**
		 * Every row comes from one layout that holds both a radio part and an icon part, and the
		 * position decides which part shows. Visibility is set again on each call because a
		 * recycled row keeps whatever its last position set.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Sizes are fixed only when a row is inflated. Tiles and their overlays get
			// iconheight, and the overlays over the radio part and the icon part get the measured
			// height of the content they cover.
			if(convertView==null){
				
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.seelimitsitem, null);
				holder.item = (LinearLayout) convertView.findViewById(R.id.linitem);
				holder.raidoLayout =(LinearLayout) convertView.findViewById(R.id.raidoLayout);
				holder.linitem = (FrameLayout) convertView.findViewById(R.id.radioframe);
				holder.customradiobutton= (CustomRadioButton) convertView.findViewById(R.id.customradiobutton);
				holder.customradiobutton.setChecked(false);
				holder.initiconlinear = (FrameLayout) convertView.findViewById(R.id.initiconframe);
						
				// Has to run before the tile heights below, which read iconheight.
				returnHeight(holder.customradiobutton);
				holder.img1 = (CustomImageView) convertView.findViewById(R.id.img1);
				holder.img1.getLayoutParams().height = iconheight;
				holder.img1.invalidate();
				holder.img2 = (CustomImageView) convertView.findViewById(R.id.img2);
				holder.img2.getLayoutParams().height = iconheight;
				holder.img2.invalidate();
				holder.img3 = (CustomImageView) convertView.findViewById(R.id.img3);
				holder.img3.getLayoutParams().height = iconheight;
				holder.img3.invalidate();
				holder.img4 = (CustomImageView) convertView.findViewById(R.id.img4);
				holder.img4.getLayoutParams().height = iconheight;
				holder.img4.invalidate();
				holder.img5 = (CustomImageView) convertView.findViewById(R.id.img5);
				holder.img5.getLayoutParams().height = iconheight;
				holder.img5.invalidate();
				holder.img6 = (CustomImageView) convertView.findViewById(R.id.img6);
				holder.img6.getLayoutParams().height = iconheight;
				holder.img6.invalidate();
				
				holder.txt1 = (TextView) convertView.findViewById(R.id.txt1);
				holder.txt2 = (TextView) convertView.findViewById(R.id.txt2);
				holder.txt3 = (TextView) convertView.findViewById(R.id.txt3);
				holder.txt4 = (TextView) convertView.findViewById(R.id.txt4);
				holder.txt5 = (TextView) convertView.findViewById(R.id.txt5);
				holder.txt6 = (TextView) convertView.findViewById(R.id.txt6);
				
				holder.radio_meng = (LinearLayout)convertView.findViewById(R.id.radio_meng);
				holder.initicon_meng = (LinearLayout)convertView.findViewById(R.id.initicon_meng);
				holder.topline = (LinearLayout)convertView.findViewById(R.id.topline);
				holder.initiconLayout =  (LinearLayout)convertView.findViewById(R.id.initiconLayout);
				holder.bottomline = (LinearLayout)convertView.findViewById(R.id.bottomline);
				
				holder.icon_meng1 = (LinearLayout)convertView.findViewById(R.id.icon_meng1);
				holder.icon_meng1.getLayoutParams().height = iconheight;
				holder.icon_meng1.invalidate();
				holder.icon_meng2 = (LinearLayout)convertView.findViewById(R.id.icon_meng2);
				holder.icon_meng2.getLayoutParams().height = iconheight;
				holder.icon_meng2.invalidate();
				holder.icon_meng3 = (LinearLayout)convertView.findViewById(R.id.icon_meng3);
				holder.icon_meng3.getLayoutParams().height = iconheight;
				holder.icon_meng3.invalidate();
				holder.icon_meng4 = (LinearLayout)convertView.findViewById(R.id.icon_meng4);
				holder.icon_meng4.getLayoutParams().height = iconheight;
				holder.icon_meng4.invalidate();
				holder.icon_meng5 = (LinearLayout)convertView.findViewById(R.id.icon_meng5);
				holder.icon_meng5.getLayoutParams().height = iconheight;
				holder.icon_meng5.invalidate();
				holder.icon_meng6 = (LinearLayout)convertView.findViewById(R.id.icon_meng6);
				holder.icon_meng6.getLayoutParams().height = iconheight;
				holder.icon_meng6.invalidate();
				
				holder.txtLayout = (LinearLayout)convertView.findViewById(R.id.txtLayout);
				holder.notseetxt = (TextView)convertView.findViewById(R.id.notseetxt);
				holder.notseetxt_meng = (LinearLayout)convertView.findViewById(R.id.notseetxt_meng);
				holder.onlyseebottom = (LinearLayout)convertView.findViewById(R.id.onlyseebottom);
				holder.mCheckBox = (CustomCheckBox) convertView.findViewById(R.id.atcheckbox);
				// The checkbox takes its state from isAtFriend only at inflation; after that,
				// changes flow the other way, through the listener set further down.
				holder.mCheckBox.setBox_Width_Height(25, 25);
				holder.mCheckBox.setText("同时@提醒这些好友");
				if(isAtFriend){
					holder.mCheckBox.setCheck(true);
				}else{
					holder.mCheckBox.setCheck(false);
				}
				
				holder.onlyseetxt = (TextView)convertView.findViewById(R.id.onlyseetxt);
				// The layout is not attached yet, so it is measured without bounds to get a height
				// for the overlay and the frame.
				holder.raidoLayout.measure(//必须测量控件尺寸
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
						);
				holder.radio_meng.getLayoutParams().height = holder.raidoLayout.getMeasuredHeight();//获取控件尺寸
				holder.radio_meng.invalidate();
				
				holder.linitem.getLayoutParams().height = holder.raidoLayout.getMeasuredHeight();//获取控件尺寸
				holder.linitem.invalidate();
				
				holder.initiconLayout.measure(//必须测量控件尺寸
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
						);
				
				holder.initicon_meng.getLayoutParams().height= holder.initiconLayout.getMeasuredHeight();//获取控件尺寸
				holder.initicon_meng.invalidate();
		
				
				// The holder is stored on the view, so recycled rows skip the lookups.
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			
			// The lines are turned back on for every row, and the cases below hide the ones that
			// should not show.
			if(holder.topline.getVisibility()==View.GONE)
				holder.topline.setVisibility(View.VISIBLE);
			
			if(holder.bottomline.getVisibility()==View.GONE)
				holder.bottomline.setVisibility(View.VISIBLE);
			
			// The Integer position tag lets notifySomePlace find a row's icon overlay with
			// findViewWithTag.
			holder.initicon_meng.setTag(position);//设置标签
			
			
			// Row 0 is the radio row for mode 0.
			if(position==0){
				
				if(holder.linitem.getVisibility()==View.GONE)
					holder.linitem.setVisibility(View.VISIBLE);
				
				if(holder.initiconlinear.getVisibility()==View.VISIBLE)
					holder.initiconlinear.setVisibility(View.GONE);
				
				
				holder.notseetxt.setVisibility(View.GONE);
				holder.onlyseebottom.setVisibility(View.GONE);
				// The string tags r0 to r3 are the keys that tagChoice returns for
				// notifySomePlace.
				holder.radio_meng.setTag("r0");
				// The radio button's id is set to its mode, so findViewById(mode) elsewhere
				// reaches the button for that mode.
				holder.customradiobutton.setId(0);
				holder.customradiobutton.setText(limitType[0]);
				
			}
			
			// Row 1 is the radio row for mode 1.
			if(position==1){
				
				if(holder.linitem.getVisibility()==View.GONE)
					holder.linitem.setVisibility(View.VISIBLE);
				
				if(holder.initiconlinear.getVisibility()==View.VISIBLE)
					holder.initiconlinear.setVisibility(View.GONE);
				
				
				holder.notseetxt.setVisibility(View.GONE);
				holder.onlyseebottom.setVisibility(View.GONE);
				holder.radio_meng.setTag("r1");
				holder.customradiobutton.setId(1);
				holder.customradiobutton.setText(limitType[1]);
				
				// bottomline was made visible just above, so this hides it exactly when
				// notSee_LineSize is above zero and icon rows follow.
				if((notSee_LineSize>0)&&holder.bottomline.getVisibility()==View.VISIBLE){
					holder.bottomline.setVisibility(View.GONE);
				}else{
					holder.bottomline.setVisibility(View.VISIBLE);
				}
			}
			
			// Not-see icon rows run from position 2 to notSee_LineSize + 1, and row p covers list
			// indexes (p - 2) * 6 to (p - 2) * 6 + 5.
			if((position>1)&&(position<(notSee_LineSize+2))){
				
				
				if(holder.linitem.getVisibility()==View.VISIBLE)
					holder.linitem.setVisibility(View.GONE);
				
				if(holder.initiconlinear.getVisibility()==View.GONE)
					holder.initiconlinear.setVisibility(View.VISIBLE);
				
				holder.notseetxt.setVisibility(View.GONE);
				holder.onlyseebottom.setVisibility(View.GONE);
				holder.topline.setVisibility(View.GONE);
				if(position==(notSee_LineSize+1)&&holder.bottomline.getVisibility()==View.GONE){
					holder.bottomline.setVisibility(View.VISIBLE);
				}else{
					holder.bottomline.setVisibility(View.GONE);
				}
				
				
				
				
				
				// Tile 1 takes one of four forms for index i = (p - 2) * 6: a user when i is
				// inside the list, the add tile when i equals the size, the delete tile at size +
				// 1, and otherwise hidden. For example, with 4 users, row 2 shows users in tiles 1
				// to 4, add in tile 5 and delete in tile 6.
				if(notSee_uList.size()>(position-2)*6&&notSee_uList.get((position-2)*6)!=null){
					
					
					if(holder.img1.getVisibility()!=View.VISIBLE)
						holder.img1.setVisibility(View.VISIBLE);
					
					if(holder.txt1.getVisibility()==View.INVISIBLE)
						holder.txt1.setVisibility(View.VISIBLE);
					
					// The overlay shows only while delete mode is on for this user, which
					// showIconMengForNotSee switches on.
					if(notSee_uList.get((position-2)*6).isCheckAble()){
						holder.icon_meng1.setVisibility(View.VISIBLE);
					}else{
						holder.icon_meng1.setVisibility(View.GONE);
					}
					iconDownloader.download(notSee_uList.get((position-2)*6).getIcon("ah"), holder.img1.getImageView());
					
					holder.txt1.setText(notSee_uList.get((position-2)*6).nickname);
					
					// The tag of user id plus "not" lets cleanIconMeng find this overlay; the
					// suffix keeps it apart from the same user's tile in the only-see list.
					holder.icon_meng1.setTag(notSee_uList.get((position-2)*6).id+"not");//设置标签
					holder.icon_meng1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Removes by the index this row was drawn with, then recomputes the
							// rows. Removing the last user drops the page to mode 0 with no rows.
							notSee_userVO.getUsers().remove((position-2)*6);
							notSee_uList = notSee_userVO.getUsers();
							if(notSee_uList.size()>0){
								notSee_LineSize =((notSee_uList.size()+2)%6==0?(notSee_uList.size()+2)/6:(notSee_uList.size()+2)/6+1);
							}else{
								type = 0;
								notSee_LineSize = 0;
							}
							 
							 mSeeLimitsAdapter.notifyDataSetChanged();
						}
					});
					
					holder.img1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					
				}else if(((position-2)*6==notSee_uList.size())){
					
					// The add tile sits in the slot just past the last user.
					if(holder.img1.getVisibility()==View.INVISIBLE)
						holder.img1.setVisibility(View.VISIBLE);
					
					if(holder.txt1.getVisibility()==View.INVISIBLE)
						holder.txt1.setVisibility(View.VISIBLE);
					
					holder.icon_meng1.setVisibility(View.GONE);
					
					holder.img1.setTag("add");
					
					holder.img1.getImageView().setImageResource(R.drawable.btn_add_favorfriend_selector);
					
					holder.txt1.setText("");
					
					holder.img1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Saving the mode before the picker opens lets onActivityResult and
							// getBeanForResult put it back if nothing is chosen.
							before_type = type;
							// The picker gets a title, a confirm label and three flags. The
							// current holder goes with it as "list", and its answer returns to
							// onActivityResult under code 100.
							Intent intent = IntentUtils.getSelectFriendIntent(
									SeeLimitsActivity.this, "谁不可见此照片", "确定", true,
									false, false);
							intent.putExtra("list", notSee_userVO);
							SeeLimitsActivity.this.startActivityForResult(intent, 100);
							SeeLimitsActivity.this.overridePendingTransition(
									R.anim.slide_bottom_to_top, R.anim.my_alpha_action);
						}
					});
					
				}else if(((position-2)*6==notSee_uList.size()+1)){
					
					// The delete tile sits one slot after the add tile; tapping it turns on the
					// remove overlay for every listed user.
					if(holder.img1.getVisibility()==View.INVISIBLE)
						holder.img1.setVisibility(View.VISIBLE);
					
					if(holder.txt1.getVisibility()==View.INVISIBLE)
						holder.txt1.setVisibility(View.VISIBLE);
					
					holder.icon_meng1.setVisibility(View.GONE);
					
					holder.img1.getImageView().setImageResource(R.xml.btn_del_favorfriend);
					holder.txt1.setText("");
					
					holder.img1.setTag("del");
					holder.img1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showIconMengForNotSee();
						}
					});
					
				}else{
					
					// Slots past the delete tile are made INVISIBLE rather than GONE, so they keep
					// their space and the grid stays aligned.
					holder.img1.setVisibility(View.INVISIBLE);
					holder.txt1.setVisibility(View.INVISIBLE);
					holder.icon_meng1.setVisibility(View.GONE);
					
				}
				
				
				// Tiles 2 to 6 repeat tile 1's logic at index offsets 1 to 5 from the same row
				// base.
				if(notSee_uList.size()>((position-2)*6+1)&&notSee_uList.get((position-2)*6+1)!=null){

					
					if(holder.img2.getVisibility() !=View.VISIBLE)
						holder.img2.setVisibility(View.VISIBLE);
						
					if(holder.txt2.getVisibility()==View.INVISIBLE)
						holder.txt2.setVisibility(View.VISIBLE);
					
					if(notSee_uList.get((position-2)*6+1).isCheckAble()){
						holder.icon_meng2.setVisibility(View.VISIBLE);
					}else{
						holder.icon_meng2.setVisibility(View.GONE);
					}
					iconDownloader.download(notSee_uList.get((position-2)*6+1).getIcon("ah"), holder.img2.getImageView());
					
					holder.txt2.setText(notSee_uList.get((position-2)*6+1).nickname);
					
					holder.icon_meng2.setTag(notSee_uList.get((position-2)*6+1).id+"not");//设置标签
					holder.icon_meng2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Removing at this slot shifts every later user one place toward the
							// start, and the refresh redraws them one tile earlier.
							notSee_userVO.getUsers().remove((position-2)*6+1);
							notSee_uList = notSee_userVO.getUsers();
							if(notSee_uList.size()>0){
								notSee_LineSize =((notSee_uList.size()+2)%6==0?(notSee_uList.size()+2)/6:(notSee_uList.size()+2)/6+1);
							}else{
								// An emptied list sets the mode to 0 and removes the icon rows, so
								// getCount shrinks back to the radio rows.
								type = 0;
								notSee_LineSize = 0;
							}
							 mSeeLimitsAdapter.notifyDataSetChanged();
						}
					});
					
					holder.img2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					
				}else if(((position-2)*6+1==notSee_uList.size())){
					
					if(holder.img2.getVisibility()==View.INVISIBLE)
						holder.img2.setVisibility(View.VISIBLE);
					
					if(holder.txt2.getVisibility()==View.INVISIBLE)
						holder.txt2.setVisibility(View.VISIBLE);
					
					holder.icon_meng2.setVisibility(View.GONE);
					
					holder.img2.getImageView().setImageResource(R.drawable.btn_add_favorfriend_selector);
					
					holder.txt2.setText("");
					
					holder.img2.setTag("add");
					holder.img2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							before_type = type;
							Intent intent = IntentUtils.getSelectFriendIntent(
									SeeLimitsActivity.this, "谁不可见此照片", "确定", true,
									false, false);
							intent.putExtra("list", notSee_userVO);
							SeeLimitsActivity.this.startActivityForResult(intent, 100);
							SeeLimitsActivity.this.overridePendingTransition(
									R.anim.slide_bottom_to_top, R.anim.my_alpha_action);
						}
					});
					
				}else if(((position-2)*6+1==notSee_uList.size()+1)){
					
					if(holder.img2.getVisibility()==View.INVISIBLE)
						holder.img2.setVisibility(View.VISIBLE);
					
					if(holder.txt2.getVisibility()==View.INVISIBLE)
						holder.txt2.setVisibility(View.VISIBLE);
					
					holder.icon_meng2.setVisibility(View.GONE);
					
					holder.img2.setTag("del");
					holder.img2.getImageView().setImageResource(R.xml.btn_del_favorfriend);
					holder.txt2.setText("");
					holder.img2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showIconMengForNotSee();
						}
					});
					
				}else{
					holder.img2.setVisibility(View.INVISIBLE);
					holder.txt2.setVisibility(View.INVISIBLE);
					holder.icon_meng2.setVisibility(View.GONE);
					
				}
				
				
				// Tile 3 uses index (p - 2) * 6 + 2.
				if(notSee_uList.size()>((position-2)*6+2)&&notSee_uList.get((position-2)*6+2)!=null){

					
					if(holder.img3.getVisibility()!=View.VISIBLE)
						holder.img3.setVisibility(View.VISIBLE);
						
					if(holder.txt3.getVisibility()==View.INVISIBLE)
						holder.txt3.setVisibility(View.VISIBLE);
					
					if(notSee_uList.get((position-2)*6+2).isCheckAble()){
						holder.icon_meng3.setVisibility(View.VISIBLE);
					}else{
						holder.icon_meng3.setVisibility(View.GONE);
					}
					iconDownloader.download(notSee_uList.get((position-2)*6+2).getIcon("ah"), holder.img3.getImageView());
					
					holder.txt3.setText(notSee_uList.get((position-2)*6+2).nickname);
					
					holder.icon_meng3.setTag(notSee_uList.get((position-2)*6+2).id+"not");//设置标签
					holder.icon_meng3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							notSee_userVO.getUsers().remove((position-2)*6+2);
							notSee_uList = notSee_userVO.getUsers();
							if(notSee_uList.size()>0){
								notSee_LineSize =((notSee_uList.size()+2)%6==0?(notSee_uList.size()+2)/6:(notSee_uList.size()+2)/6+1);
							}else{
								type = 0;
								notSee_LineSize = 0;
							}
							 mSeeLimitsAdapter.notifyDataSetChanged();
						}
					});
					
					holder.img3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					
				}else if(((position-2)*6+2==notSee_uList.size())){
					
					if(holder.img3.getVisibility()==View.INVISIBLE)
						holder.img3.setVisibility(View.VISIBLE);
					
					if(holder.txt3.getVisibility()==View.INVISIBLE)
						holder.txt3.setVisibility(View.VISIBLE);
					
					holder.icon_meng3.setVisibility(View.GONE);
					
					holder.img3.setTag("add");
					holder.img3.getImageView().setImageResource(R.drawable.btn_add_favorfriend_selector);
					holder.txt3.setText("");
					holder.img3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							before_type = type;
							Intent intent = IntentUtils.getSelectFriendIntent(
									SeeLimitsActivity.this, "谁不可见此照片", "确定", true,
									false, false);
							intent.putExtra("list", notSee_userVO);
							SeeLimitsActivity.this.startActivityForResult(intent, 100);
							SeeLimitsActivity.this.overridePendingTransition(
									R.anim.slide_bottom_to_top, R.anim.my_alpha_action);
						}
					});
					
				}else if(((position-2)*6+2==notSee_uList.size()+1)){
					
					if(holder.img3.getVisibility()==View.INVISIBLE)
						holder.img3.setVisibility(View.VISIBLE);
					
					if(holder.txt3.getVisibility()==View.INVISIBLE)
						holder.txt3.setVisibility(View.VISIBLE);
					
					holder.icon_meng3.setVisibility(View.GONE);
					
					holder.img3.setTag("del");
					holder.img3.getImageView().setImageResource(R.xml.btn_del_favorfriend);
					holder.txt3.setText("");
					
					holder.img3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showIconMengForNotSee();
						}
					});
					
				}else{
					holder.img3.setVisibility(View.INVISIBLE);
					holder.txt3.setVisibility(View.INVISIBLE);
					holder.icon_meng3.setVisibility(View.GONE);
				}
				
				
				
				// Tile 4 uses index (p - 2) * 6 + 3.
				if(notSee_uList.size()>((position-2)*6+3)&&notSee_uList.get((position-2)*6+3)!=null){
					
					
					if(holder.img4.getVisibility()!=View.VISIBLE)
						holder.img4.setVisibility(View.VISIBLE);
						
					if(holder.txt4.getVisibility()==View.INVISIBLE)
						holder.txt4.setVisibility(View.VISIBLE);
					
					if(notSee_uList.get((position-2)*6+3).isCheckAble()){
						holder.icon_meng4.setVisibility(View.VISIBLE);
					}else{
						holder.icon_meng4.setVisibility(View.GONE);
					}
					iconDownloader.download(notSee_uList.get((position-2)*6+3).getIcon("ah"), holder.img4.getImageView());
					
					holder.txt4.setText(notSee_uList.get((position-2)*6+3).nickname);
					
					holder.icon_meng4.setTag(notSee_uList.get((position-2)*6+3).id+"not");//设置标签
					holder.icon_meng4.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							notSee_userVO.getUsers().remove((position-2)*6+3);
							notSee_uList = notSee_userVO.getUsers();
							 if(notSee_uList.size()>0){
								notSee_LineSize =((notSee_uList.size()+2)%6==0?(notSee_uList.size()+2)/6:(notSee_uList.size()+2)/6+1);
							}else{
								type = 0;
								notSee_LineSize = 0;
							}
							 mSeeLimitsAdapter.notifyDataSetChanged();
						}
					});
					
					holder.img4.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					
				}else if(((position-2)*6+3==notSee_uList.size())){
					
					if(holder.img4.getVisibility()==View.INVISIBLE)
						holder.img4.setVisibility(View.VISIBLE);
					
					if(holder.txt4.getVisibility()==View.INVISIBLE)
						holder.txt4.setVisibility(View.VISIBLE);
					
					holder.icon_meng4.setVisibility(View.GONE);
					
					holder.img4.setTag("add");
					holder.img4.getImageView().setImageResource(R.drawable.btn_add_favorfriend_selector);
					holder.txt4.setText("");
					
					holder.img4.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							before_type = type;
							Intent intent = IntentUtils.getSelectFriendIntent(
									SeeLimitsActivity.this, "谁不可见此照片", "确定", true,
									false, false);
							intent.putExtra("list", notSee_userVO);
							SeeLimitsActivity.this.startActivityForResult(intent, 100);
							SeeLimitsActivity.this.overridePendingTransition(
									R.anim.slide_bottom_to_top, R.anim.my_alpha_action);
						}
					});
					
				}else if(((position-2)*6+3==notSee_uList.size()+1)){
					
					if(holder.img4.getVisibility()==View.INVISIBLE)
						holder.img4.setVisibility(View.VISIBLE);
					
					if(holder.txt4.getVisibility()==View.INVISIBLE)
						holder.txt4.setVisibility(View.VISIBLE);
					
					holder.icon_meng4.setVisibility(View.GONE);
					
					holder.img4.setTag("del");
					holder.img4.getImageView().setImageResource(R.xml.btn_del_favorfriend);
					holder.txt4.setText("");
					
					holder.img4.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showIconMengForNotSee();
						}
					});
					
				}else{
					holder.img4.setVisibility(View.INVISIBLE);
					holder.txt4.setVisibility(View.INVISIBLE);
					holder.icon_meng4.setVisibility(View.GONE);
				}
				
				
				
				// Tile 5 uses index (p - 2) * 6 + 4.
				if(notSee_uList.size()>((position-2)*6+4)&&notSee_uList.get((position-2)*6+4)!=null){
					
					
					if(holder.img5.getVisibility() != View.VISIBLE)
						holder.img5.setVisibility(View.VISIBLE);
						
					if(holder.txt5.getVisibility()==View.INVISIBLE)
						holder.txt5.setVisibility(View.VISIBLE);
					
					if(notSee_uList.get((position-2)*6+4).isCheckAble()){
						holder.icon_meng5.setVisibility(View.VISIBLE);
					}else{
						holder.icon_meng5.setVisibility(View.GONE);
					}
					iconDownloader.download(notSee_uList.get((position-2)*6+4).getIcon("ah"), holder.img5.getImageView());
					
					holder.txt5.setText(notSee_uList.get((position-2)*6+4).nickname);
					
					holder.icon_meng5.setTag(notSee_uList.get((position-2)*6+4).id+"not");//设置标签
					holder.icon_meng5.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							notSee_userVO.getUsers().remove((position-2)*6+4);
							notSee_uList = notSee_userVO.getUsers();
							if(notSee_uList.size()>0){
								notSee_LineSize =((notSee_uList.size()+2)%6==0?(notSee_uList.size()+2)/6:(notSee_uList.size()+2)/6+1);
							}else{
								type = 0;
								notSee_LineSize = 0;
							}
							 mSeeLimitsAdapter.notifyDataSetChanged();
						}
					});
					
					holder.img5.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					
				}else if(((position-2)*6+4==notSee_uList.size())){
					
					if(holder.img5.getVisibility()==View.INVISIBLE)
						holder.img5.setVisibility(View.VISIBLE);
					
					if(holder.txt5.getVisibility()==View.INVISIBLE)
						holder.txt5.setVisibility(View.VISIBLE);
					
					holder.icon_meng5.setVisibility(View.GONE);
					
					holder.img5.setTag("add");
					holder.img5.getImageView().setImageResource(R.drawable.btn_add_favorfriend_selector);
					holder.txt5.setText("");
					holder.img5.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							before_type = type;
							Intent intent = IntentUtils.getSelectFriendIntent(
									SeeLimitsActivity.this, "谁不可见此照片", "确定", true,
									false, false);
							intent.putExtra("list", notSee_userVO);
							SeeLimitsActivity.this.startActivityForResult(intent, 100);
							SeeLimitsActivity.this.overridePendingTransition(
									R.anim.slide_bottom_to_top, R.anim.my_alpha_action);
						}
					});
					
				}else if(((position-2)*6+4==notSee_uList.size()+1)){
					
					if(holder.img5.getVisibility()==View.INVISIBLE)
						holder.img5.setVisibility(View.VISIBLE);
					
					if(holder.txt5.getVisibility()==View.INVISIBLE)
						holder.txt5.setVisibility(View.VISIBLE);
					
					holder.icon_meng5.setVisibility(View.GONE);
					
					holder.img5.setTag("del");
					holder.img5.getImageView().setImageResource(R.xml.btn_del_favorfriend);
					holder.txt5.setText("");
					
					holder.img5.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showIconMengForNotSee();
						}
					});
					
				}else{
					holder.img5.setVisibility(View.INVISIBLE);
					holder.txt5.setVisibility(View.INVISIBLE);
					holder.icon_meng5.setVisibility(View.GONE);
				}
				
				
				
				// Tile 6 uses index (p - 2) * 6 + 5. For example, with 10 users, (10 + 2) / 6
				// gives exactly 2 rows, and row 3 puts the add tile in slot 5 (index 10) and the
				// delete tile here (index 11).
				if(notSee_uList.size()>((position-2)*6+5)&&notSee_uList.get((position-2)*6+5)!=null){
					
					
					if(holder.img6.getVisibility() != View.VISIBLE)
						holder.img6.setVisibility(View.VISIBLE);
						
					if(holder.txt6.getVisibility()==View.INVISIBLE)
						holder.txt6.setVisibility(View.VISIBLE);
					
					if(notSee_uList.get((position-2)*6+5).isCheckAble()){
						holder.icon_meng6.setVisibility(View.VISIBLE);
					}else{
						holder.icon_meng6.setVisibility(View.GONE);
					}
					iconDownloader.download(notSee_uList.get((position-2)*6+5).getIcon("ah"), holder.img6.getImageView());
					
					holder.txt6.setText(notSee_uList.get((position-2)*6+5).nickname);
					
					holder.icon_meng6.setTag(notSee_uList.get((position-2)*6+5).id+"not");//设置标签
					holder.icon_meng6.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							notSee_userVO.getUsers().remove((position-2)*6+5);
							notSee_uList = notSee_userVO.getUsers();
							if(notSee_uList.size()>0){
								notSee_LineSize =((notSee_uList.size()+2)%6==0?(notSee_uList.size()+2)/6:(notSee_uList.size()+2)/6+1);
							}else{
								type = 0;
								notSee_LineSize = 0;
							}
							 mSeeLimitsAdapter.notifyDataSetChanged();
						}
					});
					
					holder.img6.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					
				}else if(((position-2)*6+5==notSee_uList.size())){
					
					if(holder.img6.getVisibility()==View.INVISIBLE)
						holder.img6.setVisibility(View.VISIBLE);
					
					if(holder.txt6.getVisibility()==View.INVISIBLE)
						holder.txt6.setVisibility(View.VISIBLE);
					
					holder.icon_meng6.setVisibility(View.GONE);
					
					holder.img6.setTag("add");
					holder.img6.getImageView().setImageResource(R.drawable.btn_add_favorfriend_selector);
					holder.txt6.setText("");
					
					holder.img6.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							before_type = type;
							Intent intent = IntentUtils.getSelectFriendIntent(
									SeeLimitsActivity.this, "谁不可见此照片", "确定", true,
									false, false);
							intent.putExtra("list", notSee_userVO);
							SeeLimitsActivity.this.startActivityForResult(intent, 100);
							SeeLimitsActivity.this.overridePendingTransition(
									R.anim.slide_bottom_to_top, R.anim.my_alpha_action);
						}
					});
					
				}else if(((position-2)*6+5==notSee_uList.size()+1)){
					
					if(holder.img6.getVisibility()==View.INVISIBLE)
						holder.img6.setVisibility(View.VISIBLE);
					
					if(holder.txt6.getVisibility()==View.INVISIBLE)
						holder.txt6.setVisibility(View.VISIBLE);
					
					holder.icon_meng6.setVisibility(View.GONE);
					
					holder.img6.setTag("del");
					holder.img6.getImageView().setImageResource(R.xml.btn_del_favorfriend);
					holder.txt6.setText("");
					
					holder.img6.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showIconMengForNotSee();
						}
					});
					
				}else{
					holder.img6.setVisibility(View.INVISIBLE);
					holder.txt6.setVisibility(View.INVISIBLE);
					holder.icon_meng6.setVisibility(View.GONE);
				}
				
				
				
				
				
				// The last not-see row also shows the summary text with the number of users in the
				// list.
				if(position==notSee_LineSize+1){
					holder.notseetxt.setVisibility(View.VISIBLE);
					holder.notseetxt.setText("除去被选中的"+notSee_uList.size()+"位好友，其他好友都可见到此照片。");
				}
				
				
				
			}
			
			// Row notSee_LineSize + 2 is the radio row for mode 2.
			if(position==notSee_LineSize+2){
				
				if(holder.linitem.getVisibility()==View.GONE)
					holder.linitem.setVisibility(View.VISIBLE);
				
				if(holder.initiconlinear.getVisibility()==View.VISIBLE)
					holder.initiconlinear.setVisibility(View.GONE);
				
				holder.notseetxt.setVisibility(View.GONE);
				holder.onlyseebottom.setVisibility(View.GONE);
				
				holder.radio_meng.setTag("r2");
				holder.customradiobutton.setId(2);
				holder.customradiobutton.setText(limitType[2]);
				
				if(holder.topline.getVisibility()==View.GONE)
					holder.topline.setVisibility(View.VISIBLE);
				
				if(holder.bottomline.getVisibility()==View.GONE)
					holder.bottomline.setVisibility(View.VISIBLE);
				
				
			}
			// Row notSee_LineSize + 3 is the radio row for mode 3; as with row 1, its bottom line
			// hides when icon rows follow.
			if(position==(notSee_LineSize+3)){
				
				if(holder.linitem.getVisibility()==View.GONE)
					holder.linitem.setVisibility(View.VISIBLE);
				
				if(holder.initiconlinear.getVisibility()==View.VISIBLE)
					holder.initiconlinear.setVisibility(View.GONE);
				
			
				holder.notseetxt.setVisibility(View.GONE);
				holder.onlyseebottom.setVisibility(View.GONE);
				holder.radio_meng.setTag("r3");
				holder.customradiobutton.setId(3);
				holder.customradiobutton.setText(limitType[3]);
				
				if(holder.topline.getVisibility()==View.GONE)
					holder.topline.setVisibility(View.VISIBLE);
				
				if(onlySee_LineSize>0){
					holder.bottomline.setVisibility(View.GONE);
				}else{
					holder.bottomline.setVisibility(View.VISIBLE);
				}
				
			}
			
			// Only-see icon rows: row p covers indexes starting at (p - notSee_LineSize - 4) * 6.
			// For example, with notSee_LineSize 2, row 6 starts at index 0 and row 7 at index 6.
			if((position>(notSee_LineSize+3))){
				
				
				if(holder.linitem.getVisibility()==View.VISIBLE)
					holder.linitem.setVisibility(View.GONE);
				
				if(holder.initiconlinear.getVisibility()==View.GONE)
					holder.initiconlinear.setVisibility(View.VISIBLE);
				
				
				holder.notseetxt.setVisibility(View.GONE);
				holder.onlyseebottom.setVisibility(View.GONE);
				holder.topline.setVisibility(View.GONE);
				
				if(position==(notSee_LineSize+2)&&holder.bottomline.getVisibility()==View.GONE){
					holder.bottomline.setVisibility(View.VISIBLE);
				}else{
					holder.bottomline.setVisibility(View.GONE);
				}
				
				// The same four tile forms as the not-see rows, drawn from onlySee_uList.
				if(onlySee_uList.size()>((position-notSee_LineSize-4)*6)&&onlySee_uList.get((position-notSee_LineSize-4)*6)!=null){
					
					if(holder.img1.getVisibility() == View.INVISIBLE)
						holder.img1.setVisibility(View.VISIBLE);
					
					if(holder.txt1.getVisibility()==View.INVISIBLE)
						holder.txt1.setVisibility(View.VISIBLE);
					
					if(onlySee_uList.get((position-notSee_LineSize-4)*6).isCheckAble()){
						holder.icon_meng1.setVisibility(View.VISIBLE);
					}else{
						holder.icon_meng1.setVisibility(View.GONE);
					}
					
					iconDownloader.download(onlySee_uList.get((position-notSee_LineSize-4)*6).getIcon("ah"), holder.img1.getImageView());
					
					holder.txt1.setText(onlySee_uList.get((position-notSee_LineSize-4)*6).nickname);
					
					// The "only" suffix matches the tag that cleanIconMeng looks up for this list.
					holder.icon_meng1.setTag(onlySee_uList.get((position-notSee_LineSize-4)*6).id+"only");//设置标签
					holder.icon_meng1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Same removal as on the not-see tiles, applied to the only-see
							// holder; emptying it drops the mode to 0.
							onlySee_userVO.getUsers().remove((position-notSee_LineSize-4)*6);
							onlySee_uList = onlySee_userVO.getUsers();
							if(onlySee_uList.size()>0){
								onlySee_LineSize =((onlySee_uList.size()+2)%6==0?(onlySee_uList.size()+2)/6:(onlySee_uList.size()+2)/6+1);
							}else{
								type = 0;
								onlySee_LineSize = 0;
							}
							  mSeeLimitsAdapter.notifyDataSetChanged();
							  
						}
					});
					
					holder.img1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					
				}else if((((position-notSee_LineSize-4)*6)==onlySee_uList.size())){
					
					if(holder.img1.getVisibility()==View.INVISIBLE)
						holder.img1.setVisibility(View.VISIBLE);
					
					if(holder.txt1.getVisibility()==View.INVISIBLE)
						holder.txt1.setVisibility(View.VISIBLE);
					
					holder.icon_meng1.setVisibility(View.GONE);
					
					holder.img1.getImageView().setImageResource(R.drawable.btn_add_favorfriend_selector);
					holder.txt1.setText("");
					// The add tile for mode 3 opens the picker with the only-see title and holder.
					holder.img1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							before_type = type;
							Intent intent = IntentUtils.getSelectFriendIntent(
									SeeLimitsActivity.this, "只有谁可见此照片", "确定", true,
									false, false);
							intent.putExtra("list", onlySee_userVO);
							SeeLimitsActivity.this.startActivityForResult(intent, 100);
							SeeLimitsActivity.this.overridePendingTransition(
									R.anim.slide_bottom_to_top, R.anim.my_alpha_action);
						}
					});
					
				}else if((((position-notSee_LineSize-4)*6)==onlySee_uList.size()+1)){
					
					if(holder.img1.getVisibility()==View.INVISIBLE)
						holder.img1.setVisibility(View.VISIBLE);
					
					if(holder.txt1.getVisibility()==View.INVISIBLE)
						holder.txt1.setVisibility(View.VISIBLE);
					
					holder.icon_meng1.setVisibility(View.GONE);
					
					holder.img1.getImageView().setImageResource	(R.xml.btn_del_favorfriend);
					
					holder.txt1.setText("");
					
					
					// The delete tile for mode 3 turns on the remove overlays of the only-see
					// users.
					holder.img1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showIconMengForOnlySee();
						}
					});
					
				}else{
					holder.img1.setVisibility(View.INVISIBLE);
					holder.txt1.setVisibility(View.INVISIBLE);
					holder.icon_meng1.setVisibility(View.GONE);
				}
				
				
				// Tile 2 of an only-see row uses base index + 1.
				if(onlySee_uList.size()>((position-notSee_LineSize-4)*6+1)&&onlySee_uList.get((position-notSee_LineSize-4)*6+1)!=null){
					
					if(holder.img2.getVisibility() == View.INVISIBLE)
						holder.img2.setVisibility(View.VISIBLE);
					
					if(holder.txt2.getVisibility()==View.INVISIBLE)
						holder.txt2.setVisibility(View.VISIBLE);
					if(onlySee_uList.get((position-notSee_LineSize-4)*6+1).isCheckAble()){
						holder.icon_meng2.setVisibility(View.VISIBLE);
					}else{
						holder.icon_meng2.setVisibility(View.GONE);
					}
					iconDownloader.download(onlySee_uList.get((position-notSee_LineSize-4)*6+1).getIcon("ah"), holder.img2.getImageView());
					
					holder.txt2.setText(onlySee_uList.get((position-notSee_LineSize-4)*6+1).nickname);
					
					holder.icon_meng2.setTag(onlySee_uList.get((position-notSee_LineSize-4)*6+1).id+"only");//设置标签
					holder.icon_meng2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							onlySee_userVO.getUsers().remove((position-notSee_LineSize-4)*6+1);
							onlySee_uList = onlySee_userVO.getUsers();
							if(onlySee_uList.size()>0){
							onlySee_LineSize =((onlySee_uList.size()+2)%6==0?(onlySee_uList.size()+2)/6:(onlySee_uList.size()+2)/6+1);
							}else{
								type = 0;
								onlySee_LineSize = 0;
							}
							  mSeeLimitsAdapter.notifyDataSetChanged();
						}
					});
					
					holder.img2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					
				}else if((((position-notSee_LineSize-4)*6)+1==onlySee_uList.size())){
					
					if(holder.img2.getVisibility()==View.INVISIBLE)
						holder.img2.setVisibility(View.VISIBLE);
					
					if(holder.txt2.getVisibility()==View.INVISIBLE)
						holder.txt2.setVisibility(View.VISIBLE);
					
					holder.icon_meng2.setVisibility(View.GONE);
					
					holder.img2.getImageView().setImageResource(R.drawable.btn_add_favorfriend_selector);
					
					holder.txt2.setText("");
					
					holder.img2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							before_type = type;
							Intent intent = IntentUtils.getSelectFriendIntent(
									SeeLimitsActivity.this, "只有谁可见此照片", "确定", true,
									false, false);
							intent.putExtra("list", onlySee_userVO);
							SeeLimitsActivity.this.startActivityForResult(intent, 100);
							SeeLimitsActivity.this.overridePendingTransition(
									R.anim.slide_bottom_to_top, R.anim.my_alpha_action);
						}
					});
					
				}else if((((position-notSee_LineSize-4)*6)+1==onlySee_uList.size()+1)){
					
					if(holder.img2.getVisibility()==View.INVISIBLE)
						holder.img2.setVisibility(View.VISIBLE);
					
					if(holder.txt2.getVisibility()==View.INVISIBLE)
						holder.txt2.setVisibility(View.VISIBLE);
					
					holder.icon_meng2.setVisibility(View.GONE);
					
					holder.img2.getImageView().setImageResource(R.xml.btn_del_favorfriend);
					holder.txt2.setText("");
					
					
					holder.img2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showIconMengForOnlySee();
						}
					});
					
				}else{
					holder.img2.setVisibility(View.INVISIBLE);
					holder.txt2.setVisibility(View.INVISIBLE);
					holder.icon_meng2.setVisibility(View.GONE);
				}
				
				
				// Tile 3 uses base index + 2.
				if(onlySee_uList.size()>((position-notSee_LineSize-4)*6+2)&&onlySee_uList.get((position-notSee_LineSize-4)*6+2)!=null){

					
					if(holder.img3.getVisibility() == View.INVISIBLE)
						holder.img3.setVisibility(View.VISIBLE);
					
					if(holder.txt3.getVisibility()==View.INVISIBLE)
						holder.txt3.setVisibility(View.VISIBLE);
					
					if(onlySee_uList.get((position-notSee_LineSize-4)*6+2).isCheckAble()){
						holder.icon_meng3.setVisibility(View.VISIBLE);
					}else{
						holder.icon_meng3.setVisibility(View.GONE);
					}
					iconDownloader.download(onlySee_uList.get((position-notSee_LineSize-4)*6+2).getIcon("ah"), holder.img3.getImageView());
					
					holder.txt3.setText(onlySee_uList.get((position-notSee_LineSize-4)*6+2).nickname);
					
					holder.icon_meng3.setTag(onlySee_uList.get((position-notSee_LineSize-4)*6+2).id+"only");//设置标签
					holder.icon_meng3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							onlySee_userVO.getUsers().remove((position-notSee_LineSize-4)*6+2);
							onlySee_uList = onlySee_userVO.getUsers();
							if(onlySee_uList.size()>0){
								onlySee_LineSize =((onlySee_uList.size()+2)%6==0?(onlySee_uList.size()+2)/6:(onlySee_uList.size()+2)/6+1);
							}else{
								type = 0;
								onlySee_LineSize = 0;
							}
							  mSeeLimitsAdapter.notifyDataSetChanged();
						}
					});
					
					holder.img3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					
				}else if((((position-notSee_LineSize-4)*6)+2==onlySee_uList.size())){
					
					if(holder.img3.getVisibility()==View.INVISIBLE)
						holder.img3.setVisibility(View.VISIBLE);
					
					if(holder.txt3.getVisibility()==View.INVISIBLE)
						holder.txt3.setVisibility(View.VISIBLE);
					
					holder.icon_meng3.setVisibility(View.GONE);
					
					holder.img3.getImageView().setImageResource(R.drawable.btn_add_favorfriend_selector);
					holder.txt3.setText("");
					
					holder.img3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							before_type = type;
							Intent intent = IntentUtils.getSelectFriendIntent(
									SeeLimitsActivity.this, "只有谁可见此照片", "确定", true,
									false, false);
							intent.putExtra("list", onlySee_userVO);
							SeeLimitsActivity.this.startActivityForResult(intent, 100);
							SeeLimitsActivity.this.overridePendingTransition(
									R.anim.slide_bottom_to_top, R.anim.my_alpha_action);
						}
					});
					
				}else if((((position-notSee_LineSize-4)*6)+2==onlySee_uList.size()+1)){
					
					if(holder.img3.getVisibility()==View.INVISIBLE)
						holder.img3.setVisibility(View.VISIBLE);
					
					if(holder.txt3.getVisibility()==View.INVISIBLE)
						holder.txt3.setVisibility(View.VISIBLE);
					
					holder.icon_meng3.setVisibility(View.GONE);
					
					holder.img3.getImageView().setImageResource(R.xml.btn_del_favorfriend);
					holder.txt3.setText("");
					
					holder.img3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showIconMengForOnlySee();
						}
					});
					
				}else{
					holder.img3.setVisibility(View.INVISIBLE);
					holder.txt3.setVisibility(View.INVISIBLE);
					holder.icon_meng3.setVisibility(View.GONE);
				}
				
				
				// Tile 4 uses base index + 3.
				if(onlySee_uList.size()>((position-notSee_LineSize-4)*6+3)&&onlySee_uList.get((position-notSee_LineSize-4)*6+3)!=null){

					
					if(holder.img4.getVisibility() == View.INVISIBLE)
						holder.img4.setVisibility(View.VISIBLE);
					
					if(holder.txt4.getVisibility()==View.INVISIBLE)
						holder.txt4.setVisibility(View.VISIBLE);
					
					if(onlySee_uList.get((position-notSee_LineSize-4)*6+3).isCheckAble()){
						holder.icon_meng4.setVisibility(View.VISIBLE);
					}else{
						holder.icon_meng4.setVisibility(View.GONE);
					}
					iconDownloader.download(onlySee_uList.get((position-notSee_LineSize-4)*6+3).getIcon("ah"), holder.img4.getImageView());
					
					holder.txt4.setText(onlySee_uList.get((position-notSee_LineSize-4)*6+3).nickname);
					
					holder.icon_meng4.setTag(onlySee_uList.get((position-notSee_LineSize-4)*6+3).id+"only");//设置标签
					holder.icon_meng4.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							onlySee_userVO.getUsers().remove((position-notSee_LineSize-4)*6+3);
							onlySee_uList = onlySee_userVO.getUsers();
							if(onlySee_uList.size()>0){
								onlySee_LineSize =((onlySee_uList.size()+2)%6==0?(onlySee_uList.size()+2)/6:(onlySee_uList.size()+2)/6+1);
							}else{
								type = 0;
								onlySee_LineSize = 0;
							}
							  mSeeLimitsAdapter.notifyDataSetChanged();
						}
					});
					
					holder.img4.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					
				}else if((((position-notSee_LineSize-4)*6)+3==onlySee_uList.size())){
					
					if(holder.img4.getVisibility()==View.INVISIBLE)
						holder.img4.setVisibility(View.VISIBLE);
					
					if(holder.txt4.getVisibility()==View.INVISIBLE)
						holder.txt4.setVisibility(View.VISIBLE);
					
					holder.icon_meng4.setVisibility(View.GONE);
					
					holder.img4.getImageView().setImageResource(R.drawable.btn_add_favorfriend_selector);
					holder.txt4.setText("");
					
					holder.img4.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							before_type = type;
							Intent intent = IntentUtils.getSelectFriendIntent(
									SeeLimitsActivity.this, "只有谁可见此照片", "确定", true,
									false, false);
							intent.putExtra("list", onlySee_userVO);
							SeeLimitsActivity.this.startActivityForResult(intent, 100);
							SeeLimitsActivity.this.overridePendingTransition(
									R.anim.slide_bottom_to_top, R.anim.my_alpha_action);
						}
					});
					
				}else if((((position-notSee_LineSize-4)*6)+3==onlySee_uList.size()+1)){
					
					if(holder.img4.getVisibility()==View.INVISIBLE)
						holder.img4.setVisibility(View.VISIBLE);
					
					if(holder.txt4.getVisibility()==View.INVISIBLE)
						holder.txt4.setVisibility(View.VISIBLE);
					
					holder.icon_meng4.setVisibility(View.GONE);
					
					holder.img4.getImageView().setImageResource(R.xml.btn_del_favorfriend);
					
					holder.txt4.setText("");
					
					holder.img4.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showIconMengForOnlySee();
						}
					});
					
				}else{
					holder.img4.setVisibility(View.INVISIBLE);
					holder.txt4.setVisibility(View.INVISIBLE);
					holder.icon_meng4.setVisibility(View.GONE);
				}
				
				
				// Tile 5 uses base index + 4.
				if(onlySee_uList.size()>((position-notSee_LineSize-4)*6+4)&&onlySee_uList.get((position-notSee_LineSize-4)*6+4)!=null){

					
					if(holder.img5.getVisibility() == View.INVISIBLE)
						holder.img5.setVisibility(View.VISIBLE);
					
					if(holder.txt5.getVisibility()==View.INVISIBLE)
						holder.txt5.setVisibility(View.VISIBLE);
					
					if(onlySee_uList.get((position-notSee_LineSize-4)*6+4).isCheckAble()){
						holder.icon_meng5.setVisibility(View.VISIBLE);
					}else{
						holder.icon_meng5.setVisibility(View.GONE);
					}
					iconDownloader.download(onlySee_uList.get((position-notSee_LineSize-4)*6+4).getIcon("ah"), holder.img5.getImageView());
					
					holder.txt5.setText(onlySee_uList.get((position-notSee_LineSize-4)*6+4).nickname);
					
					holder.icon_meng5.setTag(onlySee_uList.get((position-notSee_LineSize-4)*6+4).id+"only");//设置标签
					holder.icon_meng5.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							onlySee_userVO.getUsers().remove((position-notSee_LineSize-4)*6+4);
							onlySee_uList = onlySee_userVO.getUsers();
							if(onlySee_uList.size()>0){
								onlySee_LineSize =((onlySee_uList.size()+2)%6==0?(onlySee_uList.size()+2)/6:(onlySee_uList.size()+2)/6+1);
							}else{
								type = 0;
								onlySee_LineSize = 0;
							}
							  mSeeLimitsAdapter.notifyDataSetChanged();
						}
					});
					
					holder.img5.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					
				}else if((((position-notSee_LineSize-4)*6)+4==onlySee_uList.size())){
					
					if(holder.img5.getVisibility()==View.INVISIBLE)
						holder.img5.setVisibility(View.VISIBLE);
					
					if(holder.txt5.getVisibility()==View.INVISIBLE)
						holder.txt5.setVisibility(View.VISIBLE);
					
					holder.icon_meng5.setVisibility(View.GONE);
					
					holder.img5.getImageView().setImageResource(R.drawable.btn_add_favorfriend_selector);
					holder.txt5.setText("");
					
					holder.img5.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							before_type = type;
							Intent intent = IntentUtils.getSelectFriendIntent(
									SeeLimitsActivity.this, "只有谁可见此照片", "确定", true,
									false, false);
							intent.putExtra("list", onlySee_userVO);
							SeeLimitsActivity.this.startActivityForResult(intent, 100);
							SeeLimitsActivity.this.overridePendingTransition(
									R.anim.slide_bottom_to_top, R.anim.my_alpha_action);
						}
					});
					
				}else if((((position-notSee_LineSize-4)*6)+4==onlySee_uList.size()+1)){
					
					if(holder.img5.getVisibility()==View.INVISIBLE)
						holder.img5.setVisibility(View.VISIBLE);
					
					if(holder.txt5.getVisibility()==View.INVISIBLE)
						holder.txt5.setVisibility(View.VISIBLE);
					
					holder.icon_meng5.setVisibility(View.GONE);
					
					holder.img5.getImageView().setImageResource(R.xml.btn_del_favorfriend);
					holder.txt5.setText("");
					
					holder.img5.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showIconMengForOnlySee();
						}
					});
					
				}else{
					holder.img5.setVisibility(View.INVISIBLE);
					holder.txt5.setVisibility(View.INVISIBLE);
					holder.icon_meng5.setVisibility(View.GONE);
				}
				
				
				// Tile 6 uses base index + 5. With 4 users, the add tile falls in slot 5 and the
				// delete tile here, both on the first only-see row.
				if(onlySee_uList.size()>((position-notSee_LineSize-4)*6+5)&&onlySee_uList.get((position-notSee_LineSize-4)*6+5)!=null){

					
					if(holder.img6.getVisibility() == View.INVISIBLE)
						holder.img6.setVisibility(View.VISIBLE);
					
					if(holder.txt6.getVisibility()==View.INVISIBLE)
						holder.txt6.setVisibility(View.VISIBLE);
					
					if(onlySee_uList.get((position-notSee_LineSize-4)*6+5).isCheckAble()){
						holder.icon_meng6.setVisibility(View.VISIBLE);
					}else{
						holder.icon_meng6.setVisibility(View.GONE);
					}
					iconDownloader.download(onlySee_uList.get((position-notSee_LineSize-4)*6+5).getIcon("ah"), holder.img6.getImageView());
					
					holder.txt6.setText(onlySee_uList.get((position-notSee_LineSize-4)*6+5).nickname);
					
					holder.icon_meng6.setTag(onlySee_uList.get((position-notSee_LineSize-4)*6+5).id+"only");//设置标签
					holder.icon_meng6.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							onlySee_userVO.getUsers().remove((position-notSee_LineSize-4)*6+5);
							onlySee_uList = onlySee_userVO.getUsers();
							if(onlySee_uList.size()>0){
								onlySee_LineSize =((onlySee_uList.size()+2)%6==0?(onlySee_uList.size()+2)/6:(onlySee_uList.size()+2)/6+1);
							}else{
								type = 0;
								onlySee_LineSize = 0;
							}
							  mSeeLimitsAdapter.notifyDataSetChanged();
						}
					});
					
					holder.img6.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					
				}else if((((position-notSee_LineSize-4)*6)+5==onlySee_uList.size())){
					
					if(holder.img6.getVisibility()==View.INVISIBLE)
						holder.img6.setVisibility(View.VISIBLE);
					
					if(holder.txt6.getVisibility()==View.INVISIBLE)
						holder.txt6.setVisibility(View.VISIBLE);
					
					holder.icon_meng6.setVisibility(View.GONE);
					
					holder.img6.getImageView().setImageResource(R.drawable.btn_add_favorfriend_selector);
					holder.txt6.setText("");
					
					holder.img6.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							before_type = type;
							Intent intent = IntentUtils.getSelectFriendIntent(
									SeeLimitsActivity.this, "只有谁可见此照片", "确定", true,
									false, false);
							intent.putExtra("list", onlySee_userVO);
							SeeLimitsActivity.this.startActivityForResult(intent, 100);
							SeeLimitsActivity.this.overridePendingTransition(
									R.anim.slide_bottom_to_top, R.anim.my_alpha_action);
						}
					});
					
				}else if((((position-notSee_LineSize-4)*6)+5==onlySee_uList.size()+1)){
					
					if(holder.img6.getVisibility()==View.INVISIBLE)
						holder.img6.setVisibility(View.VISIBLE);
					
					if(holder.txt6.getVisibility()==View.INVISIBLE)
						holder.txt6.setVisibility(View.VISIBLE);
					
					holder.icon_meng6.setVisibility(View.GONE);
					
					holder.img6.getImageView().setImageResource(R.xml.btn_del_favorfriend);
					holder.txt6.setText("");
					
					holder.img6.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showIconMengForOnlySee();
						}
					});
					
				}else{
					holder.img6.setVisibility(View.INVISIBLE);
					holder.txt6.setVisibility(View.INVISIBLE);
					holder.icon_meng6.setVisibility(View.GONE);
				}
				
				
				// The last only-see row shows the footer with the count of users allowed to see
				// the photo.
				if(position==notSee_LineSize+3+onlySee_LineSize){
					holder.onlyseebottom.setVisibility(View.VISIBLE);
					holder.onlyseetxt.setText("只有选中的这"+onlySee_uList.size()+"位好友可见此照片");
					
				}
				
				
			}
			
			// Every redraw replaces this listener. Ticking or clearing the box only updates
			// isAtFriend, which onSubResult sends back for mode 3 and isChanged compares with
			// oldAtState.
			holder.mCheckBox.setOnCheckedChangeListener(new CustomCheckBox.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CustomCheckBox buttonView,
						boolean isChecked) {
					if(isChecked){
						isAtFriend = true;
					}else{
						isAtFriend = false;
					}
				}
			});
			
			// Overlay on a radio row of another mode: tapping it leaves delete mode, saves the
			// current mode and switches to the mode that toTemp maps this row to.
			holder.radio_meng.setOnClickListener(new OnClickListener() {
				
				
				
				@Override
				public void onClick(View v) {
					cleanIconMeng();
					before_type = type;
					// findViewById searches the whole activity for the id equal to the mode; the
					// null check allows for no such view being attached.
					CustomRadioButton tempButton = (CustomRadioButton) SeeLimitsActivity.this.findViewById(  toTemp(position));
					
					if(tempButton!=null&&!tempButton.isChecked()){
						tempButton.setChecked(true);
					}
					type = toTemp(position);
					mSeeLimitsAdapter.notifyDataSetChanged();
					// Choosing a list mode that has no rows yet goes straight to the picker.
					if(((type==1)&&(notSee_LineSize==0))||((type==3)&&(onlySee_LineSize==0))){
						Intent intent;
						if(type==1){
							intent = IntentUtils.getSelectFriendIntent(
									SeeLimitsActivity.this, "谁不可见此照片", "确定", true,
									false, false);
							intent.putExtra("list", notSee_userVO);
						}else{
							intent = IntentUtils.getSelectFriendIntent(
									SeeLimitsActivity.this, "只有谁可见此照片", "确定", true,
									false, false);
							intent.putExtra("list", onlySee_userVO);
						}
						
						SeeLimitsActivity.this.startActivityForResult(intent, 100);
						SeeLimitsActivity.this.overridePendingTransition(
								R.anim.slide_bottom_to_top, R.anim.my_alpha_action);
					}
				}
			});
			
			// Overlay on an icon row outside the current mode: tapping it selects that row's list
			// mode without opening the picker.
			holder.initicon_meng.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cleanIconMeng();
					before_type = type;
					if(notSee_LineSize!=0&&position>1&&position<(notSee_LineSize+2)){
						
						
						CustomRadioButton tempButton = (CustomRadioButton) SeeLimitsActivity.this.findViewById(1);
						
						if(tempButton!=null&&!tempButton.isChecked()){
							tempButton.setChecked(true);
						}
						type = 1;
					}
					
					
					
					if(position>(notSee_LineSize+3)){
					
						
						CustomRadioButton tempButton = (CustomRadioButton) SeeLimitsActivity.this.findViewById(3);
						
						if(tempButton!=null&&!tempButton.isChecked()){
							tempButton.setChecked(true);
						}
						type = 3;
					}
					mSeeLimitsAdapter.notifyDataSetChanged();
				}
			});
			
			// Tapping the radio button itself or the row body only leaves delete mode.
			holder.customradiobutton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cleanIconMeng();
				}
			});
			
			holder.item.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cleanIconMeng();
				}
			});
			
			// Keeps a single radio checked. When this one becomes checked, the button whose id
			// equals the old type is cleared, and type becomes this button's id, which is its
			// mode.
			holder.customradiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					if(isChecked){
						CustomRadioButton tempButton = (CustomRadioButton) activity.findViewById(  type);
						
						if(tempButton!=null){
							tempButton.setChecked(false);
							type = buttonView.getId();
						}
					}
					
				}
			});
			
			
			// The checked state is recomputed from type on every redraw, so the radio rows follow
			// changes made by the handlers and by the Handler.
			if((toPosition(type)==position)){
				
				holder.customradiobutton.setChecked(true);
				
			
			}else{
				holder.customradiobutton.setChecked(false);
				
			}
			
			// Rows from the current mode's radio row up to the next mode's radio row belong to the
			// current mode and lose their overlays; every other row shows them, so a tap there
			// switches mode. For example, mode 1 with notSee_LineSize 2 covers rows 1 to 3, since
			// toPosition(2) is 4, and mode 3 runs up to toPosition(4), the row count.
			if((position>=toPosition(type))&&(position<toPosition(type+1))){
				holder.radio_meng.setVisibility(View.GONE);
				holder.initicon_meng.setVisibility(View.GONE);
				holder.notseetxt_meng.setVisibility(View.GONE);
				
			}else{
				holder.radio_meng.setVisibility(View.VISIBLE);
				holder.initicon_meng.setVisibility(View.VISIBLE);
				holder.notseetxt_meng.setVisibility(View.VISIBLE);
			}
			
			// The text part's height depends on the summary text, so it is measured on every call
			// and its overlay is resized to match.
			holder.txtLayout.measure(//必须测量控件尺寸
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
					);
			
			holder.notseetxt_meng.getLayoutParams().height = holder.txtLayout.getMeasuredHeight();//获取控件尺寸
			holder.notseetxt_meng.invalidate();
			
			
			return convertView;
		}
		
		/**
		 * Turns delete mode off for both lists. It clears each user's flag, so later redraws hide
		 * the overlays, and it hides any overlay currently on screen by its id tag.
		 */
		public void cleanIconMeng(){
			int i=0;
			
			
			if(notSee_uList!=null){
				for( i =0;i<notSee_uList.size();i++){
					notSee_uList.get(i).setCheckAble(false);
					LinearLayout linear = (LinearLayout)mList.findViewWithTag(notSee_uList.get(i).id+"not");
		    		 
		    		 if(linear!=null)
		    			 linear.setVisibility(View.GONE);
				}
			}
			
			
			if(onlySee_uList!=null){
				for(i=0;i<onlySee_uList.size();i++){
					onlySee_uList.get(i).setCheckAble(false);
					LinearLayout linear = (LinearLayout)mList.findViewWithTag(onlySee_uList.get(i).id+"only");
		    		 
		    		 if(linear!=null)
		    			 linear.setVisibility(View.GONE);
				}
		 	}
		}
		
		/**
		 * Turns delete mode on for every not-see user; the refresh then shows each tile's overlay,
		 * and tapping one removes that user.
		 */
		public void showIconMengForNotSee(){
			
			for(int k =0;k<notSee_uList.size();k++){
				notSee_uList.get(k).setCheckAble(true);
			}
			
					mSeeLimitsAdapter.notifyDataSetChanged();
			
		}
		
		/**
		 * Turns delete mode on for every only-see user, just as showIconMengForNotSee does for the
		 * other list.
		 */
		public void showIconMengForOnlySee(){
			
			for(int k =0;k<onlySee_uList.size();k++){
				onlySee_uList.get(k).setCheckAble(true);
			}
			
					mSeeLimitsAdapter.notifyDataSetChanged();
			
		}
		
		
		
		/**
		 * Views of one row layout, looked up once at inflation; the tile, text and overlay fields
		 * are numbered 1 to 6 in list order within the row.
		 */
		public class Holder{
			public LinearLayout item;
			public FrameLayout linitem;
			public CustomRadioButton customradiobutton;
			public  FrameLayout initiconlinear;
			public CustomImageView img1;
			public CustomImageView img2;
			public CustomImageView img3;
			public CustomImageView img4;
			public CustomImageView img5;
			public CustomImageView img6;
			public LinearLayout icon_meng1;
			public LinearLayout icon_meng2;
			public LinearLayout icon_meng3;
			public LinearLayout icon_meng4;
			public LinearLayout icon_meng5;
			public LinearLayout icon_meng6;
			public LinearLayout topline;
			public LinearLayout bottomline;
			public CustomCheckBox mCheckBox;//多选框
			public LinearLayout radio_meng;
			public LinearLayout initicon_meng;
			public LinearLayout txtLayout;
			public LinearLayout notseetxt_meng;
			public LinearLayout  raidoLayout;
			public LinearLayout initiconLayout;
			
			public LinearLayout onlyseebottom;
			
			
			public TextView txt1;
			public TextView txt2;
			public TextView txt3;
			public TextView txt4;
			public TextView txt5;
			public TextView txt6;
			
			public TextView notseetxt;
			public TextView onlyseetxt;
		}
		
		/**
		 * Loader shared by all rows for the avatars, created in the adapter constructor.
		 */
		private ImageDownloader iconDownloader;
		/**
		 * Maps a radio row position to its mode. Only radio rows call it, so the final branch
		 * stands for row notSee_LineSize + 3. For example, with notSee_LineSize 1, row 3 is mode 2
		 * and row 4 is mode 3.
		 */
		public int toTemp(int id){
			int temp =0;
			if(id==0)
				temp = 0;
			else if(id==1)
				temp = 1;
			else if(id ==(notSee_LineSize+2))
				temp = 2;
			else 
				temp =3;
			return temp;
		}
		
		/**
		 * Inverse of toTemp: gives each mode's radio row, and for 4 the row count, which serves as
		 * the end of mode 3's rows. Unknown values give 0.
		 */
		public int toPosition(int temp){
			int position=0;
			switch(temp){
			case 0:
				position = 0;
				break;
			case 1:
				position = 1;
				break;
			case 2:
				position =(notSee_LineSize+2);
				break;
			case 3:
				position = (notSee_LineSize+3);
				break;
			case 4:
				position=(default_LineSize+notSee_LineSize+onlySee_LineSize);
				break;
				
			}
			return position;
		}
		
		
		/**
		 * Returns the string tag of each mode's radio overlay, matching the tags getView sets;
		 * other values give null.
		 */
		public String tagChoice(int temp){
			String string_temp = null;
			switch(temp){
			case 0:
				string_temp = "r0";
				break;
			case 1:
				string_temp = "r1";
				break;
			case 2:
				string_temp = "r2";
				break;
			case 3:
				string_temp = "r3";
				break;
			
				
			}
			return string_temp;
		}
		
		/**
		 * Updates overlays in place for a switch from type to types without a full redraw. The old
		 * mode's radio overlay is shown and the new one's hidden; then the visible icon rows of
		 * the old list get their overlays back and those of the new list lose them. The loops stay
		 * within the first and last visible positions.
		 */
		public void notifySomePlace(int types){
			
			int topPos = mList.getFirstVisiblePosition();
			int bottomPos = mList.getLastVisiblePosition();
	    	 LinearLayout radiolienar_Once;
	    	 LinearLayout radiolienar_New;
	    	 radiolienar_Once = (LinearLayout)mList.findViewWithTag(tagChoice(type));
		    
	    	 
	    	 if(radiolienar_Once!=null)
	    		 radiolienar_Once.setVisibility(View.VISIBLE);
	    	 radiolienar_New = (LinearLayout)mList.findViewWithTag(tagChoice(types));
	    	 
	    	 if(radiolienar_New!=null)
	    		 radiolienar_New.setVisibility(View.GONE);
	    	 
			switch(type){
			
			
			case 1:
				if(notSee_LineSize>0){
					// For an old mode 1, the loop starts at row 2 unless the list has scrolled
					// past it, and stops at the last not-see row or the last visible row,
					// whichever comes first. For example, with notSee_LineSize 3 and rows 0 to 7
					// visible, it covers rows 2 to 4.
					if(topPos<=3){
						if(bottomPos>notSee_LineSize+1){
							
							for(int m=2;m<notSee_LineSize+2;m++){
								LinearLayout initiconlinear = (LinearLayout) mList.findViewWithTag(m);
						    	 if(initiconlinear!=null)
						    		 initiconlinear.setVisibility(View.VISIBLE);
							}
						}else{
							
							for(int m=2;m<=bottomPos;m++){
								LinearLayout initiconlinear = (LinearLayout) mList.findViewWithTag(m);
						    	 if(initiconlinear!=null)
						    		 initiconlinear.setVisibility(View.VISIBLE);
							}
						}
					
					}else{
						
						if(bottomPos>notSee_LineSize+1){
							
							for(int m=topPos;m<notSee_LineSize+2;m++){
								LinearLayout initiconlinear = (LinearLayout) mList.findViewWithTag(m);
						    	 if(initiconlinear!=null)
						    		 initiconlinear.setVisibility(View.VISIBLE);
							}
						}else{
							
							for(int m=topPos;m<=bottomPos;m++){
								LinearLayout initiconlinear = (LinearLayout) mList.findViewWithTag(m);
						    	 if(initiconlinear!=null)
						    		 initiconlinear.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			
				break;
			case 3:
				if(onlySee_LineSize>0){
					
					// The same bounding for an old mode 3, applied to the only-see rows after the
					// mode 3 radio row.
					if(topPos<=notSee_LineSize+4){
						if(bottomPos>notSee_LineSize+onlySee_LineSize+3){
							
							for(int m=notSee_LineSize+3;m<notSee_LineSize+onlySee_LineSize+4;m++){
								LinearLayout initiconlinear = (LinearLayout) mList.findViewWithTag(m);
						    	 if(initiconlinear!=null)
						    		 initiconlinear.setVisibility(View.VISIBLE);
							}
						}else{
							
							for(int m=notSee_LineSize+3;m<=bottomPos;m++){
								LinearLayout initiconlinear = (LinearLayout) mList.findViewWithTag(m);
						    	 if(initiconlinear!=null)
						    		 initiconlinear.setVisibility(View.VISIBLE);
							}
						}
					
					}else{
						
						if(bottomPos>notSee_LineSize+onlySee_LineSize+3){
							
							for(int m=topPos;m<notSee_LineSize+onlySee_LineSize+4;m++){
								LinearLayout initiconlinear = (LinearLayout) mList.findViewWithTag(m);
						    	 if(initiconlinear!=null)
						    		 initiconlinear.setVisibility(View.VISIBLE);
							}
						}else{
							
							for(int m=topPos;m<=bottomPos;m++){
								LinearLayout initiconlinear = (LinearLayout) mList.findViewWithTag(m);
						    	 if(initiconlinear!=null)
						    		 initiconlinear.setVisibility(View.VISIBLE);
							}
						}
					}
				}
				break;
		
			}
			
			
			// For the new mode, its icon rows lose their overlays, up to the last row of its list
			// or the last visible row.
			switch(types){
			case 1:
				if(notSee_LineSize>0){
					if(bottomPos>notSee_LineSize+1){
						
						for(int m=2;m<notSee_LineSize+2;m++){
							LinearLayout initiconlinear = (LinearLayout) mList.findViewWithTag(m);
					    	 if(initiconlinear!=null)
					    		 initiconlinear.setVisibility(View.GONE);
						}
					}else{
						
						for(int m=2;m<=bottomPos;m++){
							LinearLayout initiconlinear = (LinearLayout) mList.findViewWithTag(m);
					    	 if(initiconlinear!=null)
					    		 initiconlinear.setVisibility(View.GONE);
						}
					}
				}
				break;
			case 3:
				if(onlySee_LineSize>0){
					if(bottomPos>notSee_LineSize+onlySee_LineSize+3){
						
						for(int m=notSee_LineSize+3;m<notSee_LineSize+onlySee_LineSize+4;m++){
							LinearLayout initiconlinear = (LinearLayout) mList.findViewWithTag(m);
					    	 if(initiconlinear!=null)
					    		 initiconlinear.setVisibility(View.GONE);
						}
					}else{
						
						for(int m=notSee_LineSize+3;m<=bottomPos;m++){
							LinearLayout initiconlinear = (LinearLayout) mList.findViewWithTag(m);
					    	 if(initiconlinear!=null)
					    		 initiconlinear.setVisibility(View.GONE);
							
						}
					}
				}
				break;
		
		  }
		}
		
	}
	
}
