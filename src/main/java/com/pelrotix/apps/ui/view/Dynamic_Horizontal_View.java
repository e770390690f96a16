/*
 * A horizontal cover-flow strip of a user's photos, with place and time labels, where tapping a
 * photo or a label opens PhotoInfoActivity for it. setImage fills a bitmap array with a
 * placeholder, builds the strip through setAdapter, and then starts a DownLoadInterface thread.
 * That thread fetches the photo list and then loads each image, first from the local directory and
 * then from the network. The background threads write into the shared bitmaps array and
 * mDyanemeListVO, and signal the handler with message 0 to show the given photo's labels or
 * message 1 to redraw the strip. Each setImage replaces the loader field, and older loaders
 * compare themselves against it and stop.
 */
package com.pelrotix.apps.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.DynameListVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.ui.activity.PhotoInfoActivity;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.WebImageBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Dynamic_Horizontal_View extends LinearLayout {

	private ImageAdapter adapter;
	private String userid;
	private String photoids;
	/**
	 * Number of slots: it sizes bitmaps and is the adapter's count, so the two stay in step.
	 */
	private int photolenght;
	photoVO photovo;
	private Context context;
	WebImageBuilder webimg;
	/**
	 * Placeholder bitmap; a slot still holding this exact instance, compared by reference, counts
	 * as not yet loaded.
	 */
	Bitmap defaultImage;
	private String imgDir;
	Bitmap imgtmp;
	float x_first, x_second;
	float firstY;
	int deltaY;
	/**
	 * Position last selected in the strip; the label click handlers and DownLoadImageInterface
	 * read it.
	 */
	int num;
	TextView address_txt, time_txt;
	int pos = 0;
	private Bitmap[] bitmaps;
	/**
	 * Parsed trendsShow reply; null until the current loader stores it, and cleared on each
	 * setImage.
	 */
	private DynameListVO mDyanemeListVO;
	/** The photo-list loader of the latest setImage. */
	private volatile DownLoadInterface loader;

	/**
	 * Half the screen width after 24dp is taken off, e.g. 1080px at density 3 gives (1080 - 72) /
	 * 2 = 504.
	 */
	private int big_pic_width;
	ImageDownloader imageDownloader;

	public Dynamic_Horizontal_View(Context context) {
		super(context);
		this.context = context;
	}

	public Dynamic_Horizontal_View(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * The context must be an Activity, because it is cast to one here and again in setAdapter.
	 */
	public void setImage(String userid, String photoids, int photoLenght,
			photoVO photovo) {

		this.userid = userid;
		this.photoids = photoids;
		this.photolenght = photoLenght;
		this.photovo = photovo;

		if (bitmaps != null)
			bitmaps = null;
		if (defaultImage != null)
			defaultImage = null;
		if (mDyanemeListVO != null)
			mDyanemeListVO = null;
		if (webimg == null)
			webimg = new WebImageBuilder(this.context);

		imageDownloader = new ImageDownloader(context, defaultImage, imgDir);
		imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
		// One slot per photo; a negative photoLenght throws NegativeArraySizeException.
		bitmaps = new Bitmap[photolenght];
		LvPhotoApplication mApplication = (LvPhotoApplication) ((Activity) context)
				.getApplication();
		defaultImage = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.white1_background); // 默认图
		// Application temp directory with a trailing slash.
		imgDir = (new StringBuilder(String.valueOf(mApplication
				.getImage_temp_dir()))).append("/").toString();

		// Slot 0 shows the local copy of the passed photo's "d" image if there is one; every other
		// slot starts as the placeholder.
		for (int i = 0; i < photolenght; i++) {
			if (i == 0) {
				if (photovo != null) {
					imgtmp = webimg.getBitmapFromLocalDir(photovo.getName("d"));
					if (imgtmp != null)
						bitmaps[0] = imgtmp;
					else
						bitmaps[0] = defaultImage;
				} else
					bitmaps[0] = defaultImage;
			}

			else
				bitmaps[i] = defaultImage;
		}

		// The strip and text views must exist before the loader starts, since its handler messages
		// update them.
		setAdapter();

		// An earlier loader sees that it is no longer this one and stops.
		loader = new DownLoadInterface();
		loader.start();
	}

	/**
	 * Runs on the loader thread: it posts userid and photoids to trendsShow and parses the JSON
	 * into a DynameListVO.
	 */
	public void downloadinterface() {
		List<NameValuePair> parames = new ArrayList<NameValuePair>();

		parames.add(new BasicNameValuePair("userid", this.userid));
		parames.add(new BasicNameValuePair("photoids", this.photoids));

		Gson gson = new Gson();

		String resultJson = HttpFormUtil.postUrl("trendsShow", parames, "get");
		DynameListVO reply = gson.fromJson(resultJson, DynameListVO.class);
		// Only the loader of the latest setImage keeps its reply.
		if (Thread.currentThread() == loader) {
			mDyanemeListVO = reply;
		}
	}

	/**
	 * Reinflates the layout into this view, binds the adapter, and wires the selection and click
	 * listeners.
	 */
	private void setAdapter() {

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int w = dm.widthPixels;

		float dipnum = 24;
		int pxnum = dip2px(this, dipnum);
		big_pic_width = (w - pxnum) / 2;

		String infoService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(infoService);
		// A view that is set again shows one strip, not one per call.
		removeAllViews();
		li.inflate(R.layout.dynamic_horizontal_view_layout, this);
		final CoverFlowS horizontal_list = (CoverFlowS) findViewById(R.id.horizontal_listview);

		address_txt = (TextView) findViewById(R.id.address_txt);
		time_txt = (TextView) findViewById(R.id.time_txt);

		adapter = new ImageAdapter(context);
		horizontal_list.setAdapter(adapter);
		horizontal_list.setCallbackDuringFling(false);
		horizontal_list.setAnimationDuration(1500);// 图片浮动的速度
		// A label tap opens the detail screen for the photo at num, passing userid, the owner's id
		// as a string, and the photo id.
		address_txt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDyanemeListVO != null && mDyanemeListVO.photos != null
						&& mDyanemeListVO.photos.get(num) != null) {
					Intent intent = new Intent(context,
							PhotoInfoActivity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("otherid",
							new StringBuilder(String.valueOf(mDyanemeListVO.photos
									.get(num).userId)).toString());
					intent.putExtra("photoid",
							mDyanemeListVO.photos.get(num).id);
					context.startActivity(intent);
				}
			}
		});
		time_txt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDyanemeListVO != null && mDyanemeListVO.photos != null
						&& mDyanemeListVO.photos.get(num) != null) {
					Intent intent = new Intent(context,
							PhotoInfoActivity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("otherid",
							new StringBuilder(String.valueOf(mDyanemeListVO.photos
									.get(num).userId)).toString());
					intent.putExtra("photoid",
							mDyanemeListVO.photos.get(num).id);
					context.startActivity(intent);
				}
			}
		});

		horizontal_list
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Refreshes the adapter once the visible children reach the end, e.g. 3
						// children at position 7 of 10 gives 10 >= 10.
						num = position;
						if (parent.getChildCount() + position >= parent
								.getAdapter().getCount())
							adapter.notifyDataSetChanged();
						// Only a slot still holding the placeholder, once the list is loaded, gets
						// a one-off download thread for this position.
						if (bitmaps[position] == defaultImage
								&& mDyanemeListVO != null) {
							if (mDyanemeListVO != null
									&& mDyanemeListVO.photos != null
									&& mDyanemeListVO.photos.get(position) != null) {
								// yield is the static Thread.yield, so it acts on the calling UI
								// thread, not on a loader.
								DownLoadInterface.yield();
								(new DownLoadImageInterface()).start();
							}
						}

						// The labels are cleared when the list has no entry for this position.
						if (mDyanemeListVO != null
								&& mDyanemeListVO.photos != null
								&& mDyanemeListVO.photos.get(position) != null)

							address_txt
									.setText(mDyanemeListVO.photos.get(position).place);
						else
							address_txt.setText("");
						if (mDyanemeListVO != null
								&& mDyanemeListVO.photos != null
								&& mDyanemeListVO.photos.get(position) != null) {

							String time = TimeUtil
									.converTime(mDyanemeListVO.photos
											.get(position).take_date);
							time_txt.setText(time);
						} else
							time_txt.setText("");
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		horizontal_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Tapping an item opens the detail screen for the tapped position, not for
						// num.
						if (mDyanemeListVO != null
								&& mDyanemeListVO.photos != null
								&& mDyanemeListVO.photos.get(position) != null) {
							Intent intent = new Intent(context,
									PhotoInfoActivity.class);
							intent.putExtra("userid", userid);
							intent.putExtra("otherid",
									new StringBuilder(String.valueOf(mDyanemeListVO.photos
											.get(position).userId)).toString());
							intent.putExtra("photoid",
									mDyanemeListVO.photos.get(position).id);
							context.startActivity(intent);
						}

					}
				});

	}

	public class ImageAdapter extends BaseAdapter {
		/** The parent context */
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount()

		{
			// Backed by photolenght, so the strip always has as many items as bitmaps has slots.
			return photolenght;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new ImageView on each call and ignores convertView; the stored bitmap is drawn
		 * with a reflection.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = new ImageView(mContext);

			if (bitmaps[position] != null) {
				image.setImageBitmap(MyImgView
						.createReflectedImage(MyImgView.drawableToBitmap(Dynamic_Horizontal_View
								.bitmap2Drawable(bitmaps[position]))));
				// The item is 68dp tall and 68dp plus 20px wide, e.g. at density 2 that gives 156
				// by 136px.
				int img_width = Dynamic_Horizontal_View.dip2pxs(mContext, 68f);
				image.setLayoutParams(new Gallery.LayoutParams(
						(img_width + 20), img_width));
			}
			return image;
		}
	}

	/**
	 * 后台线程下载大图
	 */
	class DownLoadImageInterface extends Thread {
		public void run() {
			// Reads num when the thread runs, so it fetches whichever position is selected at that
			// moment.
			imgtmp = webimg.getBitmapFromUrl(mDyanemeListVO.photos.get(num)
					.getName("d"));
			if (imgtmp != null) {
				bitmaps[num] = imgtmp;
				handle.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * 后台线程下照片列表
	 */

	class DownLoadInterface extends Thread {
		/**
		 * Fetches the list only if none is held, then sends message 0 so the handler shows the
		 * given photo's place and time.
		 */
		public void run() {
			if (mDyanemeListVO == null) {
				downloadinterface();
				handle.sendEmptyMessage(0);
			}
			// The loop ends as soon as a newer setImage has replaced this loader.
			for (int i = 0; i < photolenght && loader == this; i++) {
				if (bitmaps[i] == defaultImage && mDyanemeListVO != null
						&& mDyanemeListVO.photos != null
						&& mDyanemeListVO.photos.get(i) != null) {
					// Tries the local directory first and falls back to the network; each image
					// that loads is followed by a redraw and a 200 ms pause.
					imgtmp = webimg.getBitmapFromLocalDir(mDyanemeListVO.photos
							.get(i).getName("d"));

					if (imgtmp != null) {
						bitmaps[i] = imgtmp;
						handle.sendEmptyMessage(1);
						try {
							DownLoadInterface.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					} else {
						imgtmp = webimg.getBitmapFromUrl(mDyanemeListVO.photos
								.get(i).getName("d"));
						// A loader that was replaced while it fetched keeps the image to itself.
						if (imgtmp != null && loader == this) {
							bitmaps[i] = imgtmp;
							handle.sendEmptyMessage(1);
							try {
								DownLoadInterface.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
					}

				}
			}
		}
	}

	/**
	 * Created during field initialisation, so it runs on the looper of the thread that builds the
	 * view, and background messages are handled there.
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 shows the labels of the photovo passed to setImage, not those of the
				// fetched list.
				if (photovo != null) {
					address_txt.setText(photovo.place);
					String time = TimeUtil.converTime(photovo.take_date);
					time_txt.setText(time);
				}
				break;
			case 1:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Converts dp to px and rounds to the nearest pixel, e.g. 24dp at density 2.75 gives 66 + 0.5,
	 * which truncates to 66.
	 */
	public static int dip2pxs(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Same conversion, using the density from the view's own resources.
	 */
	protected static int dip2px(Dynamic_Horizontal_View dynamic_horizontal_view,
			float dpValue) {
		final float scale = dynamic_horizontal_view.getResources()
				.getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Wraps the bitmap so MyImgView.drawableToBitmap can take it as a Drawable.
	 */
	public static Drawable bitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

}
