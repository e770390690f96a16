/*
 * Renders a list of photo groups as a grid of rows, three cells per row, and pages more groups in
 * from the server as the user reaches the bottom. Each group takes one title row, in which the
 * title fills one cell and the first two photos fill the others, plus enough photo rows of three
 * for the rest. getCount, getView and getCurRowsList all derive row positions from the group
 * sizes, using the same ceiling division and the rowsHash map rebuilt by initputList. A background
 * requestThread fetches one page and reports back by message code to the handler, which appends
 * the page on the UI thread, moves the starTime cursor and decides whether the trailing loading
 * row stays.
 */
package com.pelrotix.apps.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.PhotobyPlacePageListVO;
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

/**
 * Rows do not map one-to-one to groups, so every position must be resolved through getRowsNumber
 * over all groups in order.
 */
public class PhotoListByPlaceAdapter___ extends BaseAdapter {

	private Context context;
	/**
	 * Column count for getRowsNumber; photo rows still read a fixed three photos in
	 * getCurRowsList.
	 */
	public int curColNumber = 3;
	/**
	 * Number of trailing loading rows, 1 or 0; it is added to getCount, and several paths only
	 * fetch while it is 1.
	 */
	public int loadRows = 1;
	List<photoListVO> allphoto;
	/**
	 * Row count captured by the handler before it appends the previous page, used to detect a page
	 * that added no rows.
	 */
	public int lastCount = 0;
	/**
	 * Lets getView send GETDATA only once, for the initial load.
	 */
	boolean firstRequest = true;
	/**
	 * Set when onScroll starts a request and cleared by the handler's 98 case, so scrolling at the
	 * bottom cannot start overlapping requests.
	 */
	boolean isRequest = false;
	/**
	 * Set by the scroll listener whenever the list is being touched or flung, and cleared when it
	 * goes idle.
	 */
	private boolean isFling = false;
	/**
	 * Last parsed page, written by the request thread and read by the handler after message 98.
	 */
	PhotobyPlacePageListVO pagevo = new PhotobyPlacePageListVO();
	photoListVO dateImgVO = new photoListVO();
	WebImageBuilder wb = null;
	String userid;
	Gson gson;
	/**
	 * Paging cursor: the time of the last loaded group, sent as starTime so the server returns
	 * what follows it.
	 */
	String starTime = "";
	/**
	 * Sent as screenItems; a page shorter than this marks the end of the data.
	 */
	int pageSize = 10;
	boolean isEnd = false;
	String placeId = null;
	String otherid = null;
	Intent intent = new Intent();
	int relationstate = 0;
	/**
	 * Maps each row position to "dateRow" for a group's first row or "photoRow" otherwise; getView
	 * picks the layout from it.
	 */
	HashMap<Integer, String> rowsHash = new HashMap<Integer, String>();
	private boolean isRefersh = false;
	/**
	 * Only GETDATA is sent by name; the handler otherwise switches on the literal codes 98, 96, 87
	 * and 86.
	 */
	private final int REFERSH = 0;
	private final int GETDATA = 1;
	private final int DOWNLOADIMAGE = 2;
	private final int GETDATAREFERSH = 3;
	private ListView listView;
	FrameLayout msg_null;
	private ImageDownloader imageDown;
	private Bitmap defaultImage;
	private ViewGroup.LayoutParams imageParams;

