/*
 * Grows the timeline image one step per frame. Each onDraw applies the current height to the
 * image, adds lOffset pixels and invalidates again, until height reaches stopHeight and drawing is
 * turned off. The image starts at 20 px, and changeLayoutHeight walks a fixed nesting of layouts
 * inside home_timeline_bottom_layout.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.utils.LayoutParamUtils;

public class CustomeHomeLineBottomLayout extends LinearLayout {
	private float lStart = 0;
	private float lEnd = 400;
	private int lOffset = 10;
	/**
	 * Current image height in pixels. Starting at 20 and stepping by 10, a stopHeight of 700 px
	 * stops growth after 68 frames.
	 */
	private int height = 20;
	private boolean isFinish = false;
	private float tmpEnd ;
	private Context context;
	private Paint mPaints;
	/**
	 * 350 dp, turned into pixels once by the constructor of each instance.
	 */
	private int stopHeight = 350;
	
	public CustomeHomeLineBottomLayout(Context context) {
		super(context);
		setWillNotDraw(false);
		mPaints = new Paint();
		mPaints.setStyle(Paint.Style.STROKE);
		mPaints.setStrokeWidth(4);
		mPaints.setColor(0x880000ff);
		stopHeight = LayoutParamUtils.dip2px(stopHeight);
		this.context = context;
		initLayout();
	}
	
	private void initLayout(){
		View root = LayoutInflater.from(context).inflate(R.layout.home_timeline_bottom_layout,null);
		ImageView view = (ImageView)root.findViewById(R.id.timeImg);
		view.getLayoutParams().height = height;
		this.addView(root);
	}

	
	private void drawLine(Canvas canvas,Paint p){
		// Draws a vertical line at x 150 from lStart down to tmpEnd with the given paint.
		canvas.drawLine(150, lStart, 150, tmpEnd, p);
	}
	
	private void changeLayoutHeight(){
		// Expects child 0 to be a LinearLayout whose child 0 is a LinearLayout whose child 0 is
		// the ImageView; any other shape throws ClassCastException.
		LinearLayout l = (LinearLayout)this.getChildAt(0);
		LinearLayout l1 = (LinearLayout)l.getChildAt(0);
		ImageView i = (ImageView)l1.getChildAt(0);
		i.setAdjustViewBounds(true);
		i.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height)); 
		this.invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		changeLayoutHeight();
		// The height is applied above before it grows, so the last frame shows the final value
		// before drawing stops.
		if(height<stopHeight){
			height+=lOffset;
		}else{
			this.setWillNotDraw(true);
		}
		this.invalidate();
	}
	
	public interface oncallBack{
		public void onCallBack(boolean isFinish);
	}

}
