/*
 * A check box built from an inflated layout whose image acts as the box. Tapping the image flips
 * the state, and its background swaps between the selected and unselected drawables. setCheck is
 * the only method that changes state, and it notifies the listener only when the value actually
 * changes. The box size setters write straight into the image's layout params.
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

public class CustomCheckBox extends LinearLayout {
	
	private ImageView image = null;
	private TextView text = null;
	private boolean state = false;
	/**
	 * Background for the current state; it starts unselected to match state false.
	 */
	private int back_res = R.drawable.btn_select_unselect;
	private int box_width = 0,box_height = 0;
	private OnCheckedChangeListener mOnCheckedChangeListener;
	
	public CustomCheckBox(Context context) {
		super(context);
		init();
	}

	public CustomCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		initLayoutInflater();
		initCheckBox();
	}
	
	private void initLayoutInflater(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.customcheckbox_layout, this,true);
	}

	private void initCheckBox(){
		image = (ImageView)findViewById(R.id.btn);
		image.setBackgroundResource(back_res);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imageOnClickListener();
			}
		});
	}
	
	/**
	 * Looks up the label view on each call and then sets its text.
	 */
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
	    // Setting the same state again does nothing: no listener call and no background change.
	    if (checkstate !=state) {
	    	state = checkstate;
	    	 if(state){
	        	back_res = R.drawable.btn_select_selected;
	        }else{
	        	back_res = R.drawable.btn_select_unselect;
	        }
	        image.setBackgroundResource(back_res);
	        
	        // The listener also fires for calls made from code, not only for taps.
	        if (mOnCheckedChangeListener != null) {
	            mOnCheckedChangeListener.onCheckedChanged(this, state);
	        }
	    }
	}
	
	    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
	        mOnCheckedChangeListener = listener;
	    }
	    
	    public interface OnCheckedChangeListener {
	        void onCheckedChanged(CustomCheckBox checkBox, boolean isChecked);
	    }

		
		public int getBox_width() {
			return box_width;
		}

		/**
		 * Expects the inflated image to already have layout params; the width is written in place
		 * and the view is invalidated.
		 */
		public void setBox_width(int box_width) {
			this.box_width = box_width;
			image.getLayoutParams().width = box_width;
			image.invalidate();
		}
		
		public int getBox_height() {
			return box_height;
		}
		
		public void setBox_height(int box_height) {
			this.box_height = box_height;
			image.getLayoutParams().height = box_height;
			image.invalidate();
		}
		
		/**
		 * Sets both sizes in one pass, the same as calling the two setters.
		 */
		public void setBox_Width_Height(int width,int height) {
			this.box_width = width;
			this.box_height = height;
			image.getLayoutParams().width = width;
			image.getLayoutParams().height = height;
			image.invalidate();
		}
		
		public ImageView getBox(){
			return image;
		}
		
}
