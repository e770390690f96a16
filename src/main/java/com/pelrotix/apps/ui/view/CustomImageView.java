/*
 * Builds a compound image tile. It inflates customimageview_layout, keeps references to its child
 * views, and sends click, long-click, image and background calls to the inner
 * MyImageViewForCustomImage. Setters show or hide overlays on that image: delete buttons, cover
 * tag, check mark, count label, permission icon, photo info strip and sound tag. After
 * setOnDoubleClickListener is called, every touch on the inner image goes through a
 * GestureDetector whose DoubleClick listener tells single taps, double taps and long presses
 * apart. The like animation uses the shared Handler to chain a scale-in on zan_frame, a pause and
 * a fade-out.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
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
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.TimeUtil;

public class CustomImageView extends LinearLayout {
	/**
	 * 基础的imageveie
	 */
	private MyImageViewForCustomImage myImageViews = null;
	/**
	 * 图片数量标签行
	 */
	private LinearLayout imagetagitem = null;
	/**
	 * Container behind image_state; setUploadTitle(int, String) gives it a translucent background.
	 */
	private LinearLayout imgage_state_linear = null;
	/**
	 * 图片上传是自己和倒计时判断的图片
	 */
	private ImageView image_state = null;
	/**
	 * 图片数量
	 */
	private TextView imagenum = null;
	/**
	 * 要点击删除图标
	 */
	private ImageView deleteBtn = null;
	/**
	 * 家封面标识
	 */
	private ImageView displaytag = null;
	/**
	 * 选中后显示的标识
	 */
	private ImageView checkedImage = null;
	/**
	 * 删除图片的图片
	 */
	private ImageView deleteforbtn = null;
	/**
	 * 左侧头像
	 */
	private BtnImageView iconView = null;
	/**
	 * 选中的图片数量
	 */
	private CustomTextView txt_left = null;
	/**
	 * 左侧昵称
	 */
	private CustomTextView nicknameTxt = null;
	/**
	 * 左侧地址
	 */
	private TextView addressTxt = null;
	/**
	 * 左侧布局
	 */
	private LinearLayout leftLayout = null;
	/**
	 * 右侧布局
	 */
	private LinearLayout rightLayout = null;
	/**
	 * 照片信息的父类布局层
	 */
	private LinearLayout photoInfoLayout = null;

	// ----------属性------------------------------
	/**状态，是否被选中（checked） */
	private boolean checkedType = false;
	/**点击事件，监听器*/
	private onDeleteClickListener monDeleteClickListener = null;
	/**
	 * Called by the click handler that setImageDelete(true) installs on deleteforbtn; it is read
	 * at tap time, so it must be set before that button is tapped.
	 */
	private onImageDeleteClickListener monImageDeleteClickListener = null;
	private boolean homeChecked = false;
	private boolean showDelete = false;
	private boolean imageDelete = false;
	/**
	 * Stores the last isShow passed to setPhotoInfoLayout, which branches on it.
	 */
	private boolean isShowPhotoInfo = false;
	private TextView photo_txt = null;
	private ImageView seelimit_icon = null;
	private ImageView soundImg = null;
	private ImageView zan_dialog = null;
	private TextView zan_txt = null;
	private FrameLayout zan_frame = null;
	private int zanAble = 0;
	/**
	 * Set to true by a double tap and to false by a confirmed single tap.
	 */
	private boolean doubleClick = false;
	private onDoubleClickListener monDoubleClickListener = null;
	/**
	 * Created on the constructing thread; runs the 50 ms check-flash reset and the 300 ms pause
	 * between the two like animations.
	 */
	Handler handler = new Handler();
	private ScaleAnimation mScaleAnimation = null;
	private AlphaAnimation mAlphaAnimation = null;
	/**
	 * Receives events only after setOnDoubleClickListener installs its touch listener on the inner
	 * image.
	 */
	private GestureDetector gestureScanner;

	/* (non-Javadoc)
	 * 长按事件交给内部的图片处理
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener l)
	{
		// The long press from DoubleClick calls performLongClick on this same inner view, so the
		// listener still fires when touches go through the gesture detector.
		myImageViews.setOnLongClickListener(l);
	}

	private Context context;

	/**
	 * Both constructors build the detector and then call loadLayout; DoubleClick works on
	 * myImageViews, which loadLayout assigns.
	 */
	public CustomImageView(Context context)
	{
		super(context);
		this.context = context;
		gestureScanner = new GestureDetector(new DoubleClick());

		loadLayout();
	}

	public CustomImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		gestureScanner = new GestureDetector(new DoubleClick());
		loadLayout();
	}

	/**
	 * 加载layout布局类
	 */
	private void loadLayout()
	{
		// Inflating with a null parent drops the root's XML layout params, so MATCH_PARENT is set
		// explicitly right after addView.
		View root = LayoutInflater.from(context).inflate(
				R.layout.customimageview_layout, null);
		addView(root);
		root.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The lookups succeed only because root has already been added, so findViewById on this
		// layout searches the inflated tree.
		myImageViews = (MyImageViewForCustomImage) findViewById(R.id.myimageview);
		imagetagitem = (LinearLayout) findViewById(R.id.imagetagitem);
		imgage_state_linear = (LinearLayout) findViewById(R.id.imgage_state_linear);
		imagenum = (TextView) findViewById(R.id.imagenum);
		image_state = (ImageView) findViewById(R.id.image_state);
		deleteBtn = (ImageView) findViewById(R.id.deletebtn);
		displaytag = (ImageView) findViewById(R.id.displaytag);
		checkedImage = (ImageView) findViewById(R.id.checkedImage);
		deleteforbtn = (ImageView) findViewById(R.id.deleteforbtn);
		txt_left = (CustomTextView) findViewById(R.id.txt_left);
		leftLayout = (LinearLayout) findViewById(R.id.arrowLeft);
		rightLayout = (LinearLayout) findViewById(R.id.arrowRight);
		photoInfoLayout = (LinearLayout) findViewById(R.id.photoinfo);
		nicknameTxt = (CustomTextView) findViewById(R.id.nicknameTxt);
		addressTxt = (TextView) findViewById(R.id.addressTxt);
		iconView = (BtnImageView) findViewById(R.id.iconView);
		photo_txt = (TextView) findViewById(R.id.photo_txt);
		seelimit_icon = (ImageView) findViewById(R.id.seelimit_icon);
		zan_frame = (FrameLayout) findViewById(R.id.zan_frame);
		zan_dialog = (ImageView) findViewById(R.id.zan_dialog);
		zan_txt = (TextView) findViewById(R.id.zan_txt);
		soundImg = (ImageView) findViewById(R.id.soundImg);
		// The image starts out clickable; setCheckedType turns this off on every call.
		setImageClickable(true); // 默认图片可点击
	}

	/**
	 * 按可见权限显示对应的图标
	 */
	public void setSeeLimitState(NewEveryOneFragment.Permission permiss){
		// Public and any unlisted value hide the icon; Private, Exclude and Protect show it, each
		// with its own background drawable. A null permiss throws NullPointerException at the
		// switch.
		switch (permiss) {
		case Public:
			seelimit_icon.setVisibility(View.GONE);
			break;
		case Private:
			seelimit_icon.setVisibility(View.VISIBLE);
			seelimit_icon.setBackgroundResource(R.drawable.ico_popmenu_locking);
			break;
		case Exclude:
			seelimit_icon.setVisibility(View.VISIBLE);
			seelimit_icon.setBackgroundResource(R.drawable.ico_popmenu_invisible);
			break;
		case Protect:
			seelimit_icon.setVisibility(View.VISIBLE);
			seelimit_icon.setBackgroundResource(R.drawable.ico_popmenu_visible);
			break;

		default:
			seelimit_icon.setVisibility(View.GONE);
			break;
		}
	}

	public void setPhotoText(String photo_text){
		// Made visible on every call; no method in this class hides it again.
		photo_txt.setVisibility(View.VISIBLE);
		photo_txt.setText(photo_text);
	}

	public void setLikeState(int likeState){
		zanAble = likeState;
	}

	/**
	 * The touch listener passes every event to gestureScanner and returns true, so it consumes the
	 * inner image's touches. Clicks and long clicks then arrive only through DoubleClick's
	 * performClick and performLongClick. The method always returns true.
	 */
	public boolean setOnDoubleClickListener(onDoubleClickListener monDoubleClickListeners){
		monDoubleClickListener = monDoubleClickListeners;
		myImageViews.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				gestureScanner.onTouchEvent(event);
				return true;
			}
		});
		return true;
	}

	/**
	 * Maps gestures on the inner image to this view's callbacks and the inner image's own click
	 * and long-click listeners.
	 */
	private class DoubleClick extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			doubleClick = true;
			monDoubleClickListener.onDoubleListener();
			return true;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {  
			doubleClick = false;  
			// Shows the checked state for 50 ms as tap feedback before dispatching the click.
			// GestureDetector reports a confirmed single tap only once the double-tap timeout has
			// passed, so the click arrives after that delay.
			myImageViews.setChecked(true);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					myImageViews.setChecked(false);
				}
			}, 50);
			myImageViews.performClick();
			return true;  
		}  
		@Override  
		public void onLongPress(MotionEvent event){  
			myImageViews.performLongClick() ;
		}
	}

	public MyImageViewForCustomImage getImageView()
	{
		return myImageViews;
	}

	public ImageView getDeleteforbtn()
	{
		return deleteforbtn;
	}

	/**
	 * Replaces only the reference; the old view stays in the layout, and setImageDelete afterwards
	 * acts on the new one.
	 */
	public void setDeleteforbtn(ImageView deleteforbtn)
	{
		this.deleteforbtn = deleteforbtn;
	}

	public boolean isDelete()
	{
		return showDelete;
	}

	/**
	 * The click handler reads monDeleteClickListener when tapped, so setOnDeleteListener may come
	 * before or after this. Hiding the button leaves the handler attached.
	 */
	public void setDelete(boolean delete)
	{
		this.showDelete = delete;
		if (delete)
		{
			deleteBtn.setVisibility(View.VISIBLE);
			deleteBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					monDeleteClickListener.onDeleteClickListener(arg0);
				}
			});
		}
		else
		{
			deleteBtn.setVisibility(View.GONE);
		}
	}


	public boolean isImageDelete()
	{
		return imageDelete;
	}

	/**
	 * Works the same way as setDelete, but for deleteforbtn. It also sets that button's background
	 * drawable each time it is shown.
	 */
	public void setImageDelete(boolean delete)
	{
		this.imageDelete = delete;
		if (delete)
		{
			deleteforbtn.setBackgroundResource(R.drawable.ico_check_photo_del);
			deleteforbtn.setVisibility(View.VISIBLE);
			deleteforbtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					monImageDeleteClickListener.onImageDeleteClickListener(arg0);
				}
			});
		}
		else
		{
			deleteforbtn.setVisibility(View.GONE);
		}
	}

	public boolean isHomeChecked()
	{
		return homeChecked;
	}

	/**
	 * Both branches uncheck the inner image; they differ only in whether txt_left is shown.
	 */
	public void setHomeChecked(boolean homeChecked)
	{
		this.homeChecked = homeChecked;
		if (homeChecked)
		{
			txt_left.setVisibility(View.VISIBLE);
			myImageViews.setChecked(false);
		}
		else
		{
			txt_left.setVisibility(View.GONE);
			myImageViews.setChecked(false);
		}
	}

	/**
	 * 设置数字标签是否显示
	 * @param status VISIBLE或GONE，其他值为INVISIBLE
	 */
	public void setTextNumVisibility(int status){
		// Any value other than VISIBLE or GONE becomes INVISIBLE.
		if (status == View.VISIBLE) {
			txt_left.setVisibility(View.VISIBLE);
		}else if (status == View.GONE) {
			txt_left.setVisibility(View.GONE);
		}else {
			txt_left.setVisibility(View.INVISIBLE);
		}
	}

	public void setTitleTextSize(float textSize)
	{
		// The size goes through dip2px before setTextSize, which reads it as sp. For example, 10
		// at density 2.0 becomes 20.
		txt_left.setTextSize(dip2px(context, textSize));
	}

	public void setTitleText(String text)
	{
		txt_left.setVisibility(View.VISIBLE);
		txt_left.setSingleLine(true);
		// valueOf("END") resolves to TruncateAt.END, so overlong titles stay on one line and end
		// with an ellipsis.
		txt_left.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		txt_left.setText(text);
	}
	/**
	 * 设置详情的上传
	 * @param uploadNum
	 */
	public void setUploadNum(String uploadNum)
	{
		if (!myImageViews.isChecked())
		{
			myImageViews.setChecked(false);
		}
		// Keeps the text after the first '/': "3/5" becomes "5". With no '/', indexOf returns -1
		// and the whole string is kept. A null argument or a non-numeric remainder makes the next
		// line throw.
		uploadNum = uploadNum.substring(uploadNum.indexOf('/') + 1, uploadNum.length());
		if (Integer.parseInt(uploadNum) > 1)
		{
			txt_left.setVisibility(View.VISIBLE);
		}
		else
		{
			txt_left.setVisibility(View.VISIBLE);
		}
	}

	public void clearUploadNum()
	{
		myImageViews.setChecked(false);
		txt_left.setVisibility(View.GONE);
	}
	public void setNoTitle()
	{
		// Hides the whole tag row, including the count text and state icon.
		imagetagitem.setVisibility(View.GONE);
	}
	
	public void setTimeTitle(String title)
	{
		imagetagitem.setVisibility(View.VISIBLE);
		imagenum.setText(title);
	}
	
	public void setPeopleTitle(String title)
	{
		imagetagitem.setVisibility(View.VISIBLE);
		imagenum.setText(title);
	}

	public void setUploadTitle(String title)
	{
		imagetagitem.setVisibility(View.VISIBLE);
		// ARGB black with alpha 0x90 (144 of 255), about 56% opaque.
		imagenum.setBackgroundColor(Color.parseColor("#90000000"));
		imagenum.setText(title);
	}
	
	public void setUploadTitle(int status,String title)
	{
		imagetagitem.setVisibility(View.VISIBLE);
		// A status of 0 selects the timer icon; any other value selects the upload icon.
		if (status==0) {
			image_state.setImageResource(R.drawable.ico_photos_timer);
		}else {
			image_state.setImageResource(R.drawable.ico_photos_upload);
		}
		imgage_state_linear.setBackgroundColor(Color.parseColor("#90000000"));
		imagenum.setText(title);
	}

	//	只显示title
	public void setOnlyUploadTitle()
	{
		imagetagitem.setVisibility(View.VISIBLE);
		imagenum.setVisibility(View.GONE);
	}

	// 带数字的标题显示，isQuestion为true时调整内边距
	public void setOnlyUploadTitle(boolean isQuestion, int title)
	{
		if (isQuestion)
		{
			// The padding is in raw pixels and is applied only for questions; otherwise the row
			// keeps its current padding, such as the padding from setLeftLayout.
			imagetagitem.setPadding(0, 4, 4, 0);
		}
		imagetagitem.setVisibility(View.VISIBLE);
		imagenum.setBackgroundColor(Color.parseColor("#90000000"));
		// 0x11 is Gravity.CENTER, the combination of CENTER_VERTICAL (0x10) and CENTER_HORIZONTAL
		// (0x01).
		imagenum.setGravity(0x11);
		imagenum.setPadding(0, 0, 0, 2);
		imagenum.setText(title + "");
	}

	public void setDisplayTag(boolean diaplay)
	{
		if (diaplay)
		{
			displaytag.setBackgroundResource(R.drawable.ico_check_photo_cover);
			displaytag.setVisibility(View.VISIBLE);
		}
		else
		{
			displaytag.setVisibility(View.GONE);
		}
	}

	public interface onDeleteClickListener
	{
		public void onDeleteClickListener(View view);
	}
	public interface onDoubleClickListener
	{
		public void onDoubleListener();
	}
	public interface onImageDeleteClickListener
	{
		public void onImageDeleteClickListener(View view);
	}
	public void setOnDeleteListener(onDeleteClickListener monDeleteClickListener)
	{
		this.monDeleteClickListener = monDeleteClickListener;
	}

	public void setImageOnDeleteListener(onImageDeleteClickListener monImageDeleteClickListener)
	{
		this.monImageDeleteClickListener = monImageDeleteClickListener;
	}
	/* (non-Javadoc)
	 * 复合组件
	 */
	public void setBackgroundResource(int resid)
	{
		// Before loadLayout assigns myImageViews, for example during the superclass constructor,
		// the call falls back to this layout's own background.
		if (myImageViews != null)
		{
			myImageViews.setBackgroundResource(resid);
		}
		else
		{
			super.setBackgroundResource(resid);
		}
	}

	public void setImageBitmap(Bitmap bitmap)
	{
		myImageViews.setImageBitmap(bitmap);
	}

	public void setImageResource(int resId)
	{
		myImageViews.setImageResource(resId);
	}

	public void setScaleType(ImageView.ScaleType scaleType)
	{
		myImageViews.setScaleType(scaleType);
	}

	public void setIconImageBitmap(Bitmap bm)
	{
		iconView.setImageBitmap(bm);
	}

	public BtnImageView getIconView()
	{
		return iconView;
	}

	/**
	 * 设置左侧布局的看见性
	 * @param isLeftLayout
	 */
	public void setLeftLayout(boolean isLeftLayout)
	{
		// Tag-row padding comes from LayoutParamUtils.dip2px: 10 dp top, and 15 dp right with the
		// left layout or 20 dp without it. The photo info layout gets its 17 dp left padding only
		// in the visible case.
		if (isLeftLayout)
		{
			leftLayout.setVisibility(View.VISIBLE);
			//图标和上文的padding值设置
			photoInfoLayout.setPadding(LayoutParamUtils.dip2px(17), 0, 0, 0);
			imagetagitem.setPadding(0, LayoutParamUtils.dip2px(10), LayoutParamUtils.dip2px(15),
					0);
		}
		else
		{
			leftLayout.setVisibility(View.GONE);
			imagetagitem.setPadding(0, LayoutParamUtils.dip2px(10), LayoutParamUtils.dip2px(20),
					0);
		}

	}

	/**
	 * 设置右侧布局的看见性
	 * @param isRightLayout
	 */
	public void setRightLayout(boolean isRightLayout)
	{
		if (isRightLayout)
		{
			rightLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			rightLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置照片信息层是否显示
	 * @param isShow 是否显示
	 * @param view flowView中的数据
	 */
	public void setPhotoInfoLayout(boolean isShow,FlowView view)
	{
		// When isShow is true, view and its getPhotoVO() result must be non-null. The texts are
		// filled only when a flow tag and a user exist; otherwise the earlier texts remain.
		isShowPhotoInfo = isShow;
		if (isShowPhotoInfo)
		{
			photoInfoLayout.setVisibility(View.VISIBLE);
			//设置头像对象
			if (view.getFlowTag()!=null&&view.getFlowTag().getPhotoVO().user!=null) {
				
				nicknameTxt.setText(view.getFlowTag().getPhotoVO().user.nickname);
				nicknameTxt.reSet();
				String address = view.getFlowTag().getPhotoVO().place;
				if (TextUtils.isEmpty(address))
				{
					address = "";
				}
				else
				{
					// For a non-empty place, the address line becomes the converted create_date
					// followed by " 在 " and the place. For an empty place, it is just the time.
					address = " 在 " + view.getFlowTag().getPhotoVO().place;
				}
				addressTxt.setText(TimeUtil.converTime(view.getFlowTag().getPhotoVO().create_date)
						+ address);
			}
		}
		else
		{
			photoInfoLayout.setVisibility(View.GONE);
		}


	}

	/* (non-Javadoc)
	 * 复合组件，把图片设置给内部的图片
	 */
	public void setBackgroundDrawable(Drawable d)
	{
		// 内部图片尚未创建时设置自身背景
		if (myImageViews != null)
		{
			// Unlike setBackgroundResource, this sets the inner image's content drawable rather
			// than its background.
			myImageViews.setImageDrawable(d);
		}
		else
		{
			super.setBackgroundDrawable(d);
		}
	}

	public void setImageClickable(boolean enabled)
	{
		myImageViews.setClickable(enabled);
	}

	/* (non-Javadoc)
	 * 复合组件，重新实现onclick事件，因为只点击myimageview才有用
	 */
	public void setOnClickListener(OnClickListener l)
	{
		// After setOnDoubleClickListener, this listener is reached through performClick in
		// onSingleTapConfirmed, not directly by touch.
		myImageViews.setOnClickListener(l);
	}

	/**
	 * 接口定义
	 */
	public interface OnCheckedChangeListener
	{
		/**
		 * Called when the checked state of a compound button has changed.
		 * 
		 * @param buttonView The compound button view whose state has changed.
		 * @param isChecked  The new checked state of buttonView.
		 */
		void onCheckedChanged(CustomImageView buttonView, boolean isChecked);
	}

	private OnCheckedChangeListener mOnCheckedChangeListener;
	/**
	 * True while the checked-change listener runs; it stops a nested setCheckedType from notifying
	 * again.
	 */
	private boolean mBroadcasting;

	/*
	 * 注册一个回调方法，用于选中的状态发生改变时激活这个回调方法
	 */
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
	{
		mOnCheckedChangeListener = listener;
	}


	/**
	 * 表示当前的选择状态
	 */
	public boolean isCheckedType()
	{
		return checkedType;
	}

	/**
	 * 设置选中状态，状态改变时通知监听器
	 * @param checkedTypes
	 */
	public void setCheckedType(boolean checkedTypes)
	{
		// Clicking on the inner image is turned off even when the checked state does not change.
		setImageClickable(false);
		if (checkedType != checkedTypes)
		{
			checkedType = checkedTypes;
			refreshDrawableState();

			// Avoid infinite recursions if check() is called from a listener
			if (mBroadcasting)
			{
				// If the listener calls setCheckedType with another value, that nested call
				// returns here before touching the overlays. The outer call then stores and shows
				// its own value below.
				return;
			}

			mBroadcasting = true;
			if (mOnCheckedChangeListener != null)
			{
				mOnCheckedChangeListener.onCheckedChanged(this, checkedType);
			}

			mBroadcasting = false;
		}

		// Reached on both the changed and unchanged paths, so the inner image and checkedImage
		// always end up matching checkedType.
		checkedType = checkedTypes;
		if (checkedType)
		{
			myImageViews.setChecked(true);
			checkedImage.setVisibility(View.VISIBLE);
		}
		else
		{
			myImageViews.setChecked(false);
			checkedImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
	 */
	private int dip2px(Context context, float dpValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 点赞动画，点赞了
	 */
	public void zanAnimation(){
		zan_dialog.setVisibility(View.VISIBLE);
		zan_txt.setVisibility(View.INVISIBLE);
		zan_dialog.setBackgroundColor(Color.parseColor("#80000000"));
		zan_dialog.setImageResource(R.drawable.btn_list_rate);
		// Shows the like icon and hides the text before the shared animation runs on their parent
		// frame.
		showAnimation();
	}

	/**
	 * 已经点赞了，显示“已赞”的动画
	 */
	public void yizanAnimation(){
		zan_txt.setVisibility(View.VISIBLE);
		zan_dialog.setVisibility(View.INVISIBLE);
		zan_txt.setBackgroundColor(Color.parseColor("#80000000"));
		zan_txt.setText("已赞");
		showAnimation();
	}

	/**
	 * 设置第一步显示动画
	 */
	private void showAnimation() {
		// Scales from nothing to full size around the centre, since both pivots are at half of the
		// view's own size.
		mScaleAnimation = new ScaleAnimation(0, 1, 0, 1,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				zan_frame.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Holds the frame for 300 ms before the fade. With the 300 ms scale and 300 ms
				// fade, the sequence lasts about 900 ms.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						cleanAnimation();
					}
				}, 300);
			}
		});
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(mScaleAnimation);
		// The duration set on the AnimationSet applies to its child animation, so the scale runs
		// for 300 ms.
		set.setDuration(300);
		zan_frame.startAnimation(set);
	}

	/**
	 * 设置第二步清除动画
	 */
	private void cleanAnimation() {
		mAlphaAnimation = new AlphaAnimation(1, 0);
		mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The fade does not change visibility by itself, so the frame is set INVISIBLE to
				// keep it hidden once the animation ends.
				zan_frame.setVisibility(View.INVISIBLE);

			}
		});
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(mAlphaAnimation);
		set.setDuration(300);
		zan_frame.startAnimation(set);
	}
	
	public void setSoundTag(String soundurl){
		// Null and empty URLs both hide the sound icon.
		if (!TextUtils.isEmpty(soundurl)) {
			soundImg.setVisibility(View.VISIBLE);
		}else {
			soundImg.setVisibility(View.GONE);
		}
	}
}
