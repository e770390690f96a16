/*
 * Shows one user's photos from a single place as a paged list, grouped by day in rows of three.
 * When otherid is given, the photos are another user's. onCreate reads the intent extras, builds
 * the title bar, and then passes initList a callback. That callback's onLoading posts a
 * footmarkphotos request and turns the returned days into rows with reSetList. The adapter's page
 * listener repeats that request with the refreshDate cursor to fetch later pages. Both loaders,
 * the callback's setList, the adapter's initList and getAmazingView all share allphoto and
 * refreshDate. Tapping a photo opens PhotoInfoActivity, and onResume and onPause report the
 * session to Umeng analytics.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.adapter.CustomListViewBaseAdapter;
import com.pelrotix.apps.adapter.PhotoListByAllAdapter;
import com.pelrotix.apps.adapter.PlacePhotosGroupAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.DateMemoryVO;
import com.pelrotix.apps.bean.photoListVO;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.ImageUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

 /**
  * Fills a ListView of three-photo rows for one place and shows the user's nickname and the place
  * in the title bar.
  */
 public class New_PhotoListbyPlaceActivity_photoGroup extends CustomListBaseActivity{
   
   private final static ConcurrentHashMap<Integer, SoftReference<PlacePhotosGroupAdapter>> softMapCache = new ConcurrentHashMap<Integer, SoftReference<PlacePhotosGroupAdapter>>(2);
  
	/**
	 * When set, both loaders add it to the request and the title uses other_nickname instead of
	 * nickname.
	 */
	private String otherid;
	private String userid = null;
	private String nickname = null;
	private String other_nickname;
	private TextView nicknameTxt;
	
	private Button previousBtn;
	private ListView photoList;
	/**
	 * Paging cursor that both loaders set to the date of the last day in their response; only the
	 * page listener sends it back to the server.
	 */
	private String refreshDate = "";
	private String placeId;
	private String place;
	
	private int other_status;
	 
	private int mPageSize = 10;
	/**
	 * The one list behind the screen: setList and the adapter's initList both return it, and
	 * getAmazingView indexes it by row position.
	 */
	public List<photoListVO> allphoto = new ArrayList<photoListVO>();
	
	private New_PhotoListbyPlaceActivity_photoGroup context = this;
	private PhotoListByAllAdapter adapter = null;
	
	static int ListItemTitleType = 0;
	static int ListItemphotoType=1;
	
	@Override
	protected void initContentView() {
	    // The layout must contain previousBtn, title and photoByAllList, because drawLayout looks
	    // them up in this activity.
	    setContentView(R.layout.listview_layout);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Extras are read before drawLayout and initlist run, because the title text and every
		// request depend on place, placeId, otherid and the nicknames.
		if(null!=getIntent().getExtras()){
			userid=getIntent().getExtras().getString("userid");
			nickname=getIntent().getExtras().getString("nickname");
			place=getIntent().getExtras().getString("place");
			placeId=getIntent().getExtras().getString("placeId");
			otherid=getIntent().getExtras().getString("otherid");
			other_nickname=getIntent().getExtras().getString("other_nickname");
			
		}
		// Only warns with a toast; the layout and the list are still set up, so loading proceeds
		// and fails on its own if the network is down.
		if(!NetworkUtil.isNetworkAvailable(this)){
			GlobalUtil.shortToast(this,"网络错误，请检查网络!");
		}	
        drawLayout();
        initlist();
	}
	
	private void initlist(){
		 initList(this, new DashiListCallBack() {
				
				@Override
				public void setOnItemClickListener(ListView mListView) {
			
				}
				
				@Override
				public List<?> setList() {
					return allphoto;
				}
				
				@Override
				public CustomListViewBaseAdapter setAdaper() {
					return new PhotoListAdapter(New_PhotoListbyPlaceActivity_photoGroup.this);
				}
				
				@Override
				public Object onLoading() {
					    // Loads the first page. The request carries the signed-in user's id from
					    // Global.userInfo rather than the userid extra, plus placeId as cityid and
					    // a time value from TimeUtil.
					    Gson gson = new Gson();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("userid", Global.userInfo.userid));
						if(otherid!=null)
						{
						  params.add(new BasicNameValuePair("otherid", otherid));
						}
						// The first page leaves refresh_date blank, while the page listener sends
						// the cursor saved in refreshDate.
						params.add(new BasicNameValuePair("refresh_date",""));
						params.add(new BasicNameValuePair("todaytime",TimeUtil.getTimesnight()+""));
						params.add(new BasicNameValuePair("cityid",placeId));
					    String str = HttpFormUtil.postUrl("footmarkphotos", params, "get");
						DateMemoryVO memoryList = gson.fromJson(str,DateMemoryVO.class);
						// A missing response or an empty day list makes this return null instead
						// of rows; setJsonCode(200) is only reached when at least one day came
						// back.
						if(memoryList!=null&&memoryList.memoryphotos!=null&&memoryList.memoryphotos.size()>0){
							LogUtil.print("数据1:"+memoryList.memoryphotos.size());
							LogUtil.print("数据2:"+memoryList.memoryphotos.get(0).photos.size());
							setJsonCode(200);
							// Each server day becomes a photoListVO with only its date and photos
							// set, so the other header fields copied by reSetList stay at their
							// defaults.
							List<photoListVO> temp = new ArrayList<photoListVO>();
							refreshDate = memoryList.memoryphotos.get(memoryList.memoryphotos.size()-1).date+"";
							for (int i = 0; i < memoryList.memoryphotos.size(); i++) {
								photoListVO t = new photoListVO();
								t.date=memoryList.memoryphotos.get(i).date;
								t.photoList = memoryList.memoryphotos.get(i).photos;
								temp.add(t);
							}
							// reSetList runs here only for logging and again on the next line; it
							// only sets isHead and num on its input, so both calls build rows with
							// the same content.
							LogUtil.print("reSetList(list):"+reSetList(temp).get(0).photoList.size());
							return reSetList(temp);
						}
						return null;
				}
				
				@Override
				public void isEmpty() {
					
				}

				@Override
				public void onLoadingEnd() {
					
				}
			});
	}


	
	// Splits each day's photos into rows of three; the first row of a day carries the header data
	private List<photoListVO> reSetList(List<photoListVO> list){
		// A day with 7 photos gives 7/3 = 2 plus 1 for the remainder, so 3 rows of 3, 3 and 1
		// photos. A day with no photos gives no rows.
		List<photoListVO> temp=new ArrayList<photoListVO>();
		photoListVO voBean=null;
		int MAX=3;
		for (int i = 0; i < list.size(); i++) {
			// Mutates the caller's day objects as well as the rows it builds.
			list.get(i).isHead=true;
			list.get(i).num=list.get(i).photoList.size();
			int currentNum = list.get(i).photoList.size()/MAX;
			currentNum += (list.get(i).photoList.size()%MAX==0?0:1);
			// tempInt walks through the day's photos across all of its rows, so each photo lands
			// in exactly one row and in order.
			int tempInt = 0;
			for (int j = 0; j < currentNum; j++) {
				voBean = new photoListVO();
				voBean.photoList = new ArrayList<>();
				photoListVO item = list.get(i);
				// Only the day's first row is marked as a head and carries num, the day's total
				// photo count, which getAmazingView shows in the date header.
				if(j==0){
					voBean.isHead=true;
					voBean.date = item.date;
					voBean.time = item.time;
					voBean.scenerys = item.scenerys;
					voBean.photonums = item.photonums;
					voBean.places = item.places;
					voBean.uploadnums = item.uploadnums;
					voBean.albumnums = item.albumnums;
					voBean.num = item.photoList.size();
				}
				// The last row of a day may hold fewer than three photos; getAmazingView blanks
				// the unused slots.
				for (int k = 0; k < MAX; k++) {
					if(tempInt<item.photoList.size()){
						voBean.time = item.time;
						LogUtil.print("time:"+item.photoList.size());
						voBean.photoList.add(item.photoList.get(tempInt));
						tempInt++;
					}
				}
				temp.add(voBean);
			}
		}
		return temp;
	}
	
	/**
	 * Sets the title to "<nickname> <place>", using the other user's nickname when otherid is
	 * non-empty, and makes the back button finish the activity.
	 */
	private void drawLayout() {
		// back button style,width,height
		LayoutParamUtils.getBackBtnParmas(this);
		previousBtn=(Button)findViewById(R.id.previousBtn) ;
		nicknameTxt=(TextView)findViewById(R.id.title);
		photoList=(ListView)findViewById(R.id.photoByAllList);
   		// initialize text
		if(!TextUtils.isEmpty(otherid)){
			nicknameTxt.setText(other_nickname+" 在"+place);
		}
		else{	
		    nicknameTxt.setText(nickname+" 在"+place);
		}
		
		previousBtn= (Button)findViewById(R.id.previousBtn);
		previousBtn.setOnClickListener(new OnClickListener() {
		
			public void onClick(View v) {
			    New_PhotoListbyPlaceActivity_photoGroup.this.finish();
			}
		});
		
	}
	
	/**
	 * Converts dp to pixels, rounding to the nearest pixel. For example, 10 dp at density 1.5
	 * gives 15 + 0.5 = 15.5, which truncates to 15.
	 */
	public static int dip2px(Context context, float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * For each index of allphoto, stores that entry and its photo count on the first photo of the
	 * same index in list. list needs at least allphoto.size() items, each with at least one photo.
	 */
	private List<photoListVO>  serialList( List<photoListVO>  list) {
		for (int i = 0; i < allphoto.size(); i++) {
			list.get(i).photoList.get(0).itemVO=allphoto.get(i);
			list.get(i).photoList.get(0).itemVO.num=allphoto.get(i).photoList.size();
		}
		
		return list;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause so that Umeng counts this screen's visible time.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);		
	}
	
	/**
	 * Adapter that draws each row of allphoto as an optional day header over three photo slots,
	 * and loads the next page through its PageChangeListener.
	 */
	private  class PhotoListAdapter extends CustomListAdapter {
		
		private LayoutInflater mInflater;
		private ImageDownloader imageDownloader;
		private String imgDir;
		private Bitmap defaultImage;		
		
	
		/**
		 * The context must be an Activity whose application is an LvPhotoApplication, because of
		 * the casts used to reach the image temp directory.
		 */
		public PhotoListAdapter(Context context){
			mInflater = LayoutInflater.from(context);
			LvPhotoApplication mApplication = (LvPhotoApplication) ((Activity) context).getApplication();
			imgDir = mApplication.getImage_temp_dir() +"/";
			// This bitmap is the placeholder the downloader shows in a slot until a photo arrives.
			defaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.white1_background);
			imageDownloader = new ImageDownloader(context,defaultImage,imgDir);	
			imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
			imageDownloader.setThread(Thread.currentThread());
		}

		@Override
		protected Object initList() {
			// Hands the base adapter the same allphoto list that the activity returns from
			// setList.
			return allphoto;
		}

		@Override
		protected PageChangeListener setPageChangeLisener() {
			return new CustomListAdapter.PageChangeListener() {
				
				@Override
				public Object onLoading() {
					    // Later pages send the refreshDate cursor and move it to the last day
					    // received. The day items here get their date and photos, as on the first
					    // page.
					    Gson gson = new Gson();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("userid", Global.userInfo.userid));
						if(otherid!=null)
						{
						  params.add(new BasicNameValuePair("otherid", otherid));
						}
						params.add(new BasicNameValuePair("refresh_date",refreshDate));
						params.add(new BasicNameValuePair("todaytime",TimeUtil.getTimesnight()+""));
						params.add(new BasicNameValuePair("cityid",placeId));
					    String str = HttpFormUtil.postUrl("footmarkphotos", params, "get");
						DateMemoryVO memoryList = gson.fromJson(str,DateMemoryVO.class);
						if(memoryList!=null&&memoryList.memoryphotos!=null&&memoryList.memoryphotos.size()>0){
							refreshDate = memoryList.memoryphotos.get(memoryList.memoryphotos.size()-1).date+"";
							List<photoListVO> temp = new ArrayList<photoListVO>();
							for (int i = 0; i < memoryList.memoryphotos.size(); i++) {
								photoListVO t = new photoListVO();
								t.date=memoryList.memoryphotos.get(i).date;
								t.photoList = memoryList.memoryphotos.get(i).photos;
								temp.add(t);
							}
							// Later pages go through reSetList just like the first, so their rows
							// follow the same header and three-slot layout.
							return reSetList(temp);
						}
						return null;
				
				}
				
				// Points the base adapter at the activity's ListView.
				public ListView setListView() {
					return New_PhotoListbyPlaceActivity_photoGroup.this.getListView();
				}
			};
		}
		
         
		/**
		 * Builds one row. A new view caches its subviews in a Holder stored as the tag, and a
		 * recycled view reuses that Holder, so every slot is reset or refilled below.
		 */
		public View getAmazingView(int position,  View convertView,
				ViewGroup parent) {
			Holder holder=null;
			if( convertView==null){
				holder=new Holder();				
			    convertView = mInflater.inflate(R.layout.photo_items_withhead_news, null);	
			    holder.infoLayout=convertView.findViewById(R.id.info_layout);
			    holder.dateLayout=convertView.findViewById(R.id.dateLayout);
			    holder.photoView1=(CustomImageView)convertView.findViewById(R.id.photoImgView1);
			    holder.photoView2=(CustomImageView)convertView.findViewById(R.id.photoImgView2);
			    holder.photoView3=(CustomImageView)convertView.findViewById(R.id.photoImgView3);
			    
			    holder.child = (LinearLayout)convertView.findViewById(R.id.child);
			    holder.weekTxt = (TextView)convertView.findViewById(R.id.weekTxt);
			    holder.dateTxt = (TextView)convertView.findViewById(R.id.dateTxt);
			    holder.numTxt = (TextView)convertView.findViewById(R.id.photoNumTxt);
			    holder.sceneryTxt = (TextView)convertView.findViewById(R.id.sceneryTxt);
			    
			    holder.photolock1 =(ImageView)convertView.findViewById(R.id.photoLock1);	
			    holder.photolock2 =(ImageView)convertView.findViewById(R.id.photoLock2);	
			    holder.photolock3 =(ImageView)convertView.findViewById(R.id.photoLock3);
			    
			    holder.photoLayout1 = convertView.findViewById(R.id.photoLayout1);
			    holder.photoLayout2 = convertView.findViewById(R.id.photoLayout2);
			    holder.photoLayout3 = convertView.findViewById(R.id.photoLayout3);
			    convertView.setTag(holder);
			    
			}else{
				holder=(Holder)convertView.getTag();
		    }
			
			// The row comes from allphoto, so the position must be a valid index into that list.
			final photoListVO item = allphoto .get(position);
			
			/*img1 width height*/
			holder.infoLayout.setVisibility(View.GONE);
			holder.child.getLayoutParams().width=LayoutParamUtils.getViewWidth(606);
			// Each slot's height is one third of the row width after taking off 4 px. For example,
			// if getViewWidth(606) returned 604, each slot would be (604-4)/3 = 200 px tall.
			holder.photoLayout1.getLayoutParams().height=(LayoutParamUtils.getViewWidth(606)-4)/3;
			holder.photoLayout2.getLayoutParams().height=(LayoutParamUtils.getViewWidth(606)-4)/3;
			holder.photoLayout3.getLayoutParams().height=(LayoutParamUtils.getViewWidth(606)-4)/3;
			    // Rows are recycled, so unused slots get their click listeners removed, their image
			    // cleared and a black fill; without this a tap could open, or the slot show, a photo
			    // from an earlier row.
			    if(item.photoList.size()<3)
			    {
			    	if(item.photoList.size()==1){
			    		holder.photoView2.setOnClickListener(null);
			    		holder.photoView3.setOnClickListener(null);
			    		holder.photoView2.setVisibility(View.VISIBLE);
			    		holder.photoView3.setVisibility(View.VISIBLE);
			    		holder.photoView2.setBackgroundColor(Color.BLACK);
			    		holder.photoView3.setBackgroundColor(Color.BLACK);
			    		holder.photoView2.setNoTitle();
			    		holder.photoView3.setNoTitle();
			    		holder.photoView2.getImageView().setImageDrawable(null);
			    		holder.photoView3.getImageView().setImageDrawable(null);
			    	}else if(item.photoList.size()==2){
			    		holder.photoView3.setOnClickListener(null);
			    		holder.photoView3.setVisibility(View.VISIBLE);
			    		holder.photoView3.setBackgroundColor(Color.BLACK);
			    		holder.photoView3.setNoTitle();
			    		holder.photoView3.getImageView().setImageDrawable(null);
			    	}else{
			    		holder.photoView3.setOnClickListener(null);
			    		holder.photoView3.setVisibility(View.VISIBLE);
			    		holder.photoView3.setBackgroundColor(Color.BLACK);
			    		holder.photoView3.setNoTitle();
			    	}
			    }
			    // Head rows get extra top padding, and their date header shows the weekday, the
			    // date, the day's total photo count and the place from the intent. Other rows get
			    // 1 px of padding and hide the header.
			    if(item.isHead){
			    	holder.child.setPadding(0, 20, 0, 0);
			    	holder.dateLayout.setVisibility(View.VISIBLE);
			    	holder.photoLayout3.setVisibility(View.VISIBLE);
			    	holder.photoView3.setVisibility(View.VISIBLE);
			    	holder.weekTxt.setText(TimeUtil.getWeekTime(item.date));
			    	holder.dateTxt.setText(TimeUtil.getDateTime(item.date));
			    	holder.numTxt.setText(item.getNum()+"张");
			    	holder.sceneryTxt.setText(place);
			    }else{
			    	holder.child.setPadding(0, 1, 0, 0);
			    	holder.dateLayout.setVisibility(View.GONE);
			    	holder.photoLayout3.setVisibility(View.VISIBLE);
			    }
			
			// Slot i shows photo i. Rows never hold more than three photos, so the branches for i
			// = 0, 1 and 2 cover every photo.
			for(int i=0;i<item.photoList.size();i++){
				final int p =i;
				String name = item.photoList.get(i).description;
				if(i==0){
					// Photos with a positive albumid get an upload title built from arrNum; all
					// others have the title removed.
					if (item.photoList.get(i).albumid > 0) {
						holder.photoView1.setUploadTitle(item.photoList.get(i).arrNum+"");
					} else {
						holder.photoView1.setNoTitle();
					}
					holder.photoView1.setTitleTextSize(ImageUtil.px2dip(13));
					holder.photoView1.setTitleText(TextUtils.isEmpty(name)?"":name);
					holder.photoView1.setVisibility(View.VISIBLE);					
					// Requests the photo's "hl" file name into the slot; the downloader shows the
					// placeholder until the image is ready.
					imageDownloader.download(item.photoList.get(i).getName("hl"), holder.photoView1.getImageView());
					holder.photolock1.setVisibility(View.GONE);
					// The listener captures this row's item and index p, so a tap opens the photo
					// that was drawn in this slot, even after the row view is reused for another
					// row.
					holder.photoView1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(New_PhotoListbyPlaceActivity_photoGroup.this, PhotoInfoActivity.class);
							intent.putExtra("photoid", item.photoList.get(p).getId());
							intent.putExtra("userid", Global.userInfo.userid);
							intent.putExtra("albumid",item.photoList.get(p).getAlbumid());
							// type 2 is only added for album photos, and otherid is only added
							// when the photo has a non-empty owner id. The receiving activity
							// therefore gets these extras only in those cases.
							if(item.photoList.get(p).getAlbumid()>0){
								intent.putExtra("type", 2);
							}
							if(!TextUtils.isEmpty(item.photoList.get(p).getUserId())){
								 intent.putExtra("otherid", item.photoList.get(p).getUserId());
							}
							startActivity(intent);
						}
					});
				}else if(i==1){
					if (item.photoList.get(i).albumid > 0) {
						holder.photoView2.setUploadTitle(item.photoList.get(i).arrNum+"");
					} else {
						holder.photoView2.setNoTitle();
					}
					holder.photoView2.setTitleTextSize(ImageUtil.px2dip(13));
					holder.photoView2.setTitleText(TextUtils.isEmpty(name)?"":name);
					holder.photoView2.setVisibility(View.VISIBLE);
					
					imageDownloader.download(item.photoList.get(i).getName("hl"), holder.photoView2.getImageView());
					holder.photolock2.setVisibility(View.GONE);
					holder.photoView2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(New_PhotoListbyPlaceActivity_photoGroup.this, PhotoInfoActivity.class);
							intent.putExtra("photoid", item.photoList.get(p).getId());
							intent.putExtra("userid", Global.userInfo.userid);
							intent.putExtra("albumid",item.photoList.get(p).getAlbumid());
							if(item.photoList.get(p).getAlbumid()>0){
								intent.putExtra("type", 2);
							}
							if(!TextUtils.isEmpty(item.photoList.get(p).getUserId())){
								 intent.putExtra("otherid", item.photoList.get(p).getUserId());
							}
							startActivity(intent);
						}
					});
				}else if(i==2){
					if (item.photoList.get(i).albumid > 0) {
						holder.photoView3.setUploadTitle(item.photoList.get(i).arrNum+"");
					} else {
						holder.photoView3.setNoTitle();
					}
					holder.photoView3.setTitleTextSize(ImageUtil.px2dip(13));
					holder.photoView3.setTitleText(TextUtils.isEmpty(name)?"":name);
					
					holder.photoView3.setVisibility(View.VISIBLE);
					imageDownloader.download(item.photoList.get(i).getName("hl"), holder.photoView3.getImageView());
					holder.photolock3.setVisibility(View.GONE);
					holder.photoView3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(New_PhotoListbyPlaceActivity_photoGroup.this, PhotoInfoActivity.class);
							intent.putExtra("photoid", item.photoList.get(p).getId());
							intent.putExtra("userid", Global.userInfo.userid);
							intent.putExtra("albumid",item.photoList.get(p).getAlbumid());
							if(item.photoList.get(p).getAlbumid()>0){
								intent.putExtra("type", 2);
							}
							if(!TextUtils.isEmpty(item.photoList.get(p).getUserId())){
								 intent.putExtra("otherid", item.photoList.get(p).getUserId());
							}
							startActivity(intent);
						}
					});
				}
			}
			
			// Runs after the fill loop, so for rows with one or two photos, the empty slots end up
			// without a lock icon and with a blank title, whether or not the row is a head.
			if(!item.isHead){
				if (item.photoList.size() == 1) {
					holder.photolock2.setVisibility(View.GONE);
					holder.photoView2.setVisibility(View.VISIBLE);
					holder.photolock3.setVisibility(View.GONE);
					holder.photoView3.setVisibility(View.VISIBLE);
					holder.photoView2.setTitleText("");
					holder.photoView3.setTitleText("");
				} else if (item.photoList.size() == 2) {
					holder.photolock3.setVisibility(View.GONE);
					holder.photoView3.setVisibility(View.VISIBLE);
					holder.photoView3.setTitleText("");
				}
			}else{
				if (item.photoList.size() == 1) {
					holder.photolock2.setVisibility(View.GONE);
					holder.photoView2.setVisibility(View.VISIBLE);
					holder.photolock3.setVisibility(View.GONE);
					holder.photoView3.setVisibility(View.VISIBLE);
					holder.photoView2.setTitleText("");
					holder.photoView3.setTitleText("");
				} else if (item.photoList.size() == 2) {
					holder.photolock3.setVisibility(View.GONE);
					holder.photoView3.setVisibility(View.VISIBLE);
					holder.photoView3.setTitleText("");
				}
			}
			return convertView;
		}
		
		/**
		 * Holds the row's subview references once they are found, so recycled rows skip repeated
		 * findViewById calls.
		 */
		private class Holder{
			private View infoLayout;
			
			private LinearLayout child;
			private TextView weekTxt;
			private TextView dateTxt;
			private TextView numTxt;
			private TextView sceneryTxt;
			private ImageView photolock1,photolock2,photolock3;
			
			private View dateLayout;
			private View photoLayout1;
			private View photoLayout2;
			private View photoLayout3;
			private CustomImageView photoView1;
			private CustomImageView photoView2;
			private CustomImageView photoView3;

		}
	}
}
