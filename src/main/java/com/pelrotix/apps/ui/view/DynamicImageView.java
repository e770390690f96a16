/*
 * A composite card that inflates one layout and gives setters for a photo, an avatar, a caption, a
 * user name, a time and place line, a count badge and a visibility icon. Touches on the picture go
 * to a GestureDetector once setOnDoubleClickListener has installed its touch listener. A double
 * tap shows one of two overlays, chosen by the state from setLikeState, runs a scale-then-fade
 * animation on zan_frame and then calls the listener. A confirmed single tap is passed back to the
 * picture as a click.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragment;
import com.pelrotix.apps.utils.TimeUtil;

public class DynamicImageView extends LinearLayout {
	/**
	 * The view fields stay null until loadLayout looks them up, which both constructors do.
	 */
	private MyImageViewForCustomImage imageView = null;
	private BtnImageView headImage = null;
	private CustomTextView imageText = null;
	private CustomTextView userName = null;
	private TextView time_address = null;
	private TextView imgNum = null;
	private ImageView zan_dialog = null;
	private TextView zan_txt = null;
	private FrameLayout zan_frame = null;
	//0 未赞过  1 赞过
	private int zanAble = 0;
	
	private GestureDetector gestureScanner;  
	private Context context;  
	private boolean doubleClick = false; 
	
	//双击事件的接口
	private onDoubleClickListener monDoubleClickListener = null ;
	
	private ImageView seelimit_icon = null;
	
	private ScaleAnimation mScaleAnimation = null;
	
	private AlphaAnimation mAlphaAnimation = null;
	
	/**
	 * 双击事件的接口
	 *
	 *
	 */
	public interface onDoubleClickListener {
		public void onDoubleListener();
	}
	
	public DynamicImageView(Context con) {
		super(con);
		context = con;
		// The detector is built before loadLayout, but its callbacks only run on later touches, by
		// which time the views it uses have been found.
		gestureScanner = new GestureDetector(new DoubleClick());
		loadLayout();
	}

	public DynamicImageView(Context con, AttributeSet attrs) {
		super(con, attrs);
		context = con;
		gestureScanner = new GestureDetector(new DoubleClick());
		loadLayout();	
	}

	private void loadLayout() {
		LayoutInflater layoutInflater = LayoutInflater.from(context);//将布局加载到界面上
		// Inflating with a null root drops the root's XML layout params, so they are set by hand
		// just below: full width and wrap-content height.
		View convertView = layoutInflater.inflate(R.layout.dynamicimageview_layout, null);
		this.addView(convertView);
		convertView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));		
		imageView = (MyImageViewForCustomImage) findViewById(R.id.picimg);
		imageText = (CustomTextView) findViewById(R.id.imageText);
		headImage = (BtnImageView) findViewById(R.id.headImg);
		userName = (CustomTextView) findViewById(R.id.userName);
		time_address = (TextView) findViewById(R.id.time_address);
		imgNum = (TextView) findViewById(R.id.imagenum);
		zan_frame = (FrameLayout) findViewById(R.id.zan_frame);
		zan_dialog = (ImageView) findViewById(R.id.zan_dialog);
		zan_txt = (TextView) findViewById(R.id.zan_txt);
		seelimit_icon = (ImageView) findViewById(R.id.seelimit_icon);
	}
	
	/**
	 * 设置可见权限图标
	 * @param permiss
	 */
	public void setSeeLimitState(NewEveryOneFragment.Permission permiss) {
		// A null permiss throws NullPointerException here, as any Java switch on a null enum does.
		switch (permiss) {
			case Public:
				//没有显示选项
				seelimit_icon.setVisibility(View.GONE);
				break;
			case Private:
				seelimit_icon.setVisibility(VISIBLE);
				seelimit_icon.setBackgroundResource(R.drawable.ico_popmenu_locking);
				break;
			case Exclude:
				seelimit_icon.setVisibility(VISIBLE);
				seelimit_icon.setBackgroundResource(R.drawable.ico_popmenu_invisible);
				break;
			case Protect:
				seelimit_icon.setVisibility(VISIBLE);
				seelimit_icon.setBackgroundResource(R.drawable.ico_popmenu_visible);
				break;
			// The default branch catches any enum constant not listed above and hides the icon.
			default:
				seelimit_icon.setVisibility(View.GONE);
				break;
		}
	}
	
	public void setLikeState(int state)
	{
		zanAble = state;
	}
	
	/**
	 * 设置双击事件
	 * @param listener
	 * @return
	 */
	public boolean setOnDoubleClickListener (onDoubleClickListener listener)
	{
		this.monDoubleClickListener = listener;
		// The touch listener always returns true and so consumes every event on the picture. A
		// plain click therefore reaches the listener from setOnClickListener only through
		// performClick in onSingleTapConfirmed.
		imageView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				gestureScanner.onTouchEvent(event);
				return true;
			}
		});
		return true;
	}
	/**
	 * 设置单击事件
	 * @param l
	 */
	@Override
	public void setOnClickListener(OnClickListener l){
		// The click listener goes to the picture, not to this layout, so clicks elsewhere on the
		// card do nothing.
		imageView.setOnClickListener(l);
	}
	
	/**
	 * 获取用户头像，为了设置图片
	 * @param 无
	 * @return
	 */
	public ImageView getHeadImageView()
	{
		return headImage;
	}
	
	/**
	 * 获取图片控件，为了设置图片
	 * @param 无
	 * @return
	 */
	public ImageView getPicImageView()
	{
		return imageView;
	}
	
	/**
	 * 设置图片上的文字
	 * @param str
	 *             
	 */
	public void setImageText(String str)
	{
		// Null or empty text hides the caption with GONE, so it takes no space. Any non-empty text
		// makes it visible again.
		if (str != null && !str.equals("")) {
			imageText.setText(str);
			if (imageText.getVisibility() == View.GONE) {
				imageText.setVisibility(View.VISIBLE);
			}			
		} else {
			imageText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 获取图片上文字
	 * @param 无
	 * @return
	 *             
	 */
	public String getImageText()
	{
		return imageText.getText().toString();
	}
	
	/**
	 * 设置用户名
	 * @param str
	 *             
	 */
	public void setUserName(String str)
	{
		// Unlike the caption, the name is hidden with INVISIBLE, so its space in the layout is
		// kept.
		if (str != null && !str.equals("")) {
			userName.setText(str);
			if (userName.getVisibility() == View.INVISIBLE) {
				userName.setVisibility(View.VISIBLE);
			}			
		} else {
			userName.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 获取用户名
	 * @return
	 */
	public String getUserName()
	{
		return userName.getText().toString();
	}
	
	/**
	 * 设置时间和地址
	 * @param str
	 *             
	 */
	public void setTimeAddress(String str)
	{
		if (str != null && !str.equals("")) {
			time_address.setText(str);
			if (time_address.getVisibility() == View.INVISIBLE) {
				time_address.setVisibility(View.VISIBLE);
			}			
		} else {
			time_address.setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * 获取时间和地址
	 * @param 无
	 * @return
	 *             
	 */
	public String getTimeAddress()
	{
		return time_address.getText().toString();
	}
	
	public void setPhotoInfoLayout(FlowView flowView){
		// When there is no tag or no user, the method returns early and the views keep their
		// earlier text.
		if(flowView.getFlowTag() == null || flowView.getFlowTag().getPhotoVO().user == null){
			return ;
		}
		// Only the text is set here. The visibility that setUserName or setTimeAddress may have
		// changed is left as it is.
		userName.setText(flowView.getFlowTag().getPhotoVO().user.getNickname());
		userName.reSet();
		String place = flowView.getFlowTag().getPhotoVO().place;
		// A non-empty place becomes a suffix wrapped in spaces. For example, time "T" and place
		// "Park" give "T 在 Park". With no place, the line is the time alone.
		if(!TextUtils.isEmpty(place)){
			place = " " + "在" + " " + flowView.getFlowTag().getPhotoVO().place ;
		}else{
			place = "";
		}
		String createTime = TimeUtil.converTime(flowView.getFlowTag().getPhotoVO().create_date);
		time_address.setText(createTime+place);
		String description = flowView.getFlowTag().getPhotoVO().description;
		// An empty or null description hides the caption with GONE, the same as setImageText does.
		if(!TextUtils.isEmpty(description)){
			imageText.setVisibility(VISIBLE);
			imageText.setText(description);
			imageText.reSet();
		}else{
			imageText.setVisibility(GONE);
		}
	}
	
	/**
	 * 设置图片的bitmap
	 * @param bitmap
	 */
	public void setImageBitmap(Bitmap bitmap)
	{
		imageView.setImageBitmap(bitmap);
	}
	
	/**
	 * 设置用户头像
	 * @param bm
	 */
	public void setIconImageBitmap(Bitmap bm)
	{
		headImage.setImageBitmap(bm);	
	}
		
	/**
	 * 设置未上传成功的图片的标记
	 * @param num
	 */
	public void setOnlyUploadTitle(int num)
	{
		// The badge is restyled on every call, and clearUploadNum hides it again with GONE.
		imgNum.setVisibility(VISIBLE);
		imgNum.setBackgroundColor(Color.parseColor("#90000000"));
		imgNum.setGravity(Gravity.CENTER);
		imgNum.setPadding(0, 0, 0, 2);
		// The count is written in decimal, so 3 shows as "3".
		imgNum.setText(new StringBuilder().append(num).toString());		
	}
	
	/**
	 * 清除未上传标志
	 */
	public void clearUploadNum()
	{
		imgNum.setVisibility(GONE);
	}
	
	
	/**
	 * 双击事件识别类
	 *
	 * 
	 */
	private class DoubleClick extends GestureDetector.SimpleOnGestureListener{

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			//更改类型为双击
			doubleClick = true;
			// Each branch shows one overlay and hides the other, so only the image or only the
			// text is seen in zan_frame.
			if (zanAble == 0) {
				zan_dialog.setVisibility(VISIBLE);
				zan_txt.setVisibility(INVISIBLE);
				zan_dialog.setBackgroundColor(Color.parseColor("#80000000"));
				zan_dialog.setImageResource(R.drawable.btn_list_rate);
			} else {
				zan_txt.setVisibility(VISIBLE);
				zan_dialog.setVisibility(INVISIBLE);
				zan_txt.setBackgroundColor(Color.parseColor("#80000000"));
				zan_txt.setText("已赞");
			}
			// The animation is only started here. The listener runs at once, while the animation
			// is still playing.
			showAnimation();
			monDoubleClickListener.onDoubleListener();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			doubleClick = false;
			// performClick runs whatever listener setOnClickListener put on the picture.
			imageView.performClick();			
			return true;
		}
		
	}
	
	/**
	 * 双击赞过后动画显示
	 * 动画分两次，第一次为从零放大到原大小，第二次为不透明到透明
	 */
	private void showAnimation() {		
		//定义一个ScaleAnimation对象
		mScaleAnimation = new ScaleAnimation(0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				// The frame is made visible only when the scale starts, and cleanAnimation's end
				// callback hides it again.
				zan_frame.setVisibility(VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				// cleanAnimation is posted 300 ms after the scale animation ends, so the frame
				// stays at full size before the fade starts.
				zan_frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						cleanAnimation();
					}
				}, 300);
			}
		});
		// The duration is set on the set, which passes it on to the scale animation inside it.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(mScaleAnimation);
		set.setDuration(300);
		zan_frame.startAnimation(set);
	}
	
	/**
	 * 透明度变换动画
	 */
	private void cleanAnimation() {
		// A new fade from fully opaque to fully transparent is built on each call, and starting it
		// replaces any animation still running on the frame.
		mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// INVISIBLE hides the frame but keeps its space, so the card's layout does not
				// shift when the overlay goes.
				zan_frame.setVisibility(INVISIBLE);						
			}
		});
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(mAlphaAnimation);
		set.setDuration(300);
		zan_frame.startAnimation(set);
	}
		
}