	/**
	 * The context must be an Activity, since it is cast to reach the application's image temp
	 * directory.
	 */
	public PhotoListByPlaceAdapter___(String userid, List<photoListVO> vo,
			Context context, ListView listView, FrameLayout msg_null, 
			String placeId, String otherid) {
		this.allphoto = vo;
		this.context = context;
		this.listView = listView;
		this.userid = userid;
		this.msg_null = msg_null;
		this.placeId = placeId;
		this.otherid=otherid;
		// The scroll listener drives every page after the first.
		if (this.listView != null) {
			this.listView.setOnScrollListener(scrollListener);
		}
		wb = new WebImageBuilder(context);

		LvPhotoApplication mApplication = (LvPhotoApplication) ((Activity) context)
				.getApplication();
		String imgDir =mApplication.getImage_temp_dir()+ "/";
		defaultImage = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.white1_background);
		imageDown = new ImageDownloader(context, defaultImage,imgDir);
	}
	
	/**
	 * Data rows plus the loading row while loadRows is 1; with no groups this is 1, so the list
	 * shows only the loading row.
	 */
	@Override
	public int getCount() {
		return getSize() + loadRows;
	}

	/**
	 * Items are not exposed; rows are resolved by position through getCurRowsList.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Each call inflates a fresh view instead of reusing convertView, so lock visibility and click
	 * listeners start from the layout, not from another row's state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions below getCount() minus loadRows are data rows; an exception while binding one
		// is swallowed and the view is returned as far as it got.
		if (loadRows == 0 || position < getCount() - loadRows) {
			try {
				if (rowsHash != null
						&& "dateRow".equals(rowsHash.get(position))) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.photo_by_place_listview_layout_item1, null);
					setLayoutTitle(convertView, position);
				} else {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.photo_by_place_listview_layout_item2, null);
					setLayoutPhoto(convertView, position);
				}
			} catch (Exception e) {

			}
		} else if (loadRows > 0) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_progress_bar_item, null);
			convertView.setTag("loading");
		}
		// Fires when the position is at least getCount() minus 2, e.g. with no data getCount is 1
		// and position 0 qualifies, so the first draw triggers the first fetch.
		if (loadRows==1&&position >= getCount() - 1 - loadRows && firstRequest) {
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
	 * Fills a group's title row: weekday, date, the photo count and place from the summary, and
	 * the first two photos in the two image cells.
	 */
	private void setLayoutTitle(View convertView, int position) {		
		TextView weekTxt = (TextView)convertView.findViewById(R.id.weekTxt);
		TextView dateTxt = (TextView)convertView.findViewById(R.id.dateTxt);
		TextView numTxt = (TextView)convertView.findViewById(R.id.photoNumTxt);
		TextView sceneryTxt = (TextView)convertView.findViewById(R.id.sceneryTxt);
		
		BtnImageView photoImgView1 = (BtnImageView)convertView.findViewById(R.id.photoImgView1);
		BtnImageView photoImgView2 = (BtnImageView)convertView.findViewById(R.id.photoImgView2);
		ImageView photoLock1 = (ImageView)convertView.findViewById(R.id.photoLock1);
		ImageView photoLock2 = (ImageView)convertView.findViewById(R.id.photoLock2);
		
		// Key 0 holds the group summary and key 1 the group's full photo list; only indexes 0 and
		// 1 are shown here.
		HashMap<Integer, Object> map = getCurRowsList(position);
		photoListVO voTmp =new photoListVO();
		voTmp = (photoListVO) map.get(0);
		List<photoVO> list=new ArrayList<photoVO>();
		list=(List<photoVO>) map.get(1);
		// The stored time is a numeric string parsed with Long.valueOf before formatting.
		if(voTmp!=null){
			weekTxt.setText(TimeUtil.getWeekTime(Long.valueOf(voTmp.getTime())));
			dateTxt.setText(TimeUtil.getDateTime(Long.valueOf(voTmp.getTime())));
			numTxt.setText(voTmp.getNum()+"张");
			sceneryTxt.setText(voTmp.getPlace());
		}
		String photoid;
		if(list!= null&&list.size()>0&&list.get(0).getName() != null){
			imageDown.download(list.get(0).getName("hl"),photoImgView1);
			photoid = list.get(0).getId();
			// A photo is locked, with no click listener, when relationstate is below 3, its
			// sceneryid is empty and otherid is set; otherwise tapping opens PhotoInfoActivity.
			if(relationstate<3&&"".equals(list.get(0).getSceneryid())&&otherid!=null){
				photoLock1.setVisibility(View.VISIBLE);
			}else{						
				// Copied into a final local so the anonymous listener captures this cell's id.
				final String clickedPhotoId = photoid;
				photoImgView1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The shared intent field is reused; each click overwrites photoid and
						// userid before starting the activity.
						intent.setClass(context, PhotoInfoActivity.class);
						intent.putExtra("photoid", clickedPhotoId);
						intent.putExtra("userid", userid);
						if (!"".equals(otherid)){
							intent.putExtra("otherid", otherid);
						}
						context.startActivity(intent);
					}
				});														
			}
		}
		if(list!= null&&list.size()>1&&list.get(1).getName() != null){
			imageDown.download(list.get(1).getName("hl"),photoImgView2);
			photoid = list.get(1).getId();
			if(relationstate<3&&"".equals(list.get(1).getSceneryid())&&otherid!=null){
				photoLock2.setVisibility(View.VISIBLE);
			}else{						
				final String clickedPhotoId = photoid;
				photoImgView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						intent.setClass(context, PhotoInfoActivity.class);
						intent.putExtra("photoid", clickedPhotoId);
						intent.putExtra("userid", userid);
						if (!"".equals(otherid)){
							intent.putExtra("otherid", otherid);
						}
						context.startActivity(intent);
					}
				});														
			}
		}		

	}

	/**
	 * Fills a photo row with up to three photos; cells beyond the list size keep their layout
	 * defaults and get no listener.
	 */
	private void setLayoutPhoto(View convertView, int position) {
		BtnImageView photoImgView1 = (BtnImageView)convertView.findViewById(R.id.photoImgView1);
		BtnImageView photoImgView2 = (BtnImageView)convertView.findViewById(R.id.photoImgView2);
		BtnImageView photoImgView3 = (BtnImageView)convertView.findViewById(R.id.photoImgView3);
		ImageView photoLock1 = (ImageView)convertView.findViewById(R.id.photoLock1);
		ImageView photoLock2 = (ImageView)convertView.findViewById(R.id.photoLock2);
		ImageView photoLock3 = (ImageView)convertView.findViewById(R.id.photoLock3);				
		
		HashMap<Integer, Object> map = getCurRowsList(position);
		List<photoVO> list=new ArrayList<photoVO>();
		// For photo rows getCurRowsList returns only key 1, the three or fewer photos for this
		// row.
		list=(List<photoVO>) map.get(1);
		String photoid;
		if(list!= null&&list.size()>0&&list.get(0).getName() != null){
			imageDown.download(list.get(0).getName("hl"),photoImgView1);
			photoid = list.get(0).getId();
			// Same lock rule as the title row: relationstate below 3, empty sceneryid and non-null
			// otherid.
			if(relationstate<3&&"".equals(list.get(0).getSceneryid())&&otherid!=null){
				photoLock1.setVisibility(View.VISIBLE);
			}else{						
				final String clickedPhotoId = photoid;
				photoImgView1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						intent.setClass(context, PhotoInfoActivity.class);
						intent.putExtra("photoid", clickedPhotoId);
						intent.putExtra("userid", userid);
						if (!"".equals(otherid)){
							intent.putExtra("otherid", otherid);
						}
						context.startActivity(intent);
					}
				});														
			}
		}
		if(list!= null&&list.size()>1&&list.get(1).getName() != null){
			imageDown.download(list.get(1).getName("hl"),photoImgView2);
			photoid = list.get(1).getId();
			if(relationstate<3&&"".equals(list.get(1).getSceneryid())&&otherid!=null){
				photoLock2.setVisibility(View.VISIBLE);
			}else{						
				final String clickedPhotoId = photoid;
				photoImgView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						intent.setClass(context, PhotoInfoActivity.class);
						intent.putExtra("photoid", clickedPhotoId);
						intent.putExtra("userid", userid);
						if (!"".equals(otherid)){
							intent.putExtra("otherid", otherid);
						}
						context.startActivity(intent);
					}
				});														
			}
		}		
		// Third cell exists only on photo rows, since the title row's first cell is the title.
		if(list!= null&&list.size()>2&&list.get(2).getName() != null){
			imageDown.download(list.get(2).getName("hl"),photoImgView3);
			photoid = list.get(2).getId();
			if(relationstate<3&&"".equals(list.get(2).getSceneryid())&&otherid!=null){
				photoLock3.setVisibility(View.VISIBLE);
			}else{						
				final String clickedPhotoId = photoid;
				photoImgView3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						intent.setClass(context, PhotoInfoActivity.class);
						intent.putExtra("photoid", clickedPhotoId);
						intent.putExtra("userid", userid);
						if (!"".equals(otherid)){
							intent.putExtra("otherid", otherid);
						}
						context.startActivity(intent);
					}
				});														
			}
		}		

	}

	/**
	 * 开始获取数据
	 */
	public synchronized void getInfo() {
		// Only starts a request while the loading row is shown; isRequest and isEnd are not
		// checked on this path.
		if (loadRows==1) {
			new requestThread().start();
		}
	}

	/**
	 * 把获取到的数据分栏展示出来。
	 */
	private Handler handler = new Handler() {
		// Runs on the thread that created the adapter, so list mutation and notifyDataSetChanged
		// happen there rather than in requestThread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETDATA:
				getInfo();
				break;
			case 98:
				// lastCount was taken before the previous page was appended, so if the count has
				// not grown since, that page added no rows; e.g. lastCount 9 and getCount 9 drops
				// the loading row.
				if (loadRows==1
						&& lastCount >= getCount()) {
					loadRows = 0;
				}
				lastCount = getCount();
				if (allphoto != null && pagevo != null) {
					relationstate = pagevo.getRelationstate();
					// Groups are appended in server order, then rowsHash is rebuilt over the whole
					// list.
					allphoto.addAll(pagevo.photolistByPlace);
					isRequest = false;
					// The cursor moves to the last group's time so the next request continues
					// after it.
					starTime = allphoto.get(allphoto.size()-1).getTime();
					initputList();
				} else {
					loadRows = 1;
					isRequest = false;
				}
				// A page of fewer than pageSize groups, e.g. 7 of 10, stops further
				// scroll-triggered requests.
				if(pagevo!=null&&(pagevo.photolistByPlace.size() <= 0||pagevo.photolistByPlace.size()<pageSize)){
					isEnd = true;
				}
				notifyDataSetChanged();
				break;
			case 96:
				notifyDataSetChanged();
				break;
			case 87:
				GlobalUtil.shortToast(context, R.string.page_end);
				break;
			// Sent when the first fetch returns nothing: the loading row goes away and the
			// empty-state view is shown.
			case 86:
				loadRows = 0;
				notifyDataSetChanged();
				msg_null.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 请求下一页数据
	 */
	class requestThread extends Thread {
		@Override
		public void run() {
			// Runs off the UI thread and hands results back only through handler messages.
			gson = new Gson();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add((new BasicNameValuePair("userid", userid)));
			params.add((new BasicNameValuePair("placeId", placeId)));
			params.add((new BasicNameValuePair("starTime", starTime)));
			// otherid is sent only when non-null.
			params.add((new BasicNameValuePair("screenItems", pageSize+"")));
			if(otherid!=null){
				params.add((new BasicNameValuePair("otherid", otherid)));
			}
			String resultJson = HttpFormUtil.postUrl(
					"myFootMarkByPlace", params, "get");
			pagevo = gson.fromJson(resultJson,
					PhotobyPlacePageListVO.class);
			// Evaluates as (page non-null and non-empty) or groups already loaded, so an empty
			// page after earlier data still goes through the 98 path.
			if (pagevo !=null&&pagevo.getPhotolistByPlace().size() > 0
					|| allphoto.size() > 0) {
				handler.sendEmptyMessage(98);
			} else {
				handler.sendEmptyMessage(86);
			}
			super.run();
		}
	}
	
	/**
	 * Requests the next page when the last row becomes visible.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		private int currPos = -1;

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				isFling = false;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				isFling = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				isFling = true;
				break;
			default:
				break;
			}
		};

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Needs the last visible row to be the last item and at least two groups loaded before
			// it fetches.
			if ((firstVisibleItem + visibleItemCount) == totalItemCount
					&& totalItemCount > 0 && allphoto!=null
					&& allphoto.size() - 1 > 0) {
				starTime = allphoto.get(allphoto.size() - 1).getTime();
				// isRequest is set on the UI thread right after the thread starts, blocking
				// repeats until the handler clears it.
				if (!isRequest&&!isEnd) {
					new requestThread().start();
					isRequest = true;
				}
			}
		}
	};
	
	/**
	 * 获取该List<PhotoList>的总行数
	 * 
	 * @return
	 */
	private int getSize() {
		// Sums each group's rows; e.g. groups of 2 and 5 photos give 1 and 2 rows, 3 in total.
		int RowNums = 0;
		if (allphoto != null) {
			for (int i = 0; i < allphoto.size(); i++) {
				RowNums += getRowsNumber(allphoto.get(i).getPhotoList().size() + 1);
			}
			return RowNums;
		} else {
			return RowNums;
		}
	}

	/**
	 * 把图片数量除以每行的列数，算出每个PhotoList要占的总行数
	 * 
	 * @param len
	 * @return
	 */
	public int getRowsNumber(int len) {
		// Ceiling division by curColNumber; len 8 gives 8 % 3 = 2, so 8 / 3 + 1 = 3 rows.
		return len % curColNumber == 0 ? len / curColNumber : len
				/ curColNumber + 1;
	}

	/**
	 * 获得当前行的 List<photoVO> 数据
	 * 
	 * @param position
	 * @return
	 */
	public HashMap<Integer, Object> getCurRowsList(int position) {
		// Walks the groups in order, advancing init by each group's row count until it equals
		// position, then returns that group's summary and photos for a title row or a three-photo
		// slice for a photo row.
		HashMap<Integer, Object> map = new HashMap<Integer, Object>();
		List<photoVO> list = new ArrayList<photoVO>();
		photoListVO voTmp =new photoListVO();
		int init = 0;
		boolean quit = false;
		// Position 0 is always the first group's title row, so it is answered directly without the
		// walk.
		if(position == 0){
			voTmp.setTime(allphoto.get(position).getTime()); 
			voTmp.setPlace(allphoto.get(position).getPlace());
			voTmp.setNum(allphoto.get(position).getPhotoList().size());
			map.put(0, voTmp);
			for (int k = 0; k < allphoto.get(position).getPhotoList().size(); k++) {
				list.add(allphoto.get(position).getPhotoList().get(k));
			}
			map.put(1, list);
			return map;
		}else{
			for (int i = 0; i < allphoto.size(); i++) {
				int rows = getRowsNumber(allphoto.get(i).getPhotoList().size() + 1);
				// The row kind comes from rowsHash, so initputList must have run for this
				// position; a title row returns the whole list and its summary.
				if (rowsHash != null && "dateRow".equals(rowsHash.get(position))) {
					for (int j = 0; j < rows; j++, init++) {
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
					}
				}else{
					for (int j = 0; j < rows; j++, init++) {
						if (position == init) {
							// 首行已被标题占去一格，故从 j*3-1 开始取
							int tmp = j*3-1;
							// Row j covers photos j*3-1 to j*3+1; with 7 photos row 1 gets indexes
							// 2 to 4 and row 2 gets 5 and 6, while index 7 throws and is skipped.
							for (int k = 0; k < 3; k++) {
								// 超出图片数量时忽略
								try {
									list.add(allphoto.get(i).getPhotoList().get(tmp+k));
								} catch (Exception e) {
								}
							}
							map.put(1, list);
							quit = true;
							break;
						}
					}
				}
				
				
				// Stops the group walk once the row is found; if none matches, an empty map is
				// returned.
				if (quit){
					break;
				}
			}
			return map;
		}

	}
	/**
	 * Rebuilds rowsHash from scratch over all groups, keeping it aligned with getSize after each
	 * append.
	 */
	public void initputList(){
		int init = 0;
		for (int i = 0; i < allphoto.size(); i++) {
			// The +1 reserves the title cell; a group of 5 photos takes ceil(6/3) = 2 rows, the
			// first marked dateRow and the second photoRow.
			int rows = getRowsNumber(allphoto.get(i).getPhotoList().size()+1);
			for (int j = 0; j < rows; j++, init++) {
				if (j == 0) {
					rowsHash.put(init, "dateRow");
				}else{
					rowsHash.put(init, "photoRow");
				}
			}
		}
		// Fewer than six rows in total hides the loading row, e.g. 1 + 2 rows from groups of 2 and
		// 5 photos gives 3 and sets loadRows to 0.
		if (init < 6) {
			loadRows = 0;
		}
	}
    
}
