/*
 * Shows a horizontally scrolling, overlapping gallery of reflected photos with a place and time
 * caption, and opens PhotoInfoActivity for the photo that is tapped. setImage fills every slot
 * with a placeholder, using a local copy of the passed photo for the first slot when one exists.
 * It then builds the layout and starts a worker that posts the ids to trendsShow and loads each
 * remaining image. The worker and the UI share the bitmaps array, the parsed mDyanemeListVO and
 * the selected index num. Background threads report back only through the Handler, so views are
 * touched on its thread. The layout, adapter and listeners exist only after setImage has run.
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

public class Dynamic_Horizontal_View_YuanSheng extends LinearLayout {

	/**
	 * One slot per gallery position; the download threads write it and the adapter reads it, so
	 * its length must match photolenght.
	 */
	private Bitmap[] bitmaps;
	Bitmap defaultImage;
	private ImageAdapter adapter;
	private Context context;
	ImageDownloader imageDownloader;
   private DynameListVO mDyanemeListVO;
    private String userid,photoids;
	private int photolenght;
	private String imgDir;
	WebImageBuilder webimg;
	photoVO photovo;
	/**
	 * Index of the last selected gallery item; the caption clicks and DownLoadImageInterface read
	 * it.
	 */
	int num;
	TextView address_txt,time_txt;
	int pos = 0;
	Bitmap imgtmp;
	/**
	 * Bound to the looper of the thread that builds the view, so background threads send a code
	 * here instead of touching views. 0 shows the caption of the passed photo once the list
	 * request ends; 1 redraws the gallery after a slot gets a new bitmap.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(photovo!=null) {
					address_txt.setText(photovo.place);	
					   String time=TimeUtil.converTime(photovo.take_date);
			           time_txt.setText(time);		
				}
				break;

			case 1:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	public Dynamic_Horizontal_View_YuanSheng(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
	public Dynamic_Horizontal_View_YuanSheng(Context context) {
		super(context);
		this.context=context;
	};
	
	/**
	 * Both constructors store context, and setImage needs it to be an Activity. Every empty slot
	 * holds the same defaultImage instance, so the download loop can find unloaded slots with ==.
	 */
	public void setImage(String userid,String photoids,int mPhotolenght,photoVO photovo) {
		this.userid = userid;
		this.photoids= photoids;
		photolenght=mPhotolenght;
		this.photovo=photovo;
		if(bitmaps!=null){bitmaps=null;}
		if(defaultImage!=null){defaultImage=null;}
		if(mDyanemeListVO!=null){mDyanemeListVO=null;}
		// The builder is kept across calls, so later setImage calls reuse it.
		if(webimg==null) webimg= new WebImageBuilder(context);
		imageDownloader=new ImageDownloader(context,defaultImage,imgDir);
		imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
		// Sized from the argument, not from the server list, so the gallery shows mPhotolenght
		// items even before the list arrives.
		bitmaps=new Bitmap[mPhotolenght];
		LvPhotoApplication mApplication=(LvPhotoApplication)((Activity)context).getApplication();
		defaultImage=BitmapFactory.decodeResource(context.getResources(), R.drawable.white1_background);
		imgDir=mApplication.getImage_temp_dir()+"/";
		for (int i = 0; i < mPhotolenght; i++) {
			if(i==0){//第一张图片取传过来的照片 不用联网
				if(photovo!=null){
					imgtmp=webimg.getBitmapFromLocalDir(photovo.getName("d"));
					if(imgtmp!=null)bitmaps[0]=imgtmp;
					else bitmaps[0]=defaultImage;
				}else{
					bitmaps[0]=defaultImage;
				}
			}else bitmaps[i]=defaultImage;
		}
		// The layout must exist before the worker starts, because its messages write to the
		// caption views and the adapter created here.
		setAdapter();
		new DownLoadInterface().start();
	}
	
	class DownLoadInterface extends Thread{
		@Override
		public void run() {
			// setImage clears the list, so each setImage call makes one request before the slot
			// loop.
			if(mDyanemeListVO==null) {
				downloadinterface();
				handle.sendEmptyMessage(0);
			}
			// Each slot still holding the placeholder is tried from the local directory first,
			// then from the network; a slot that fails keeps the placeholder. The 200 ms pause
			// after each success spaces out the redraws, so five loaded photos take at least a
			// second.
			for (int i = 0; i < photolenght; i++) {
				if(bitmaps[i]==defaultImage&&mDyanemeListVO!=null&&mDyanemeListVO.photos!=null&&mDyanemeListVO.photos.get(i)!=null){
					//下载时先从本地SD卡查找，无则联网下载
					imgtmp=webimg.getBitmapFromLocalDir(mDyanemeListVO.photos.get(i).getName("d"));
					if(imgtmp==null) imgtmp=webimg.getBitmapFromUrl(mDyanemeListVO.photos.get(i).getName("d"));
					if(imgtmp!=null){
						bitmaps[i]=imgtmp;
						handle.sendEmptyMessage(1);
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};
	
	
	/**
	 * Runs on the worker thread: it sends userid and photoids as form pairs to trendsShow and maps
	 * the JSON reply onto DynameListVO with Gson, replacing mDyanemeListVO.
	 */
	public void downloadinterface(){
		List<NameValuePair> parames = new ArrayList<NameValuePair>();
		parames.add(new BasicNameValuePair("userid", userid));
		parames.add(new BasicNameValuePair("photoids", photoids));
		Gson gson = new Gson();
		String resultJson = HttpFormUtil.postUrl("trendsShow",parames,"get");
		mDyanemeListVO = gson.fromJson(resultJson, DynameListVO.class);
	}
	
		
	
	private void setAdapter() {
		DisplayMetrics mColumnWidthMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(mColumnWidthMetrics);
	
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	//	 calling the inflater and passing it to our layout to inflate	 
		// A view that is set again shows one strip, not one per call.
		removeAllViews();
		inflater.inflate(R.layout.dynamic_horizontal_view_yuansheng_layout, this);

		// Looked up inside the layout just inflated into this view, so the cast relies on that
		// layout declaring a MyGallery with this id.
		MyGallery horizontal_list = (MyGallery) findViewById(R.id.horizontal_listview);
	
		horizontal_list.setVerticalFadingEdgeEnabled(false);
		horizontal_list.setHorizontalFadingEdgeEnabled(false);
		 address_txt=(TextView) findViewById(R.id.address_txt);
		 time_txt=(TextView) findViewById(R.id.time_txt);
		adapter = new ImageAdapter(context);

		// Selection events fire only when a fling settles, so the captions follow the final item,
		// not each item passed on the way.
		horizontal_list.setCallbackDuringFling(false);
		// Negative spacing makes neighbouring images overlap by 55 pixels.
		horizontal_list.setSpacing(-55);
		horizontal_list.setAdapter(adapter);
        // Both caption views open the detail screen for the selected photo num, passing the viewer
        // id, the owner id as text and the photo id; nothing happens until the list has arrived.
        address_txt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mDyanemeListVO!=null&&mDyanemeListVO.photos!=null&&mDyanemeListVO.photos.get(num)!=null){
					Intent intent = new Intent(context,PhotoInfoActivity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("otherid", mDyanemeListVO.photos.get(num).userId+"");
					intent.putExtra("photoid", mDyanemeListVO.photos.get(num).id);
					context.startActivity(intent);
				}
			}
		});
        time_txt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mDyanemeListVO!=null&&mDyanemeListVO.photos!=null&&mDyanemeListVO.photos.get(num)!=null){
					Intent intent = new Intent(context,PhotoInfoActivity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("otherid", mDyanemeListVO.photos.get(num).userId+"");
					intent.putExtra("photoid", mDyanemeListVO.photos.get(num).id);
					context.startActivity(intent);
				}
			}
		});
        horizontal_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Stored so the caption clicks and DownLoadImageInterface act on this item.
				num=arg2;
				
				if(bitmaps[arg2]==defaultImage){
					if(mDyanemeListVO!=null&&mDyanemeListVO.photos!=null&&mDyanemeListVO.photos.get(arg2)!=null){
						DownLoadInterface.yield();
						if(DownLoadImageInterface.interrupted()) new DownLoadImageInterface().start();
					}
				}
				// Captions are cleared when no list entry exists, so text from the previous item
				// does not stay on screen.
				if(mDyanemeListVO!=null&&mDyanemeListVO.photos!=null&&mDyanemeListVO.photos.get(arg2)!=null){
					address_txt.setText(mDyanemeListVO.photos.get(arg2).place);
				}else address_txt.setText("");
				
				if(mDyanemeListVO!=null&&mDyanemeListVO.photos!=null&&mDyanemeListVO.photos.get(arg2)!=null){
					   String time=TimeUtil.converTime(mDyanemeListVO.photos.get(arg2).take_date);
			           time_txt.setText(time);
				} else time_txt.setText("");
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
        
	//	 listener for when the image is clicked in the gallery
		horizontal_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Before the list arrives, only position 0 can open a detail screen, and it uses
				// the photo passed to setImage.
				if(mDyanemeListVO!=null&&mDyanemeListVO.photos!=null&&mDyanemeListVO.photos.get(position)!=null){
					Intent intent = new Intent(context,PhotoInfoActivity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("otherid", mDyanemeListVO.photos.get(position).userId+"");
					intent.putExtra("photoid", mDyanemeListVO.photos.get(position).id);
					context.startActivity(intent);
				}else if(position==0&&photovo!=null){
					Intent intent = new Intent(context,PhotoInfoActivity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("otherid", photovo.userId+"");
					intent.putExtra("photoid", photovo.getId());
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Each position maps to one slot of bitmaps, and the count follows photolenght.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;

		public ImageAdapter(Context ctx) {
			mContext = ctx;
		}

		@Override
		public int getCount() {
			return photolenght;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call and convertView is not reused, so each redraw
			// after message 1 computes the reflection again from the slot's bitmap.
			ImageView i = new ImageView(mContext);
			if (bitmaps[position] != null) {
				i.setImageBitmap(MyImgView.createReflectedImage(MyImgView
						.drawableToBitmap(bitmap2Drawable(bitmaps[position]))));
				// Height is 220 dp in pixels and width is 20 px more; at density 1.5 this gives
				// 330 by 350.
				int img_width = dip2pxs(mContext, 220);
				i.setLayoutParams(new Gallery.LayoutParams(img_width + 20,
						img_width));
			}
			return i;
		}
	}

	public static Drawable bitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/**
	 * Adds 0.5 before truncating, which rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
	 * plus 0.5 gives 5.
	 */
	public static int dip2pxs(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * Same rounding as dip2pxs, but reads the density from the given view's resources.
	 */
	protected static int dip2px(Dynamic_Horizontal_View_YuanSheng horizontal_View, float dpValue) {
        final float scale = horizontal_View.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
	float x_first;
	float x_second;
	int deltaY;
	float firstY;

	
	/**
	 * Fetches only from the network, for the slot that num holds when the thread runs, then stores
	 * the result there and triggers a redraw.
	 */
	class DownLoadImageInterface extends Thread{
		@Override
		public void run() {
			imgtmp=webimg.getBitmapFromUrl(mDyanemeListVO.photos.get(num).getName("d"));
			if(imgtmp!=null){
				  bitmaps[num]=imgtmp;
				  handle.sendEmptyMessage(1);
			 }
		}
	}
	
}
