/*
 * Shows a user's travel timeline. On create it fetches the first 20 city-change records, turns
 * them into year, month and day rows, and lists them. It loads further pages of 20 each time the
 * list is scrolled to its footer. The target user is the intent's otherid, or the signed-in user
 * when that is empty, and the share button stays visible only in that second case. Paging keeps
 * lastId, curGroupTime and isRequestNextState across requests, so headers carry on from the
 * previous page and only one page loads at a time. Sharing first fetches a title, text and URL
 * from the server, then sends a webpage message to a WX chat or timeline; the other menu entries
 * open CommunityActivity.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.ShareUserChangeCitysVO;
import com.pelrotix.apps.bean.UserChangeCitys_v260;
import com.pelrotix.apps.bean.UserChangeCitys_v260_Item_VO;
import com.pelrotix.apps.ui.activity.fragment.PhotoListByDateFragmentActivity;
import com.pelrotix.apps.ui.view.ActionItem;
import com.pelrotix.apps.ui.view.QuickAction;
import com.pelrotix.apps.utils.GsonUtils;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.TimeUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 足迹，变化，时间轴
 */
public class FootMarkTimeLineActivity extends Activity implements View.OnClickListener{
	private ListView listview;
	private Adapter mAdapter;
	private TextView mFooterTxtView;
	private TextView mFooterLoadingTxt;
	private LayoutInflater mInflater;
	private TextView mProgressBar;
	private View loadingView;
	/**
	 * Rows shown by the adapter. The first request replaces this list and each later page appends
	 * to it.
	 */
	private ArrayList<FootMarkTimeLineVO> mList;
	private TextView changeNumTxt;
	/**
	 * User whose timeline is shown. Null or empty means the signed-in user, both for the requests
	 * and for whether the share button is shown.
	 */
	private String otherid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.footmark_timeline_layout);
		mInflater = LayoutInflater.from(this);
		mList =  new ArrayList<FootMarkTimeLineVO>();
		if(getIntent()!=null){
			otherid = getIntent().getStringExtra("otherid");
		}
		initLayout();

		new requestList().execute();
		

		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		// Both share flags come from one check of the installed app's supported API level against
		// a fixed threshold. Below it, either share shows the version-too-low dialog instead of
		// sending.
		if(api.getWXAppSupportAPI()>=0x21020001){
			isToFriend = true;
			isToWXMessage = true;
		}else{
			isToFriend = false;
			isToWXMessage = false;
		}
		api.registerApp(APP_ID);

	}
	
	private void initLayout() {
		mProgressBar = (TextView)findViewById(R.id.progressBar);
		// The progress text stays visible and the list stays hidden until the first request
		// returns, whatever its result.
		mProgressBar.setVisibility(View.VISIBLE);
		listview = (ListView)findViewById(R.id.listview);
		listview.setVisibility(View.GONE);
		mAdapter = new Adapter();
		loadingView = getFooterView();
		// The footer is added before setAdapter and is counted by the list. So the last visible
		// position equals getCount()-1 only when the footer itself is on screen.
		listview.addFooterView(loadingView);
		listview.setAdapter(mAdapter);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page once scrolling stops with the footer visible. The flag is
				// cleared here and set again only in requestPhotosNextPage.onPostExecute, so
				// repeated idle events cannot start overlapping requests.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& isRequestNextState) {
					isRequestNextState = false;
					loadingView.setVisibility(View.VISIBLE);
					new requestPhotosNextPage().execute();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		changeNumTxt = (TextView)findViewById(R.id.changeNumTxt);
		Button returnBtn = (Button)findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button shareBtn = (Button)findViewById(R.id.shareBtn);
		// Viewing another user's timeline hides sharing, because the share request always sends
		// the signed-in user's id.
		if(!TextUtils.isEmpty(otherid)){
			shareBtn.setVisibility(View.GONE);
		}
		shareBtn.setOnClickListener(this);
	}


	private View getFooterView() {
		mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.loading_text, null);
		mFooterLoadingTxt = (TextView)view.findViewById(R.id.loadingTxt);
		return view;
	}
	/**
	 * Reads the mList field on every call, so replacing that field in requestList is enough for
	 * notifyDataSetChanged to show the new rows.
	 */
	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Inflates the row and caches its views in a Holder tag only when no recycled view is
			// given; recycled views reuse the tagged Holder.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.footmark_timeline_item_layout, null);
				holder.yearLayout =(LinearLayout)convertView.findViewById(R.id.yearLayout);
				holder.monthLayout =(LinearLayout)convertView.findViewById(R.id.monthLayout);
				holder.dayLayout =(LinearLayout)convertView.findViewById(R.id.dayLayout);
				holder.lineLayout =(LinearLayout)convertView.findViewById(R.id.lineLayout);
				holder.yearBtn =(Button)convertView.findViewById(R.id.yearBtn);
				holder.monthBtn =(Button)convertView.findViewById(R.id.monthBtn);
				holder.dayPoint =(ImageView)convertView.findViewById(R.id.dayPoint);
				holder.dayTxt =(TextView)convertView.findViewById(R.id.dayTxt);
				holder.weekTxt =(TextView)convertView.findViewById(R.id.weekTxt);
				holder.contextTxt =(TextView)convertView.findViewById(R.id.contextTxt);
				holder.photocontentTxt =(TextView)convertView.findViewById(R.id.photocontentTxt);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			// The row kind is the first non-empty field of year, month and day. Each branch sets
			// the visibility of every layout, because a recycled view still carries the previous
			// row's state.
			if(!TextUtils.isEmpty(mList.get(position).year)){
				holder.yearLayout.setVisibility(View.VISIBLE);
				holder.yearBtn.setText(mList.get(position).year);
				holder.dayLayout.setVisibility(View.GONE);
				holder.monthLayout.setVisibility(View.GONE);
				holder.lineLayout.setVisibility(View.GONE);
			}else if(!TextUtils.isEmpty(mList.get(position).month)){
				holder.monthLayout.setVisibility(View.VISIBLE);
				holder.monthBtn.setText(mList.get(position).month);
				holder.yearLayout.setVisibility(View.GONE);
				holder.dayLayout.setVisibility(View.GONE);
				// Month rows show the connecting line and year rows do not.
				holder.lineLayout.setVisibility(View.VISIBLE);
			}else if(!TextUtils.isEmpty(mList.get(position).day)){
				holder.dayLayout.setVisibility(View.VISIBLE);
				// The listener is replaced on each bind so it uses this row's position. It opens
				// the photo list with the row's place text and its time range from min_time to
				// end_time.
				holder.dayLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FootMarkTimeLineActivity.this,PhotoListByDateFragmentActivity.class);
						intent.putExtra("otherid", otherid);
						intent.putExtra("titlePlace", mList.get(position).content);
						intent.putExtra("end_time", mList.get(position).end_time);
						intent.putExtra("min_time", mList.get(position).min_time);
						startActivity(intent);
					}
				});
				if(mList.get(position).isWeekend){
					holder.dayPoint.setImageResource(R.drawable.dot_timeline_sunday);
				}else{
					holder.dayPoint.setImageResource(R.drawable.dot_timeline_day);
				}
				holder.dayTxt.setText(mList.get(position).day);
				holder.weekTxt.setText(mList.get(position).week);
				holder.contextTxt.setText(mList.get(position).content);
				holder.photocontentTxt.setText(mList.get(position).photocontent);
				holder.yearLayout.setVisibility(View.GONE);
				holder.monthLayout.setVisibility(View.GONE);
				holder.lineLayout.setVisibility(View.VISIBLE);
			}else{
				holder.yearLayout.setVisibility(View.GONE);
				holder.monthLayout.setVisibility(View.GONE);
				holder.dayLayout.setVisibility(View.GONE);
				holder.lineLayout.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		public class Holder {
			private LinearLayout yearLayout;
			private LinearLayout monthLayout;
			private LinearLayout dayLayout;
			private LinearLayout lineLayout;
			private Button yearBtn;
			private Button monthBtn;
			private ImageView dayPoint;
			private TextView dayTxt;
			private TextView weekTxt;
			private TextView contextTxt;
			private TextView photocontentTxt;
		}
	}
	/**
	 * True while no next-page request is in flight. It starts true so the first scroll to the
	 * footer may request a page.
	 */
	private boolean isRequestNextState = true;
    /*
     * 
     * 第一次请求
     */
	private class requestList extends AsyncTask<Void, Void, UserChangeCitys_v260>{
        @Override
        protected UserChangeCitys_v260 doInBackground(Void... params) {
            ArrayList<NameValuePair> pams = new ArrayList<NameValuePair>();
            // When otherid is empty, the signed-in user's id is sent in its place, so the server
            // always receives both parameters.
            pams.add(new BasicNameValuePair("userid",Global.userInfo.userid));
            if(!TextUtils.isEmpty(otherid)){
            	pams.add(new BasicNameValuePair("otherid",otherid));
            }else{
            	pams.add(new BasicNameValuePair("otherid",Global.userInfo.userid));
            }
            // Page size; the next-page request asks for the same count.
            pams.add(new BasicNameValuePair("items","20"));
            String resultJson = HttpFormUtil.postUrl("userChangeCitys_v260", pams,"get");
            return GsonUtils.fromJson(resultJson, UserChangeCitys_v260.class);
        }
        @Override
        protected void onPostExecute(UserChangeCitys_v260 result) {
        	// Hidden and shown whatever the result, so a failed request leaves an empty list
        	// instead of a spinner.
        	mProgressBar.setVisibility(View.GONE);
        	listview.setVisibility(View.VISIBLE);
    		if(result != null && result.result != null && result.result.size()>0){	
    			mList =  getResetList(result.result);
    			// The first record's changeNum plus one is the total shown. For example, changeNum
    			// 11 gives 出行12次. The value is also stored on the global user info.
    			Global.userInfo.changeNum = result.result.get(0).changeNum +1;
    			changeNumTxt.setText("出行"+Global.userInfo.changeNum+"次");
    			handler.sendEmptyMessage(MSG_REFRESH);
    		}
        }

    }
	private static final int MSG_REFRESH = 96;
	/**
	 * Created during activity construction on the main thread, so notifyDataSetChanged runs on the
	 * UI thread.
	 */
	private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case MSG_REFRESH:
				mAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
    	};
    };
    
   /**
    * createDate of the last grouped record, or -1 before any. It is kept across pages, so a page
    * that starts in the same month as the previous page's last record adds no duplicate headers.
    */
   private long curGroupTime = -1;
	   /**
	    * Builds the rows in record order: an optional year header, an optional month header, then
	    * one day row per record. Each record is compared with the previous one through
	    * curGroupTime. For example, a second record in the same year and month as the first adds
	    * only its day row.
	    */
	   private ArrayList<FootMarkTimeLineVO> getResetList(ArrayList<UserChangeCitys_v260_Item_VO> result) {
		   ArrayList<FootMarkTimeLineVO> list = new ArrayList<FootMarkTimeLineVO>();
		   for(int i=0; i<result.size(); i++){
			   if(!TimeUtil.checkSameYear(curGroupTime, result.get(i).createDate)){
				   FootMarkTimeLineVO tmpvo = new FootMarkTimeLineVO();
				   tmpvo.year = TimeUtil.getYearByTime(result.get(i).createDate)+"年";
				   list.add(tmpvo);
			   }
			   if(!TimeUtil.checkSameMonth(curGroupTime, result.get(i).createDate)){
				   FootMarkTimeLineVO tmpvo = new FootMarkTimeLineVO();
				   tmpvo.month = TimeUtil.getMonthTime(result.get(i).createDate)+"月";
				   list.add(tmpvo);
			   }
			   
			   FootMarkTimeLineVO tmpvo = new FootMarkTimeLineVO();
			   tmpvo.day = TimeUtil.getDateTime(result.get(i).createDate);
			   // Shows the record's changeNum plus one with its city. For example, changeNum 2 in
			   // a city reads 第3次出行 followed by that city.
			   tmpvo.content = "第"+(result.get(i).changeNum+1)+"次出行   "+result.get(i).cityName;
			   tmpvo.week = TimeUtil.getWeekTime(result.get(i).createDate);
			   // The photo range ends one past updateDate. For example, updateDate 5000 gives
			   // end_time 5001, and min_time is the createDate.
			   tmpvo.end_time =result.get(i).updateDate+1;
			   tmpvo.min_time = result.get(i).createDate;
			   // A week text containing 六 or 日 marks the row as a weekend and selects the other
			   // dot image.
			   if(tmpvo.week.contains("六") || tmpvo.week.contains("日")){
				   tmpvo.isWeekend = true;
			   }
			   String str = "";
			   // For example, photoNum 3 with uploadNum 0 gives 拍摄 3张; both counts nonzero append
			   // 上传 n张; both zero leave the text empty.
			   if(result.get(i).photoNum !=0){
				   str = str+"拍摄 "+result.get(i).photoNum+"张";
			   }
			   if(result.get(i).uploadNum !=0){
				   str = str+" 上传 "+result.get(i).uploadNum+"张";
			   }
			   tmpvo.photocontent = str;
			   list.add(tmpvo);
			   curGroupTime=result.get(i).createDate;
			   // lastId becomes the last record's id, and the next page request sends it as dId.
			   if(i == result.size()-1){
				   lastId = result.get(i).id;
			   }
		   }
		   return list;
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.shareBtn:
				// Builds the share menu with one item per title string. Titles are indexed
				// together with the six icons, so the array must hold at most six entries.
				QuickAction action = new QuickAction(v, LayoutParamUtils.getViewWidth(300));
				String [] title = getResources().getStringArray(R.array.array_footmarktimeline_show);
				int [] btnIcon = new int []{
						R.drawable.ico_popmenu_wxfriend,
						R.drawable.ico_popmenu_weixin,
						R.drawable.ico_popmenu_sina,
						R.drawable.ico_popmenu_tqq,
						R.drawable.ico_popmenu_qzone,
						R.drawable.ico_popmenu_renren
				};
				for (int i = 0; i < title.length; i++) {
					final int positon =i;
					ActionItem actionItem = new ActionItem();
					actionItem.setTitle(title[i]);
					actionItem.setIcon(getResources().getDrawable(btnIcon[i]));
					actionItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(FootMarkTimeLineActivity.this,CommunityActivity.class);
							intent.putExtra("isUserChange", true);
							overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
							// Positions 0 and 1 store shareType and fetch the share link. The
							// fetch's onPostExecute then sends to the timeline (0) or to a chat
							// (1). The other positions open CommunityActivity with isUserChange
							// set.
							switch (positon) {
							case 0:
								shareType = 0;
								new requestShareChangeUrl().execute();
								break;
							case 1:
								shareType = 1;
								new requestShareChangeUrl().execute();
								
								break;
							case 2:
								startActivity(intent);
								break;
							case 3:
								startActivity(intent);
								break;
							case 4:
								startActivity(intent);
								break;
							case 5:
								startActivity(intent);
								break;
							default:
								break;
							}
							action.dismiss();
						}
					});
					action.addActionItem(actionItem);
				}
				action.show();
				break;
			default:
				break;
		}
	}
	private static final String APP_ID = "YOUR_WX_APP_ID";
	private IWXAPI api;
	
	private static final int THUMB_SIZE = 150;
	private boolean isToWXMessage = false;
	private boolean isToFriend = false;

	
	private String buildTransaction(final String type) {
		// Builds a request id from the type followed by the current milliseconds; a null type
		// gives the milliseconds alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	/**
	 * Sends the share link as a webpage message to a WX chat. shareUrl, shareTitle and
	 * shareContent must already be set by requestShareChangeUrl.
	 */
	public void sendWebUrlToWeiXinFriend() {
		if (isToWXMessage) {
			try {
				WXWebpageObject webpage = new WXWebpageObject(shareUrl);
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = shareTitle;
				msg.description = shareContent;
				 bmp = BitmapFactory.decodeResource(getResources(), R.drawable.map_timeline_examples);
				    // The thumbnail is the drawable at half its width and height, so 300x200
				    // becomes 150x100.
				    thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/2, bmp.getHeight()/2, true);
				    msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(FootMarkTimeLineActivity.this);
			builder.setMessage("微信版本过低");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int whichButton) {
					dialog.cancel();
				}
			});
			builder.create().show();
		}
	}
	Bitmap bmp;
	Bitmap thumbBmp;
	/**
	 * 微信朋友圈分享
	 */
	public void sendImageToWeiXinLinkFriendRound() {
		// Same as the chat share, but sent to the timeline scene and gated by isToFriend.
		if (isToFriend) {
			try {
				WXWebpageObject webpage = new WXWebpageObject(shareUrl);
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = shareTitle;
				msg.description = shareContent;
				 bmp = BitmapFactory.decodeResource(getResources(), R.drawable.map_timeline_examples);
				    thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/2, bmp.getHeight()/2, true);
				    msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(FootMarkTimeLineActivity.this);
			builder.setMessage("微信版本过低");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int whichButton) {
					dialog.cancel();
				}
			});
			builder.create().show();
		}

	}
	/**
	 * Id of the last record loaded, sent as dId. It stays -1 until a request returns records.
	 */
	private long lastId = -1;
    /*
     * 
     * 上拉 每次分页请求
     */
	private class requestPhotosNextPage extends AsyncTask<Void, Void, UserChangeCitys_v260>{
        @Override
        protected UserChangeCitys_v260 doInBackground(Void... params) {
            ArrayList<NameValuePair> pams = new ArrayList<NameValuePair>();
            pams.add(new BasicNameValuePair("userid",Global.userInfo.userid));
            if(!TextUtils.isEmpty(otherid)){
            	pams.add(new BasicNameValuePair("otherid",otherid));
            }else{
            	pams.add(new BasicNameValuePair("otherid",Global.userInfo.userid));
            }
            pams.add(new BasicNameValuePair("dId",lastId + ""));
            pams.add(new BasicNameValuePair("items","20"));
            String resultJson = HttpFormUtil.postUrl("userChangeCitys_v260", pams,"get");
            
            return GsonUtils.fromJson(resultJson, UserChangeCitys_v260.class);
        }
        @Override
        protected void onPostExecute(UserChangeCitys_v260 result) {
    		// An empty or failed page hides the footer. The flag is still reset below, so a later
    		// scroll to the bottom tries again.
    		if(result != null && result.result != null && result.result.size()>0){
    			mList.addAll(getResetList(result.result));
    			handler.sendEmptyMessage(MSG_REFRESH);
    		}else{
    			loadingView.setVisibility(View.GONE);
    		}
    		isRequestNextState = true;
        }

    }
	
    /**
     * Filled by requestShareChangeUrl on its worker thread and read by the send methods on the UI
     * thread after onPostExecute.
     */
    String shareContent=null;
    String shareTitle=null;
    String shareUrl=null;
    /*
     * 
     * 请求分享链接
     */
	private class requestShareChangeUrl extends AsyncTask<Void, Void, String>{
        @Override
        protected String doInBackground(Void... params) {
        	String result = null;
            ArrayList<NameValuePair> pams = new ArrayList<NameValuePair>();
            pams.add(new BasicNameValuePair("userid",Global.userInfo.userid));
            String resultJson = HttpFormUtil.postUrl("shareUserChangeCitys_v260", pams,"get");
            ShareUserChangeCitysVO vo = GsonUtils.fromJson(resultJson, ShareUserChangeCitysVO.class);
    		// Only a result with state 0 sets the fields and returns ok. Otherwise null is
    		// returned, onPostExecute sends nothing, and any earlier share values stay in place.
    		if(vo != null && vo.result != null && vo.result.state ==0){	
    			shareContent = vo.result.content;
    			shareTitle = vo.result.title;
    			shareUrl = vo.result.url;
    			result = "ok";
    			
    		}
            return result;
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        	Toast.makeText(FootMarkTimeLineActivity.this, "请稍等...", 1);
        	super.onProgressUpdate(values);
        };
        @Override
        protected void onPostExecute(String result) {
        	if(!TextUtils.isEmpty(result)){
        		if(shareType == 0){
        			sendImageToWeiXinLinkFriendRound();
        		}else if(shareType == 1){
        			sendWebUrlToWeiXinFriend();
        		}
        	}
        }

    }
    /**
     * -1 until a menu choice is made; 0 sends to the timeline and 1 to a chat.
     */
    int shareType=-1;

}
