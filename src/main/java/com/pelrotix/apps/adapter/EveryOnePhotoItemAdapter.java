/*
 * Shows one photo album as columns of a horizontal list: column 0 is a header with weekday, date,
 * place and photo count, and every later column shows an upper photo and, for albums of more than
 * 8 photos, a lower photo. The first getView call, and each one after a finished pass, starts a
 * background thread that reads the gallery's visible range and downloads those photos' bitmaps. It
 * stores each bitmap as the icon on the album's photo objects. It then posts UPDATEVIEW, so
 * notifyDataSetChanged runs on the handler's thread and getView draws the new icons. The volatile
 * flag and the last visible position shared between getView and the thread keep to one download
 * pass at a time.
 */
package com.pelrotix.apps.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotix.apps.bean.photoListVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.ui.activity.PhotoInfoActivity;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.HorizontialListView;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.WebImageBuilder;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class EveryOnePhotoItemAdapter extends BaseAdapter{
	
	private Context context;
	photoListVO vo;
	int n = 0,size = 0;
	String userid = null;
	/**
	 * Last visible column that the running pass read from the gallery; -1 until a pass has
	 * started.
	 */
	volatile int  curLastPostion = -1;
	int relationstate = 0;
	/**
	 * getView clears this flag before it starts a thread, so further getView calls start no second
	 * pass until the flag is set again.
	 */
	volatile boolean downloadOver_flag = true;//为true时getView会启动下载线程
	int index = 0;
	public	int position;
	private  Queue<Bitmap> handleADSlideBitmapList; // 处理过的图片对象
	private HorizontialListView mGallery; 

    //声明一个私有的布局填充器对象
    private LayoutInflater mInflater;
    
	public EveryOnePhotoItemAdapter(Context context,photoListVO vo,HorizontialListView mGallery,String userid,int relationstate){
		this.context = context;
		this.vo = vo;
		this.userid = userid;
		this.mGallery = mGallery;
		this.relationstate = relationstate;
	    mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * One column for a single photo plus the header, size + 1 for 2 to 8 photos, and (size + 2) /
	 * 2 above 8, where photos pair up and one goes to the header: 9 gives 5 and 10 gives 6. An
	 * empty list gives 0, and a null album returns the last computed count.
	 */
	@SuppressWarnings("null")
	public int getCount() {
		if(vo != null){
			n = vo.photoList.size();
			size = vo.photoList.size();
			if(size == 1){
				n = 2;
			}else if(size > 1 && size <= 8){
				n = size + 1;
			}else if(size > 8){
				//双数
				if(n % 2 == 0){
					n = (n+2)/2;
				}else{
					//单数
					n = (n+2)/2;
				}
			}
		}
		return n;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Fills the views found in the passed convertView rather than inflating new ones. Each drawn
	 * photo either shows its lock icon and a toast, or opens PhotoInfoActivity on click.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if(downloadOver_flag){
			downloadOver_flag = false;
			new DownloadImageThread().start();
		}
		if(position == 0){
			 int listsize = vo.photoList.size();
			 TextView weekTxt = (TextView)convertView.findViewById(R.id.weekTxt);
			 TextView dateTxt = (TextView)convertView.findViewById(R.id.dateTxt);
			 TextView sceneryTxt = (TextView)convertView.findViewById(R.id.sceneryTxt);
			 TextView numTxt = (TextView)convertView.findViewById(R.id.photoNumTxt);
			 
			 // The album time is a string parsed as a long before it is formatted.
			 weekTxt.setText(TimeUtil.getWeekTime(Long.valueOf(vo.getTime())));
			 dateTxt.setText(TimeUtil.getDateTime(Long.valueOf(vo.getTime())));
			 
			ImageView photoLockImg = (ImageView) convertView.findViewById(R.id.photoLock);
			 
			 numTxt.setText(new StringBuilder(String.valueOf(this.size))+"张");
			 // Place names are cut to their first 7 characters.
			 sceneryTxt.setText(vo.getPlace().length() > 7 ?  vo.getPlace().substring(0, 7) : vo.getPlace());
		     ImageView imgDownBtn = (ImageView)convertView.findViewById(R.id.downImgView);
		    	 // For 9 or more photos the header shows one photo: size / 2 (9 gives 4, 10 gives 5).
		    	 if(vo.photoList.size() >= 9){
		    		 //9张以上图片单独显示
			    	 index = (this.size / 2);
			    	 if((vo.getPhotoList().get(index).getIcon() != null && !vo.getPhotoList().get(index).getIcon().isRecycled()) ){
			    		 imgDownBtn.setBackgroundDrawable(new BitmapDrawable(vo.getPhotoList().get(index).getIcon()));
			    		 //图片加锁
			    		 if(relationstate < 3 && vo.getPhotoList().get(index).getSceneryid() == null){
			    				 photoLockImg.setVisibility(View.VISIBLE);
			    				 imgDownBtn.setOnClickListener(new View.OnClickListener() {
									 public void onClick(View v) {
										GlobalUtil.longToast(context, context.getString(R.string.photo_lock_message));
									}
								});
			    		 }else{
			    			 imgDownBtn.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
								    	intent.setClass(context, PhotoInfoActivity.class);
								    	// The listener reads the index field when clicked, not
								    	// when it was bound.
								    	intent.putExtra("photoid", vo.getPhotoList().get(index).id);
							    		intent.putExtra("userid", userid);
							    		intent.putExtra("otherid", vo.getPhotoList().get(index).getUserId());
										context.startActivity(intent);
									}
								});
			    		 }
			    	 }
		    	 }
		}else{
			
				 int listsize = vo.photoList.size();
			     ImageView imgUpBtn = (ImageView)convertView.findViewById(R.id.upImgView);
			     ImageView imgDownBtn = (ImageView)convertView.findViewById(R.id.downImgView);
			     //设置视图数据
			     ImageView upphotoLockImg = (ImageView) convertView.findViewById(R.id.UpphotoLock);
			     ImageView downphotoLockImg = (ImageView) convertView.findViewById(R.id.DownphotoLock);
 
			     // The upper photo of column p is photo p - 1, so for 10 photos columns 1 to 5
			     // show photos 0 to 4.
			     List<photoVO> photoList = getPhotoList(position);
			     if(photoList.get(position-1).getIcon() != null && !photoList.get(position-1).getIcon().isRecycled()){
			    	 imgUpBtn.setBackgroundDrawable(new BitmapDrawable(photoList.get(position-1).getIcon()));
			 	
			    	//图片加锁
		    		 if(relationstate < 3 && vo.getPhotoList().get(position-1).getSceneryid() == null){
		    			 upphotoLockImg.setVisibility(View.VISIBLE);
		    			 imgUpBtn.setOnClickListener(new View.OnClickListener() {
								 public void onClick(View v) {
									GlobalUtil.longToast(context, context.getString(R.string.photo_lock_message));
							}
							});
		    		 }else{
		    			 imgUpBtn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
							    	intent.setClass(context, PhotoInfoActivity.class);
							    	intent.putExtra("photoid", vo.getPhotoList().get(position-1).id);
							    	intent.putExtra("userid", userid);
							    	intent.putExtra("otherid", vo.getPhotoList().get(position-1).getUserId());
									context.startActivity(intent);
								}
							});
		    		 }
			    	
			     }
			     // The lower photo of column p is photo size / 2 + p, so for 10 photos columns 1
			     // to 4 show photos 6 to 9. Column 5 would need photo 10, which the bound check
			     // skips, and photo 5 sits in the header.
			     if(vo.photoList.size() > 8){
			     if( (((size / 2) + position) < listsize)  && photoList.get((size / 2) + position).getIcon() != null && !photoList.get((size / 2) + position).getIcon().isRecycled()){
			    	
			    	 imgDownBtn.setBackgroundDrawable(new BitmapDrawable(photoList.get((size / 2) + position).getIcon()));
			    	
			     	//图片加锁
		    		 if(relationstate < 3 && vo.getPhotoList().get((size / 2) + position).getSceneryid() == null){
		    				 downphotoLockImg.setVisibility(View.VISIBLE);
		    				 imgDownBtn.setOnClickListener(new View.OnClickListener() {
		    					 public void onClick(View v) {
										GlobalUtil.longToast(context, context.getString(R.string.photo_lock_message));
								}
								});
		    		 }else{
		    			 imgDownBtn.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
								    	intent.setClass(context, PhotoInfoActivity.class);
								    	intent.putExtra("photoid", vo.getPhotoList().get(position+(size / 2)).id);
								    	intent.putExtra("userid", userid);
								    	intent.putExtra("otherid", vo.getPhotoList().get(position+(size / 2)).getUserId());
										context.startActivity(intent);
									}
								});
		    		 }
			    	
			     }
			     }
		}
		
		// Once the column that the pass saw as last visible is drawn, the next getView may start a
		// new pass.
		if(position == curLastPostion){
			 downloadOver_flag = true;
		 }
		
		return convertView;
	}
	
	/**
	 * Ignores position and returns the whole album list.
	 */
	private List<photoVO> getPhotoList(int position) {
			return vo.getPhotoList();
	}
	
	/**
	 * Starts a download pass without touching downloadOver_flag.
	 */
	public  void getPhoto(){
		new DownloadImageThread().start();
	}

	/**
	 * description:下载图片线程
	 * 
	 */
	class DownloadImageThread extends Thread {
		/**
		 * For each visible column it fetches the bitmap of the same photo or photos that getView
		 * draws there, sleeping 100 ms after each successful download. A null result leaves the
		 * old icon in place.
		 */
		@Override
		public void run() {
			// 下载图片
			int begin = mGallery.getFirstVisiblePosition();
			int end = mGallery.getLastVisiblePosition();
			curLastPostion = end;
			Bitmap img = null;
			WebImageBuilder wb = new WebImageBuilder(context);

			// 下载
			for (int i = begin; i <= end; i++) {
				// Column 0 fetches photo size / 2 whatever the album size.
				if(i == 0){
					img = wb.getBitmapFromUrl(vo.getPhotoList().get(size/2).getName("hl"));
					if(img != null){
						vo.getPhotoList().get(size/2).setIcon(img);
						handleADSlideBitmap(img);
						try {
			                Thread.sleep(100);
			            } catch (InterruptedException e) {
			                e.printStackTrace();
			            }
					}
				}else{
					img = wb.getBitmapFromUrl(vo.getPhotoList().get(i-1).getName("hl"));
					if(img != null){
						vo.getPhotoList().get(i-1).setIcon(img);
						handleADSlideBitmap(img);
						try {
			                Thread.sleep(100);
			            } catch (InterruptedException e) {
			                e.printStackTrace();
			            }
					}
					// The lower index is clamped to size - 1: with 10 photos, column 5 gives 10,
					// so photo 9 is fetched again.
					img = wb.getBitmapFromUrl(vo.getPhotoList().get(((size/2)+i) >= size ? size -1 : ((size/2)+i)).getName("hl"));
					if(img != null){
						vo.getPhotoList().get(((size/2)+i) >= size ? size -1 : ((size/2)+i)).setIcon(img);
						handleADSlideBitmap(img);
						try {
			                Thread.sleep(100);
			            } catch (InterruptedException e) {
			                e.printStackTrace();
			            }
					}
				}
			}

			// With end 0 or less at most the header was visible, so the next getView starts
			// another pass.
			if(end<=0){
				downloadOver_flag = true;
			}

			// Sent even when nothing was downloaded, so the list always redraws after a pass.
			handler.sendEmptyMessage(UPDATEVIEW);
		}
	}
	
	/**
	 * Keeps the last six downloaded bitmaps in a queue, dropping the oldest by poll before each
	 * offer. It is synchronized because download threads call it.
	 */
	private synchronized void handleADSlideBitmap(Bitmap bitmap) {
		if (handleADSlideBitmapList == null)
			handleADSlideBitmapList = new LinkedList<Bitmap>();
		int 	count =  6;
        while (handleADSlideBitmapList.size() >= count) {
            Bitmap bitmap2 = handleADSlideBitmapList.poll();
        }
        handleADSlideBitmapList.offer(bitmap);
	}
	
	//更新ＵＩ
	private static final int UPDATEVIEW = 1;
	/**
	 * Created with no looper argument, so it is bound to the looper of the thread that constructs
	 * the adapter, and notifyDataSetChanged runs there rather than on the download thread.
	 */
	private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case UPDATEVIEW:
				notifyDataSetChanged();
				break;
			default:
				break;
			}
    	}
	};
	
	
	
}
