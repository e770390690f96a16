/*
 * Backs a horizontal list for one photo group: row 0 is a header with weekday, date, photo count
 * and place, and later rows stand for pairs of photos. A DownloadImageThread fetches the "hl"
 * bitmap for each photo that maps to the visible rows, stores it on the photo with setIcon and in
 * a bounded queue, then posts UPDATEVIEW so the handler calls notifyDataSetChanged. The volatile
 * downloadOver_flag and curLastPostion are shared with that thread and decide when getView may
 * start the next pass.
 */
package com.pelrotix.apps.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrotix.apps.bean.photoListVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.HorizontialListView;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.WebImageBuilder;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ListViewPhotoItemAdapter extends BaseAdapter {

	private HorizontialListView mGallery;
	photoListVO vo;
	int itemCount = 0;
	/**
	 * Photo total cached by getCount. The header text and the worker's index math read it, so it
	 * stays 0 until getCount has run.
	 */
	int size = 0;
	volatile int curLastPostion = -1;
	volatile boolean downloadOver_flag = true;
	int index = 0;
	private Context context;

	private LayoutInflater mInflater;
	public ListViewPhotoItemAdapter(Context context, photoListVO vo,
			HorizontialListView mGallery) {
		this.context = context;
		this.vo = vo;
		this.mGallery = mGallery;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		if (this.vo != null) {
			itemCount = this.vo.photoList.size();
			size = vo.photoList.size();
			if (size == 1) {
				itemCount = 2;
			} else if (size >1&&size<=8) {
				// Two to eight photos give the header plus one row per photo, e.g. 5 photos give 6
				// rows.
				itemCount =size + 1;
			} else if(size>8){
				// Above eight photos each row shows two, so there is the header plus size/2 rows
				// rounded down: 10 photos give (10+2)/2 = 6 rows, 9 give 5.
				itemCount = (itemCount + 2) / 2;
			}
			
		}
		return itemCount;
	}
	public int position;
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A download pass starts when a bind finds the flag set, and the flag is cleared at once;
		// binding the last visible row of that pass sets it again.
		if (downloadOver_flag) {
			downloadOver_flag = false;
			DownloadImageThread thread = new DownloadImageThread();
			thread.start();
		}
		// Row 0 is the header and the other rows take two photos, so each gets its own layout, as
		// in GalleryPhotoItemAdapter.
		convertView = mInflater.inflate(position == 0 ? R.layout.galleryphoto_layout_listview_item1
				: R.layout.galleryphoto_layout_listview_item2, null);
		if(position == 0){
			
		
			TextView weekTxt = (TextView) convertView.findViewById(R.id.weekTxt);
			TextView dateTxt = (TextView) convertView.findViewById(R.id.dateTxt);
			TextView numTxt = (TextView) convertView.findViewById(R.id.photoNumTxt);
			TextView sceneryTxt = (TextView) convertView.findViewById(R.id.sceneryTxt);
			weekTxt.setText(TimeUtil.getWeekTime(Long.valueOf(vo.getTime())));
			dateTxt.setText(TimeUtil.getDateTime(Long.valueOf(vo.getTime())));
			numTxt.setText(size+"张");
			sceneryTxt.setText(vo.getPlace().length()>7?vo.getPlace().substring(0, 7):vo.getPlace());
			if (vo.getPhotoList().get(index).getIcon() != null) {
				vo.getPhotoList().get(index).getIcon().isRecycled();
			}
		}else{
			getPhotoList(position);
		}
		if(position == this.curLastPostion){
			downloadOver_flag = true;
		}
		return convertView;
	}
	private List<photoVO> getPhotoList(int position){
		return vo.getPhotoList();
	}
	private Queue<Bitmap> handleADSlideBitmapList;
	private static final int UPDATEVIEW = 1;
	
	/**
	 * Built without a looper argument, so it binds to the thread that created the adapter. The
	 * worker only posts UPDATEVIEW here, so notifyDataSetChanged runs on that thread.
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
	public void getPhoto() {
		DownloadImageThread thread = new DownloadImageThread();
		thread.start();
	}
	/**
	 * 处理头部广告栏广告图片
	 * 
	 * @param bitmap
	 */
	private synchronized void handleADSlideBitmap(Bitmap bitmap) {
		// Keeps recently downloaded bitmaps in first-in, first-out order and is created on first
		// use; it is synchronized because download threads call it.
		if (handleADSlideBitmapList == null) {
			handleADSlideBitmapList = new LinkedList<Bitmap>();
		}
		int count = 12;// 最多保存多少项
		// Once 12 bitmaps are held, the oldest is polled out before the new one is offered, so the
		// queue never holds more than 12.
		if (handleADSlideBitmapList.size() >= count) {
			Bitmap tempIcon = handleADSlideBitmapList.poll();
		}
		handleADSlideBitmapList.offer(bitmap);
	}
	class DownloadImageThread extends Thread {
		@Override
		public void run() {
			// The range is read once, so rows scrolled into view during a pass wait for the next
			// pass.
			int begin = mGallery.getFirstVisiblePosition();
			int end = mGallery.getLastVisiblePosition();
			curLastPostion = end;
			WebImageBuilder wb = new WebImageBuilder(context);
			Bitmap img ;
			for(int i = begin;i<= end;i++){
				if(i == 0 ){
					// The header row loads the middle photo, index size/2, e.g. photo 5 of 10.
					img = wb.getBitmapFromUrl(vo.getPhotoList().get(size / 2).getName("hl"));
					if(img != null){
						vo.getPhotoList().get(size / 2).setIcon(img);
						handleADSlideBitmap(img);
						try {
							Thread.sleep(100L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}else{
					// Row i loads photo i-1 as its first image.
					img = wb.getBitmapFromUrl(vo.getPhotoList().get(i - 1).getName("hl"));
					if(img != null){
						vo.getPhotoList().get(i - 1).setIcon(img);
						handleADSlideBitmap(img);
						try {
							Thread.sleep(100L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Its second image is photo size/2+i, clamped to size-1. With 10 photos, row 1
					// loads 0 and 6, and row 5 loads 4 and 9 because 10 is out of range.
					img = wb.getBitmapFromUrl(vo.getPhotoList().get(size/2+i>=size? size-1:size/2+i).getName("hl"));
					if(img != null){
						vo.getPhotoList().get(size/2+i>=size? size-1:size/2+i).setIcon(img);
						handleADSlideBitmap(img);
						try {
							Thread.sleep(100L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// With end 0 or less at most the header was visible, so the flag is set again and the
			// next bind starts another pass.
			if(end <= 0){
				downloadOver_flag = true;
			}
			handler.sendEmptyMessage(UPDATEVIEW);
		}
	}
}
