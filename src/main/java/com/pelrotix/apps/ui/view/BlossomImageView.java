/*
 * A full-screen image viewer that hosts one LastMyImageView and turns touches into zoom, pan and
 * close actions. setImageBitmap scales the bitmap to the screen width and passes its new size to
 * the inner view. The OnTouchListener sees each touch first and handles the two-finger pinch. It
 * returns false, so onTouchEvent still runs; that method feeds the GestureDetector and snaps the
 * scale back to 1.0 on release when it is below the view's scale rate. The gesture listener
 * handles double-tap zoom, panning and single-tap close, and the close needs setActivity to have
 * been called.
 */
package com.pelrotix.apps.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.ui.activity.BlossomImageActivity;

import java.lang.ref.SoftReference;

@SuppressLint("FloatMath")
public class BlossomImageView extends FrameLayout{

	private LastMyImageView imageView; 
	private GestureDetector gestureScanner;
	private BlossomImageActivity mContext;
	
	float mx;
	float my;
	
	public BlossomImageView(Context context) {
		super(context);
	}
	
	public BlossomImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	/**
	 * Builds the inner image view, the GestureDetector and the touch listener; the other two
	 * constructors do none of this.
	 */
	public BlossomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		imageView = new LastMyImageView(context);
		imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		addView(imageView);
		
		final MySimpleGesture IObject = new MySimpleGesture();
		gestureScanner = new GestureDetector(IObject);
		
		setOnTouchListener(new OnTouchListener() {
			// Pinch state: the finger distance when the pinch began, and the image scale captured
			// at ACTION_DOWN.
			float baseValue; 
		    float originalScale;
		    
		    
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){  
			       baseValue = 0;  
			       originalScale = imageView.getScale();  
			    }  
			    if(event.getAction()==MotionEvent.ACTION_MOVE){  
			       if(event.getPointerCount()==2){  
			          
			    	   float x = event.getX(0) - event.getX(1);  
			           float y = event.getY(0) - event.getY(1);  
			           float value = (float) Math.sqrt(x*x+y*y);  
			             
			           // The first two-finger move only records the starting distance, and later
			           // moves zoom by the ratio. For example, 200px growing to 300px gives 1.5,
			           // so a start scale of 1.0 becomes 1.5. The zoom centre getX(1)+x works out
			           // to the first pointer's x, and the same holds for y.
			           if(baseValue==0){  
			              baseValue = value;  
			           }else{  
			              float scale = value/baseValue;   
			              imageView.zoomTo(originalScale*scale , event.getX(1)+x, event.getY(1)+y);  
			           }  
			        }     
			    }  
			    // Returning false lets the event go on to onTouchEvent, where the GestureDetector
			    // sees it.
			    return false;  
			}
		});
	}

	public void setActivity(BlossomImageActivity context){
		mContext=context;
	}
	 
	public ImageView getImageView(){  
        return imageView;  
    }  
	
	public void setImageBitmap(Bitmap b){
		Bitmap bitmap = b;
		int bitWidth = bitmap.getWidth();
		int bitHight = bitmap.getHeight();
		// One factor for both axes makes the width equal Global.screen_width. For example, a
		// 540px-wide bitmap on a 1080px screen gets 2.0, so its height doubles too.
		float scaleWidth = (float)Global.screen_width/bitWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitWidth, bitHight, matrix, true);
		SoftReference<Bitmap> resizedbitmap = new SoftReference<Bitmap>(scaled);
		if(resizedbitmap!=null){
			imageView.InputWidth_Height(scaled.getWidth(),scaled.getHeight());
			imageView.setLayoutParams(new LayoutParams(Global.screen_width, Global.screen_height));
			imageView.setBackgroundColor(Color.BLACK);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(scaled);
		}
	}
	
	
	/**
	 * Maps the swipe direction to a D-pad key code and passes it to onKeyDown with no KeyEvent.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int keyCode = isScrollingLeft(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, null);
		return true;
	}
	
	/**
	 * True when the finger ended to the right of where it started.
	 */
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) { 
        return e2.getX() > e1.getX(); 
   } 
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureScanner.onTouchEvent(event);
		 switch (event.getAction()) { 
         case MotionEvent.ACTION_UP: 
              // On release, a scale below the inner view's scale rate is zoomed back to 1.0 around
              // the screen centre.
              if (imageView.getScale() < imageView.getScaleRate()) { 
            	  imageView.zoomTo(1.0f, Global.screen_width / 2, Global.screen_height / 2,200f); 
              }
              break;
         default: 
              break; 
       } 
		return super.onTouchEvent(event);
	}
	
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
        // 按两下的第二下Touch down时触发 
  public boolean onDoubleTap(MotionEvent e) { 
      // Above the scale rate it zooms back to that rate, and exactly at it it zooms to 2.0. Below
      // it, nothing happens. Both zooms centre on the screen.
      if (imageView.getScale() > imageView.getScaleRate()) { 
    	  imageView.zoomTo(imageView.getScaleRate(), Global.screen_width / 2, 
    			  Global.screen_height / 2,200f); 
          
      } else if (imageView.getScale() == imageView.getScaleRate()){ 
    	  imageView.zoomTo(2.0f, Global.screen_width / 2,  
    			  Global.screen_height / 2,200f); 
      } 
    return true; 
  } 
  
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	  return super.onFling(e1, e2, velocityX, velocityY);
  }


  /**
   * Closes the hosting activity, so mContext must be set through setActivity before any tap.
   */
  public boolean onSingleTapConfirmed(MotionEvent e){
	  mContext.finish();
	  return super.onSingleTapConfirmed(e);
  }
  
  public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY)
  {
      // values[2] is the matrix's x translation, which is the image's left edge on screen.
      float[] values = new float[9];
      Matrix m = imageView.getImageMatrix();
      m.getValues(values);
      float scale ,width ,height;   
      scale = imageView.getScale();
      width = imageView.getImageWidth() * scale;
      height = imageView.getImageHeight() * scale;
      // Panning only happens when the zoomed image is both wider and taller than the screen.
      if((int)width > Global.screen_width && (int)height > Global.screen_height){
          float left = values[2] , right = left + width;
         
          Rect r = new Rect();
          imageView.getGlobalVisibleRect(r);
         
          // A positive distanceX means the finger moved left, so the image pans only while its
          // right edge still lies beyond the screen. Vertical movement is applied together with
          // horizontal, so a purely vertical drag (distanceX 0) moves nothing.
          if(distanceX > 0){
              if(r.left <= 0){
                  if(!(right <= Global.screen_width)){
                      imageView.postTranslate(-distanceX, -distanceY);
                  }
              }
          }else if(distanceX<0){
              // Panning right needs the view to reach the screen's right side and the image's left
              // edge to still be off-screen.
              if(r.right >= Global.screen_width){
                  if(!(left >= 0)){
                      imageView.postTranslate(-distanceX, -distanceY);
                  }
              }
          }
      }
      return true;
  }
}
}
