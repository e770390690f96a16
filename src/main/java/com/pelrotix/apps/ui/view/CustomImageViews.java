/*
 * Builds a smaller image tile from customimageview_layouts, holding the inner image, a tag row
 * with a count and a photo info strip with nickname, address and avatar. Click, bitmap, scale-type
 * and background calls go to the inner MyImageViewForCustomImage. The info strip is filled from a
 * FlowView's tag data. loadLayout runs in both constructors, so every view field is set before any
 * setter can be called.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.utils.TimeUtil;

public class CustomImageViews extends LinearLayout {
	/**
	 * 基础的imageveie
	 */
	private MyImageViewForCustomImage myImageViews = null;
	/**
	 * 图片数量标签行
	 */
	private LinearLayout imagetagitem = null;
	/**
	 * 图片数量
	 */
	private TextView imagenum = null;
	/**
	 * 左侧头像
	 */
	private BtnImageView iconView = null;
	/**
	 * 左侧昵称
	 */
	private CustomTextView nicknameTxt = null;
	/**
	 * 左侧地址
	 */
	private TextView addressTxt = null;
	/**
	 * 照片信息的父类布局层
	 */
	private LinearLayout photoInfoLayout = null;

	private Context context;

	public CustomImageViews(Context context)
	{
		super(context);
		this.context = context;

		loadLayout();
	}

	public CustomImageViews(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		loadLayout();
	}

	/**
	 * 加载layout布局类
	 */
	private void loadLayout()
	{
		// With a null parent the root's XML layout params are not applied, so MATCH_PARENT is set
		// after addView.
		View root = LayoutInflater.from(context).inflate(
				R.layout.customimageview_layouts, null);
		addView(root);
		root.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		myImageViews = (MyImageViewForCustomImage) findViewById(R.id.myimageview);
		imagetagitem = (LinearLayout) findViewById(R.id.imagetagitem);
		imagenum = (TextView) findViewById(R.id.imagenum);
		photoInfoLayout = (LinearLayout) findViewById(R.id.photoinfo);
		nicknameTxt = (CustomTextView) findViewById(R.id.nicknameTxt);
		addressTxt = (TextView) findViewById(R.id.addressTxt);
		iconView = (BtnImageView) findViewById(R.id.iconView);
	}

	public MyImageViewForCustomImage getImageView()
	{
		return myImageViews;
	}

	public void clearUploadNum()
	{
		// Hides the whole tag row, including the count text.
		imagetagitem.setVisibility(View.GONE);
	}
	
	public void setTimeTitle(String title)
	{
		imagetagitem.setVisibility(View.VISIBLE);
		imagenum.setText(title);
	}

	// 带数字的标题显示
	public void setOnlyUploadTitle(int title)
	{
		// A fixed raw-pixel padding and centre gravity (0x11) are reapplied on every call before
		// the number is shown as text.
		imagetagitem.setPadding(0, 4, 4, 0);
		imagetagitem.setVisibility(View.VISIBLE);
		imagenum.setBackgroundColor(Color.parseColor("#90000000"));
		imagenum.setGravity(0x11);
		imagenum.setPadding(0, 0, 0, 2);
		imagenum.setText(title + "");
	}

	/* (non-Javadoc)
	 * 复合组件
	 */
	public void setBackgroundResource(int resid)
	{
		// Falls back to this layout's own background while myImageViews is still null, before
		// loadLayout has run.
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
	 * 显示照片信息层
	 * @param view flowView中的数据
	 */
	public void setPhotoInfoLayout(FlowView view)
	{
		// Always shows the strip. Nickname, address and avatar are updated only when a flow tag
		// and a user exist; otherwise the earlier values stay.
		photoInfoLayout.setVisibility(View.VISIBLE);
		//设置头像对象
		if (view.getFlowTag() != null && view.getFlowTag().getPhotoVO().user != null)
		{

			nicknameTxt.setText(view.getFlowTag().getPhotoVO().user.nickname);
			nicknameTxt.reSet();
			String address = view.getFlowTag().getPhotoVO().place;
			if (TextUtils.isEmpty(address))
			{
				address = "";
			}
			else
			{
				// The address line reads as the converted create_date, then " 在 " and the place,
				// or just the time when the place is empty.
				address = " 在 " + view.getFlowTag().getPhotoVO().place;
			}
			addressTxt
					.setText(TimeUtil.converTime(view.getFlowTag().getPhotoVO().create_date)
							+ address);
			// The avatar comes from the FlowView's iconBmp field.
			iconView.setImageBitmap(view.iconBmp);

		}
	}

	/* (non-Javadoc)
	 * 复合组件，重新实现onclick事件，因为只点击myimageview才有用
	 */
	public void setOnClickListener(OnClickListener l)
	{
		myImageViews.setOnClickListener(l);
	}

}
