/*
 * Shows one photo album as rows of a horizontal list. Row 0 is a header with weekday, date, photo
 * count and place. Each later row shows one photo, or two stacked photos when the album has more
 * than eight. When downloadOver_flag is set, getView starts a DownloadImageThread. That thread
 * fetches bitmaps for the visible rows, stores them on the shared photoVO objects, and posts
 * UPDATEVIEW so the handler calls notifyDataSetChanged and getView redraws with the icons. The
 * flag and curLastPostion keep one download round going at a time: the thread records the last
 * visible position, and rendering that position reopens the flag.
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
import android.widget.TextView;

import com.pelrotix.apps.bean.photoListVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.ui.activity.PhotoInfoActivity;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.ui.view.HorizontialListView;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.WebImageBuilder;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class GalleryPhotoItemAdapter extends BaseAdapter {
	photoListVO vo;
	public int position;
	int n = 0;
	private Context context;
	private LayoutInflater mInflater = null;
	int size = 0;
	volatile int curLastPostion = -1; // 当前Adapter所load到的最后一个位置
	volatile boolean downloadOver_flag = true;
	private HorizontialListView mGallery;
	private static final int UPDATEVIEW = 1;
	/**
	 * Holds the six most recently downloaded bitmaps; see handleADSlideBitmap.
	 */
	private Queue<Bitmap> handleADSlideBitmapList;

	public GalleryPhotoItemAdapter(Context context, photoListVO vo,
			HorizontialListView mGallery) {
		this.context = context;
		this.vo = vo;
		this.mGallery = mGallery;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Maps photo count to row count. One photo gives 2 rows (header plus one photo), 2 to 8
		// photos give size + 1, and more than 8 put two photos per row. For example, 10 photos
		// give (10 + 2) / 2 = 6 rows, and 11 also give 6. An empty list gives 0, and a null vo
		// returns whatever n held before.
		if (vo != null) {
			n = vo.photoList.size();
			size = vo.photoList.size();
			if (size == 1) {
				n = 2;
			} else if (size > 1 && size <= 8) {
				n = size + 1;
			} else if (size > 8) {
				n = (n + 2) / 2;

			}
		}
		return n;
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
	 * This is a field, not a local, so the header's click listener reads it at click time; getView
	 * only ever assigns size / 2.
	 */
	int index = 0;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (downloadOver_flag) {
			// downloadOver_flag在开启一轮下载时被置为false，显示到该轮最后一个位置时再置为true，才开启下一轮下载
			downloadOver_flag = false;
			new DownloadImageThread().start();
		}
		// 当下载的时候bitmap==null，当下载好时，notifyDataSetChanged();该方法是BaseAdapter自带的一个刷新机制,
		// 解析完后会自动调用getCount()和getView()方法，所以每次下载好一张图就可以动态更新一张出来，所以要在getView()中每次都从数据层中拿bitmap
		View convertview;
		// The layout choice uses the same more-than-eight threshold as getCount: item1/item2 for
		// the paired layout, item3/item4 otherwise.
		if (position == 0) {
			if (vo.photoList.size() > 8) {

				convertview = mInflater.inflate(
						R.layout.galleryphoto_layout_listview_item1, null);
			} else {
				convertview = mInflater.inflate(
						R.layout.galleryphoto_layout_listview_item3, null);
			}

			TextView weekTxt = (TextView) convertview
					.findViewById(R.id.weekTxt);
			TextView dateTxt = (TextView) convertview
					.findViewById(R.id.dateTxt);
			TextView numTxt = (TextView) convertview
					.findViewById(R.id.photoNumTxt);
			TextView sceneryTxt = (TextView) convertview
					.findViewById(R.id.sceneryTxt);
			// getTime must be a numeric string, because Long.valueOf throws NumberFormatException
			// otherwise.
			weekTxt.setText(TimeUtil.getWeekTime(Long.valueOf(vo.getTime())));
			dateTxt.setText(TimeUtil.getDateTime(Long.valueOf(vo.getTime())));
			numTxt.setText(size + "张");
			// Place names longer than 7 characters are cut to their first 7.
			sceneryTxt
					.setText(vo.getPlace().length() > 7 ? vo.getPlace()
							.substring(0, 7) : vo.getPlace());
			BtnImageView imgDownBtn = (BtnImageView) convertview
					.findViewById(R.id.downImgView);

			// 当显示到第一项时也就有相片集合数据，才能加载显示
			if (vo.photoList.size() >= 9) {
				// The header image exists only for 9 or more photos. It is always the middle
				// photo size / 2.
				index = size / 2;

				if (vo.getPhotoList().get(index).getIcon() != null
						&& !vo.getPhotoList().get(index).getIcon().isRecycled()) {
					imgDownBtn
							.setBackgroundDrawable(new BitmapDrawable(vo
									.getPhotoList().get(index).getIcon()));
					imgDownBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									PhotoInfoActivity.class);
							intent.putExtra("photoid", vo.getPhotoList()
									.get(index).id);
							intent.putExtra("userid", vo.getPhotoList()
									.get(index).getUserId());
							intent.putExtra("otherid", vo.getPhotoList()
									.get(index).getUserId());
							context.startActivity(intent);
						}
					});
				}
			}

		} else {
			if (vo.photoList.size() > 8) {

				convertview = mInflater.inflate(
						R.layout.galleryphoto_layout_listview_item2, null);
			} else {
				convertview = mInflater.inflate(
						R.layout.galleryphoto_layout_listview_item4, null);
			}
			
			// 异步加载图片
			BtnImageView imgUpBtn = (BtnImageView) convertview
					.findViewById(R.id.upImgView);

			BtnImageView imgDownBtn = (BtnImageView) convertview
					.findViewById(R.id.downImgView);
			// The whole list comes back, so the indexes below are absolute: row p shows photo p -
			// 1 on top.
			List<photoVO> photoList = getPhotoList(position);

			if (photoList.get(position - 1).getIcon() != null
					&& !photoList.get(position - 1).getIcon().isRecycled()) {
				imgUpBtn.setBackgroundDrawable(new BitmapDrawable(photoList
						.get(position - 1).getIcon()));
				imgUpBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								PhotoInfoActivity.class);
						intent.putExtra("photoid", vo.getPhotoList()
								.get(position - 1).id);
						intent.putExtra("userid", vo.getPhotoList()
								.get(position - 1).getUserId());
						intent.putExtra("otherid", vo.getPhotoList()
								.get(position - 1).getUserId());
						context.startActivity(intent);
					}
				});
			}
			// Row p's bottom photo is size / 2 + p, and the bound leaves it out when it would run
			// past the end. With 10 photos, row 4 shows photos 3 and 9, and row 5 shows only photo
			// 4, since 5 + 5 = 10. Top rows cover 0 to size / 2 - 1, the header shows size / 2,
			// and bottoms cover the rest, so each photo appears once.
			if (vo.photoList.size() > 8 && size / 2 + position < vo.photoList.size()) {
				if(photoList.get(size / 2 + position).getIcon() != null
						&& !photoList.get(size / 2 + position).getIcon()
						.isRecycled()){
				imgDownBtn.setBackgroundDrawable(new BitmapDrawable(photoList
						.get(size / 2 + position).getIcon()));
				
				imgDownBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								PhotoInfoActivity.class);
						intent.putExtra("photoid", vo.getPhotoList()
								.get(position + size / 2).id);
						intent.putExtra("userid", vo.getPhotoList()
								.get(position + size / 2).getUserId());
						intent.putExtra("otherid", vo.getPhotoList()
								.get(position + size / 2).getUserId());
						context.startActivity(intent);
					}
				});
				}
			}

		}

		// Reaching the last position recorded by the current round reopens downloadOver_flag, so
		// the next getView starts a new round for whatever is visible then.
		if (position == curLastPostion) {
			downloadOver_flag = true;
		}

		return convertview;
	}

	/**
	 * Ignores position and returns the album's shared list.
	 */
	private List<photoVO> getPhotoList(int position) {

		List<photoVO> photoList = vo.getPhotoList();
		return photoList;

	}

	/**
	 * Starts a round directly, without checking or clearing downloadOver_flag.
	 */
	public void getPhoto() {
		new DownloadImageThread().start();

	}

	/**
	 * 开启子线程进行图片解析和下载图片
	 ****/
	class DownloadImageThread extends Thread {
		@Override
		public void run() {
			// The range is the gallery's visible rows at the moment the thread runs, and it uses
			// the same row-to-photo mapping as getView.
			int begin = mGallery.getFirstVisiblePosition();
			int end = mGallery.getLastVisiblePosition();
			curLastPostion = end;
			WebImageBuilder wb = new WebImageBuilder(context);

			for (int i = begin; i <= end; i++) {
				// Row 0 fetches the header photo size / 2 whatever the album size.
				if (i == 0) {
					// 当显示到第一项时也就有相片集合数据
					Bitmap img1 = wb.getBitmapFromUrl(vo.getPhotoList()
							.get(size / 2).getName("hl"));
					if (img1 != null) {
						vo.getPhotoList().get(size / 2).setIcon(img1);
						handleADSlideBitmap(img1);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				} else {
					Bitmap img1 = wb.getBitmapFromUrl(vo.getPhotoList()
							.get(i - 1).getName("hl"));
					if (img1 != null) {
						vo.getPhotoList().get(i - 1).setIcon(img1);
						handleADSlideBitmap(img1);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// The bottom index is clamped to size - 1. For example, with 10 photos, row 5
					// would ask for photo 10 and fetches 9 instead.
					Bitmap img2 = wb.getBitmapFromUrl(vo.getPhotoList()
							.get(size / 2 + i >= size ? size - 1
									: size / 2 + i).getName("hl"));
					if (img2 != null) {
						vo.getPhotoList()
								.get(size / 2 + i >= size ? size - 1
										: size / 2 + i).setIcon(img2);
						handleADSlideBitmap(img2);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// If the last visible position is 0 or less, the flag is set again, so another round
			// can start.
			if (end <= 0) {
				downloadOver_flag = true;
			}
			// Only the message is sent from this background thread; notifyDataSetChanged runs
			// later in handleMessage.
			handler.sendEmptyMessage(UPDATEVIEW);
		}
	}

	/**
	 * Handler() binds to the looper of the thread that constructs the adapter, which is where
	 * handleMessage runs.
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

	/**
	 * Synchronized because rounds started by getView and getPhoto can overlap. When six bitmaps
	 * are queued, the oldest is polled before the new one is offered, so the seventh offer drops
	 * the first.
	 */
	private synchronized void handleADSlideBitmap(Bitmap bitmap) {
		if (handleADSlideBitmapList == null) {
			handleADSlideBitmapList = new LinkedList<Bitmap>();
		}
		if (handleADSlideBitmapList.size() >= 6) {
			handleADSlideBitmapList.poll();
		}
		handleADSlideBitmapList.offer(bitmap);
	}

}
