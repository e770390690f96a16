/*
 * Backs a ListView that shows photos grouped by date and pages more groups in from the server as
 * the user scrolls to the bottom. Each group fills ceil((photos+1)/3) rows: a date row with the
 * header and the first two photos, then rows of three. rowsHash records each row's kind, and
 * getCurRowsList maps a position back to its group and photos. requestThread fetches the page
 * after starTime on a worker thread and posts the append and redraw to handler, while
 * downImageThread fetches bitmaps for the visible rows and redraws after each. The flags
 * isRequest, isEnd, isFling, pageFailed and loadRows are shared by the scroll listener, the
 * handler and both threads, and decide when a page is requested and whether the loading row shows.
 */
package com.pelrotix.apps.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelrotix.apps.bean.OtherPageVO;
import com.pelrotix.apps.bean.PhotobyAllPageListVO;
import com.pelrotix.apps.bean.photoListVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.ui.activity.PhotoInfoActivity;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.WebImageBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * getSize, initputList and getCurRowsList each work out rows from allphoto on their own, so they
 * must keep the same row arithmetic.
 */
public class PhotoListByEveryOneAdapter extends BaseAdapter{
	List<photoListVO> allphoto;
	/**
	 * Row width used by getRowsNumber; getCurRowsList and the layouts assume three per row, so
	 * changing this alone breaks the mapping.
	 */
	public int curColNumber = 3;
	private Context context;
	private ListView listView;
	private ViewGroup.LayoutParams imageParams;
	/**
	 * 1 while a loading row follows the data rows, 0 when it is hidden; getCount adds it, and
	 * getInfo only fetches while it is 1.
	 */
	public int loadRows = 1;
	/**
	 * Row count seen by the previous requestThread; a request that finds no growth hides the
	 * loading row.
	 */
	public int lastCount = 0;
	/**
	 * Lets getView start the first fetch just once.
	 */
	boolean firstRequest=true;
	boolean isRequest = false;
	/** A page failed: the user's next scroll may ask for it again. */
	boolean pageFailed = false;
	/**
	 * True during touch scroll and fling; downImageThread ends its loop as soon as it turns true.
	 */
	private boolean isFling = false;
	PhotobyAllPageListVO pagevo=new PhotobyAllPageListVO();
	photoListVO dateImgVO=new photoListVO();
	WebImageBuilder wb=null;
	/**
	 * Time of the last loaded group, sent as starTime so the server returns the groups after it;
	 * empty before the first page.
	 */
	String starTime="";
	/**
	 * Groups asked for per page; a shorter reply marks the end of the list.
	 */
	int pageSize=10;
	Gson gson;
	OtherPageVO homepage=null;
	/**
	 * Set once a short page arrives; onScroll then asks for no more.
	 */
	boolean isEnd=false;
	String userid;
	String otherid;
	Intent intent=new Intent();
    /**
     * Row position mapped to "dateRow" or "photoRow" by initputList; getView and getCurRowsList
     * read it to choose a row's layout and contents.
     */
    HashMap<Integer, String>  rowsHash = new HashMap<Integer, String> ();      
    private boolean isRefersh = false;
    private final int REFERSH = 0;
    /**
     * Message codes for handler, which also handles the literal codes 86, 87 and 96.
     */
    private final int GETDATA = 1;
    private final int DOWNLOADIMAGE = 2;
    private final int GETDATAREFERSH = 3;
	/**
	 * vo is kept by reference, so pages appended later also land in the caller's list. The scroll
	 * listener is registered here, so without a listView neither scroll paging nor image loading
	 * on idle happens.
	 */
	public PhotoListByEveryOneAdapter(String userid,List<photoListVO> vo,Context context,ListView listView,String otherid){
		allphoto = vo;
		this.context = context;
		this.listView = listView;
		this.userid=userid;
		this.otherid=otherid;
		if(this.listView != null){
			this.listView.setOnScrollListener(scrollListener);
		}
		wb=new WebImageBuilder(context);
	}
	/**
	 * Data rows plus the loading row. Example: groups of 2 and 5 photos take 1 and 2 rows, so with
	 * the loading row shown the count is 4.
	 */
	public int getCount() {
		return getSize()+loadRows;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int id) {
		return 0;
	}

