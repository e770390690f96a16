/*
 * A toggle like CustomCheckBox whose inflated layout has a container and an icon; the state
 * changes both the container background and the icon drawable. Taps on the icon flip the state
 * through setCheck. setCheck updates both drawables and calls the listener only on a real change.
 * The size setters resize the container, not the icon.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotix.apps.ui.activity.R;

public class CustomCheckBoxForSingle extends LinearLayout {
	
	private LinearLayout linear = null;
	private ImageView image = null;
	private TextView text = null;
	private boolean state = false;
	/**
	 * Initial look: the unchecked icon on btn_input_switch_bg.
	 */
	private int back_res = R.drawable.ico_comment_private;
	private int bg_res = R.drawable.btn_input_switch_bg; 
	private int box_width = 0,box_height = 0;
	private OnCheckedChangeListener mOnCheckedChangeListener;
	
	public CustomCheckBoxForSingle(Context context) {
		super(context);
		init();
	}

	public CustomCheckBoxForSingle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomCheckBoxForSingle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		initLayoutInflater();
		initCheckBox();
	}
	
	private void initLayoutInflater(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.customcheckboxforsingle_layout, this,true);
	}

	private void initCheckBox(){
		linear = (LinearLayout)findViewById(R.id.linear);
		image = (ImageView)findViewById(R.id.btn);
		linear.setBackgroundResource(bg_res);
		image.setBackgroundResource(back_res);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imageOnClickListener();
			}
		});
	}
	
	public void setText(String s){
		text = (TextView)findViewById(R.id.text);
		text.setText(s);
	}
	
	private void imageOnClickListener(){
		if(state){
    		setCheck(false);
    	}else{
    		setCheck(true);
    	}
	}
	
	public void setCheck(boolean checkstate){	
	    // An unchanged state returns early, with no drawable change and no listener call.
	    if (checkstate !=state) {
	    	state = checkstate;
	    	 if(state){
	    		 // Checked uses btn_input_switch_bg, while unchecking afterwards uses the pressed
	    		 // variant. So the unchecked background after a toggle differs from the initial
	    		 // one.
	    		 bg_res = R.drawable.btn_input_switch_bg;
	        	 back_res = R.drawable.ico_comment_private_on;
	        }else{
	        	bg_res = R.drawable.btn_input_switch_bg_pressed;
	        	back_res = R.drawable.ico_comment_private;
	        }
	        linear.setBackgroundResource(bg_res);
	        image.setBackgroundResource(back_res);
	        
	        // Fires for changes made from code as well as taps.
	        if (mOnCheckedChangeListener != null) {
	            mOnCheckedChangeListener.onCheckedChanged(this, state);
	        }
	    }
	}
	
	    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
	        mOnCheckedChangeListener = listener;
	    }
	    
	    public interface OnCheckedChangeListener {
	        void onCheckedChanged(CustomCheckBoxForSingle checkBox, boolean isChecked);
	    }

		
		public int getBox_width() {
			return box_width;
		}

		/**
		 * Resizes the container, whose layout params must already exist from inflation.
		 */
		public void setBox_width(int box_width) {
			this.box_width = box_width;
			linear.getLayoutParams().width = box_width;
			linear.invalidate();
		}
		
		public int getBox_height() {
			return box_height;
		}
		
		public void setBox_height(int box_height) {
			this.box_height = box_height;
			linear.getLayoutParams().height = box_height;
			linear.invalidate();
		}
		
		public void setBox_Width_Height(int width,int height) {
			this.box_width = width;
			this.box_height = height;
			linear.getLayoutParams().width = width;
			linear.getLayoutParams().height = height;
			linear.invalidate();
		}
		
		/**
		 * Returns the icon, while the size getters and setters refer to the container.
		 */
		public ImageView getBox(){
			return image;
		}
		
}
