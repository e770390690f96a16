/*
 * Lets the user pick up to 30 device photos, shown as a date-grouped grid, and hands the picks on
 * to the caller or to the upload screen. InitAysnc fills LocalphotoList in one of three ways: from
 * a MediaStore scan, from a list passed in the intent, or by reusing the static mList rows. It
 * then sorts and cuts the photos into rows and restores earlier picks from selectVo. The adapter
 * binds one row per PhotoGroupVO, and AsyncLoadImage loads thumbnails only for the visible rows.
 * Loaded bitmaps sit in a 20-entry LRU cache that spills into a static soft-reference cache, and
 * both are cleared 10 seconds after the last load. selectCount is the single counter for the
 * 30-photo cap.
 */
package com.pelrotix.apps.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.LocalPhotoVO;
import com.pelrotix.apps.bean.PhotoGroupVO;
import com.pelrotix.apps.bean.PicLocalVO;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.ImageUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.WebImageBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Relies on the base activity for getListView, makeToast and showErrorView, none of which is
 * defined here.
 */
public class PhotoGalleryActivity extends CustomListBaseActivity {
		private String TAG = "photogallery";
		
		protected void initContentView(){
			setContentView(R.layout.photogallery_layout);
		}
		/**
		 * Static, so these lists outlive the activity. A non-empty mList makes InitAysnc reuse its
		 * rows instead of scanning. photoList holds the last scan in query order.
		 */
		public static List<PhotoGroupVO> mList ;
		public static List<PicLocalVO> photoList;
		
		public int type;//type==1  相册上传  其他-1
		
		/**
		 * LocalmList holds the grid rows that every adapter, loader and selection method indexes
		 * into. LocalphotoList is the flat list of photos it was cut from.
		 */
		private List<PhotoGroupVO> LocalmList;
		private List<PicLocalVO> LocalphotoList;
		private InitAysnc mAysnc;
		private AsyncLoadImage asyncLoadImage;
		private photoListAdatper mAdatper;

	    /**
	     * Photos picked earlier, passed in by the caller. InitAysnc removes each entry it finds in
	     * the grid, so the entries left over are the ones getSelectIntent appends to the result.
	     */
	    private LocalPhotoVO selectVo ; //已经选择的图片
		/**
		 * Columns per row. It is also the divisor of maxWidth that gives the square thumbnail
		 * side.
		 */
		public static int lineCount = 3;
		public static boolean localPhotoReloading = false;
		
