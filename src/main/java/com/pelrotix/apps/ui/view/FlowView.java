/*
 * Shows one photo tile in a flowing photo list, built from a FlowVO passed to setFlowTag.
 * LoadImage works out the tile size on a worker thread, using the stored photo size or, when that
 * is zero, the size of the downloaded picture. Back on the UI thread it sets the layout params and
 * sends message 1 to the view handler with the width, the full tile height and the view itself.
 * Reload downloads the photo and its owner's icon the same way and shows them, and recycle frees
 * both. The Context must be an Activity, and webimg and the view handler must be set before these
 * calls use them.
 */
package com.pelrotix.apps.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.FlowVO;
import com.pelrotix.apps.ui.activity.PhotoInfoActivity;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.LruCacheUtils.ImageFetcher;
import com.pelrotix.apps.utils.WebImageBuilder;

public class FlowView extends DynamicImageView implements View.OnClickListener,View.OnLongClickListener{
	/**
	 * Written by ReloadImageThread and read on the UI thread and by recycle; while it is non-null,
	 * Reload does nothing.
	 */
	public Bitmap bitmap;
	public Bitmap iconBmp;
	private FlowVO flowTag;
	private int columnIndex;
	private int rowIndex;

	private int scroll_height;
	private Handler viewHandler;
	
	private Context context;
	
	private ImageFetcher mImageFetcher;
	private WebImageBuilder webimg;
	private int currentScrollHeight = 0;
	
	private AnimationDrawable loadingAnimation;
	
