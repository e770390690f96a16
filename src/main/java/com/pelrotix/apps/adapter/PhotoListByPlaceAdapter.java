/*
 * Shows a place's photos in a ListView as rows grouped by date, and loads them page by page from
 * the server in the background. Each group fills ceil((photos+1)/3) rows: a date row holding the
 * group's first two photos, then photo rows of three each. A trailing loading row is added while
 * more pages may come. requestThread fetches a page and downImageThread fetches thumbnails for the
 * visible rows. Both report to the handler, which changes the list and its row map on the UI
 * thread. The scroll listener starts the next page once the last row is shown.
 */
package com.pelrotix.apps.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.google.gson.JsonSyntaxException;
import com.pelrotix.apps.bean.PhotobyPlacePageListVO;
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

public class PhotoListByPlaceAdapter extends BaseAdapter 
{
	/**设置imageView的布局参数**/
	private ViewGroup.LayoutParams imageParams;
	/**设置每行放几张图片**/
	public int curColNumber=3;
	/**加载状态，0不再提示加载缓冲条，1提示加载缓冲条 **/
	public int loadRows=1;
	/**最后一次加载成功从页面显示的列表项长度 */
	public int lastCount=0;
	/**是否是第一次请求**/
	boolean firstRequest=true;
	/**是否正在请求**/
	boolean isRequest = false;
	/** A page failed: the user's next scroll may ask for it again. */
	boolean pageFailed = false;
	/**
	 * True during touch scrolling or a fling; the thumbnail loop stops on it and message 98 then
	 * skips starting a download.
	 */
	private boolean isFling = false;
	/**
	 * Last parsed page, written by requestThread and read by handler message 98; set to null when
	 * the reply fails to parse.
	 */
	PhotobyPlacePageListVO pagevo=new PhotobyPlacePageListVO();	
	photoListVO dateImgVO=new photoListVO();
	WebImageBuilder wb=null;
	Gson gson;		
	/**开始时间点**/
	String starTime="";	
	/**分页大小**/
	int pageSize=10;
	/**是否到末端**/
	boolean isEnd=false;	
	/**该集合用来存放所有已加载的数据**/
	List<photoListVO> allphoto;
	String placeId=null;	
	String otherid=null;
	Intent intent = new Intent();
	int relationstate=0;
		
	
	/**
	 * Maps each data row index to "dateRow" or "photoRow"; it is filled by initputList and read by
	 * getView and getCurRowsList.
	 */
	HashMap<Integer, String> rowsHash=new HashMap<Integer, String>();
	private Context context;
	private ListView listView;
	private boolean isRefersh=false;
	String userid;
	private final int REFERSH=0;
	private final int GETDATA=1;
	private final int DOWNLOADIMAGE=2;
	private final int GETDATAREFERSH=3;	
	FrameLayout msg_null;
	
