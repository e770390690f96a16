/*
 * Runs a keyword search for users and shows the matches in a list whose rows let the user change a
 * relation or open a profile. Typing clears the shared mList and switches the right button between
 * 搜索 and 取消 through the handle handler. Pressing 搜索 starts a SearchFirendThread, which posts the
 * parsed reply back as message 0. Each search bumps searchSeq and the thread keeps the value it
 * saw, so a reply from an older search is dropped instead of mixed into the list. The list adapter
 * is only built when the Runnable posted by initList runs, so mListAdapter is null until then.
 */
package com.pelrotix.apps.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.adapter.CustomListViewBaseAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.SeachFriendVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.httputils.RequstUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchForFriend extends CustomListBaseActivity implements Runnable{

	/**
	 * Last text taken from the search box; SearchFirendThread reads it on its own thread when it
	 * runs.
	 */
	private String keyword = "";
	
	/**
	 * Shared result list: the text watcher clears it, message 0 appends to it and the adapter
	 * reads rows from it by position.
	 */
	private List<userVO> mList;
	
	private Handler handler = new Handler();
	ListAdapter mListAdapter;

	private Button rightBtn = null;
	private EditText search = null;
	/**
	 * The order matters: drawLayout needs the content view set by the base class, and initList
	 * must create mList before the posted run() hands it to the base list.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getListView().setDividerHeight(0);
		// Without extras clickable keeps its default true; with extras but no "click" key,
		// getBoolean returns false and avatar images are made unclickable.
		if(getIntent().getExtras() != null){
			clickable = getIntent().getExtras().getBoolean("click");
		}
		drawLayout();
		initList();
		showKeyBoard();
	}

	private void initList() {
		mList = new ArrayList<userVO>();
		// The list is registered here first and the adapter is built later, in run(), once the
		// handler processes the post.
		initCacheList(mList, false, true);
		handler.post(this);
	}
	
	/**
	 * The Timer thread waits 500 ms and then toggles the soft keyboard, which opens it when it is
	 * hidden.
	 */
	public void showKeyBoard(){
		Timer timer = new Timer();  
		timer.schedule(new TimerTask() {  
		    @Override  
		    public void run() {  
		    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		    }  
		}, 500);  
    }
	
	public void cleanKeyBoard(EditText edittext){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0); 
    }
	
	private void drawLayout() {
		rightBtn = (Button) findViewById(R.id.rightBtn);
		search = (EditText) findViewById(R.id.search);
		search.setFocusable(true);
		search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-blank text clears old results and resets SearchText, so pressing search
				// again with the same keyword as before still starts a new request.
				if(!s.toString().trim().equals("") && s.toString()!=null){
					keyword = s.toString();
					SearchText = "";
					
					if(mList!=null){
						mList.clear();
					}
					
					handle.sendEmptyMessage(1); //更改按钮状态  搜索
					
				}else{
					if(mList!=null){
						mList.clear();
					}
					// Blank text empties the list and sets the button to 取消 through message 2, so
					// a press now closes the screen.
					handle.sendEmptyMessage(2);
					
					superHandler.sendEmptyMessage(2);
					
					mListAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cleanKeyBoard(search);
				// A search runs only when the label is 搜索; with 取消 or an empty label the screen
				// finishes.
				if(!"".equals(rightBtn.getText().toString().trim()) && "搜索".equals(rightBtn.getText().toString())){
					// Pressing again with the text of the last search does nothing. For example,
					// searching "ab" twice sends one request, while "ab" and then "abc" sends two.
					if(!SearchText.equals(search.getText().toString()) ){
						
						superHandler.sendEmptyMessage(3);
						
						keyword = search.getText().toString();
						
						SearchText = keyword;
						// Example: after two searches searchSeq is 2 and the second thread carries
						// seq 2. A late reply tagged 1 is then ignored by message 0.
						searchSeq++;
						
						mListAdapter.notifyDataSetChanged();
						
						// The middle loading view is shown only while the list has no rows;
						// SearchFirendThread hides it after its request.
						if(mList.size()<=0){
							showLoadViewForMiddle(true);
						}
						
						new SearchFirendThread().start();
					}
				}else{
					finish();
				}
			}
		});
		
	}

	@Override
	public void run() {
		// Hands mList and a new ListAdapter to the base list; setList also reports code 200 to the
		// base class.
		initList(this,new DashiListCallBack() {
			
			@Override
			public List<?> setList() {
				setJsonCode(200);
				return mList;
			}
			
			@Override
			public CustomListViewBaseAdapter setAdaper() {
				mListAdapter = new ListAdapter(SearchForFriend.this);
				return mListAdapter;
			}
			
			@Override
			public Object onLoading() {
				return null;
			}
			
			@Override
			public void onLoadingEnd() {
			}
			
			@Override
			public void setOnItemClickListener(ListView listView) {
			}
			
			@Override
			public void isEmpty() {
			}
		});
	}

	/**
	 * Builds one row per entry of mList and reads the outer fields mList and clickable directly.
	 */
	private class ListAdapter extends CustomListAdapter{

	    private Context mContext;

	    private LayoutInflater mInflater;
	    
	    private ImageDownloader iconDownloader;
	    
	    
	    

		@Override
		protected Object initList() {
			return mList;
		}

		@Override
		protected PageChangeListener setPageChangeLisener() {
			return new PageChangeListener() {
				
				@Override
				public Object onLoading() {
					return null;
				}
				
				@Override
				public ListView setListView() {
					return getListView();
				}
			};
		}
		
		

	    private class Holder {
	    	private CustomImageView icon_for_find = null;
	    	private CustomTextView friend_name = null;
	    	private TextView friend_time = null;
	    	private CustomTextView friend_num = null;
	    	private ImageView add_friend_btn = null;
	    	private LinearLayout findfrienditem =null;
	    }
		

	    public ListAdapter(Context context) {
	    	super();
	    	mContext = context;
	    	mInflater = LayoutInflater.from(context);
			Bitmap defaultIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.no_upload_head);
			iconDownloader = new ImageDownloader(mContext, defaultIcon,Global.defaultImgDir);
			iconDownloader.setMode(ImageDownloader.Mode.CORRECT);
			// The default head bitmap is shown by the downloader for icons it has not loaded.
			iconDownloader.setThread(Thread.currentThread());
		}


		@Override
		public View getAmazingView(final int position, View convertView, ViewGroup arg2) {
			Holder aHolder;
			// Row views are found once and kept in a Holder tag, so recycled rows skip the inflate
			// and findViewById calls.
			if (convertView == null) {
				aHolder = new Holder();
				convertView = mInflater.inflate(R.layout.search_for_friend_item, null);
				aHolder.icon_for_find = (CustomImageView) convertView.findViewById(R.id.icon_for_find);
				aHolder.friend_name = (CustomTextView) convertView.findViewById(R.id.friend_name);
				aHolder.friend_time= (TextView) convertView.findViewById(R.id.friend_time);
				aHolder.friend_num= (CustomTextView) convertView.findViewById(R.id.friend_num);
				aHolder.add_friend_btn = (ImageView)convertView.findViewById(R.id.add_friend_btn);
				aHolder.findfrienditem = (LinearLayout)convertView.findViewById(R.id.findfrienditem);
				convertView.setTag(aHolder);
			} else {
				aHolder = (Holder) convertView.getTag();
			}
			
			if(mList != null){
				
				// An entry without a nickname keeps its position but its row content is hidden.
				if(mList.get(position).getNickname() == null){
					aHolder.findfrienditem.setVisibility(View.GONE);
				}else{
					aHolder.findfrienditem.setVisibility(View.VISIBLE);
				}
				int relation = mList.get(position).getStatus();
				BussinessUtil.setRelationView(relation, aHolder.add_friend_btn);
				
				iconDownloader.download(mList.get(position).getIcon("ah"),aHolder.icon_for_find.getImageView());
				aHolder.friend_name.setText(mList.get(position).getNickname());
				aHolder.friend_name.reSet();
				aHolder.add_friend_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								// Sends the row's current status. onPostRequst writes the returned
								// relation at once, and onComplate writes it again only on
								// success.
								RequstUtils.updateRelation(mContext, mList.get(position), mList.get(position).getStatus(), new RequstUtils.RelationCallback() {
									
									@Override
									public void onPostRequst(int relation) {
										mList.get(position).status = relation;
										ListAdapter.this.notifyDataSetChanged();
										
									}
									
									@Override
									public void onComplate(boolean success, int relation) {
										// The bound check matters because new typing may clear
										// mList before the request ends, and get(position) would
										// then throw.
										if(success && position < mList.size()){
											mList.get(position).status = relation;
											ListAdapter.this.notifyDataSetChanged();
										}
									}
								});
							}
							
						});
				}
				});
				
					aHolder.friend_time.setText("");
					
					// A count of zero leaves the label blank instead of showing 0.
					if(mList.get(position).commenFriendsNum!=0){
						aHolder.friend_num.setText("共同好友："  + mList.get(position).commenFriendsNum+"个");
					}else{
						aHolder.friend_num.setText("");
					}
					aHolder.icon_for_find.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							Intent intent = new Intent(mContext,NewEveryOneFragmentActivity.class);
							intent.putExtra("fragmentType", 0);
							// Opens the profile screen with fragment type 0, the signed-in user's
							// id and the row user's id.
							intent.putExtra("userid", Global.userInfo.userid);
							intent.putExtra("otherid", mList.get(position).getId());
							startActivity(intent);
							
						}
					});
					
					if(clickable){
						aHolder.icon_for_find.setImageClickable(true);
					}
					else{
						aHolder.icon_for_find.setImageClickable(false);
					}
			}else{
				aHolder.findfrienditem.setVisibility(View.GONE);
			}
			return convertView;
		}
		private int dip2px(Context context, float dpValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
		}
		
		 class uplookThread extends Thread{
				
				private int pos;
				
				public uplookThread(int position){
					pos = position;
				}
				
				public void run(){
					super.run();
					List<NameValuePair> params = new ArrayList<NameValuePair>(); 
					params.add(new BasicNameValuePair("userid", Global.userInfo.userid)); 
					params.add(new BasicNameValuePair("object_userid", mList.get(pos).id)); 
					HttpFormUtil.postUrl("upLookRelation", params, "get");
				}
			};


		
	}
	
	@Override
	protected void initContentView() {
		setContentView(R.layout.search_for_friend_layout);
	}
	
	/**
	 * Runs on the thread that created the activity. Message 0 carries the parsed result with its
	 * search number in arg1, and 1 and 2 set the right button label.
	 */
	Handler handle = new Handler(){
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				SeachFriendVO vo = (SeachFriendVO) message.obj;
				// Users are appended only for the newest search and a non-null result. The adapter
				// is refreshed in every case, so an empty or failed reply still redraws.
				if(message.arg1 == searchSeq && vo!=null && vo.getUsers() != null){
					mList.addAll(vo.getUsers());
				}
				mListAdapter.notifyDataSetChanged();
				break;
				
			case 1:
				rightBtn.setText("搜索");
				mListAdapter.notifyDataSetChanged();
				break;
			case 2:
				rightBtn.setText("取消");
				break;
			default:
				break;
			}
		};
	};
	
	private SeachFriendVO uservo = null;
	/**
	 * Keyword of the last search started; it blocks the same search from being sent twice in a
	 * row.
	 */
	private String SearchText="";
	/**
	 * Incremented on the UI thread before each SearchFirendThread is created.
	 */
	private int searchSeq = 0;
	private boolean clickable = true;
	
	public class SearchFirendThread extends Thread{
		/**
		 * Captured when the thread object is constructed, which is right after searchSeq is
		 * incremented, so it tags the reply with this search's number.
		 */
		private final int seq = searchSeq;
		public void run() { 
			// A blank keyword sends nothing and posts no message.
			if(!keyword.trim().equals("") && keyword!=null){
				Gson gson = new Gson();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", Global.userInfo.userid));
				params.add(new BasicNameValuePair("keyword", keyword));
				String json = HttpFormUtil.postUrl("searchByKeyWord_new", params, "get");
				// The parsed result is passed with message 0, which the UI thread applies only
				// for the latest search.
				SeachFriendVO vo = null;
				try {
					// A reply that cannot be parsed becomes null, and message 0 then only
					// refreshes the list.
					vo = gson.fromJson(json, SeachFriendVO.class);
				} catch (JsonParseException e) {
					vo = null;
				}
				uservo = vo;
				handle.obtainMessage(0, seq, 0, vo).sendToTarget();
				// The loading view is hidden whether or not a result object was parsed.
				showLoadViewForMiddle(false);
			}
        }
	}
	
}