	/**
	 * The XML constructor leaves webimg null, so Reload and the size fallback cannot download
	 * anything for views built this way.
	 */
	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		Init();
	}
		
	public FlowView(Context context, ImageFetcher mImage){
		super(context);
		this.context = context;
		this.mImageFetcher = mImage;
		Init();
	}
	
	/**
	 * This is the only constructor that sets webimg, which every download in this class goes
	 * through.
	 */
	public FlowView(Context context, WebImageBuilder webImage){
		super(context);
		this.context = context;
		this.webimg = webImage;
		Init();
	}
	
	private void Init(){
		setOnClickListener(this);
		setOnLongClickListener(this);
	}
	
	/**
	 * Returning true consumes the long press, so no click follows it.
	 */
	@Override
	public boolean onLongClick(View view){
		return true;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, PhotoInfoActivity.class);
		
		// The album id and type 2 are added only when the photo has a non-empty album uuid;
		// otherwise only the photo and user ids are sent.
		if (!TextUtils.isEmpty(flowTag.getPhotoVO().getAlbumuuid())){
			intent.putExtra("albumid", flowTag.getPhotoVO().getAlbumid());
			intent.putExtra("type", 2);
		}
		
		String _id = flowTag.getPhotoVO().getId();
		intent.putExtra("photoid", _id);
		intent.putExtra("userid", Global.userInfo.userid);
		context.startActivity(intent);
			
	}
	
	/**
	 * Does nothing until setFlowTag has been called. The thread measures the picture when needed and
	 * hands the sizing work to the UI thread.
	 */
	public void LoadImage(){
	
		if (getFlowTag() != null) {
			Thread thread = new LoadImageThread();
			thread.start();
		}
		
	}
	
	 /**
	  * A bitmap that is already loaded is not fetched again; after recycle clears the field, the
	  * image can be reloaded.
	  */
	 public void Reload() {
		 if (bitmap != null)
			 return;
	 
		 if (getFlowTag() != null) {	
			 Thread thread = new ReloadImageThread();
			 thread.start();
		 }	
	 }
	 
	 /**
	  * Detaches both bitmaps before recycling so the views never draw recycled ones. Each bitmap
	  * that is present and unrecycled is recycled and its field cleared.
	  */
	 public void recycle(){
		 setImageBitmap(null);
		 setIconImageBitmap(null);
		 
		 if (bitmap != null && !bitmap.isRecycled()){
			 bitmap.recycle();
			 bitmap = null;
		 }
		 if (iconBmp != null && !iconBmp.isRecycled()){
			 iconBmp.recycle();
			 iconBmp = null;
		 }
	 }
	 
	 /**
	  * The size may need a download, so it is read off the UI thread; layout changes must happen
	  * on the UI thread, so they are posted through the Activity.
	  */
	 class LoadImageThread extends Thread{
		 
		 @Override
		 public void run(){
			 if (flowTag != null) {
				 int w = flowTag.getPhotoWidth();
				 int h = flowTag.getPhotoHeight();
				 // A stored width or height of 0 means the size is unknown, and the picture is
				 // downloaded to measure it; if that download fails, both stay 0.
				 if (w == 0 || h == 0){
					 w = getBitmapWidthHeight(flowTag.getFileName())[0];
					 h = getBitmapWidthHeight(flowTag.getFileName())[1];
				 }
				 final int measuredWidth = w;
				 final int measuredHeight = h;
				 ((Activity)context).runOnUiThread(new Runnable() {
	                    public void run() {
	                    	  int width = measuredWidth;
	                    	  
			                  int height = measuredHeight;
			                  
			                  LinearLayout.LayoutParams thisLayoutParams = (LinearLayout.LayoutParams)getLayoutParams();
			                  
			                  int viewHeight = 0;
			                  if (TextUtils.isEmpty(flowTag.getPhotoVO().description)){
			                	  // The tile height is the picture height plus a text area of 118
			                	  // scaled units, or 168 when there is a description. For example,
			                	  // a 400 px picture with a description gives 400 +
			                	  // getViewHeight(168).
			                	  viewHeight = height + LayoutParamUtils.getViewHeight(118);
			                  }
			                  else{
			                	  viewHeight = height + LayoutParamUtils.getViewHeight(168);
			                  }
			                  
			                  // A view that has no layout params yet gets WRAP_CONTENT params, so
			                  // the 8 dp top margin can still be applied.
			                  thisLayoutParams = thisLayoutParams == null ? new LinearLayout.LayoutParams(
			         				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
			         				: (LinearLayout.LayoutParams) thisLayoutParams;
			                  	
			                  //设置flowView的边距
			                  thisLayoutParams.setMargins(0, LayoutParamUtils.dip2px(8.0F), 0, 0);

			                  setLayoutParams(thisLayoutParams);
			                  
			                  //设置ImageView 宽高
			                  getPicImageView().setLayoutParams(new FrameLayout.LayoutParams(width,height));
						    
			                  // Needs setViewHandler to have been called. arg1 carries the picture
			                  // width and arg2 the full tile height, not the picture height.
			                  Handler handler = getViewHandler();

			                  Message message = handler.obtainMessage(1, width, viewHeight, FlowView.this);
			                  handler.sendMessage(message);
	                    }
	                });
			 } 
		 }
	 }
	 
	 /**
	  * The photo is assigned before the icon is fetched, so an exception on the icon still leaves
	  * the photo to be shown.
	  */
	 class ReloadImageThread extends Thread{
		 @Override
		 public void run(){
		 	 if (flowTag != null) {
				 //加载图片
				  try {
					  	bitmap = webimg.getBitmapFromUrl(flowTag.getFileName());
					  	
							iconBmp = webimg
									.getBitmapFromUrl(flowTag.getPhotoVO().user
											.getIcon("fh"));
					} catch (Exception e) {
						e.printStackTrace();
					}

				  	((Activity)context).runOnUiThread(new Runnable(){
	
						@Override
						public void run() {
							if (bitmap != null) {
								setImageBitmap(bitmap);
							}
							
							// When no icon could be loaded, the head view shows the no_upload_head
							// placeholder.
							if (iconBmp != null)
								setIconImageBitmap(iconBmp);
							else
								getHeadImageView().setImageResource(R.drawable.no_upload_head);
							
						}
	
				  	});
			}
		 		
		 }
	 }
	 
	 /**
	  * Returns {width, height} of the downloaded flow-tag picture, or {0, 0} when the download
	  * returns null. The bitmap is recycled at once because only its size is needed.
	  */
	 private int[] getBitmapWidthHeight(String imgUrl){
		 int[] arr = new int[2];
		 
		 Bitmap bitmap = this.webimg.getBitmapFromUrl(flowTag.getFileName());
		 LogUtil.print("图片没有宽高 +1");
		 if (bitmap != null) {
			 arr[0] = bitmap.getWidth();
			 arr[1] = bitmap.getHeight();
			 bitmap.recycle();
			 return arr;
		 }
		
		 return arr;
	 }

	public FlowVO getFlowTag() {
		return flowTag;
	}

	public void setFlowTag(FlowVO flowTag) {
		this.flowTag = flowTag;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public Handler getViewHandler() {
		return viewHandler;
	}

	/**
	 * Returns this so the call can be chained while the view is set up.
	 */
	public FlowView setViewHandler(Handler viewHandler) {
		this.viewHandler = viewHandler;
		return this;
	}

	public int getScroll_height() {
		return scroll_height;
	}

	public void setScroll_height(int scroll_height) {
		this.scroll_height = scroll_height;
	}
 
	public int getCurrentScrollHeight() {
		return currentScrollHeight;
	}

	public void setCurrentScrollHeight(int currentScrollHeight) {
		this.currentScrollHeight = currentScrollHeight;
	}

}
