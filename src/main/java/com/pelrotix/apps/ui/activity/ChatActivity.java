/*
 * Shows the current user's chat thread in a pull-to-refresh list. The list is filled first from a
 * local cache and then replaced by the newest page from the server. Sending adds an outgoing row
 * at once and posts it in the background, then stamps that row with the id the server returns. A
 * long press offers deletion. A receiver registered between onStart and onStop appends incoming
 * pushed messages. One shared list backs the adapter, and most changes reassign the adapter to
 * redraw. Older pages are requested by the oldest loaded row's creation date and inserted at the
 * top.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.ChatAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.ChatListVO;
import com.pelrotix.apps.bean.ChatVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.provider.CacheManageDB;
import com.pelrotix.apps.ui.view.ActionItem;
import com.pelrotix.apps.ui.view.MyListView;
import com.pelrotix.apps.ui.view.QuickAction;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChatActivity extends Activity{
	private MyListView listview=null;
	private ChatAdapter adapter=null;
	private EditText messageEdit;
	private Button sendBtn;
	private ArrayList<ChatVO> list;
	/**
	 * Most recently added row, set by addMessage; each sendMessage task captures it when the task
	 * is constructed.
	 */
	private ChatVO vo;
	private Gson gson;
	/**
	 * Last send response; it is written on the background thread and read back in
	 * sendMessage.onPostExecute.
	 */
	private ResultVO result = null;
	private View selectView;
	private String user_icon;
	private Button returnBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.pixshow_chat_layout);
		// Icon URL with the "ih" type inserted, used as the avatar of every outgoing row.
		user_icon = StringUtil.insertTypeInToIconUrl(Global.userInfo.icon, "ih");
		initLayout();		
		listview=(MyListView) findViewById(R.id.chatlist);
		list = new ArrayList<ChatVO>();
		adapter = new ChatAdapter(this, list);
		listview.setAdapter(adapter);
		// Must follow adapter creation, because it fills list and reassigns the adapter.
		initCache();
		// Pull-to-refresh is enabled only once more than five rows are loaded, here counting the
		// cached rows.
		setRefreshable();
		listview.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {				
				// A pull loads the page older than the current top row.
				new getNextMessageList().execute();
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				LogUtil.print("setOnItemLongClickListener:"+position);
				selectView = view;
				final QuickAction quickAction = new QuickAction(selectView);
				quickAction.setAnimStyle(4);
				String[] title = { "删除" };
				for (int i = 0; i < 1; i++) {
					ActionItem actionItem = new ActionItem();
					actionItem.setTitle(title[i]);
					actionItem.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if(!NetworkUtil.isNetworkAvailable(ChatActivity.this)){
								GlobalUtil.shortToast(ChatActivity.this, R.string.network_error);								
							}else{
								try {
									// The row index is the clicked position minus one, so position
									// 3 maps to index 2. If the lookup throws, the handler returns
									// before removal and leaves the popup open.
									new delMessage().execute(list.get(position-1 == 0?0:position-1).getId());
								} catch (Exception e) {
									return;
								}
								// The row is dropped locally at once, without waiting for the
								// server's delete response.
								list.remove(position-1 == 0?0:position-1);
								listview.setAdapter(adapter);
							}							
							quickAction.dismiss();
						}						
					});
					quickAction.addActionItem(actionItem);
				}
				quickAction.show();			
				return false;
			}			
		});		
	}
	
	
	private void initCache(){
		Gson gson = new Gson();
		ChatListVO listvo = new ChatListVO();
		CacheManageDB db = new CacheManageDB(ChatActivity.this);
		// Reads the cache entry under type 6 and the user id, which is the same key getMessageList
		// writes.
		String cacheJson = db.getCache(6, Global.userInfo.userid);
		if(!TextUtils.isEmpty(cacheJson)){
			listvo = gson.fromJson(cacheJson, ChatListVO.class);
			// A cached page with no rows leaves the list empty until the server answers.
			if(listvo != null && listvo.liaoTians != null && listvo.liaoTians.size()>0){
				list.addAll(listvo.liaoTians);
				listview.setAdapter(adapter);
			}
		}
		// Always runs, even after a cache hit, so server data replaces the cached rows.
		new getMessageList().execute();		
	}
	
	public void initLayout(){
		returnBtn = (Button) findViewById(R.id.returnBtn);
		returnBtn.getLayoutParams().width = LayoutParamUtils.getViewWidth(126);
		returnBtn.getLayoutParams().height = LayoutParamUtils.getViewHeight(86);
		returnBtn.invalidate();
		returnBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}			
		});
		messageEdit=(EditText)findViewById(R.id.messageEdit);
		sendBtn=(Button)findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(!NetworkUtil.isNetworkAvailable(ChatActivity.this)){
					GlobalUtil.shortToast(ChatActivity.this, R.string.network_error);								
				}else{
					String message=messageEdit.getText().toString();
					// Empty input sends nothing and keeps the field as is.
					if(!TextUtils.isEmpty(message)){
						// state 0: outgoing message
						addMessage(message, 0, user_icon, null);
						messageEdit.setText("");					
						// Index of the row just appended, e.g. 3 when the list held 3 messages
						// before; the task keeps that row (vo) to attach the server id to it later.
						new sendMessage().execute(message,String.valueOf(list.size()-1));
					}
				}			
			}
		
		});
		
	}
	
	private void addMessage(String content,int state,String icon,String mesid){
		// Timestamp in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
		long sendtime = System.currentTimeMillis()/1000;
	    vo = new ChatVO(content,state,icon,sendtime);	    	    
	    if(mesid != null){
	    	vo.setId(mesid);
	    }
	    list.add(vo);
	    // Reassigning the adapter redraws the list, and the refresh check is rerun for the new
	    // count.
	    listview.setAdapter(adapter);
	    setRefreshable();
	}
	
	private void setRefreshable(){
		// Five or fewer rows disable pulling, so 5 rows gives false and 6 rows gives true.
		if(list.size() <= 5){
			listview.setRefreshable(false);
		}else{
			listview.setRefreshable(true);
		}
	}
		
	@Override
	protected void onStart() {
		IntentFilter chatFilter = new IntentFilter("pixshow.org.androidpn.client.NOTIFICATION_CHAT");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// Not exported on Android 13 and later, so broadcasts from other apps are not
			// delivered here.
			registerReceiver(notificationChatReceiver, chatFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(notificationChatReceiver, chatFilter);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Pairs with the registration in onStart; pushes arriving while stopped are not appended.
		unregisterReceiver(notificationChatReceiver);
		super.onStop();
	}

	/**
	 * Requests up to 10 of the newest records. A non-empty response is cached under the key
	 * initCache reads, and it replaces the list only when it has rows.
	 */
	private class getMessageList extends AsyncTask<Void,Void,ChatListVO>{

		@Override
		protected ChatListVO doInBackground(Void... params) {
			gson = new Gson();
			String json = "";
			// Returned as an empty result when the response is empty.
			ChatListVO vo = new ChatListVO();
			List<NameValuePair> ps = new ArrayList<NameValuePair>();
			ps.add(new BasicNameValuePair("userid",Global.userInfo.userid));
			ps.add(new BasicNameValuePair("upordown","1"));
			ps.add(new BasicNameValuePair("screenItems","10"));
			json = HttpFormUtil.postUrl("chatRecords", ps, "get");
			if(!TextUtils.isEmpty(json)){
				vo = gson.fromJson(json, ChatListVO.class);
				if(vo != null){
					CacheManageDB db = new CacheManageDB(ChatActivity.this);
					db.setCache(6, Global.userInfo.userid, json);
				}
			}
			return vo;
		}

		@Override
		protected void onPostExecute(ChatListVO result) {
			if(result != null && result.liaoTians != null && result.liaoTians.size()>0){
				list.clear();
				list.addAll(result.liaoTians);
			}
			listview.setAdapter(adapter);
			// Ends any pull animation, since this task can also finish while a pull is showing.
			listview.onRefreshComplete();
			setRefreshable();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Requests up to 10 records older than the first row and prepends them. The response is not
	 * cached.
	 */
	private class getNextMessageList extends AsyncTask<Void,Void,ChatListVO>{
		@Override
		protected ChatListVO doInBackground(Void... params) {
			gson = new Gson();
			String json = "";
			ChatListVO vo = new ChatListVO();
			List<NameValuePair> ps = new ArrayList<NameValuePair>();
			ps.add(new BasicNameValuePair("userid",Global.userInfo.userid));
			ps.add(new BasicNameValuePair("upordown","1"));
			// Index 0 is the oldest loaded row; this reads the shared list from the background
			// thread.
			ps.add(new BasicNameValuePair("create_date",String.valueOf(list.get(0).getCreate_date())));
			ps.add(new BasicNameValuePair("screenItems","10"));
			json = HttpFormUtil.postUrl("chatRecords", ps, "get");
			if(!TextUtils.isEmpty(json)){
				vo = gson.fromJson(json, ChatListVO.class);
			}
			return vo;
		}

		@Override
		protected void onPostExecute(ChatListVO result) {
			if(result != null && result.liaoTians != null && result.liaoTians.size()>0){
				list.addAll(0, result.liaoTians);				
				listview.setAdapter(adapter);
				// Jumps to index 10, the requested page size, so the view stays near the row that
				// was on top before the prepend.
				listview.setSelection(10);				
			}
			listview.onRefreshComplete();
			super.onPostExecute(result);
		}
		
		
	}

	/**
	 * params[0] is the message text and params[1] the list index of its local row, as a string. On
	 * result "0" the server id is stored on the row that was added just before this task was created.
	 */
	private class sendMessage extends AsyncTask<String, Void, ResultVO>{
		String index = null;
		/**
		 * Captured at construction, which happens right after addMessage, so this is the row being
		 * sent even if more rows arrive before the reply.
		 */
		ChatVO target = vo;

		@Override
		protected ResultVO doInBackground(String... params) {
			gson = new Gson();	
			index = params[1];
	        String jsonStr = "";	        
	        List<NameValuePair> sendparams = new ArrayList<NameValuePair>();
	        sendparams.add(new BasicNameValuePair("userid",Global.userInfo.userid));
	        sendparams.add(new BasicNameValuePair("content",params[0]));	  
	        jsonStr = HttpFormUtil.postUrl("sendChat", sendparams,"get");
	        if(!TextUtils.isEmpty(jsonStr)){
	        	result =  gson.fromJson(jsonStr,ResultVO.class);
	        	return result;
	        }
			return null;
		}

		@Override
		protected void onPostExecute(ResultVO vo) {
			// The parameter vo shadows the activity's vo field, and the field result holds the
			// same object doInBackground returned.
			super.onPostExecute(result);
			if(vo != null){
				if("0".equals(result.result)){
					if(!TextUtils.isEmpty(index)){
					    // Concatenating with an empty string turns the id into the String that
					    // setId takes.
					    target.setId(result.id+"");
					    adapter.notifyDataSetChanged();
					}				
				}else if("1".equals(result)){
					//fail					
				}	
			}
		}
		
	}	
	
	/**
	 * Posts the row id for deletion; a success reply changes nothing further, since the row was
	 * already removed.
	 */
	private class delMessage extends AsyncTask<String, Void, ResultVO>{

		@Override
		protected ResultVO doInBackground(String... params) {
			gson = new Gson();
			List<NameValuePair> sendparams = new ArrayList<NameValuePair>();
			sendparams.add(new BasicNameValuePair("id",params[0]));
			String json = HttpFormUtil.postUrl("deleteChatRecord",sendparams,"get");
			if(!TextUtils.isEmpty(json)){
				return gson.fromJson(json, ResultVO.class);
			}			
			return null;
		}

		@Override
		protected void onPostExecute(ResultVO result) {
			if(result != null){
				if("0".equals(result.result)){					
					
				}
			}
			super.onPostExecute(result);
		}
		
	}
	
	private BroadcastReceiver notificationChatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without extras are ignored.
			if(intent.getExtras() != null){
				Bundle bundle = intent.getExtras();
				String pcontent = bundle.getString("pcontent");
				String picon = bundle.getString("picon");
				String pmesid = bundle.getString("pmesid");
				// state 1: incoming message
				addMessage(pcontent, 1, picon, pmesid);
			}
		}
	};
}
