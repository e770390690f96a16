/*
 * Supplies full-screen gallery pages for a list of NewPhotoInfoVO. If a page's photo bitmap is
 * loaded, it is scaled to the screen width and shown over a black background. If not, the image is
 * hidden and a centred loading view shows in its place.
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
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.NewPhotoInfoVO;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.LastMyImageView;
import com.pelrotix.apps.ui.view.MyGalleryLoadingView;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.WebImageBuilder;

import java.lang.ref.SoftReference;
import java.util.List;

public class LastGalleryAdapter extends BaseAdapter {

	private Context context;
	private List<NewPhotoInfoVO> photovo;
	private WebImageBuilder webimg;

	public LastGalleryAdapter(Context context) {
		this.context = context;
	}

	public LastGalleryAdapter(Context context, List<NewPhotoInfoVO> photovo) {
		this.context = context;
		this.photovo = photovo;
	}

	@Override
	public int getCount() {
		return photovo.size();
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
		// A new view is inflated on each call and convertView is ignored, so nothing carries over
		// from a page shown earlier.
		View view = LayoutInflater.from(context).inflate(
				R.layout.last_gallery_item, null);

		// Each link is checked in turn: list, entry, photo, then bitmap. The else branch covers
		// any of them still being null.
		if (photovo != null && photovo.get(position)!= null
				&& photovo.get(position).photo != null 
				&& photovo.get(position).photo.getPhotoBmp() != null) {
			Bitmap bmpTemp = photovo.get(position).photo.getPhotoBmp();// 加载要取得的图片
			// 得到这张图片的宽和高
			int bitWidth = bmpTemp.getWidth();
			int bitHight = bmpTemp.getHeight();
			// Both axes use one factor to keep the aspect ratio. For example, a 480x640 bitmap on
			// a 720-wide screen gives 1.5 and comes out 720x960.
			float widthScale = ((float) Global.screen_width) / bitWidth;// 计算按屏幕宽度等比缩放的比例
			Matrix matrix = new Matrix();
			matrix.postScale(widthScale, widthScale);// 将取得的图片按比例缩放
			// createBitmap applies the matrix to build a separate scaled bitmap; the final true
			// turns on filtering while scaling.
			SoftReference<Bitmap> resizedBitmap = new SoftReference<Bitmap>(Bitmap.createBitmap(
					bmpTemp, 0, 0, bitWidth, bitHight, matrix, true));
			// 显示缩放后的图片
			if (resizedBitmap != null) {
				LogUtil.print("adapter--->>>resizedBitmap!!!");
				LastMyImageView imgview = (LastMyImageView) view
						.findViewById(R.id.imgviewss);
				// The custom view receives the scaled dimensions before the bitmap itself is set.
				imgview.InputWidth_Height(resizedBitmap.get().getWidth(),
						resizedBitmap.get().getHeight());
				// The image view is sized to the whole screen whatever the scaled height.
				imgview.setLayoutParams(new FrameLayout.LayoutParams(Global.screen_width,
						Global.screen_height));
				imgview.setBackgroundColor(Color.BLACK);
				imgview.setVisibility(View.VISIBLE);
				imgview.setImageBitmap(resizedBitmap.get());
				MyGalleryLoadingView mMyGalleryLoadingView = (MyGalleryLoadingView) view
						.findViewById(R.id.gallery_loading);
				mMyGalleryLoadingView.setLayoutParams(new FrameLayout.LayoutParams(
						Global.screen_width, FrameLayout.LayoutParams.WRAP_CONTENT));
				// Once a bitmap is shown, the loading view keeps its place in the layout but is
				// hidden.
				mMyGalleryLoadingView.setVisibility(View.INVISIBLE);

			}
		} else {
			LastMyImageView imgview = (LastMyImageView) view
					.findViewById(R.id.imgviewss);
			imgview.setLayoutParams(new FrameLayout.LayoutParams(Global.screen_width,
					Global.screen_height));
			imgview.setVisibility(View.INVISIBLE);
			imgview.setTag("gallery_Tag");
			MyGalleryLoadingView mMyGalleryLoadingView = (MyGalleryLoadingView) view
					.findViewById(R.id.gallery_loading);
			// The loading view spans the screen width and wraps its height, and its content is
			// centred.
			mMyGalleryLoadingView.setLayoutParams(new FrameLayout.LayoutParams(
					Global.screen_width, FrameLayout.LayoutParams.WRAP_CONTENT));
			mMyGalleryLoadingView.setGravity(Gravity.CENTER);
			mMyGalleryLoadingView.setVisibility(View.VISIBLE);
		}

		return view;
	}

}