	/**
	 * Every change to allphoto, loadRows and the row map passes through here, so the adapter's
	 * count only changes on the thread that created the handler.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) 
		{
			switch(msg.what){
			
			// A request found no groups while nothing was loaded yet: the loading row is dropped
			// and the empty view is shown.
			case 86:
				loadRows=0;		
				notifyDataSetChanged(); 
				msg_null.setVisibility(View.VISIBLE);
				break;
				
			// Sent after each thumbnail is attached, so the row redraws with its bitmap.
			case 96:					
				notifyDataSetChanged(); 
				break;
							
			case 87:				
				GlobalUtil.shortToast(context, R.string.page_end);
				break;
				
			//解析完一页数据,添加此页到list中，并发刷新命令
			
			case 98:
				// The else branch runs when the reply failed (pagevo null) but earlier groups
				// exist, since requestThread sends 98 only when the page or allphoto has items.
				if(allphoto!=null&&pagevo!=null)
				{			
					relationstate=pagevo.getRelationstate();
					allphoto.addAll(pagevo.photolistByPlace);			
					isRequest=false;
					// The time of the last loaded group is the cursor that requestThread sends for
					// the next page.
					starTime=allphoto.get(allphoto.size()-1).getTime();
					
					// Rebuilds the row map over all groups, because the appended groups add new
					// rows after the existing ones.
					initputList();
				}
				else
				{
					loadRows=1;
					// A page that failed may be asked for again on the user's next scroll, not
					// on each layout.
					pageFailed=true;
				}
				
				//返回的数据为空或不足一页时，说明已到末端
				if(pagevo!=null&&(pagevo.photolistByPlace.size()<=0||
						pagevo.photolistByPlace.size()<pageSize))
				{
					// A short page means the server has nothing more; with pageSize 10, a page of
					// 7 groups sets isEnd and stops further requests.
					isEnd=true;
				}
				if(!isFling)
				{
					//发命令，通知下载图片
					new downImageThread().start();
				}
				notifyDataSetChanged();
				break;
			case DOWNLOADIMAGE:
				new downImageThread().start();
				break;
			case GETDATA:
				getInfo();
				break;
			}
		}
	};
	
	/**
	 * The passed list is kept and appended to, not copied; the scroll listener is set here so that
	 * paging starts once rows exist.
	 */
	public PhotoListByPlaceAdapter(String userid,List<photoListVO> vo,Context context
			,ListView listView,FrameLayout msg_null,String placeId,String otherid) 
	{
		allphoto=vo;
		this.context=context;
		this.listView=listView;
		this.userid=userid;
		this.msg_null=msg_null;
		this.placeId=placeId;
		this.otherid=otherid;
		if(this.listView!=null)
		{
			this.listView.setOnScrollListener(scrollListener);
		}
		wb=new WebImageBuilder(context);
	}
	
	/**
	 * Idle starts a thumbnail pass for the visible rows, and touch scrolling re-arms a failed
	 * page.
	 */
	private AbsListView.OnScrollListener scrollListener=new AbsListView.OnScrollListener()
	{
		private int currPos = -1;		
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			switch (scrollState) 
			{
			//空闲态
			case 0:
				isFling=false;
				new downImageThread().start();
				break;
			//滚动态	
			case 1:
				isFling=true;
				// Clearing isRequest lets onScroll send the failed page again, so a retry needs a
				// new touch scroll and does not happen on each layout.
				if(pageFailed)
				{
					pageFailed=false;
					isRequest=false;
				}
				break;
			//终点时的抛滑状态	
			case 2:
				isFling=true;				
				break;
			default:
				break;
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) 
		{
			// Fires when the last row is on screen and at least two groups are loaded; isRequest
			// stays true until message 98 clears it, so only one request is in flight.
			if(firstVisibleItem+visibleItemCount==totalItemCount&&totalItemCount>0&&allphoto!=null&&allphoto.size()-1>0)
			{
				starTime=allphoto.get(allphoto.size()-1).getTime();
				if(!isRequest&&!isEnd)
				{
					new requestThread().start();
					isRequest=true;
				}
			}
		}		
	};
	
