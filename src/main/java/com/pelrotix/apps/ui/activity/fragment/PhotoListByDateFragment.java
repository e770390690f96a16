/*
 * Shows a user's photos as a date-grouped list and loads more as the user scrolls to its end.
 * onCreate reads an optional other user id, time bounds and a title from the launching intent and
 * sets up a thumbnail ImageFetcher; onCreateView builds the list with a loading footer;
 * onActivityCreated starts requestPhotos for the first page. Each page is posted to the
 * memoryphotos_v250 endpoint, parsed into photoVO items and flattened by getResetList into rows
 * that photoAdapter renders. Each day becomes a head row holding counts, places, weather and
 * copies of its taken photos, followed by rows of up to three photos. The fields mList,
 * lastPhotoTime, curGroupTime and isRequestNextState are shared by the UI thread and the paging
 * task.
 */
package com.pelrotix.apps.ui.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.MemoryDays;
import com.pelrotix.apps.bean.PhotosVO;
import com.pelrotix.apps.bean.photoListVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.ui.activity.GDPhotoToMap;
import com.pelrotix.apps.ui.activity.PhotoToMap;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.GsonUtils;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LruCacheUtilsBase.ImageCache;
import com.pelrotix.apps.utils.LruCacheUtilsBase.ImageFetcher;
import com.pelrotix.apps.utils.StringUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.WeatherUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotoListByDateFragment extends Fragment{

	private Context mContext;//上下文
	private LayoutInflater mInflater; //布局填充器	

	private TextView mProgressBar;// 进度条
	private ListView mListView;// 列表	
	private View loadingView;
	private TextView mFooterLoadingTxt;
	private TextView mFooterTxtView;	

	private photoAdapter mAdapter;
	/**
	 * Flattened rows read directly by the adapter; the first page replaces this list object, and
	 * later pages are appended to it.
	 */
	private ArrayList<photoListVO> mList = null;// 存储的数据
	private ImageFetcher mPicFetcher;	
	/**
	 * Cleared whenever getResetList handles a first page.
	 */
	private ArrayList<MemoryDays> mTmpDayList = null;

	/**
	 * Paging gate: set false when a next-page task starts and back to true in its onPostExecute,
	 * so only one next-page request runs at a time.
	 */
	private boolean isRequestNextState = true;
	private boolean isMoreData = true;	

	/**
	 * Date of the day group being built while getResetList runs; reset to -1 at the end of each
	 * call, so every page starts with no open group.
	 */
	private long curGroupTime = -1;
	/**
	 * create_date of the last photo on the latest non-empty page; requestPhotosNextPage sends it
	 * as end_time.
	 */
	private long lastPhotoTime = -1;
	private String otherid;
	/**
	 * Time bounds from the intent, -1 when absent; min_time goes with every request, end_time only
	 * with the first.
	 */
	private long min_time;
	private long end_time;
	private String titlePlace;

	/**
	 * getResetList compares a photo's p_type with the ordinal of the requested value; Public has
	 * ordinal 0, which turns that filter off, and both tasks pass Public.
	 */
	private enum Permission { Public, Protect, Private, Exclude };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// The fields keep their defaults when the activity has no intent.
		if(getActivity().getIntent()!=null){
			otherid = getActivity().getIntent().getStringExtra("otherid");
			min_time = getActivity().getIntent().getLongExtra("min_time", -1);
			end_time = getActivity().getIntent().getLongExtra("end_time", -1);
			titlePlace = getActivity().getIntent().getStringExtra("titlePlace");
		}

		mInflater = LayoutInflater.from(mContext);		
		// Thumbnail cache named "thumbs" with a memory share of 0.15; the fetcher is built for 150
		// by 150 images and shows the white background drawable until each image loads.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext, "thumbs");
		cacheParams.setMemCacheSizePercent(getActivity(), 0.15f);
		mPicFetcher = new ImageFetcher(mContext, 150, 150);
		
		mPicFetcher.setLoadingImage(R.drawable.white1_background);		
		mPicFetcher.addImageCache(getFragmentManager(), cacheParams);
				
		mList = new ArrayList<photoListVO>();
		mTmpDayList = new ArrayList<MemoryDays>();
		mAdapter = new photoAdapter();	
	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.photolistbydate_layout, container,false);
		
		mProgressBar = (TextView) v.findViewById(R.id.progressBar);
		mListView = (ListView) v.findViewById(R.id.listview);
		loadingView = getFooterView();
		// The footer goes in before setAdapter, and it makes the list count one more than
		// mList.size(), which the scroll check depends on.
		mListView.addFooterView(loadingView);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs only when the scroll state changes. When the last visible position is the
				// footer (count - 1 includes it) and no next-page task is running, the footer is
				// shown and the next page is requested.
				if(view.getLastVisiblePosition()==view.getCount()-1 && isRequestNextState){
					isRequestNextState = false;	
					loadingView.setVisibility(View.VISIBLE);
					new requestPhotosNextPage().execute();
				}
				// Image loading is paused during a fling and resumed in every other scroll state.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mPicFetcher.setPauseWork(true);
				} else {
					mPicFetcher.setPauseWork(false);				
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {	
			}
		});
		
		initBottomLayout(v);
		return v;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		// The first page is requested once the activity exists; its result replaces mList and
		// hides the progress text.
		new requestPhotos().execute();
	}

	private void initBottomLayout(View view){
		Button returnBtn = (Button) view.findViewById(R.id.previousBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {           
			@Override
			public void onClick(View v) {
				getActivity().finish();				
			}
		});
		TextView titleTxt = (TextView) view.findViewById(R.id.title);
		// The title comes from the intent's titlePlace, read in onCreate before this view is
		// built.
		titleTxt.setText(titlePlace);
	}
	private View getFooterView(){
		mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(R.layout.loading_text, null);
		mFooterLoadingTxt = (TextView)view.findViewById(R.id.loadingTxt);
		return view;		
	}
	
	// Groups photos by day: a head row per day, followed by rows of up to three photos
	private List<photoListVO> getResetList(List<photoVO> list,Permission type,boolean isNextRequest){
		// The lock is needed because requestPhotos calls this on the UI thread from onPostExecute,
		// while requestPhotosNextPage calls it from doInBackground. Both paths touch curGroupTime,
		// lastPhotoTime and mTmpDayList.
		synchronized (this) {

			if(!isNextRequest){
				mTmpDayList.clear();
			}
			// A null input returns null, which both tasks treat as nothing to add.
			if(list==null) return null;
			List<photoListVO> resetList = new ArrayList<photoListVO>();
			List<photoVO> realPhotoList = null;
			int groupTimeIndex = 0;
			int curGroupPhotonum = 0;
			int curGroupAlbumNum = 0;
			String curGroupPlace = "";
			// Example with photos A, B, C, D on one day and E on the next, all with albumid 0:
			// rows become head1, [A,B,C], [D], head2, [E]. head1 ends with photonums 4 and four
			// copies in its photoList, and head2 with photonums 1.
			for(int i = 0; i < list.size(); i++){
				photoListVO tmpvo = new photoListVO();
				if(type.ordinal() != 0){
					if(list.get(i).p_type != type.ordinal())
						continue;
				}

				if(TimeUtil.checkSameDay(curGroupTime, list.get(i).create_date)){
					// Same day: a new photo row starts after a head row or after a full row of
					// three; otherwise the photo joins the last row.
					if(resetList.get(resetList.size() - 1).isHead || resetList.get(resetList.size() - 1).photoList.size() == 3){
						tmpvo = new photoListVO();
						List<photoVO> tmpPhotoList = new ArrayList<photoVO>();
						tmpPhotoList.add(list.get(i));
						tmpvo.photoList = tmpPhotoList;
						resetList.add(tmpvo);
					}else{//数据小于3
						if(resetList.get(resetList.size() - 1).photoList.size() < 3){
							resetList.get(resetList.size() - 1).photoList.add(list.get(i));
						}
					}
				}else{
					// New day: before the new group opens, the finished group's taken count,
					// uploaded count and place string are written into its head row, and the
					// counters are reset.
					if(i!=0 && resetList.size() > 0){
						resetList.get(groupTimeIndex).photonums = curGroupPhotonum;
						resetList.get(groupTimeIndex).albumnums = curGroupAlbumNum;
						resetList.get(groupTimeIndex).places = curGroupPlace;
						
						curGroupPhotonum = 0;
						curGroupAlbumNum = 0;
						curGroupPlace = "";
					}
					// The head row takes its date and low/high temperatures from the day's first
					// photo. Its weather label stays empty for album items or when weatherCurCode
					// is -1.
					tmpvo.isHead = true;
					tmpvo.date = list.get(i).create_date;
					tmpvo.weatherLow = list.get(i).weatherLow + WeatherUtils.getWeatherTag();
					tmpvo.weatherHigh = list.get(i).weatherHigh + WeatherUtils.getWeatherTag();
					
					if(list.get(i).albumid > 0 || list.get(i).weatherCurCode == -1){
						tmpvo.weatherCodeConver = "";
					}else{
						tmpvo.weatherCodeConver = WeatherUtils.getWeatherByCode(list.get(i).weatherCode);
					}

					curGroupTime = list.get(i).create_date;
					resetList.add(tmpvo);
					// groupTimeIndex points at the current head, so later photos of the same day
					// can update its counts and weather; the first photo also opens the day's
					// first photo row.
					groupTimeIndex = resetList.size()-1;
					
					tmpvo = new photoListVO();
					List<photoVO> tmpPhotoList = new ArrayList<photoVO>();
					tmpPhotoList.add(list.get(i));
					tmpvo.photoList = tmpPhotoList;
					resetList.add(tmpvo);
				}
				// A head whose weather label is still empty takes the label and temperatures from
				// the next photo of that day that is not an album item and whose weatherCurCode is
				// not -1.
				if(resetList.get(groupTimeIndex)!=null && TextUtils.isEmpty(resetList.get(groupTimeIndex).weatherCodeConver)){
					if(list.get(i).albumid > 0 || list.get(i).weatherCurCode == -1){
						resetList.get(groupTimeIndex).weatherCodeConver = "";
					}else{
						resetList.get(groupTimeIndex).weatherCodeConver = WeatherUtils.getWeatherByCode(list.get(i).weatherCode);
						resetList.get(groupTimeIndex).weatherHigh = list.get(i).weatherHigh + WeatherUtils.getWeatherTag();
						resetList.get(groupTimeIndex).weatherLow = list.get(i).weatherLow + WeatherUtils.getWeatherTag();
					}
				}
				// Each item with albumid 0 counts once as a taken photo; album items add their
				// arrNum to the uploaded count. Only taken photos add their place plus a space to
				// the day's place string.
				if(list.get(i).albumid == 0){
					curGroupPhotonum++;
				}else{
					curGroupAlbumNum += list.get(i).arrNum;
				}				

				if(list.get(i).albumid == 0){
					curGroupPlace = curGroupPlace + list.get(i).getPlace() + " ";
				}
				// Taken photos are also copied (lat, lng, name, id, create_date) into the head's
				// photoList. A new list is made when that field is null, and the same list then
				// collects the rest of the day's taken photos. The adapter hands this list to the
				// map screen.
				if(list.get(i).albumid == 0){
					photoVO realvo = new photoVO();
					realvo.lat = list.get(i).lat;
					realvo.lng = list.get(i).lng;
					realvo.name = list.get(i).name;
					realvo.id = list.get(i).id;
					realvo.create_date = list.get(i).create_date;
					if(resetList.get(groupTimeIndex)!=null){
						if(resetList.get(groupTimeIndex).photoList == null){
							realPhotoList = new ArrayList<photoVO>();
						}
						realPhotoList.add(realvo);
						resetList.get(groupTimeIndex).photoList = realPhotoList;
					}
				}

				// The last element closes the final group, because no later new-day branch will
				// write its totals.
				if(i==list.size()-1){
					resetList.get(groupTimeIndex).photonums = curGroupPhotonum;
					resetList.get(groupTimeIndex).albumnums = curGroupAlbumNum;
					resetList.get(groupTimeIndex).places = curGroupPlace;
				}
			}

			// The last photo's date becomes end_time for the next page request. It is updated only
			// when the page has at least one photo.
			if(list!=null && list.size()>0){
				lastPhotoTime = list.get(list.size()-1).create_date;
			}
			curGroupTime = -1;		
			return resetList;
		}
	}

	/**
	 * getItem returns null and getItemId returns 0 for every position; getView reads rows straight
	 * from mList.
	 */
	class photoAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mList!=null?mList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Child views of one recycled row, stored as the row's tag so findViewById runs only when
		 * a row is first inflated.
		 */
		public class Holder{
			private LinearLayout dateLayout;
			private LinearLayout photosLayout;

			private TextView dateTxt;
			private TextView weekTxt;
			private TextView weatherTxt;
			private TextView sceneryTxt;
			private TextView photoNumTxt;

			private View photoLayout1;
			private View photoLayout2;
			private View photoLayout3;

			private CustomImageView photoView1;
			private CustomImageView photoView2;
			private CustomImageView photoView3;

			private ImageButton pathBtn;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if(convertView==null){
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.myphotohome_item, null);
				holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.dateLayout);
				holder.photosLayout = (LinearLayout) convertView.findViewById(R.id.photosLayout);
				holder.dateTxt = (TextView) convertView.findViewById(R.id.dateTxt);
				holder.weekTxt = (TextView) convertView.findViewById(R.id.weekTxt);
				holder.weatherTxt = (TextView) convertView.findViewById(R.id.weatherTxt);
				holder.sceneryTxt = (TextView) convertView.findViewById(R.id.sceneryTxt);
				holder.photoNumTxt = (TextView) convertView.findViewById(R.id.photoNumTxt);
				holder.photoLayout1 = (View) convertView.findViewById(R.id.photoLayout1);
				holder.photoLayout2 = (View) convertView.findViewById(R.id.photoLayout2);
				holder.photoLayout3 = (View) convertView.findViewById(R.id.photoLayout3);
				holder.photoView1 = (CustomImageView) convertView.findViewById(R.id.photoImgView1);
				holder.photoView2 = (CustomImageView) convertView.findViewById(R.id.photoImgView2);
				holder.photoView3 = (CustomImageView) convertView.findViewById(R.id.photoImgView3);
				holder.pathBtn = (ImageButton) convertView.findViewById(R.id.pathBtn);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			// Head rows show the date block and hide the photo strip. Recycled views serve both
			// kinds of row, so each branch sets both visibilities.
			if(mList.get(position).isHead){
				holder.dateLayout.setVisibility(View.VISIBLE);
				holder.photosLayout.setVisibility(View.GONE);
				holder.weekTxt.setText(TimeUtil.getWeekTime(mList.get(position).date));
				holder.dateTxt.setText(TimeUtil.getGroupTime(mList.get(position).date));
				// Head rows and photo rows use the same width from LayoutParamUtils, so date
				// blocks and photo strips line up.
				holder.dateLayout.getLayoutParams().width = LayoutParamUtils.getViewWidth(606);
				holder.dateLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				// The weather text reads as label, space, then low~high, and it is hidden when the
				// label is empty.
				if(TextUtils.isEmpty(mList.get(position).weatherCodeConver))
					holder.weatherTxt.setVisibility(View.GONE);
				else{
					holder.weatherTxt.setVisibility(View.VISIBLE);
					holder.weatherTxt.setText(mList.get(position).weatherCodeConver + " " + mList.get(position).weatherLow+"~"+mList.get(position).weatherHigh);	
				}

				// The count text gets a taken-photo part when photonums > 0 and an uploaded part
				// when albumnums > 0; with neither, it is empty.
				String photoNumStr = "";
				if(mList.get(position).photonums>0)
					photoNumStr += "拍摄 "+mList.get(position).photonums+"张";
				if(mList.get(position).albumnums>0)
					photoNumStr += " 上传"+mList.get(position).albumnums+"张";

				holder.photoNumTxt.setText(photoNumStr);
				holder.sceneryTxt.setText(StringUtil.repeatPlace(mList.get(position).places));
				
					
				// The route button appears only when the head's photoList holds at least three
				// taken-photo copies. It sends the whole head row as the points extra.
				if(mList.get(position).photoList!=null && mList.get(position).photoList.size()>=3){
					holder.pathBtn.setVisibility(View.VISIBLE);
					holder.pathBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("points", (Serializable)mList.get(position));
							// Use the Google Maps screen when its library is present, otherwise the fallback map
							try {
								Class.forName("com.google.android.maps.MapActivity");
								intent.setClass(mContext, PhotoToMap.class);
								startActivity(intent);
							} catch (Exception e) {
								intent.setClass(mContext, GDPhotoToMap.class);
								startActivity(intent);
							}
						}
					});
				}else{
					holder.pathBtn.setVisibility(View.GONE);
				}
			}else{
				// Photo rows show the strip and hide the date block.
				holder.photosLayout.setVisibility(View.VISIBLE);
				holder.dateLayout.setVisibility(View.GONE);
				holder.photosLayout.getLayoutParams().width = LayoutParamUtils.getViewWidth(606);
				
				// The three cells share the row width minus 4, and each cell is one third of that
				// in height; for example, a width of 604 gives cells 200 high.
				int viewspace = 4;
				int maxWidth = LayoutParamUtils.getViewWidth(606)-viewspace;
				holder.photoLayout1.getLayoutParams().height=maxWidth/3;
				holder.photoLayout2.getLayoutParams().height=maxWidth/3;
				holder.photoLayout3.getLayoutParams().height=maxWidth/3;

				final List<photoVO> listVo = mList.get(position).getPhotoList();
				
				// Each listener reads listVo when tapped. It opens the photo info screen only when
				// the id is non-empty and not "0", passing the item's non-zero album id or 0.
				// albumid and photoId live in the listener, so their values carry over between
				// taps.
				holder.photoView1.setOnClickListener(new View.OnClickListener() {
					int albumid = 0;
					String photoId = "";
					@Override
					public void onClick(View v) {
						if(listVo.get(0).getAlbumid() !=0 ) albumid = listVo.get(0).getAlbumid();
						if(!TextUtils.isEmpty(listVo.get(0).getId())) photoId = listVo.get(0).getId();
						if(!TextUtils.isEmpty(photoId) && !"0".equals(photoId))
						IntentUtils.jump2PhotoInfo(mContext, photoId, albumid);
					}
				});
				holder.photoView2.setOnClickListener(new View.OnClickListener() {
					int albumid = 0;
					String photoId = "";
					@Override
					public void onClick(View v) {
						if(listVo.get(1).getAlbumid() !=0 ) albumid = listVo.get(1).getAlbumid();
						if(!TextUtils.isEmpty(listVo.get(1).getId())) photoId = listVo.get(1).getId();
						if(!TextUtils.isEmpty(photoId) && !"0".equals(photoId))
						IntentUtils.jump2PhotoInfo(mContext, photoId, albumid);
					}
				});
				holder.photoView3.setOnClickListener(new View.OnClickListener() {
					int albumid = 0;
					String photoId = "";
					@Override
					public void onClick(View v) {
						if(listVo.get(2).getAlbumid() !=0 ) albumid = listVo.get(2).getAlbumid();
						if(!TextUtils.isEmpty(listVo.get(2).getId())) photoId = listVo.get(2).getId();
						if(!TextUtils.isEmpty(photoId) && !"0".equals(photoId))
						IntentUtils.jump2PhotoInfo(mContext, photoId, albumid);
					}
				});
				
				// Cell 1 is always shown, because getResetList creates every photo row with one
				// photo in it.
				holder.photoView1.setVisibility(View.VISIBLE);
				
				// Each filled cell gets a visibility state derived from p_type, the sound URL and,
				// when arrNum > 0, the upload count as its title.
				holder.photoView1.setSeeLimitState(BussinessUtil.getPermisstion(listVo.get(0).p_type));
				holder.photoView1.setSoundTag(listVo.get(0).getSound_url());
				if(listVo.get(0).arrNum > 0){
					holder.photoView1.setUploadTitle(listVo.get(0).arrNum+"");
				}else{
					holder.photoView1.setNoTitle();
				}
				mPicFetcher.loadImage(listVo.get(0).getName("hl"), holder.photoView1.getImageView());
				// The row size decides which cells are used: three fills cells 2 and 3, two hides
				// cell 3, and one hides both.
				if(listVo.size()==3){
					holder.photoView2.setVisibility(View.VISIBLE);
					holder.photoView3.setVisibility(View.VISIBLE);
					
					holder.photoView2.setSeeLimitState(BussinessUtil.getPermisstion(listVo.get(1).p_type));
					holder.photoView2.setSoundTag(listVo.get(1).getSound_url());
					if(listVo.get(1).arrNum > 0){
						holder.photoView2.setUploadTitle(listVo.get(1).arrNum+"");
					}else{
						holder.photoView2.setNoTitle();
					}
					holder.photoView3.setSeeLimitState(BussinessUtil.getPermisstion(listVo.get(2).p_type));
					holder.photoView3.setSoundTag(listVo.get(2).getSound_url());	
					if(listVo.get(2).arrNum > 0){
						holder.photoView3.setUploadTitle(listVo.get(2).arrNum+"");
					}else{
						holder.photoView3.setNoTitle();
					}					
					mPicFetcher.loadImage(listVo.get(1).getName("hl"), holder.photoView2.getImageView());
					mPicFetcher.loadImage(listVo.get(2).getName("hl"), holder.photoView3.getImageView());
				}else if(listVo.size()==2){
					holder.photoView2.setVisibility(View.VISIBLE);
					holder.photoView3.setVisibility(View.GONE);
					holder.photoView2.setSeeLimitState(BussinessUtil.getPermisstion(listVo.get(1).p_type));
					holder.photoView2.setSoundTag(listVo.get(1).getSound_url());
					if(listVo.get(1).arrNum > 0){
						holder.photoView2.setUploadTitle(listVo.get(1).arrNum+"");
					}else{
						holder.photoView2.setNoTitle();
					}					
					mPicFetcher.loadImage(listVo.get(1).getName("hl"), holder.photoView2.getImageView());
				}else{
					holder.photoView2.setVisibility(View.GONE);
					holder.photoView3.setVisibility(View.GONE);
				}
			}
			return convertView;
		}		
	}

	/**
	 * Fetches the first page off the UI thread; the photos are grouped later, in onPostExecute.
	 */
	public class requestPhotos extends AsyncTask<Void, Void, List<photoVO>>{
		@Override
		protected List<photoVO> doInBackground(Void... params) {
			// The request form has userid, otherid only when it is set, todaytime from
			// TimeUtil.getTimesnight(), and the intent's min_time and end_time as decimal strings.
			List<NameValuePair> pams = new ArrayList<NameValuePair>();
			pams.add(new BasicNameValuePair("userid",Global.userInfo.userid));	
			if(!TextUtils.isEmpty(otherid)){
				pams.add(new BasicNameValuePair("otherid", otherid));
			}
			pams.add(new BasicNameValuePair("todaytime", TimeUtil.getTimesnight()+""));
			pams.add(new BasicNameValuePair("min_time", min_time+""));
			pams.add(new BasicNameValuePair("end_time", end_time+""));
			String resultJson = HttpFormUtil.postUrl("memoryphotos_v250", pams, "get");
			PhotosVO vo = GsonUtils.fromJson(resultJson, PhotosVO.class);
			// When the response does not parse into a PhotosVO, the task returns null and
			// onPostExecute keeps the current list.
			if(vo==null) return null;
			return vo.memoryphotos;
		}

		@Override
		protected void onPostExecute(List<photoVO> result) {			
			// Passing false clears mTmpDayList inside getResetList.
			List<photoListVO> resetList = getResetList(result,Permission.Public,false);
			if(resetList != null){
				mList = (ArrayList<photoListVO>) resetList;
			}
			// The progress text is hidden even when the request failed.
			mProgressBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();	
		}
	}
	
	/**
	 * Fetches and groups the next page in the background, then appends its rows on the UI thread.
	 */
	class requestPhotosNextPage extends AsyncTask<Void, Void, List<photoListVO>>{
		@Override
		protected List<photoListVO> doInBackground(Void... params) {
			List<NameValuePair> pams = new ArrayList<NameValuePair>();
			pams.add(new BasicNameValuePair("userid",Global.userInfo.userid));
			if(!TextUtils.isEmpty(otherid)){
				pams.add(new BasicNameValuePair("otherid", otherid));
			}
			pams.add(new BasicNameValuePair("todaytime", TimeUtil.getTimesnight()+""));
			pams.add(new BasicNameValuePair("min_time", min_time+""));
			// Paging steps back through time: end_time is the date of the last photo from the
			// previous page, not the intent's value.
			pams.add(new BasicNameValuePair("end_time", lastPhotoTime+""));
			String resultJson = HttpFormUtil.postUrl("memoryphotos_v250", pams, "get");
			PhotosVO vo = null;
			try {
				// An empty response or a null parse returns null; an exception is printed and
				// leaves vo as it was, so the result can also be null. onPostExecute then only
				// re-enables paging.
				if(TextUtils.isEmpty(resultJson)) return null;
				vo = GsonUtils.fromJson(resultJson, PhotosVO.class);
				if(vo==null)return null;
				if(vo!=null && vo.memoryphotos.size()==0){
					isMoreData = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(vo==null) return null;
			// Grouping runs here on the background thread, under the lock in getResetList.
			return getResetList(vo.memoryphotos,Permission.Public,true);		
		}

		@Override
		protected void onPostExecute(List<photoListVO> result) {
			super.onPostExecute(result);
			// Paging is re-enabled after every outcome, so a failed page is requested again on a
			// later scroll.
			isRequestNextState = true;
			if(result != null){
				// An empty grouped page hides the footer; a null result leaves it visible.
				if(result != null && result.size() == 0){
					loadingView.setVisibility(View.GONE);
				}else{
					mList.addAll(result);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets the fetcher run its tasks again after onPause told them to exit early.
		mPicFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// On pause the fetcher is unpaused first, then told to exit pending tasks early, and its
		// cache is flushed.
		mPicFetcher.setPauseWork(false);
		mPicFetcher.setExitTasksEarly(true);
		mPicFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cache created in onCreate is closed here.
		mPicFetcher.closeCache();
	}
}
