/*
 * Draws a rounded, vertically graded shape over the microphone background, and the gradient's
 * start rises as the amplitude passed to setAmp(double) grows. setAmp(double) stores the value,
 * turns drawing on and invalidates. onDraw then keeps the canvas and calls setAmp(), which paints
 * the shape and turns drawing off again until the next amplitude arrives.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.utils.LayoutParamUtils;

public class CustomMICImageView extends ImageView {
	private Paint p = new Paint();  
	private LinearGradient lg;
	private double amp = 0;
	private Context context;

	
	public CustomMICImageView(Context context) {
		super(context);
		this.setWillNotDraw(false);
		this.context = context;
		setBackgroundResource(R.drawable.ico_voice_rec);
	}

	public CustomMICImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setWillNotDraw(false);
		this.context = context;
		setBackgroundResource(R.drawable.ico_voice_rec);
	}
	
	
	private Canvas canvas;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		setAmp();
	}

	public void setAmp(){
		// The gradient's top is dip2px(25) minus amp times dip2px(25) over six, with the cast
		// applied to amp alone. With dip2px(25) at 50, amp 3.7 truncates to 3 and gives 50 - 150/6
		// = 25.
		lg = new LinearGradient(
				LayoutParamUtils.dip2px(0), 
				LayoutParamUtils.dip2px(25)-(int)amp*LayoutParamUtils.dip2px(25)/6,
				LayoutParamUtils.dip2px(0), 
				LayoutParamUtils.dip2px(60),
				Color.WHITE, Color.BLUE, Shader.TileMode.CLAMP); 
        p.setShader(lg);  
        p.setColor(Color.RED);  
        p.setStyle(Paint.Style.FILL);    
        p.setAntiAlias(true);  
		RectF oval3 = new RectF(LayoutParamUtils.dip2px(13), LayoutParamUtils.dip2px(3), LayoutParamUtils.dip2px(39), LayoutParamUtils.dip2px(50));  
        // Uses the canvas kept by onDraw, so onDraw must have run once before setAmp() is called.
        canvas.drawRoundRect(oval3, LayoutParamUtils.dip2px(11), LayoutParamUtils.dip2px(11), p);  
		this.invalidate();
		this.setWillNotDraw(true);
	}
	
	public void setAmp(double amp){
		this.amp = amp;
		this.setWillNotDraw(false);
		this.invalidate();
		this.setWillNotDraw(true);
	}
	
	
}
