/*
 * Asynchronous task that resizes a FlowView to match an image's aspect ratio and then notifies the
 * view's handler. doInBackground stores the FlowVO that onPostExecute later reads for the item
 * width and the flow id. The view is held weakly so a pending task does not keep a discarded view
 * alive.
 */
package com.pelrotix.apps.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import com.pelrotix.apps.bean.FlowVO;
import com.pelrotix.apps.ui.view.FlowView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ImageLoaderTask extends AsyncTask<FlowVO, Void, Bitmap> {

	/**
	 * Written on the background thread and read in onPostExecute on the UI thread; AsyncTask makes
	 * that write visible to the later read.
	 */
	private FlowVO param;
	private final WeakReference<FlowView> imageViewReference;

	public ImageLoaderTask(FlowView imageView) {
		imageViewReference = new WeakReference<FlowView>(imageView);
	}

	@Override
	protected Bitmap doInBackground(FlowVO... params) {
		// Only the first FlowVO passed to execute is used.
		this.param = params[0];
		return null;
	}

	private Bitmap loadImageFile(String filename, AssetManager am) {
		InputStream is = null;
		Bitmap mbitmap = null;

		BufferedInputStream bis = null;

		try {
			try {
				mbitmap = BitmapFactory.decodeStream(bis);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "fetchDrawable failed", e);
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return mbitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A cancelled task discards the bitmap, so the view is left unchanged.
		if (isCancelled()) {
			bitmap = null;
		}
		if (imageViewReference != null) {
			FlowView imageView = imageViewReference.get();
			if (imageView != null && bitmap != null) {

				int bmpWidth = bitmap.getWidth();
				int bmpHeight = bitmap.getHeight();
				ViewGroup.LayoutParams lp = imageView.getLayoutParams();
				// Keeps the aspect ratio at the item width. For example, width 300 and a 600x900
				// bitmap give 300*900/600 = 450. Multiplying before dividing avoids losing
				// precision in integer math.
				lp.height = param.getItemWidth() * bmpHeight / bmpWidth;
				imageView.setLayoutParams(lp);
				Handler handler = imageView.getViewHandler();
				// what 1: image loaded, carries flow id and new height
				Message message = handler.obtainMessage(
						1, param.getFlowId(),
						lp.height, imageView);
				handler.sendMessage(message);
			}
		}
	}

}