	@Override
	public int getCount() 
	{
		// Rows for all groups plus the loading row; two groups of 5 and 1 photos give 2+1 rows,
		// plus 1 while loading.
		return getSize()+loadRows;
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
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// The trailing loadRows positions are the loading row, tagged "loading"; the other
		// positions are data rows.
		if(loadRows!=0&&position>=getCount()-loadRows)
		{
			if (loadRows>0)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.list_progress_bar_item, null);
				convertView.setTag("loading");	
			}		
		}
		else
		{
			try {
				//先判断是否是时间栏，即一组数据的第一行,这里再判断样式
				if(rowsHash!=null&&"dateRow".equals(rowsHash.get(position)))
				{				
					// A view is inflated on each call rather than reusing convertView, so the lock
					// icons and listeners of an earlier row never carry over.
					convertView=LayoutInflater.from(context).inflate(
							R.layout.photo_by_place_listview_layout_item1, null);
					setLayoutTitle(convertView,position);
				}
				//非时间栏时
				else
				{					
					convertView=LayoutInflater.from(context).inflate(
							R.layout.photo_by_place_listview_layout_item2, null);
					setLayoutPhoto(convertView,position);					
				}	
			} catch (Exception e) {}							
		}
		
		// 首次显示到列表末尾附近时，发请求命令获取数据
		if(loadRows==1&&position>=getCount()-1-loadRows&&firstRequest)
		{			
			// On an empty list getCount is 1, so position 0 meets the test and sends the first
			// GETDATA; firstRequest makes this happen once.
			if(firstRequest)
			{
				handler.sendEmptyMessage(GETDATA);
			}
			
			if(firstRequest)
			{
				firstRequest=false;
			}
		}
		return convertView;
	}
	
	/**
	 * Fills a date row with its group's week, date, photo count and place, and with the group's
	 * first two photos.
	 */
	private void setLayoutTitle(View convertView,int position) {
		TextView weekTxt=(TextView)convertView.findViewById(R.id.weekTxt);
		TextView dateTxt=(TextView)convertView.findViewById(R.id.dateTxt);
		TextView numTxt=(TextView)convertView.findViewById(R.id.photoNumTxt);
		TextView sceneryTxt=(TextView)convertView.findViewById(R.id.sceneryTxt);
		BtnImageView photoImgView1=(BtnImageView)convertView.findViewById(R.id.photoImgView1);
		BtnImageView photoImgView2=(BtnImageView)convertView.findViewById(R.id.photoImgView2);
		ImageView photoLock1 = (ImageView)convertView.findViewById(R.id.photoLock1);
		ImageView photoLock2 = (ImageView)convertView.findViewById(R.id.photoLock2);
		HashMap<Integer, Object> map=getCurRowsList(position);
		List<photoVO> list=new ArrayList<photoVO>();
		photoListVO voTmp = new photoListVO();
		voTmp=(photoListVO)map.get(0);
		list=(List<photoVO>)map.get(1);
		
		if (voTmp != null)
		{
			weekTxt.setText(TimeUtil.getWeekTime(Long.valueOf(voTmp.getTime())));
			dateTxt.setText(TimeUtil.getDateTime(Long.valueOf(voTmp.getTime())));		
			numTxt.setText(voTmp.getNum()+"张");
			sceneryTxt.setText(voTmp.getPlace());
		}
		if(list!=null&&list.size()>0)
		{	
			if(list.get(0).getName() != null)
			{
				photoImgView1.setImageBitmap(list.get(0).getIcon());
				String photoid = list.get(0).getId();
				// The lock is shown, and no click listener is set, only when relationstate is
				// below 3, the photo has an empty sceneryid and otherid is set.
				if (relationstate < 3 && 
						"".equals(list.get(0).getSceneryid()) && otherid != null) {
					photoLock1.setVisibility(android.view.View.VISIBLE);
				}
				else{
					final String p = photoid;
		        	// The shared intent gets its extras overwritten on each click; otherid is
		        	// added unless it is the empty string.
		        	photoImgView1.setOnClickListener(new View.OnClickListener() {			
						@Override
						public void onClick(View v) {
							intent.setClass(context, PhotoInfoActivity.class);
							intent.putExtra("photoid",  p);
							intent.putExtra("userid", userid);
							if (!"".equals(otherid)) {
								intent.putExtra("otherid", otherid);
							}
							context.startActivity(intent);
						}
					});			
				}
			}
		}
		
		if(list!=null&&list.size()>1)
		{
			if (list.get(1).getName() != null) {
				photoImgView2.setImageBitmap(list.get(1).getIcon());
				String photoid = list.get(1).getId();
				if (relationstate < 3 && 
						"".equals(list.get(1).getSceneryid()) && otherid != null) {
					photoLock2.setVisibility(android.view.View.VISIBLE);
				}
				else{
					final String p = photoid;
					photoImgView2.setOnClickListener(new View.OnClickListener() {			
						@Override
						public void onClick(View v) {
							intent.setClass(context, PhotoInfoActivity.class);
							intent.putExtra("photoid", p);
							intent.putExtra("userid", userid);
							if (!"".equals(otherid)) {
								intent.putExtra("otherid", otherid);
							}
							context.startActivity(intent);
						}
					});
				}
			}
		}
	}

	/**
	 * Fills a photo row with up to three photos; slots for missing photos stay unset.
	 */
	private void setLayoutPhoto(View convertView,int position)
	{
		BtnImageView photoImgView1=(BtnImageView)convertView.findViewById(R.id.photoImgView1);
		BtnImageView photoImgView2=(BtnImageView)convertView.findViewById(R.id.photoImgView2);
		BtnImageView photoImgView3=(BtnImageView)convertView.findViewById(R.id.photoImgView3);
		ImageView photoLock1 = (ImageView)convertView.findViewById(R.id.photoLock1);
		ImageView photoLock2 = (ImageView)convertView.findViewById(R.id.photoLock2);
		ImageView photoLock3 = (ImageView)convertView.findViewById(R.id.photoLock3);
		HashMap<Integer, Object> map=getCurRowsList(position);
		List<photoVO> list=new ArrayList<photoVO>();
		list=(List<photoVO>)map.get(1);
		if(list!=null&&list.size()>0)
		{
			if (list.get(0).getName() != null) {
				photoImgView1.setImageBitmap(list.get(0).getIcon());
				String photoid = list.get(0).getId();
				if (relationstate < 3 && 
						"".equals(list.get(0).getSceneryid()) && otherid != null) {
					photoLock1.setVisibility(android.view.View.VISIBLE);
				}
				else{
					final String p = photoid;
					photoImgView1.setOnClickListener(new View.OnClickListener() {			
						@Override
						public void onClick(View v) {
							intent.setClass(context, PhotoInfoActivity.class);
							intent.putExtra("photoid", p);
							intent.putExtra("userid", userid);
							if (!"".equals(otherid)) {
								intent.putExtra("otherid", otherid);
							}
							context.startActivity(intent);
						}
					});
				}
			}
		}
		
		if(list!=null&&list.size()>1)
		{
			if (list.get(1).getName() != null) {
				photoImgView2.setImageBitmap(list.get(1).getIcon());
				String photoid = list.get(1).getId();
				if (relationstate < 3 && 
						"".equals(list.get(1).getSceneryid()) && otherid != null) {
					photoLock2.setVisibility(android.view.View.VISIBLE);
				}
				else{
					final String p = photoid;
					photoImgView2.setOnClickListener(new View.OnClickListener() {			
						@Override
						public void onClick(View v) {
							intent.setClass(context, PhotoInfoActivity.class);
							intent.putExtra("photoid", p);
							intent.putExtra("userid", userid);
							if (!"".equals(otherid)) {
								intent.putExtra("otherid", otherid);
							}
							context.startActivity(intent);
						}
					});
				}
			}
		}
		
		if(list!=null&&list.size()>2)
		{
			if(list.get(2).getName() != null)
			{
				photoImgView3.setImageBitmap(list.get(2).getIcon());
				String photoid = list.get(2).getId();
				if (relationstate < 3 && 
						"".equals(list.get(2).getSceneryid()) && otherid != null) {
					photoLock3.setVisibility(android.view.View.VISIBLE);
				}
				else{
					final String p = photoid;
					photoImgView3.setOnClickListener(new View.OnClickListener() {			
						@Override
						public void onClick(View v) {
							intent.setClass(context, PhotoInfoActivity.class);
							intent.putExtra("photoid", p);
							intent.putExtra("userid", userid);
							if (!"".equals(otherid)) {
								intent.putExtra("otherid", otherid);
							}
							context.startActivity(intent);
						}
					});
				}
			}
		}
		
	}
	
	/**
	 * Starts a request only while the loading row shows.
	 */
	public synchronized void getInfo() 
	{
		if(loadRows==1)
		{			
			new requestThread().start();
		}	
	}
	
	//获取当前集合行数，作为维持加载栏显示或消失的依赖
	private int getSize()
	{
		// Sums each group's row count; the loading row is added separately by getCount.
		int RowNums=0;
		if(allphoto!=null)
		{
			for(int i=0;i<allphoto.size();i++)
			{
				RowNums+=getRowsNumber(allphoto.get(i).getPhotoList().size()+1);
			}
			return RowNums;
		}			
		else
		{			
			return RowNums;
		}			
	}
	
	/**
	 * Ceiling division by curColNumber; len 6 gives 2 rows and len 2 gives 1.
	 */
	public int getRowsNumber(int len)
	{
		return (len%curColNumber==0)?
				len/curColNumber
				:len/curColNumber+1;
	}
	//获取日期行，及当前拥有的列表项集合
	public HashMap<Integer, Object> getCurRowsList(int position)
	{
		//开辟一块内存空间，放置提取出的日期信息及图片信息
		HashMap<Integer, Object> map=new HashMap<Integer, Object>();
		// Key 0 holds a group summary (date rows only) and key 1 holds the photos for the row; a
		// position that matches no row returns a map without key 1.
		List<photoVO> list=new ArrayList<photoVO>();
		photoListVO voTmp=new photoListVO();
		
		int init=0;
		int rows=0;
		boolean quit=false;
		//第0行是第一组数据的日期栏
		if(position==0)
		{
			// Row 0 is always the first group's date row, so it is answered without the scan.
			voTmp.setTime(allphoto.get(position).getTime());
			voTmp.setPlace(allphoto.get(position).getPlace());
			voTmp.setNum(allphoto.get(position).getPhotoList().size());
			map.put(0, voTmp);
			for(int k=0;k<allphoto.get(position).getPhotoList().size();k++)
			{
				list.add(allphoto.get(position).getPhotoList().get(k));
			}	
			map.put(1, list);
			return map;
		}
		
		for(int i=0;i<allphoto.size();i++)
		{
			//每组的行数
			rows=getRowsNumber(allphoto.get(i).getPhotoList().size()+1);
			//当前行是日期栏时
			if(rowsHash!=null&&
					"dateRow".equals(rowsHash.get(position)))
			{
				// init counts rows across groups, so the matching j for a date row is always 0.
				for(int j=0;j<rows;j++,init++)
				{
					//第一个计数放入当前循环的日期项
					if(position==init)
					{
						voTmp.setTime(allphoto.get(i).getTime());
						voTmp.setPlace(allphoto.get(i).getPlace());
						voTmp.setNum(allphoto.get(i).getPhotoList().size());
						map.put(0, voTmp);
						for(int k=0;k<allphoto.get(i).getPhotoList().size();k++)
						{
							list.add(allphoto.get(i).getPhotoList().get(k));
						}	
						map.put(1, list);
						quit=true;
						break;
					}
				}
			}
			//第一个计数不放入时间项，提取出图片列表项
			else
			{
				//之前行对应的数组下标
				int rowPos=0;
				list=new ArrayList<photoVO>();
//				map为要返回的当前日期下某一行的列表项集合
				for(int j=0;j<rows;j++,init++)
				{
					//行下标数和要获取的列表项的下标是一致的
					if(position==init)
					{
						//当前子集合中的图片列表项个数
						int size=allphoto.get(i).getPhotoList().size();
						//日期栏占用了第一格，所以下标减一
						rowPos=j*3-1;
						
						// Photo row j of a group starts at index j*3-1, because the date takes the
						// first cell; for j=1 this is indices 2, 3 and 4.
						for(int k=0;k<3;k++)
						{
							try {
								// In the last row of a group, indices past its end throw and are
								// skipped, which leaves a shorter list.
								list.add(allphoto.get(i).getPhotoList().get(rowPos+k));
							} catch (Exception e) {
							}
						}		
						map.put(1, list);
						quit=true;
						break;
					}
				}	
			}
			//查到了,立即退出
			if(quit)
			{
				break;
			}
		}
		return map;
	}
	
	public void initputList()
	{
		// Numbers rows from 0 across all groups; the first row of each group is its date row.
		int init=0;
		int rows=0;
		
		//按行号标记每一行，每组第一行是日期栏，其余是图片栏
		for(int i=0;i<allphoto.size();i++)
		{
			//每组的行数
			rows=getRowsNumber(allphoto.get(i).getPhotoList().size()+1);
			for(int j=0;j<rows;j++,init++)
			{
				//行号和key的一致性，表明他们一一对应
				if(j==0)
				{
					rowsHash.put(init, "dateRow");
				}
				else
				{
					rowsHash.put(init, "photoRow");
				}
			}
		}
		//如果总数据不足以填满屏幕，就隐藏提示栏
		if(init<6)
		{
			// Fewer than 6 rows can't fill the screen, so the loading row is hidden.
			loadRows=0;
		}
	}

	
	/** Hides the trailing loading row; run on the UI thread, since it changes the count. */
	private final Runnable hideLoadRow = new Runnable() {
		@Override
		public void run() {
			loadRows=0;
			notifyDataSetChanged();
		}
	};

	/**
	 * Loads thumbnails for the rows on screen, one at a time, and stops as soon as scrolling
	 * starts.
	 */
	class downImageThread extends Thread
	{
		@Override
		public void run() 
		{
			try {
				// Waits so that the list settles before the visible range is read.
				sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			isRefersh=false;
			int begin=listView.getFirstVisiblePosition();
			int end=listView.getLastVisiblePosition();
			int count=getCount();
			if(listView!=null)
			{
				HashMap<Integer, Object> map=new HashMap<Integer, Object>();
				List<photoVO> list=new ArrayList<photoVO>();
				
				// Bounded by getCount, so the loading row is read too; it yields no list and is
				// skipped.
				for(int i=begin;i<=end&&i<count&&!isFling;i++)
				{
					map=getCurRowsList(i);
					list=new ArrayList<photoVO>();
					list=(List<photoVO>)map.get(1);
					if(list!=null)
					{
						for(int j=0;j<list.size();j++)
						{
							// The network fetch runs on this thread; the bitmap is put on the
							// shared photo object that getView reads later.
							Bitmap bitmap=wb.getBitmapFromUrl(list.get(j).getName("hl"));
							list.get(j).setIcon(bitmap);
							//发送刷新命令
							handler.sendEmptyMessage(96);
							try {
								sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}				
				}
				// Posted to the handler because changing loadRows changes the count, which must
				// happen on the UI thread.
				if(loadRows==1)
				{
					handler.post(hideLoadRow);
				}
				
			}
		}
	}
	
	/**
	 * Fetches one page of groups after starTime and hands the result to the handler through pagevo
	 * and message 98 or 86.
	 */
	class requestThread extends Thread
	{
		@Override
		public void run()
		{		
			gson=new Gson();	
			
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid",userid));
			params.add(new BasicNameValuePair("placeId",placeId));
			params.add(new BasicNameValuePair("starTime", starTime));
			params.add(new BasicNameValuePair("screenItems", String.valueOf(pageSize)));
			if (otherid != null) {
				params.add(new BasicNameValuePair("otherid", otherid));
			}
			//如果列表长度与上次请求时相比没有增长，就隐藏加载进度条
			// This is recorded before the request so the next request can tell whether the list
			// grew. The count is read and changed on the UI thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// If the count hasn't grown since the last request, the previous page added
					// nothing, so the loading row is hidden; lastCount is then reset for the next
					// call.
					if(loadRows==1&&lastCount>=getCount())
					{
						hideLoadRow.run();
					}
					lastCount=getCount();
				}
			});
			
			// Blocking HTTP call, so it runs here off the UI thread.
			String resultJson=HttpFormUtil.postUrl("myFootMarkByPlace", params, "get");
			try
			{
				pagevo=gson.fromJson(resultJson, PhotobyPlacePageListVO.class);
			}
			catch (JsonSyntaxException e)
			{
				// A reply that doesn't parse is a failed page, as no reply is.
				pagevo=null;
			}
			
			// Message 86 is only for a first load that returned nothing; a failed page after data
			// exists still goes to 98, which marks it for retry.
			if((pagevo!=null&&pagevo.getPhotolistByPlace().size()>0)||allphoto.size()>0)
			{
				handler.sendEmptyMessage(98);
			}
			else
			{
				handler.sendEmptyMessage(86);
			}
			super.run();
		}
	}
}