	/**
	 * A new view is inflated on every call and convertView is not reused, so bitmaps and click
	 * listeners are set afresh each time.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
			// Row 0 always uses the date layout and reads group 0 directly.
			if (position==0) {
				convertView=LayoutInflater.from(context).inflate(R.layout.photo_all_listview_layout_item1, null);
				setLayoutTitle(convertView,position);
			} else if (loadRows == 0 || position < getCount() - loadRows ) {
				try{
					if(rowsHash!=null&&"dateRow".equals(rowsHash.get(position))){
						convertView=LayoutInflater.from(context).inflate(R.layout.photo_all_listview_layout_item1, null);
						 setLayoutTitle(convertView,position);
					}else{
						convertView=LayoutInflater.from(context).inflate(R.layout.photo_all_listview_layout_item2, null);
						 setLayoutPhoto(convertView,position);
					}
				}catch(Exception ex){	
				}
			} else {
				// Only reached when loadRows is 1; the tag marks the view as the loading row.
				if (loadRows >0) {
					convertView=LayoutInflater.from(context).inflate(R.layout.list_progress_bar_item, null);
	                 convertView.setTag("loading");
				}
			}
			// The first time a row near the end is drawn with the loading row shown, one GETDATA
			// message goes out and the handler runs getInfo. Example: with a count of 4,
			// getCount()-1-loadRows is 2, so drawing position 2 or 3 fires it.
			if (position!=0&&loadRows==1&&position>=getCount()-1-loadRows&&firstRequest) {
				if (firstRequest) {
					handler.sendEmptyMessage(GETDATA);
				}
				if (firstRequest) {
					firstRequest=false;
				}
			}
		return convertView;
	}
	/**
	 * Fills a date row: header text from the group and up to two photo slots. A slot with no photo
	 * gets a dark background and no click listener.
	 */
	private void setLayoutTitle(View convertView,int position){
		TextView weekTxt=(TextView) convertView.findViewById(R.id.weekTxt);
		TextView dateTxt=(TextView) convertView.findViewById(R.id.dateTxt);
		TextView numTxt=(TextView) convertView.findViewById(R.id.photoNumTxt);
		TextView sceneryTxt=(TextView) convertView.findViewById(R.id.sceneryTxt);
		
		BtnImageView photoImgView1=(BtnImageView) convertView.findViewById(R.id.photoImgView1);
		BtnImageView photoImgView2=(BtnImageView) convertView.findViewById(R.id.photoImgView2);
		ImageView photoLock1=(ImageView) convertView.findViewById(R.id.photoLock1);
		ImageView photoLock2=(ImageView) convertView.findViewById(R.id.photoLock2);
		
		
		HashMap<Integer, Object> map=getCurRowsList(position);
		List<photoListVO> voListTmp=new ArrayList<photoListVO>();
		photoListVO voTmp=new photoListVO();;
		List<photoVO> list=(List<photoVO>) map.get(1);
		voTmp=(photoListVO) map.get(0);
		if (voTmp!=null) {
			weekTxt.setText(TimeUtil.getWeekTime(Long.valueOf(voTmp.getTime())));
			dateTxt.setText(TimeUtil.getDateTime(Long.valueOf(voTmp.getTime())));
			numTxt.setText(voTmp.getNum()+"张");
			sceneryTxt.setText(voTmp.getPlace());
		}

		// A photo counts as present only if its name is non-null.
		if (list!=null&&list.size()>0&&list.get(0).getName()!=null) {
			photoImgView1.setImageBitmap(list.get(0).getIcon());
			final String photoid=list.get(0).getId();
			// This local otherid hides the field: the extra sent is the photo's own user id, added
			// only when it is not the empty string.
			final String otherid=list.get(0).getUserId();
			photoImgView1.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					intent.setClass(context, PhotoInfoActivity.class);
					intent.putExtra("photoid", photoid);
					intent.putExtra("userid", userid);
					if (!"".equals(otherid)) {
						intent.putExtra("otherid", otherid);
					}
					context.startActivity(intent);
				}
			});
		} else {
			photoImgView1.setBackgroundColor(Color.parseColor("#1a1a1a"));
		}
		if (list!=null&&list.size()>1&&list.get(1).getName()!=null) {
			photoImgView2.setImageBitmap(list.get(1).getIcon());
			final String photoid=list.get(1).getId();
			final String otherid=list.get(1).getUserId();
			photoImgView2.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					intent.setClass(context, PhotoInfoActivity.class);
					intent.putExtra("photoid", photoid);
					intent.putExtra("userid", userid);
					if (!"".equals(otherid)) {
						intent.putExtra("otherid", otherid);
					}
					context.startActivity(intent);
				}
			});
		} else {
			photoImgView2.setBackgroundColor(Color.parseColor("#1a1a1a"));
		}
	}
	/**
	 * Fills a photo row of up to three slots from the photos getCurRowsList picks for the
	 * position; each slot is handled as in setLayoutTitle.
	 */
	private void setLayoutPhoto(View convertView,int position){
		BtnImageView photoImgView1=(BtnImageView) convertView.findViewById(R.id.photoImgView1);
		BtnImageView photoImgView2=(BtnImageView) convertView.findViewById(R.id.photoImgView2);
		BtnImageView photoImgView3=(BtnImageView) convertView.findViewById(R.id.photoImgView3);
		
		ImageView photoLock1=(ImageView) convertView.findViewById(R.id.photoLock1);
		ImageView photoLock2=(ImageView) convertView.findViewById(R.id.photoLock2);
		ImageView photoLock3=(ImageView) convertView.findViewById(R.id.photoLock3);
		
		
		HashMap<Integer, Object> map=getCurRowsList(position);
		List<photoListVO> voListTmp=new ArrayList<photoListVO>();
		List<photoVO> list=(List<photoVO>) map.get(1);

		if (list!=null&&list.size()>0&&list.get(0).getName()!=null) {
			photoImgView1.setImageBitmap(list.get(0).getIcon());
			final String photoid=list.get(0).getId();
			final String otherid=list.get(0).getUserId();
			photoImgView1.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					intent.setClass(context, PhotoInfoActivity.class);
					intent.putExtra("photoid", photoid);
					intent.putExtra("userid", userid);
					if (!"".equals(otherid)) {
						intent.putExtra("otherid", otherid);
					}
					context.startActivity(intent);
				}
			});
		} else {
			photoImgView1.setBackgroundColor(Color.parseColor("#1a1a1a"));
		}
		if (list!=null&&list.size()>1&&list.get(1).getName()!=null) {
			photoImgView2.setImageBitmap(list.get(1).getIcon());
			final String photoid=list.get(1).getId();
			final String otherid=list.get(1).getUserId();
			photoImgView2.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					intent.setClass(context, PhotoInfoActivity.class);
					intent.putExtra("photoid", photoid);
					intent.putExtra("userid", userid);
					if (!"".equals(otherid)) {
						intent.putExtra("otherid", otherid);
					}
					context.startActivity(intent);
				}
			});
		} else {
			photoImgView2.setBackgroundColor(Color.parseColor("#1a1a1a"));
		}
		if (list!=null&&list.size()>2&&list.get(2).getName()!=null) {
			photoImgView3.setImageBitmap(list.get(2).getIcon());
			final String photoid=list.get(2).getId();
			final String otherid=list.get(2).getUserId();
			photoImgView3.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					intent.setClass(context, PhotoInfoActivity.class);
					intent.putExtra("photoid", photoid);
					intent.putExtra("userid", userid);
					if (!"".equals(otherid)) {
						intent.putExtra("otherid", otherid);
					}
					context.startActivity(intent);
				}
			});
		} else {
			photoImgView3.setBackgroundColor(Color.parseColor("#1a1a1a"));
		}
	}
    /**
     * Runs on the handler's thread after GETDATA, and starts a request only while the loading row
     * is shown.
     */
    public synchronized void getInfo() {	
		if(loadRows==1) {
			new requestThread().start();
			// onScroll asks for no page while this one is on its way.
			isRequest = true;
		}
    }
    /**
     * Total data rows over all groups, each rounded up with its header slot; 0 when allphoto is
     * null.
     */
    private int getSize() {
		int RowNums = 0;
		if(allphoto != null) {
			for(int i = 0; i < allphoto.size(); i++) {
				RowNums+=getRowsNumber(allphoto.get(i).getPhotoList().size()+1);
			}
			return RowNums;
		} else {
			return RowNums;
		}
	}
    /**
     * Ceiling of len / curColNumber. Example with three columns: 3 gives 1, 5 gives 2 and 6 gives
     * 2.
     */
    public int getRowsNumber(int len){
    	return (len%curColNumber==0)?len/curColNumber:len/curColNumber+1;
    }

    /**
     * Puts the group header under key 0 (date rows only) and the row's photos under key 1. It
     * counts rows in init across groups until init reaches position, so it follows the same
     * numbering as initputList.
     */
    public HashMap<Integer, Object> getCurRowsList(int position){
    	int init=0,rows=0;
    	int k;
        boolean quit=false;
        HashMap<Integer, Object> map=new HashMap<Integer, Object>();
    	List<photoVO> list=new ArrayList<photoVO>();
    	photoListVO voTmp=new photoListVO();
    	// Position 0 is group 0's date row; this throws if allphoto is empty.
    	if (position==0) {
    		voTmp.setTime(allphoto.get(position).getTime());
    		voTmp.setPlace(allphoto.get(position).getPlace());
    		voTmp.setNum(allphoto.get(position).getPhotoList().size());
    		map.put(0, voTmp);
    		for( k=0;k<allphoto.get(position).getPhotoList().size();k++){
    			list.add(allphoto.get(position).getPhotoList().get(k));
    		}
    		map.put(1, list);
		} else {
			for(int i = 0; i < allphoto.size(); i++) {
	    		rows=getRowsNumber(allphoto.get(i).getPhotoList().size()+1);
	    		// A date-row match can only fall at j == 0, since initputList marks only first
	    		// rows as date rows. The whole group is returned, and setLayoutTitle shows its
	    		// first two photos.
	    		if (rowsHash!=null&&"dateRow".equals(rowsHash.get(position))) {
	    			for(int j = 0; j < rows; j++) {
		    			if (position==init) {
		    				voTmp.setTime(allphoto.get(i).getTime());
				    		voTmp.setPlace(allphoto.get(i).getPlace());
				    		voTmp.setNum(allphoto.get(i).getPhotoList().size());
				    		map.put(0, voTmp);
				    		for( k=0;k<allphoto.get(i).getPhotoList().size();k++){
				    			list.add(allphoto.get(i).getPhotoList().get(k));
				    		}
				    		map.put(1, list);
		    				quit=true;
				    		break;
						} else {
							init++;
						}
		    		}
				} else {
					for(int j = 0; j < rows; j++) {
		    			if (position==init) {
				    		int len=allphoto.get(i).getPhotoList().size();
				    		// Photo row j holds indices 3j-1 to 3j+1, because the header takes the
				    		// date row's first slot. Example: j = 1 gives photos 2, 3 and 4, and
				    		// indices past the end throw and are skipped by the catch.
				    		int tmp=3*j-1;
				    		for( k=0;k<3;k++){
					    		try {
									list.add(allphoto.get(i).getPhotoList().get(tmp+k));
								} catch (Exception e) {
								}
				    		}
				    		map.put(1, list);
				    		quit=true;
				    		break;
						} else {
							init++;
						}
		    		}
				}
	    		// Stops the group loop once the row is found; with no match, as for the loading
	    		// row, the map comes back empty.
	    		if (quit) {
					break;
				}
			}
		}
		return map;
    }
    /**
     * Rebuilds rowsHash from allphoto, marking each group's first row as a date row. Keys restart
     * at 0, so entries are overwritten as the list grows. Example: groups of 2 and 5 give {0:
     * dateRow, 1: dateRow, 2: photoRow}. Without a rebuild after an append, getView draws the new
     * rows as photo rows.
     */
    public void initputList(){
    	int rows=0;
    	int init=0;
    	int j;
    	for(int i = 0; i < allphoto.size(); i++) {
    		rows=getRowsNumber(allphoto.get(i).getPhotoList().size()+1);
    		for( j = 0; j < rows; j++) {

    			if (j==0) {
    				rowsHash.put(init, "dateRow");
				} else {
					rowsHash.put(init, "photoRow");
				}
    			init++;
    		}
		}
    	if (init<6) {//如果加载出来的行数比底部加载框行数还少，就不显示底部行
    		loadRows=0;
		}

    }
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		private int currPos = -1;
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				// Going idle starts a download pass for the rows now visible.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					isFling = false;
					new downImageThread().start();
				break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					isFling = true;
					if (pageFailed) {
						pageFailed = false;
						isRequest = false;
					}
				break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					isFling = true;
				break;
			}

		}
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next page only when the last item is visible and at least two groups
				// are loaded. isRequest blocks repeated requests and is cleared once a page is
				// appended, or on the user's next scroll after a page failed.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount > 0
						&&allphoto!=null
						&&allphoto.size()-1>0) {
					// Written on the UI thread even while a request runs; requestThread reads it
					// when it builds its parameters.
					starTime=allphoto.get(allphoto.size()-1).getTime();
					if(!isRequest&&!isEnd) {
						new requestThread().start();
						isRequest = true;
					}
				}
		}
	};

	/**
	 * Waits one second, then downloads each photo of the visible rows in turn, 100 ms apart. It
	 * sets each bitmap on the photoVO that getCurRowsList returns and sends 96 so the list redraws
	 * after every image.
	 */
	class downImageThread extends Thread {
		public void run() {
			
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			isRefersh = false;
			if (listView == null) {
				return;
			}
			int begin = listView.getFirstVisiblePosition();
			int end = listView.getLastVisiblePosition();
			int count = getCount();
			if(listView != null) {
				// A scroll that sets isFling ends the pass early; the loading row's position
				// yields an empty map and is skipped.
				for (int i = begin; i <= end && i < count && !isFling; i++) {
					HashMap<Integer, Object> map=getCurRowsList(i);
					List<photoVO> list=new ArrayList<photoVO>();
					list=(List<photoVO>) map.get(1);
					if (list!=null) {
						for (int j = 0; j < list.size(); j++) {
							Bitmap btmp=wb.getBitmapFromUrl(list.get(j).getName("hl"));
							list.get(j).setIcon(btmp);
							handler.sendEmptyMessage(96);
							try {
								sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
			
				}
				// After one download pass the loading row is hidden, on the UI thread.
				if(loadRows == 1)
					handler.sendEmptyMessage(86);

			}
		}
		
	}
	
	/**
	 * Created without a Looper argument, so messages and posted runnables run on the thread that
	 * builds the adapter; the adapter's list changes and redraws are posted here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GETDATA:
					getInfo();
				break;
				case DOWNLOADIMAGE:
					new downImageThread().start();
				break;
				// 86 hides the loading row and redraws; 87 shows the end-of-list toast; 96 only
				// redraws after an image arrives.
				case 86:
					loadRows = 0;
					notifyDataSetChanged();
				break;
				case 87:
					GlobalUtil.shortToast(context,
							R.string.page_end);
				break;
				case 96:
					notifyDataSetChanged();
				break;
			}
		}
	};
	/**
	 * Fetches one page of groups after starTime on a worker thread; the reply is parsed here, and
	 * the list changes are posted to handler.
	 */
	class requestThread extends Thread {
		public void run() {
				 gson=new Gson();  
				 
				 	List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userid", userid));
					params.add(new BasicNameValuePair("starTime", starTime));
					// screenItems carries pageSize, 10, as a string.
					params.add(new BasicNameValuePair("screenItems", pageSize+""));
					// If the row count has not grown since the previous request, the loading row
					// is removed. The count is read and changed on the UI thread.
					handler.post(new Runnable() {
						public void run() {
							if(loadRows == 1 && lastCount >= getCount()) {
								loadRows = 0;
								notifyDataSetChanged();
							}
							lastCount = getCount();
						}
					});
					String resultJson = HttpFormUtil.postUrl("userAllPhotos", params,"get");
					try {
						pagevo=gson.fromJson( resultJson,PhotobyAllPageListVO.class);
					} catch (JsonSyntaxException e) {
						// A reply that doesn't parse is a failed page, as no reply is.
						pagevo = null;
					}
					
					// New groups are appended after the last one, and starTime moves to that
					// group's time so the next page starts there. The list is redrawn once they
					// are added, and again as downImageThread loads their images.
					if ((pagevo!=null&&pagevo.getAllphoto().size()>0)||allphoto.size()>0) {
						if(allphoto != null && pagevo != null){
							// Captured now, so the posted runnable appends this page even if a
							// later request replaces pagevo.
							final List<photoListVO> page = pagevo.allphoto;
							// The list and its row map change on the UI thread, with the redraw.
							handler.post(new Runnable() {
								public void run() {
									allphoto.addAll(page);
									isRequest = false;
									starTime=allphoto.get(allphoto.size()-1).getTime();
									initputList();
									notifyDataSetChanged();
								}
							});
						} else {	
							handler.post(new Runnable() {
								public void run() {
									loadRows = 1;
									// A page that failed may be asked for again on the user's
									// next scroll, not on each layout.
									pageFailed = true;
									notifyDataSetChanged();
								}
							});
						}
						// A page shorter than pageSize is the last. With 10 asked for, 7 groups
						// set isEnd, and so does an empty page.
						if (pagevo !=null&&(pagevo.allphoto.size()<=0||pagevo.allphoto.size()<pageSize)) {
							isEnd=true;
						}
						// Images are fetched at once unless the user is scrolling; otherwise the
						// next idle state starts the pass.
						if(!isFling) {
								new downImageThread().start();
						}
					} else {
						handler.sendEmptyMessage(86);
					}
			super.run();
		}
		
	}
	/**
	 * Fetches the main-page data for userid and otherid and stores it in homepage. A malformed
	 * reply throws JsonSyntaxException out of run, because it is not caught here as it is in
	 * requestThread.
	 */
	class requestEveryOneInfoThread extends Thread {
		public void run() {
				 gson=new Gson();  
				 List<photoListVO> homelocationvo = new ArrayList<photoListVO>();
				 
				 	List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userid", userid));
					params.add(new BasicNameValuePair("otherid", otherid));
					String json = HttpFormUtil.postUrl("mainPage", params,"get");
					homepage=gson.fromJson( json,OtherPageVO.class);
			super.run();
		}
		
	}
}