	    /**已选择图片次数**/
	    private long selectCount;
		/**
		 * Reads the extras, sets the labels and buttons, then starts InitAysnc, which does all
		 * list building off the UI thread.
		 */
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			type = getIntent().getIntExtra("type", -1);
			if(photoList == null){				
				photoList = new ArrayList<PicLocalVO>();
			}
			LocalPhotoVO vo = (LocalPhotoVO) getIntent().getSerializableExtra("list");
			if(vo!=null&&vo.picList!=null){
				LocalphotoList = vo.picList;
				LogUtil.print(TAG, "size:"+LocalphotoList.size());
			}
			selectVo = (LocalPhotoVO) getIntent().getSerializableExtra("selectVo");
			if(selectVo!=null){
				LogUtil.print("selectVo size :"+selectVo.picList.size());
				selectCount = selectVo.picList.size();
			}else{
				selectCount = 0;
			}
			String title = getIntent().getStringExtra("title");
			// On a first launch photoList is still empty here, so the fallback title shows 0. The
			// scan path replaces it once the rows exist.
			if(TextUtils.isEmpty(title)){				
				title = "所有照片("+photoList.size()+")";
			}
			setBottomText();
			initLayout(title);
			mAysnc = new InitAysnc();
			mAysnc.execute();
		}
		 /**
		  * Cancels any running loader, so only one task fills bitmaps at a time. offer is a count
		  * of rows, not an end index: start 4 with offer 6 covers rows 4 to 9.
		  */
		 private void aysnLoadImage(int start , int offer){
			 if(asyncLoadImage!=null){
				 asyncLoadImage.cancel(true);
			 }
			 asyncLoadImage = new AsyncLoadImage();
			 Integer[] params = {start , offer};
			 asyncLoadImage.execute(params);
		}
		 
		 private void setTitleText(String title){
			 ((TextView)findViewById(R.id.title)).setText(title);
		 }
		private int maxWidth;//默认屏幕宽距
		private void initLayout(String title) {
			maxWidth = LayoutParamUtils.getViewWidth(606)-14;
			((ListView) findViewById(R.id.listview)).setScrollingCacheEnabled(false);
			this.setTitleText(title);
			findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResultList(selectVo);
				}
			});
			// Returns to MyPhotoHomeActivity with CLEAR_TOP, which drops the screens stacked above
			// it, and closes this one.
			findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(PhotoGalleryActivity.this, MyPhotoHomeActivity.class);
					intent.putExtra("userid", Global.userInfo.userid);
					// 清除目标界面之上的界面
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PhotoGalleryActivity.this.finish();
					startActivity(intent);
				}
			});
			
			// getSelectIntent returns null while LocalmList is still unbuilt, so a tap before
			// loading finishes does nothing.
			findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = getSelectIntent();
					if(intent != null){
						intent.setClass(getApplicationContext(), AlbumSelectActivity.class);
						startActivity(intent);
					}
				}
			});
		}
		private final int MAX_UPLOAD_COUNT = 30;
		/**
		 * Called from the ok button, which setBottomText enables only when at least one photo is
		 * selected. Type -1 returns the selection with result code 200 and closes the screen. Type
		 * 1 opens the upload screen and leaves this one on the stack. Any other type does nothing.
		 */
		private void setResultList(LocalPhotoVO selectVo){
			Intent intent = getSelectIntent();
			if(type == -1){
				this.setResult(200, intent);
				finish();
			}else if(type == 1){//相册添加
				intent.setClass(PhotoGalleryActivity.this, MultiUploadPhotoActivity.class);
				startActivity(intent);
			}
		}
		/**
		 * 获取选择的图片List
		 * @return
		 */
		private Intent getSelectIntent(){
			// Walks rows from last to first and each row right to left, collecting selected photos
			// until 30 are gathered. The leftover selectVo entries are then appended without a
			// further cap. Bitmap references are cleared so the serialized extra carries no image
			// data.
			Intent intent = null;
			List<PicLocalVO> list = new ArrayList<PicLocalVO>();
			boolean isStop = false;
			if(LocalmList!=null){
				for(int i = LocalmList.size()-1;i>=0;i--){
					PhotoGroupVO vo = LocalmList.get(i);
					for(int j = vo.list.size()-1;j>=0;j--){
						// The cap is tested before the selection check, so the walk stops as soon
						// as the 30th pick is collected.
						if(list.size()>=MAX_UPLOAD_COUNT){
							isStop = true;
							break;
						}
						if(vo.list.get(j).isSelect){
							vo.list.get(j).bitmap = null;
							list.add(vo.list.get(j));
						} 
					}
					if(isStop){
						break;
					}
				}
				LocalPhotoVO localVo = new LocalPhotoVO();
				localVo.picList = new ArrayList<PicLocalVO>();
				localVo.picList.addAll(list);
				if(selectVo!=null){
					LogUtil.print("获取传入的:"+selectVo.picList.size());
					localVo.picList.addAll(selectVo.picList);
				}
				for(int i =0 ; i <localVo.picList.size();i++){
					localVo.picList.get(i).bitmap = null;
				}
				intent = new Intent();
				intent.putExtra("result", localVo);
				intent.putExtra("type", type);
				return intent;
			}
			return intent;
		}
		 
		/**
		 * Splits a date-sorted list into grid rows of at most lineCount photos, starting a new row
		 * whenever the date changes. groupId goes up only on a date change, so every row of one
		 * day shares it; the select-all button relies on that. With lineCount 3 and dates
		 * A,A,A,A,B the rows are [A,A,A],[A],[B] with groupIds 1,1,2, and the first and the last
		 * carry their day's heading. The list must not be empty,
		 * since the single-photo branch reads index 0.
		 */
		private List<PhotoGroupVO> formatOfList(List<PicLocalVO> list){
			long time = System.currentTimeMillis();
			List<PhotoGroupVO> reList = new ArrayList<PhotoGroupVO>();
			int photoCount = list.size();
			
			// Lists of one photo go to the else branch, which reads index 0 and leaves groupId
			// unset.
			if(photoCount>1){
				int nowSize = 0, i, groupId = 0;
				PhotoGroupVO groupVO = null;
				for(i=0;i<photoCount;i++){
					if(i==0){
						groupVO = new PhotoGroupVO();
						groupVO.list = new ArrayList<PicLocalVO>();
						groupId++;
					}
					if(i>0){
						nowSize = groupVO.list.size();
						boolean dateChanged = !list.get(i).date.equals(list.get(i-1).date);
						//当日期改变或者本行已满的时候换行
						if(dateChanged
								||nowSize>=lineCount){
							reList.add(groupVO);
							groupVO = new PhotoGroupVO();
							// Entering this block means the date changed or the row is full.
							// nowSize below lineCount therefore implies a date change, so this
							// test equals dateChanged alone: a full row of the same day keeps its
							// groupId.
							if(nowSize<lineCount||dateChanged){
								groupId++;
							}
							groupVO.list = new ArrayList<PicLocalVO>();
						}
					}
					// A row that starts a day carries the day's heading, as the one-photo branch writes it.
					if(groupVO.list.isEmpty() && (i==0 || !list.get(i).date.equals(list.get(i-1).date))){
						groupVO.date = new StringBuilder().append(list.get(i).month).append("月").append(list.get(i).day).append("日,").append(list.get(i).year).toString();
					}
					list.get(i).groupId = groupId;
					// Dropping the bitmap forces AsyncLoadImage to reload it through the cache for
					// the new rows.
					list.get(i).setBitmap(null);
					groupVO.list.add(list.get(i));
					// The loop only closes a row when the next photo starts a new one, so the
					// final row is added here.
					if(i==photoCount-1){
						reList.add(groupVO);
					}
				}
			}else{
				PhotoGroupVO groupVO = new PhotoGroupVO();
				String section = new StringBuilder().append(list.get(0).month).append("月").append(list.get(0).day).append("日,").append(list.get(0).year).toString();
				groupVO.date = section;
				List<PicLocalVO> clist = new ArrayList<PicLocalVO>();
				clist.add(list.get(0));
				groupVO.list = clist;
				reList.add(groupVO);
			}
			long time2 = System.currentTimeMillis();
			LogUtil.print("formatoflist time:"+(time2-time));
			return reList;
		}
		
		/**
		 * formatOfList expects each day's photos to be adjacent, which holds only if PicLocalVO's
		 * natural order keeps equal dates together. With no list passed in, the static photoList
		 * itself is sorted and aliased.
		 */
		private void sortByList(){
			long time = System.currentTimeMillis();
			if(LocalphotoList==null){				
				Collections.sort(photoList);
				LocalphotoList = photoList;
			} else{
				Collections.sort(LocalphotoList);				
			}
			long time2 = System.currentTimeMillis();
			LogUtil.print("sortbylist time:"+(time2-time));
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Stops both tasks so neither keeps touching views or the caches after the activity is
			// gone.
			if(asyncLoadImage!=null){
				asyncLoadImage.cancel(true);
			}
			if(mAysnc!=null){
				mAysnc.cancel(true);
			}
			asyncLoadImage = null;
			mAysnc = null;
		}
		/**
		 * Builds LocalmList off the UI thread. mStop marks an empty scan or a cancel, and tells
		 * onPostExecute not to build the adapter.
		 */
		private class InitAysnc extends AsyncTask<Void, Void, Void>{

			private boolean mStop;
			private ProgressDialog mProgressDialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mStop = false;
				mProgressDialog = new ProgressDialog(PhotoGalleryActivity.this);
				mProgressDialog.setMessage("加载中...");
				// The dialog appears only when a fresh MediaStore scan is about to run.
				if(mList == null||mList.size()==0){						
					mProgressDialog.show();
				}
			}
			@Override
			protected Void doInBackground(Void... params) {
				if(mList==null||mList.size()==0){
					localPhotoReloading = true;
					LogUtil.print("加载图片");
					initPhotoList();
					LogUtil.print(TAG, "总相片数:"+LocalphotoList.size());
					// With no photos found, the error view is shown and the rest of the work is
					// skipped through mStop.
					if(LocalphotoList.size() == 0){
						showErrorView(true);
						mStop = true;
					}else{
						sortByList();
						LocalmList = formatOfList(LocalphotoList);
						// The title is a view, so the update is posted to the UI thread. It shows
						// the row count, not the photo count.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								 setTitleText("所有照片("+LocalmList.size()+")");
							}
						});
					}
				}else{
					if(LocalphotoList==null||LocalphotoList.size()<=0){						
					    // The copy is shallow, so the rows and photos are the same objects as in
					    // mList. Clearing isSelect here also clears it in mList. At most 30 flags
					    // are cleared, and then the loops stop.
					    LocalmList = new ArrayList<PhotoGroupVO>(mList);
						//复用已有列表时先清除其中的选中状态
						int selectcount = 0;
						boolean isStop = false;
						for(int i=0;i<LocalmList.size();i++){
							List<PicLocalVO> alist = LocalmList.get(i).list;
							if(isStop){
								break;
							}
							for(int j = 0 ;j<alist.size();j++){
								PicLocalVO vo = alist.get(j);
								if(vo.isSelect){
									selectcount++;
									vo.isSelect =!vo.isSelect; 
									if(selectcount>=MAX_UPLOAD_COUNT){
										isStop = true;
									}
								}
								if(isStop){
									break;
								}
							}
						}
					}else{
						sortByList();
						LogUtil.print(TAG, "总相片数(传入):"+LocalphotoList.size());
    					LocalmList = formatOfList(LocalphotoList);
						LogUtil.print(TAG, "分割为(传入):"+LocalmList.size()+"天");
					}
				}
				// Restores earlier picks by matching full_dir. selectCount is not changed here
				// because onCreate already counted every selectVo entry.
				if(mStop==false){
					if(selectVo!=null){
						LogUtil.print("开始进行判断,传入size："+selectVo.picList.size());
						int count = 0;
						boolean stop = false;
						for(int i=0;i<LocalmList.size();i++){
							if(stop||mStop){
								break;
							}
							PhotoGroupVO item = LocalmList.get(i);
							for(int j=0;j<item.list.size();j++){
								if(stop||mStop){
									break;
								}
								for(int j2=0;j2<selectVo.picList.size();j2++){
									if(stop||mStop){
										break;
									}
									// Stops after 30 matches or once every carried-over entry has
									// been consumed.
									if(count>=MAX_UPLOAD_COUNT||selectVo.picList.isEmpty()){
										stop = true;
										break;
									}else{
										LogUtil.print("item.list.get(j2).full_dir"+item.list.get(j).full_dir);
										LogUtil.print("selectVo.list.get(j2)"+selectVo.picList.get(j2));
										if(item.list.get(j).full_dir.equals(selectVo.picList.get(j2).full_dir)){
											LogUtil.print("选择上次已经选择的");
											item.list.get(j).isSelect = selectVo.picList.get(j2).isSelect;
											// Removing the matched entry means each carried-over
											// photo is marked at most once. It also keeps
											// getSelectIntent from appending it a second time.
											selectVo.picList.remove(j2);
											count++;
										}
									}
								}
							}
						}
					}
				}
				return null;
			}
			 // 取消
		    @Override
		    protected void onCancelled() {
		        super.onCancelled();
		        mStop = true;
		        dismissDialog();
		    }

		    /**
		     * Binds the adapter, loads thumbnails for at most the first 10 rows, then reloads the
		     * visible range whenever scrolling stops. With 4 rows, count becomes 4 and rows 0 to 3
		     * load.
		     */
		    @Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(mStop==false){					
					mAdatper = new photoListAdatper();
					getListView().setAdapter(mAdatper);
					//read 10 item first
					int count = 10;
					if(count>LocalmList.size()){
						count = LocalmList.size();
					}
					aysnLoadImage(0, count);
					getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
						private int firstVisibleItem;
						
						private int visibleItemCount;

						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							// Loading waits for the idle state, so a fling does not start and
							// cancel a task on every frame.
							if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
								aysnLoadImage(firstVisibleItem, visibleItemCount);
							}
						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
							// Keeps the latest visible range so the idle callback knows which rows
							// to load.
							this.firstVisibleItem = firstVisibleItem;
							this.visibleItemCount = visibleItemCount;
						}
					});
				}
				dismissDialog();
		    }
		    private void dismissDialog(){
		    	if(mProgressDialog!=null&&mProgressDialog.isShowing()){
		    		mProgressDialog.dismiss();
		    	}
		    }

		}
		/**
		 * 异步读取图片
		 *
		 */
		private class AsyncLoadImage extends AsyncTask<Integer, Void, Void>{
			/**
			 * Set by onCancelled. The load loops and onProgressUpdate check it.
			 */
			private boolean stop;
			@Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        stop = false;
		    }
			@Override
			protected Void doInBackground(Integer... params) {
				// params holds the first row and a row count, and end is exclusive. Both must stay
				// within LocalmList, since the loop indexes it directly.
				int start = params[0];
				int end = params[0] + params[1];
	            int scaledWidth = maxWidth/PhotoGalleryActivity.lineCount;
				for (int i=start; i<end && stop == false; i++){
					for(int j=0; j< LocalmList.get(i).list.size() && stop==false; j++){
						// Each photo pushes the cache purge back by 10 seconds, so the caches are
						// cleared only after loading has been quiet for that long.
						resetPurgeTimer();
						PicLocalVO item = LocalmList.get(i).list.get(j);
						LogUtil.print(TAG, "["+i+"]"+"["+j+"] "+item.full_dir);
						// Cache keys are file paths, so the same photo reached through different
						// rows shares one bitmap.
						Bitmap bitmap = getBitmapFromCache(item.full_dir);
						if(bitmap!=null){
							item.setBitmap(bitmap);
						}else{
							// A photo with no cache entry but already holding a bitmap is skipped
							// without a progress update.
							if(item.getBitmap()==null){
								BitmapDrawable draw = 
										(BitmapDrawable) ImageDownloader.loadImageFromId(getApplicationContext(), item.photoId);
								bitmap = draw.getBitmap();
								if(bitmap==null){
									LogUtil.print("从缩略图获取失败，正常读取图片");
									 bitmap = ImageDownloader.readTempJPEGFile(item.full_dir); 
								 }
								if(bitmap!=null){
									// Rotates and scales the image into a scaledWidth square using
									// the EXIF orientation, then caches the result under its path.
									bitmap = WebImageBuilder.scaleSmallPhoto(ImageUtil.zoomImage(bitmap, scaledWidth ,scaledWidth , item.oriention));
									addBitmapToCache(item.full_dir, bitmap);
								}
								item.setBitmap(bitmap);
							}else{
								continue;
							}
						}
						// Each loaded photo triggers a full notifyDataSetChanged on the UI thread,
						// so thumbnails appear one by one.
						publishProgress();
					}
				}
				return null;
			}
			 // 取消
		    @Override
		    protected void onCancelled() {
		        super.onCancelled();
		        stop = true;
		    }
		    
			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
				if(stop==false){					
					if(getListView()!=null){
						mAdatper.notifyDataSetChanged();
					}
				}
			}
			
		}
		/**
		 * Gives one list item per PhotoGroupVO. Each item is a heading, shown only on the first
		 * row of a day, above a one-row GridView of that row's photos.
		 */
		private class photoListAdatper extends CustomListAdapter{

			@Override
			protected Object initList() {
				return LocalmList;
			}

			@Override
			protected PageChangeListener setPageChangeLisener() {
				return null;
			}

			@Override
			public View getAmazingView(final int position,  View convertView, ViewGroup parent) {
				Holder holder;
				if(convertView==null){
					holder = new Holder();
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.photogallery_item, null);
					holder.setion = convertView.findViewById(R.id.setion);
					holder.setionText = (TextView) convertView.findViewById(R.id.setionText);
					holder.selectAll = (Button) convertView.findViewById(R.id.selectAll);
					holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
					holder.gridView = (GridView) convertView.findViewById(R.id.itemGridview);
					convertView.setTag(holder);
				}else{
					holder = (Holder) convertView.getTag();
				}
				PhotoGroupVO item = LocalmList.get(position);
				if(TextUtils.isEmpty(item.date)){
					holder.setion.setVisibility(View.GONE);
				}else{
					holder.setion.setVisibility(View.VISIBLE);
					if(item.date.equals(defaultDate)){						
						holder.setionText.setText("其他");
					}else{
						holder.setionText.setText(item.date);
					}
					// Select-all starts at this row and marks photos while their groupId matches
					// this row's. It crosses into following rows of the same day. With rows of
					// groupId 1, 1 and 2, tapping row 0 selects rows 0 and 1. It halts when
					// selectItem refuses at the cap.
					holder.selectAll.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int id = LocalmList.get(position).list.get(0).groupId;
							boolean stop =false;
							for(int i=position;i<LocalmList.size();i++){
								for(int j=0;j<LocalmList.get(i).list.size();j++){
									if(LocalmList.get(i).list.get(j).groupId!=id){
										stop = true;
										break;
									}
									if(!selectItem(i,j,true)){
										stop = true;
										break;
									}
								}
								if(stop==true){
									break;
								}
							}
							mAdatper.notifyDataSetChanged();
							setBottomText();
						}
					});
				}
				int scaledWidth = maxWidth/PhotoGalleryActivity.lineCount;
				// The item height is set to one thumbnail side, so the single grid row fits
				// without scrolling.
				holder.itemLayout.getLayoutParams().height = scaledWidth;
				holder. gridView.setNumColumns(lineCount);
				// A new ItemAdapter is bound on each call with the row index, so taps map back to
				// LocalmList[position].
				holder.gridView.setAdapter(new ItemAdapter( LocalmList.get(position).list,position));
				return convertView;
			}
			private class Holder{
					private View setion;
					private TextView setionText;
					private Button selectAll;
					private LinearLayout itemLayout;
					private GridView gridView;
			}
		}
		/**
		 * Adapter for the photos of one row. itemPosition is that row's index in LocalmList, which
		 * selectItem needs.
		 */
		private class ItemAdapter extends BaseAdapter{
			private List<PicLocalVO> list;
			private int itemPosition;
			public ItemAdapter(List<PicLocalVO> list , int itemPosition){
				this.list = list;
				this.itemPosition = itemPosition;
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@SuppressWarnings("deprecation")
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				CustomImageView view;
				if(convertView == null){
					view =new CustomImageView(PhotoGalleryActivity.this);
					convertView = view;
					convertView.setTag(view);
				}else{
					view = (CustomImageView) convertView.getTag();
				}
				int scaledWidth = maxWidth/PhotoGalleryActivity.lineCount;
				// The check mark is shown only once a thumbnail exists, so a selected photo still
				// loading looks unchecked.
				if(list.get(position).isSelect&&list.get(position).getBitmap()!=null){
					view.setCheckedType(true);
				}else{
					view.setCheckedType(false);
				}
				view.getImageView().getLayoutParams().width=scaledWidth;
				view.getImageView().getLayoutParams().height=scaledWidth;
				if(list.get(position).getBitmap()!=null){
					view.setImageBitmap(list.get(position).getBitmap());
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the row index and the photo's column. selectItem calls the column
						// row.
						selectItem(itemPosition, position);
						mAdatper.notifyDataSetChanged();
						setBottomText();
					}
				});
				return convertView;
			}
			
		}
		
		/**
		 * position is the row in LocalmList and row is the photo within it. Deselecting is always
		 * allowed, and selecting only while under the cap. At 30, tapping a selected photo drops
		 * the count to 29, while tapping an unselected one shows the toast.
		 */
		private void selectItem(int position , int row ){
			List<PicLocalVO> itemList = LocalmList.get(position).list;
			if(itemList.get(row).isSelect ||  selectCount<MAX_UPLOAD_COUNT){
				itemList.get(row).isSelect = !itemList.get(row).isSelect;
				if(itemList.get(row).isSelect){
					LogUtil.print("选择图片+1");
					selectCount++;
				}else{
					LogUtil.print("选择图片-1");
					selectCount--;
				}
			}else{
				makeToast("最多只能选择 "+MAX_UPLOAD_COUNT+" 张图片。"); 
			}
		}
		/**
		 * Used by select-all, which always passes true. It refuses at the cap and counts only
		 * photos not already selected, so re-selecting a picked photo costs nothing. The return
		 * value tells the caller whether to continue.
		 */
		private boolean selectItem(int position , int row  , boolean select){
			boolean isselect ;
			if(selectCount >= MAX_UPLOAD_COUNT){
				makeToast("最多只能选择 "+MAX_UPLOAD_COUNT+" 张图片。"); 
				isselect =  false;
			}else{
				if(!LocalmList.get(position).list.get(row).isSelect){
					selectCount ++;
				}
				LocalmList.get(position).list.get(row).isSelect = select;
				isselect = true;
			}
			return isselect ; 
		}
		
		/**
		 * Shows the count against the cap and enables the ok button only when something is
		 * selected.
		 */
		private void setBottomText(){
			TextView textView = (TextView) findViewById(R.id.bottomText);
			if(getSelectCount()>0){
				textView.setText("已选择 "+getSelectCount()+" 张"+"(最多可选"+MAX_UPLOAD_COUNT+"张)"); 
			}else{
				textView.setText("选择要上传的照片");
			}
			findViewById(R.id.ok).setEnabled(getSelectCount()>0);
		}
		
		private long getSelectCount(){
			long count = 0;
			count = selectCount;
			return count;
		}
		/**
		 * convert2String returns this for non-positive times, so such photos split into year 1970,
		 * month 1 and day 1.
		 */
		private String defaultDate = "1970-1-1";
		/**
		 * Runs only when no list was passed in. It queries external images ordered by
		 * DATE_MODIFIED and keeps those whose file has a non-zero length; File.length is also 0
		 * for a missing file. createDate prefers the file's lastModified and falls back to the
		 * DATE_MODIFIED column.
		 */
		private void initPhotoList() {
			if(LocalphotoList==null||LocalphotoList.size()<=0){					
				LocalphotoList = new ArrayList<PicLocalVO>();
				photoList = new ArrayList<PicLocalVO>();
				Uri mContacts = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				Cursor cursor = this.getContentResolver().query(mContacts, new String[]{
						MediaStore.Images.Media._ID,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
						MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.DISPLAY_NAME,
						MediaStore.Images.Media.MIME_TYPE,
						MediaStore.Images.Media.DATE_MODIFIED,
						MediaStore.Images.Media.DATE_TAKEN,
						MediaStore.Images.Media.LATITUDE,
						MediaStore.Images.Media.LONGITUDE,
				}, MediaStore.Images.Media.SIZE+"!=''", null, MediaStore.Images.Media.DATE_MODIFIED);
				
				if(cursor!=null){
					long start = System.currentTimeMillis();
					while(cursor.moveToNext()){
						PicLocalVO bean = new PicLocalVO();
						String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
						String folder = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
						String imageName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)); 
						String dir = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						String modified = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
						double latitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
						double longitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
						bean.photoId = Long.parseLong(id);
						bean.display_dir = folder;
						bean.fileName = imageName;
						bean.full_dir = dir; 
						File file = new File(bean.full_dir);
						if(file.length()>0){							
							if(!TextUtils.isEmpty(modified)){
								bean.modified=Long.parseLong(modified);
							}
							long lastmodified = file.lastModified();
							if(lastmodified!=0){
								bean.createDate=lastmodified;
							}else{
								if(!TextUtils.isEmpty(modified)){
									bean.createDate=Long.parseLong(modified);
								}else{
									bean.createDate = 0;
								}
							}
							
							// The yyyy-MM-dd string is parsed into numbers, so leading zeros drop:
							// month "03" becomes 3. bean.date built from them is the key
							// formatOfList compares to group days.
							String []date = convert2String(bean.createDate).split("-");
							bean.year =Long.parseLong(date[0]);
							bean.month =  Long.parseLong(date[1]);
							bean.day=Long.parseLong(date[2]);
							bean.date = new StringBuilder().append(bean.year).append(".").append(bean.month).append(".").append(bean.day).toString();
							bean.latitude=latitude; 
							bean.longitude=longitude;
							try {
								// With no orientation tag, Integer.valueOf gets null and throws
								// NumberFormatException. That is caught, and oriention keeps its
								// default.
								bean.oriention = Integer.valueOf(new ExifInterface(bean.full_dir).getAttribute(ExifInterface.TAG_ORIENTATION));
							} catch (IOException | NumberFormatException e) {
								e.printStackTrace();
							}
							photoList.add(bean);
						}
					}
					LogUtil.print("完毕");
					cursor.close();
					long end = System.currentTimeMillis();
					LogUtil.print("本地相册 取出数据时间"+(end-start));
				}
				// Copying means sortByList later reorders LocalphotoList while the static
				// photoList keeps query order.
				LocalphotoList = new ArrayList<PicLocalVO>(photoList);
			}
		}

		/**
		 * Formats with the default time zone, so the same instant can fall on different days on
		 * different devices.
		 */
		private String convert2String(long time){
			String date = "";
			if(time>0){
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				java.util.Date date1 = new Date(time);
				date  = sf.format(date1);
			}else{
				date = defaultDate;
			}
			return date ;
		}

		    /**
		     * 添加一个引用
		     * @param url
		     * @param bitmap
		     */
		    private void addBitmapToCache(String url, Bitmap bitmap) {
		        if (bitmap != null) {
		            // Add to memory cache
		            synchronized (sHardBitmapCache) {
		                sHardBitmapCache.put(url, bitmap);
		            }
		        }
		    }
			  
			  /**
			   * A hard-cache hit is re-inserted to mark it most recently used. A soft hit is
			   * returned without promotion. A soft reference already cleared by the collector is
			   * removed and reported as a miss.
			   */
			  public Bitmap getBitmapFromCache(String url) 
			  {
			    final HashMap localHashMap = this.sHardBitmapCache;
			    synchronized (this.sHardBitmapCache)
			    {
				      Bitmap localBitmap = (Bitmap)localHashMap.get(url);
				      if(localBitmap!=null){
					      localHashMap.remove(url);
					      localHashMap.put(url, localBitmap);
					      return localBitmap;
				      }
			    }
			    SoftReference localSoftReference = (SoftReference)sSoftBitmapCache.get(url);
			    Bitmap localBitmap;
			    if(localSoftReference != null){
			    
					    localBitmap = (Bitmap)localSoftReference.get();
				    if (localBitmap != null){
				      return localBitmap;
				    }else{
				      sSoftBitmapCache.remove(url);
				    }
				}
			    return null;
			  }

		/** 定期清除图片缓存 */
		private static final int DELAY_BEFORE_PURGE = 10 * 1000; // in milliseconds
		private final Runnable purger = new Runnable() {
			public void run() {
				clearCache();
			}
		};
		/**
		 * Created with the activity, so the purge runs on the thread that created it even when
		 * scheduled from the loader thread.
		 */
		private final Handler purgeHandler = new Handler();
		
		private static final int HARD_CACHE_CAPACITY = 20;
		/**
		 * Access-order LinkedHashMap, so the least recently used entry goes first. Past 20 entries
		 * the eldest moves to the soft cache instead of being dropped. This map belongs to the
		 * instance, while the soft cache is static and shared.
		 */
		private final HashMap<String,Bitmap> sHardBitmapCache = new LinkedHashMap<String,Bitmap>(10, 0.75f, true) {
			private static final long serialVersionUID = 8012055141348940901L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String,Bitmap> eldest) {
				boolean result = false;
				if (size() > HARD_CACHE_CAPACITY) {
					// Entries push-out of hard reference cache are transferred
					// to soft reference cache
					sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
					result = true ;
				}
				return  result;
			}
		};
		private final static ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(HARD_CACHE_CAPACITY / 2);

		/**
		 * Empties both tiers. Cached bitmaps are then reached only through the photos still
		 * holding them.
		 */
		public void clearCache() {
			sHardBitmapCache.clear();
			sSoftBitmapCache.clear();
		}

		/**
		 * Replaces any pending purge, so only the latest schedule counts.
		 */
		private void resetPurgeTimer() {
			purgeHandler.removeCallbacks(purger);
			purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
		}

}
