/*
 * Shows a paged, date-grouped photo grid in a ListView. Each group in allphoto takes one header
 * row (date, place, photo count and its first two photos), then rows of three photos, with an
 * optional trailing loading row. Reaching the end of the list starts requestThread, which posts
 * the form with starTime as the paging cursor, parses the JSON page with Gson and messages the
 * handler; the handler appends the groups on the UI thread, rebuilds rowsHash and refreshes.
 * downImageThread then fetches bitmaps for the visible rows into the shared photoVO objects, but
 * only while the list is not being scrolled. Flags such as loadRows, isRequest, isFling and
 * starTime are read and written by both the background threads and the UI thread.
 */
package com.pelrotix.apps.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.PhotobyAllPageListVO;
import com.pelrotix.apps.bean.photoListVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.ui.activity.PhotoInfoActivity;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.WebImageBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotoListByAllAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Columns per grid row; getRowsNumber divides by it.
	 */
	private int curColNumber = 3;
	/**
	 * 1 while a trailing loading row is shown, 0 once it is hidden. getCount adds it, and getInfo
	 * only requests data while it is 1.
	 */
	private int loadRows = 1;
	/**
	 * getCount value seen by the previous requestThread, used to tell whether the last page added
	 * any rows.
	 */
	private int lastCount = 0;
	/**
	 * Lets getView trigger the automatic first request only once.
	 */
	private boolean firstRequest = true;
	/**
	 * Set when onScroll starts a request and cleared by the handler once a page is merged, so
	 * onScroll does not start another while one is pending.
	 */
	private boolean isRequest = false;
	/**
	 * True while the list is touched or flung; download passes stop then and none are started.
	 */
	private boolean isFling = false;
	/**
	 * Last parsed page, read by the handler when message 98 arrives.
	 */
	private PhotobyAllPageListVO pagevo = new  PhotobyAllPageListVO();
	private photoListVO dateImgVO = new  photoListVO();
	private ListView listView;
	private FrameLayout msg_null;
	private WebImageBuilder wb = null;
	
	/**
	 * Paging cursor sent as starTime: the time of the last loaded group, empty before the first
	 * page.
	 */
	private String starTime = "";
	private int pageSize = 10;
	
	/**
	 * Set once a page returns fewer than pageSize groups; after that onScroll starts no more
	 * requests.
	 */
	private boolean isEnd = false;
	
	private String userid;
	private ViewGroup.LayoutParams imageParams;
	/**
	 * One Intent reused by every click listener, so extras from earlier clicks remain unless they
	 * are overwritten or removed.
	 */
	private Intent intent = new Intent();
	
	/**
	 * Maps a row position to "dateRow" or "photoRow"; rebuilt by initputList after each merge.
	 */
	private HashMap<Integer, String> rowsHash = new HashMap<Integer, String>();
	
	private boolean isRefersh = false;
	
	private final int REFERSH = 0;
	private final int GETDATA = 1;
	private final int DOWNLOADIMAGE = 2;
	private final int GETDATAREFERSH = 3;
	
	private Gson gson;
	
	private List<photoListVO> allphoto;
	
	private ImageDownloader imageDown;// 图片下载器
	String imgDir;
	private Bitmap defaultImage;
	
	
	public PhotoListByAllAdapter(String userid, List<photoListVO> vo, Context context, ListView listView, FrameLayout msg_null) {
		this.allphoto = vo;
		this.context = context;
		this.listView = listView;
		this.userid = userid;
		this.msg_null = msg_null;
		if (listView != null) {
			this.listView.setOnScrollListener(scrollListener);	
		}
		wb = new WebImageBuilder(context);
		LvPhotoApplication mApplication = (LvPhotoApplication)
	             ((Activity) context).getApplication();
		imgDir = mApplication.getImage_temp_dir()+"/";
		defaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.white1_background);
		imageDown = new ImageDownloader(context, defaultImage, imgDir);
	}
	
	
	/**
	 * Example: groups of 5 and 2 photos give 2 + 1 grid rows; with the loading row shown, getCount
	 * is 4.
	 */
	public int getCount() {
		return getSize()+this.loadRows;
	}

	
	public Object getItem(int position) {
		return null;
	}

	
	public long getItemId(int position) {
		return 0;
	}

	
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Data rows come first, so any position at or past getCount() - loadRows is the loading
		// row.
		if(loadRows == 0 || position < getCount() - loadRows) {
			try {
				// The rowsHash label chooses between the header layout and the three-photo layout.
				if (rowsHash != null && "dateRow".equals(rowsHash.get(position))) {
					if(convertView == null){
						convertView = LayoutInflater.from(this.context).inflate(R.layout.photo_all_listview_layout_item1, null);
					}
					setLayoutTitle(convertView,position);
				}else{
					if(convertView == null){
						convertView = LayoutInflater.from(this.context).inflate(R.layout.photo_all_listview_layout_item2, null);
					}
					setLayoutPhoto(convertView,position);
				}
			} catch (Exception e) {
			}
		}else{
			if (loadRows > 0) {
				if (convertView == null) {
					convertView = LayoutInflater.from(this.context)
					.inflate(R.layout.list_progress_bar_item, null);
				}
				convertView.setTag("loading");
			}
		}
		
		// On the first render that reaches the last rows, asks the UI-thread handler to start a
		// request; firstRequest makes this a one-shot trigger.
		if(loadRows == 1 && position >= this.getCount() - 1 - loadRows && firstRequest){
			if (firstRequest) {
				handler.sendEmptyMessage(GETDATA);
			}
			if (firstRequest) {
				firstRequest = false;
			}
		}
		return convertView;
	}
	
	
	/**
	 * Binds a header row. The group's time string is parsed as a long for the week and date texts,
	 * the count gets a suffix, and the two image slots show photos 0 and 1 of the group.
	 */
	private void setLayoutTitle(View convertView, int position){
		TextView weekTxt = (TextView) convertView.findViewById(R.id.weekTxt);
		TextView dateTxt = (TextView) convertView.findViewById(R.id.dateTxt);
		TextView numTxt = (TextView) convertView.findViewById(R.id.photoNumTxt);
		TextView sceneryTxt = (TextView) convertView.findViewById(R.id.sceneryTxt);
		BtnImageView photoImgView1 = (BtnImageView)convertView.findViewById(R.id.photoImgView1);
		BtnImageView photoImgView2 = (BtnImageView)convertView.findViewById(R.id.photoImgView2);
		
		HashMap<Integer, Object>  map = getCurRowsList(position);
		List<photoVO> list = new ArrayList<photoVO>();
		photoListVO voTmp = new photoListVO();
		
		// For a header row, key 0 holds a new photoListVO with the group's time, place and photo
		// count. Key 1 holds all of the group's photos, of which only the first two are shown.
		voTmp = (photoListVO) map.get(0);
		list = (List<photoVO>) map.get(1);
		if (voTmp != null) {
			weekTxt.setText(TimeUtil.getWeekTime(Long.valueOf(voTmp.getTime())));
			dateTxt.setText(TimeUtil.getDateTime(Long.valueOf(voTmp.getTime())));
			numTxt.setText(voTmp.getNum()+"张");
			sceneryTxt.setText(voTmp.getPlace());
		}
		
		//设置图片
		if(list !=null && list.size()>0 && list.get(0).getName()!=null){
			final String photoid = list.get(0).getId();
			final String otherid = list.get(0).getUserId();
			photoImgView1.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					intent.setClass(context, PhotoInfoActivity.class);
					intent.putExtra("photoid",photoid);
					intent.putExtra("userid",userid);
					// Because intent is shared, an empty otherid must be removed, or the value
					// from a previous click would be sent.
					if(!"".equals(otherid)) intent.putExtra("otherid", otherid); else intent.removeExtra("otherid");
					context.startActivity(intent);
				}
			});
			photoImgView1.setImageBitmap(list.get(0).getIcon());
		}else{
			// An empty slot gets no listener, no image and a dark background, so a recycled view
			// does not keep another photo.
			photoImgView1.setOnClickListener(null);
			photoImgView1.setImageBitmap(null);
			photoImgView1.setBackgroundColor(Color.parseColor("#1a1a1a"));
		}
		if(list !=null && list.size()>1 && list.get(1).getName()!=null){
			photoImgView2.setImageBitmap(list.get(1).getIcon());
			final String photoid = list.get(1).getId();
			final String otherid = list.get(1).getUserId();
			photoImgView2.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					intent.setClass(context, PhotoInfoActivity.class);
					intent.putExtra("photoid",photoid);
					intent.putExtra("userid",userid);
					if(!"".equals(otherid)) intent.putExtra("otherid", otherid); else intent.removeExtra("otherid");
					context.startActivity(intent);
				}
			});
		}else{
			photoImgView2.setOnClickListener(null);
			photoImgView2.setImageBitmap(null);
			photoImgView2.setBackgroundColor(Color.parseColor("#1a1a1a"));
		}
	}
	
	
	/**
	 * Binds a photo row from key 1 of getCurRowsList. When the last row of a group has fewer than
	 * three photos, the remaining slots are left blank.
	 */
	private void setLayoutPhoto(View convertView, int position){
		BtnImageView photoImgView1 = (BtnImageView)convertView.findViewById(R.id.photoImgView1);
		BtnImageView photoImgView2 = (BtnImageView)convertView.findViewById(R.id.photoImgView2);
		BtnImageView photoImgView3 = (BtnImageView)convertView.findViewById(R.id.photoImgView3);
		
		HashMap<Integer, Object>  map = getCurRowsList(position);
		List<photoVO> list = new ArrayList<photoVO>();
		
		list = (List<photoVO>) map.get(1);
		
		if(list !=null && list.size()>0 && list.get(0).getName()!=null){
			final String photoid = list.get(0).getId();
			final String otherid = list.get(0).getUserId();
			photoImgView1.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					intent.setClass(context, PhotoInfoActivity.class);
					intent.putExtra("photoid",photoid);
					intent.putExtra("userid",userid);
					if(!"".equals(otherid)) intent.putExtra("otherid", otherid); else intent.removeExtra("otherid");
					context.startActivity(intent);
				}
			});
			photoImgView1.setImageBitmap(list.get(0).getIcon());
		}else{
			photoImgView1.setOnClickListener(null);
			photoImgView1.setImageBitmap(null);
			photoImgView1.setBackgroundColor(Color.parseColor("#1a1a1a"));
		}
		if(list !=null && list.size()>1 && list.get(1).getName()!=null){
			final String photoid = list.get(1).getId();
			final String otherid = list.get(1).getUserId();
			photoImgView2.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					intent.setClass(context, PhotoInfoActivity.class);
					intent.putExtra("photoid",photoid);
					intent.putExtra("userid",userid);
					if(!"".equals(otherid)) intent.putExtra("otherid", otherid); else intent.removeExtra("otherid");
					context.startActivity(intent);
				}
			});
			photoImgView2.setImageBitmap(list.get(1).getIcon());
		}else{
			photoImgView2.setOnClickListener(null);
			photoImgView2.setImageBitmap(null);
			photoImgView2.setBackgroundColor(Color.parseColor("#1a1a1a"));
		}
		if(list !=null && list.size()>2 && list.get(2).getName()!=null){
			final String photoid = list.get(2).getId();
			final String otherid = list.get(2).getUserId();
			photoImgView3.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					intent.setClass(context, PhotoInfoActivity.class);
					intent.putExtra("photoid",photoid);
					intent.putExtra("userid",userid);
					if(!"".equals(otherid)) intent.putExtra("otherid", otherid); else intent.removeExtra("otherid");
					context.startActivity(intent);
				}
			});
			photoImgView3.setImageBitmap(list.get(2).getIcon());
		}else{
			photoImgView3.setOnClickListener(null);
			photoImgView3.setImageBitmap(null);
			photoImgView3.setBackgroundColor(Color.parseColor("#1a1a1a"));
		}
	}
	
	
	/**
	 * Reached through the GETDATA message from getView. It only starts a fetch while the loading
	 * row is shown.
	 */
	public synchronized void getInfo(){
			if (loadRows ==1) {
				requestThread th = new requestThread();
				th.start();
			}
	}

	
	/**
	 * Fetches one page of up to pageSize groups after starTime, then reports to the handler with
	 * 98 (merge) or 86 (nothing to show).
	 */
	class requestThread extends Thread{
		@Override
		public void run() {
			gson = new Gson();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("starTime", starTime));
			params.add(new BasicNameValuePair("screenItems",pageSize+""));
			
			// Example: count was 8 last time and is still 8, so the last page added no rows; the
			// loading row is hidden and lastCount becomes 7.
			int count = getCount();
			if (loadRows == 1) {
				// If the row count has not grown since the previous request, the loading row is
				// dropped, on the UI thread.
				if(lastCount >= count){
					handler.post(hideLoadingRow);
					count--;
				}
			}
			lastCount = count;
			
			String resultJson = HttpFormUtil.postUrl("userAllPhotos", params, "get");
			// Replaces pagevo from the background thread; the handler reads it later on the UI
			// thread.
			pagevo = gson.fromJson(resultJson, PhotobyAllPageListVO.class);
			
			// 98 is sent even for an empty page when groups are already loaded. 86 is sent only
			// when both the page and allphoto are empty.
			if ((pagevo != null && pagevo.getAllphoto().size() > 0) || allphoto.size()>0) {
				handler.sendEmptyMessage(98);
				
				if(pagevo != null && pagevo.allphoto != null && (pagevo.allphoto.size()<=0 || pagevo.allphoto.size()<pageSize)){
					isEnd = true;
				}
			} else {
				handler.sendEmptyMessage(86);
			}
			super.run();
		}
	}

	
	/**
	 * Counts the grid rows of all groups. Each group needs one extra slot for its header, hence
	 * size() + 1.
	 */
	private int getSize(){

		int RowNums = 0;
		if(allphoto != null){
			for (int i = 0; i < allphoto.size(); i++) {
				RowNums += this.getRowsNumber(allphoto.get(i).getPhotoList().size()+1);
			}
			return RowNums;
		}else{
			return RowNums;
		}
	}

	
	/**
	 * Ceiling division. Example with 3 columns: len 6 gives 2 rows and len 7 gives 3.
	 */
	public int getRowsNumber(int len){
		return (len%curColNumber == 0)?(len/curColNumber):(len/curColNumber+1);
	}
	
	
	/**
	 * Locates a row by walking the groups and counting their rows in init until it equals
	 * position. Key 1 is filled with the photos for that row, and key 0 with a header object for
	 * date rows. Both the walk and the early return for position 0 expect allphoto to be
	 * non-empty.
	 */
	public HashMap<Integer, Object> getCurRowsList(int position){
		HashMap<Integer, Object>  map = new HashMap<Integer, Object>();
		List<photoVO> list = new ArrayList<photoVO>();
		
		photoListVO voTmp = new photoListVO();
		
		int init = 0;
		boolean quit = false;

		// Position 0 is always the first group's header, so it is filled directly from
		// allphoto.get(0).
		if (position == 0) {
			voTmp.setTime(allphoto.get(position).getTime());
			voTmp.setPlace(allphoto.get(position).getPlace());
			voTmp.setNum(allphoto.get(position).getPhotoList().size());
			map.put(0, voTmp);
			for (int k = 0; k < allphoto.get(position).getPhotoList().size(); k++) {
				list.add(allphoto.get(position).getPhotoList().get(k));
			}
			map.put(1, list);
			return map; 
		}
		
		for (int i = 0; i < allphoto.size(); i++) {
			
			int rows = getRowsNumber(allphoto.get(i).getPhotoList().size()+1);
			
			// The branch is chosen by the label of the requested position, not by the group being
			// walked.
			if (rowsHash != null && "dateRow".equals(rowsHash.get(position))) {
				for (int j = 0; j < rows; j++) {
					if (position == init) {
						voTmp.setTime(allphoto.get(i).getTime());
						voTmp.setPlace(allphoto.get(i).getPlace());
						voTmp.setNum(allphoto.get(i).getPhotoList().size());
						map.put(0, voTmp);
						for (int k = 0; k < allphoto.get(i).getPhotoList().size(); k++) {
							list.add(allphoto.get(i).getPhotoList().get(k));
						}
						map.put(1, list);
						quit = true;
						break;
					}
					init++;
				}
			}else{
				for (int j = 0; j < rows; j++) {
					if (position == init) {
						
						int lenTmp = allphoto.get(i).getPhotoList().size();
						// the first slot of each group belongs to the date row
						int tmp = j * 3 - 1;
						for (int k = 0; k < 3; k++) {
							try {
								list.add(allphoto.get(i).getPhotoList().get(tmp +k));
							} catch (Exception e) {
								continue;
							}
						}
						map.put(1, list);
						quit = true;
						break;
					}
					init++;
				}
			}
			if (quit) {
				break;
			}
		}
		return map;
	}
	
	
	/**
	 * Runs on the thread that created the adapter. Codes: 96 refreshes the list, GETDATA starts
	 * getInfo, 98 merges a page, 86 shows the empty view, 87 shows the end toast.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 96:
					notifyDataSetChanged();
					break;
				case GETDATA:
					getInfo();
					break;
				case 98:
					if(allphoto != null && pagevo != null){
						allphoto.addAll(pagevo.allphoto);
						initputList();
						notifyDataSetChanged();
						isRequest = false;
						// Advances the paging cursor to the last merged group.
						starTime = allphoto.get(allphoto.size()-1).getTime();
					}else{
						loadRows = 1;
						isRequest = false;
					}
					if(pagevo != null && pagevo.allphoto != null && (pagevo.allphoto.size()<=0 || pagevo.allphoto.size()<pageSize)){
						isEnd = true;
					}
					// No download runs while scrolling; the next idle scroll state starts one
					// instead.
					if(!isFling){
					downImageThread th = new downImageThread();
					th.start();
					}
					break;
				case 86:
					// Removes the loading row and reveals msg_null as the empty-list view.
					loadRows = 0;
					notifyDataSetChanged();
					msg_null.setVisibility(View.VISIBLE);
					break;
				case 87:
					// Falls through to default, which does nothing more.
					GlobalUtil.shortToast(context, R.string.page_end);
				default:
					break;
			}
		}
	};
	
	
	/**
	 * Drops the loading row on the UI thread and tells the list.
	 */
	private final Runnable hideLoadingRow = new Runnable() {
		public void run() {
			loadRows = 0;
			notifyDataSetChanged();
		}
	};
	
	
	/**
	 * Tracks scrolling to pause image downloads and to fetch the next page when the last row
	 * becomes visible.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {		
		
		private int currPos = -1;
		
		
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				// Scrolling has stopped, so a new download pass covers the rows now visible.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					isFling = false;
					downImageThread th = new downImageThread();
					th.start();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					isFling = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					isFling = true;
					break;
				default:
					break;
			}
		}	
		
		
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
			// True once the last adapter row, the loading row while it is shown, is on screen.
			if ((firstVisibleItem + visibleItemCount == totalItemCount)
					&& totalItemCount > 0) {
				// Requires at least two loaded groups before paging by scroll.
				if (allphoto != null && allphoto.size()-1>0) {
					starTime = allphoto.get(allphoto.size()-1).getTime();
					if (!isRequest && !isEnd) {
						requestThread th = new requestThread();
						th.start();
						isRequest = true;
					}
				}
			}
		}	
	};
	
	
	/**
	 * Labels the first row of each group "dateRow" and the rest "photoRow", matching the walk in
	 * getCurRowsList.
	 */
	public void initputList(){
		int init = 0;
		for (int i = 0; i < allphoto.size(); i++) {
			int rows = getRowsNumber(allphoto.get(i).getPhotoList().size()+1);
			for (int j = 0; j < rows; j++) {
				if(j == 0){
				rowsHash.put(init, "dateRow");
				}else{
				rowsHash.put(init, "photoRow");
				}
				init ++;
			}
		}
		// Example: two groups of 2 photos give 1 row each, 2 in total, so the loading row is
		// dropped.
		if (init <6) {
			loadRows = 0;
		}
	}
	
	
	/**
	 * Downloads thumbnails for the visible rows one photo at a time, refreshing the list after
	 * each.
	 */
	class downImageThread extends Thread{
		@Override
		public void run() {
			try{
				// Waits one second before reading the visible range.
				Thread.sleep(1000);
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
			isRefersh = false;
			int count = getCount();
			if (listView != null) {
				int begin = listView.getFirstVisiblePosition();
				int end = listView.getLastVisiblePosition();
				// Also bounded by count, so the loading row and positions past the data are not
				// looked up.
				for (int i = begin; i <= end && i < count; i++) {
					if (isFling) {
						break;
					}
					// The returned list holds the same photoVO objects as allphoto, so setIcon
					// changes what getView draws next.
					HashMap<Integer, Object>  map = getCurRowsList(i);
					List<photoVO> list = new ArrayList<photoVO>();
					
					list = (List<photoVO>) map.get(1);
					if (list != null) {
						for (int j = 0; j < list.size(); j++) {
							Bitmap bitmap = wb.getBitmapFromUrl(list.get(j).getName("hl"));
							list.get(j).setIcon(bitmap);
							// Message 96 redraws the list after each image; the 100 ms sleep paces
							// the requests.
							handler.sendEmptyMessage(96);
							try{
								Thread.sleep(100);
							}catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// After a full pass, the loading row is hidden on the UI thread.
				if (loadRows == 1) {
					handler.post(hideLoadingRow);
				}
			}
		}
	}

}
