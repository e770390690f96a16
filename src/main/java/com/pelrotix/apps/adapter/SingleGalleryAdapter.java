/*
 * Feeds a gallery-style list with one full-screen row per NewPhotoInfoVO, each row holding an
 * image view sized to the screen and a loading view. getView scales the item's bitmap to the
 * screen width and shows it, or shows the loading view while the bitmap is absent. Row views are
 * recycled through a Holder kept in the view tag, and each Holder owns its own Matrix, which is
 * reset before every bind.
 */
package com.pelrotix.apps.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.NewPhotoInfoVO;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.LastMyImageView;
import com.pelrotix.apps.ui.view.MyGalleryLoadingView;

import java.lang.ref.SoftReference;
import java.util.List;

public class SingleGalleryAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<NewPhotoInfoVO> mList;
	private Context mContext;

	//构造函数
	public SingleGalleryAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	//加载图片数据
	public SingleGalleryAdapter(Context context,List<NewPhotoInfoVO> mList){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mList=mList;
	} 
    
	@Override
	public int getCount() {
		// The list is set only by the two-argument constructor.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A row is inflated only when no recycled view is offered; otherwise the Holder stored in
		// the tag is reused.
		if(convertView==null){
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.last_gallery_item, null);
			holder.view = (LastMyImageView) convertView.findViewById(R.id.imgviewss);
			// Sizing happens once at inflation, so every recycled row keeps the screen size read
			// from Global at that moment.
			holder.view.setLayoutParams(new FrameLayout.LayoutParams(Global.screen_width, Global.screen_height));
			holder.view.setBackgroundColor(Color.BLACK);
			holder.mMyLoad = (MyGalleryLoadingView) convertView.findViewById(R.id.gallery_loading);
			holder.mMyLoad.setLayoutParams(new FrameLayout.LayoutParams(Global.screen_width, LayoutParams.WRAP_CONTENT));
			holder.mMyLoad.setGravity(Gravity.CENTER);
			holder.matrix = new Matrix();
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		// Each link of the chain is checked, so a missing VO, photo or bitmap falls to the loading
		// branch.
		if(mList!=null && mList.get(position)!=null && mList.get(position).photo!= null
				&& mList.get(position).photo.getPhotoBmp()!=null){
			Bitmap bmp = mList.get(position).photo.getPhotoBmp();
			int bitWidth = bmp.getWidth();
			int bitHight = bmp.getHeight();
			// One factor for both axes keeps the aspect ratio: with screen_width 720 and a
			// 1440x960 bitmap the factor is 0.5 and the copy is 720x480.
			float scaleWidth = (float) Global.screen_width /bitWidth;
			// 复用的holder不能累积上一次的缩放
			holder.matrix.reset();
			holder.matrix.postScale(scaleWidth, scaleWidth);
			// The copy is built from the whole source bitmap with filtering on, and
			// InputWidth_Height is then given the copy's size, not the source's.
			SoftReference<Bitmap>	tempBmp = new SoftReference<Bitmap>(Bitmap.createBitmap(bmp, 0, 0, bitWidth, bitHight, holder.matrix, true));
			if(tempBmp!=null){
				holder.view.InputWidth_Height(tempBmp.get().getWidth(), tempBmp.get().getHeight());
				holder.view.setVisibility(View.VISIBLE);
				holder.view.setImageBitmap(tempBmp.get());
				holder.mMyLoad.setVisibility(View.INVISIBLE);
			}
		}else {
			holder.view.setVisibility(View.INVISIBLE);
			// This string tag is set only here; binding a bitmap later does not clear it.
			holder.view.setTag("gallery_Tag");
			holder.mMyLoad.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	//类 定义一些控件
	public class Holder{
		private LastMyImageView view = null;
		private MyGalleryLoadingView mMyLoad = null;
		private Matrix matrix = null;
	}


}
