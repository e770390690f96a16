/*
 * Feeds a horizontal list with the photos of one place. Position 0 is a header showing week, date,
 * scenery name and photo count, and each later position is a column of one or two thumbnails.
 * getView draws whatever icons are already stored on the photo objects and may start a
 * DownloadImageThread. That thread fetches icons for the visible positions, stores them on the
 * same photo objects and posts UPDATEVIEW so the handler redraws the list. downloadOver_flag and
 * curLastPostion are written from both threads and keep a new pass from starting on every bind.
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

public class GalleryPhotoByPlaceItemAdapter extends BaseAdapter {
	private Context context;
	photoListVO vo;
	private LayoutInflater mInflater;
	private HorizontialListView horizontialView;
	public int position;
	int itemCount = 0;
	int size = 0;
	private static final int UPDATEVIEW = 1;
	String otherid = null;
	String userid = null;
	/**
	 * Last visible position when the latest download pass began, or -1 before any pass; binding
	 * that position lets a new pass start.
	 */
	volatile int curLastPostion = -1;
	/**
	 * Below 3, and with a non-null otherid, every photo whose scenery id is empty is shown locked.
	 */
	int relationstate = 0;
	volatile boolean downloadOver_flag = true;
	/**
	 * List index of the header photo; it is reset to size/2 on each header bind and read by the
	 * header click listener only when tapped.
	 */
	int index = 0;
	// handle 幻灯片
	private Queue<Bitmap> handleADSlideBitmapList;
	/**
	 * A Handler built with no arguments uses the looper of the thread that creates the adapter, so
	 * notifyDataSetChanged runs there rather than on the download thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATEVIEW) {
				notifyDataSetChanged();
			}
		}
	};

	public GalleryPhotoByPlaceItemAdapter(Context context, photoListVO vo,
			HorizontialListView horizontialView, String otherid, String userid,
			int relationstate) {
		super();
		this.context = context;
		this.vo = vo;
		this.horizontialView = horizontialView;
		this.otherid = otherid;
		this.userid = userid;
		this.relationstate = relationstate;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 获取LayoutInflator
	}

	@Override
	public int getCount() {
		if (vo != null) {
			itemCount = vo.photoList.size();
			size = vo.photoList.size();
			if (size == 1) {
				itemCount = 2;
			} else if (size > 1 && size <= 8) {
				itemCount = size + 1;
			} else if (size > 8) {
				itemCount = (itemCount + 2) / 2;
			}
		}
		return itemCount;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		// A download pass starts whenever getView runs while the flag is set, and clears the flag
		// at once; drawing the last position it covered sets the flag again, so passes do not
		// stack up on every bind.
		if (downloadOver_flag) {
			downloadOver_flag = false;
			new DownloadImageThread().start();
		}

		// Position 0 is the header; convertView is never reused, so every bind inflates a fresh
		// view.
		if (position == 0) {
			if (vo.getPhotoList().size() > 8) {
				view = mInflater.inflate(R.layout.photobyplace_layout_listview_item1, null);
			} else {
				view = mInflater.inflate(R.layout.photobyplace_layout_listview_item3, null);
			}
			TextView weekTxt = (TextView) view.findViewById(R.id.weekTxt);
			TextView dateTxt = (TextView) view.findViewById(R.id.dateTxt);
			TextView sceneryTxt = (TextView) view
					.findViewById(R.id.sceneryTxt);
			TextView numTxt = (TextView) view.findViewById(R.id.photoNumTxt);
			weekTxt.setText(TimeUtil.getWeekTime(Long.valueOf(vo.getTime())));
			dateTxt.setText(TimeUtil.getDateTime((Long.valueOf(vo.getTime()))));
			final ImageView photoLockImg = (ImageView) view.findViewById(R.id.photoLock);
			numTxt.setText(new StringBuilder(String.valueOf(size)).append("张").toString());
			// Scenery names longer than 7 characters are cut to their first 7.
			sceneryTxt.setText(vo.getScenerys().length() > 7 ? vo.getScenerys().substring(0, 7) : vo.getScenerys());
			final ImageView imgDownBtn = (ImageView) view.findViewById(R.id.downImgView);
			// 抽取图片设置到控件上
			if (vo.getPhotoList().size() >= 9) {
				index = size / 2;
				if (((photoVO) vo.getPhotoList().get(index)).getIcon() != null && !((photoVO) vo.getPhotoList().get(index)).getIcon().isRecycled()) {
					imgDownBtn.setBackgroundDrawable(new BitmapDrawable(((photoVO) vo.getPhotoList().get(index)).getIcon()));
					// A photo is locked when someone else's photos are viewed with relationstate
					// below 3 and the photo has an empty scenery id; a tap then only shows a
					// toast.
					if (otherid != null && relationstate < 3 && "".equals(((photoVO) vo.getPhotoList().get(index)).getSceneryid())) {
						photoLockImg.setVisibility(View.VISIBLE);
						imgDownBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								GlobalUtil.longToast(context, context.getString(R.string.photo_lock_message));
							}
						});
					} else {
						imgDownBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, PhotoInfoActivity.class);
								// The shared index field is read at tap time, not when this
								// listener was bound.
								intent.putExtra("photoid", vo.getPhotoList().get(index).id);
								intent.putExtra("userid", userid);
								// otherid is added unless it is the empty string, so a null
								// otherid is also put as an extra.
								if (!"".equals(otherid)) {
									intent.putExtra("otherid", otherid);
								}
								context.startActivity(intent);
							}
						});

					}
				}
			}

		} else {
			ImageView imgUpBtn;
			ImageView imgDownBtn;
			// Lists over 8 photos use the two-row column layout; shorter lists use the one-row
			// layout.
			if (vo.getPhotoList().size() > 8) {
				view = mInflater.inflate(R.layout.photobyplace_layout_listview_item2, null);
			} else {
				view = mInflater.inflate(R.layout.photobyplace_layout_listview_item4, null);
			}
			imgUpBtn = (ImageView) view.findViewById(R.id.upImgView);
			imgDownBtn = (ImageView) view.findViewById(R.id.downImgView);
			ImageView upphotoLockImg = (ImageView) view.findViewById(R.id.UpphotoLock);
			ImageView downphotoLockImg = (ImageView) view.findViewById(R.id.DownphotoLock);
			// getPhotoList ignores position and returns the whole list, so the indices below are
			// absolute.
			List<photoVO> photoList = getPhotoList(position);
			// Column p shows photo p-1 on top.
			if (photoList.get(position - 1).getIcon() != null && !photoList.get(position - 1).getIcon().isRecycled()) {
				imgUpBtn.setBackgroundDrawable(new BitmapDrawable(photoList.get(position - 1).getIcon()));
				if (otherid != null && relationstate < 3&& "".equals(((photoVO) vo.getPhotoList().get(position - 1)).getSceneryid())) {
					upphotoLockImg.setVisibility(View.VISIBLE);
					imgUpBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GlobalUtil.longToast(context, context.getString(R.string.photo_lock_message));
						}
					});
				} else {
					imgUpBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, PhotoInfoActivity.class);
							intent.putExtra("photoid", vo.getPhotoList().get(position - 1).id);
							intent.putExtra("userid", userid);
							if (!"".equals(otherid)) {
								intent.putExtra("otherid", otherid);
							}
							context.startActivity(intent);
						}
					});
				}
			}
			// The bottom row exists only for lists over 8 photos and shows photo size/2+p. The
			// bound check matters for even sizes: with 10 photos, column 5 would need index 10, so
			// its bottom stays empty.
			if (vo.getPhotoList().size() > 8 && (size / 2 + position) < vo.getPhotoList().size() && photoList.get(size / 2 + position).getIcon() != null && !photoList.get(size / 2 + position).getIcon().isRecycled()) {
				imgDownBtn.setBackgroundDrawable(new BitmapDrawable(photoList.get((size / 2) + position).getIcon()));
				if (otherid != null && relationstate < 3 && "".equals(((photoVO) vo.getPhotoList().get(size / 2 + position)).getSceneryid())) {
					downphotoLockImg.setVisibility(View.VISIBLE);
					imgDownBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GlobalUtil.longToast(context, context.getString(R.string.photo_lock_message));
						}
					});
				} else {
					imgDownBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, PhotoInfoActivity.class);
							intent.putExtra("photoid", vo.getPhotoList().get(position + size / 2).id);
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
		// Drawing the last position covered by the running pass lets the next bind start a new
		// one.
		if (position == curLastPostion) {
			downloadOver_flag = true;
		}
		return view;
	}

	private List<photoVO> getPhotoList(int position) {
		List<photoVO> photoList = vo.getPhotoList();
		return photoList;
	}

	class DownloadImageThread extends Thread {
		@Override
		public void run() {
			// Reads the visible range from the background thread, so the pass covers the positions
			// shown when it starts.
			int begin = horizontialView.getFirstVisiblePosition();
			int end = horizontialView.getLastVisiblePosition();
			curLastPostion = end;
			WebImageBuilder wb = new WebImageBuilder(context);
			Bitmap img;
			for (int i = begin; i <= end; i++) {
				if (i == 0) {
					// Position 0 always fetches photo size/2, even for short lists whose header
					// shows no picture.
					img = wb.getBitmapFromUrl(vo.getPhotoList().get(size / 2).getName("hl"));
					if (img != null) {
						vo.getPhotoList().get(size / 2).setIcon(img);
						handleADSlideBitmap(img);
						try {
							// Pauses 100 ms after each successful fetch; a failed fetch leaves
							// that icon unset and moves on.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					img = wb.getBitmapFromUrl(vo.getPhotoList().get(i - 1).getName("hl"));
					if (img != null) {
						vo.getPhotoList().get(i - 1).setIcon(img);
						handleADSlideBitmap(img);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// The lower photo index is capped at size-1. For example, with 10 photos and i
					// = 5, index 10 becomes 9, so the last photo may be fetched twice.
					img = wb.getBitmapFromUrl(vo.getPhotoList().get((i + (size / 2) >= size ? (size - 1) : (i + (size / 2)))).getName("hl"));
					if (img != null) {
						vo.getPhotoList().get((i + (size / 2) >= size ? (size - 1) : (i + (size / 2)))).setIcon(img);
						handleADSlideBitmap(img);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// With end 0 or less at most the header was visible, so the next bind starts another
			// pass.
			if (end <= 0) {
				downloadOver_flag = true;
			}
			// Posts a redraw after every pass, even when no image was fetched.
			handler.sendEmptyMessage(UPDATEVIEW);
		}
	}

	/**
	 * Starts a pass directly, without checking or clearing downloadOver_flag.
	 */
	public void getPhoto() {
		new DownloadImageThread().start();
	}

	/**
	 * Synchronized because several download threads may add at once. It keeps the six most recent
	 * bitmaps: when the queue is full, the oldest is removed before the new one is added.
	 */
	private synchronized void handleADSlideBitmap(Bitmap bitmap) {
		if (handleADSlideBitmapList == null) {
			handleADSlideBitmapList = new LinkedList<Bitmap>();
		}
		int count = 6;
		if (handleADSlideBitmapList.size() >= count) {
			@SuppressWarnings("unused")
			Bitmap bitmap1 = handleADSlideBitmapList.poll();
		}
		handleADSlideBitmapList.offer(bitmap);
	}
}
