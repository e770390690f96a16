/*
 * Decodes raw picture resources on an AsyncTask through
 * ImageResizer.decodeSampledBitmapFromResource, which shares one memory cache across calls.
 * mViewIds records which resource id each view last asked for, and a finished task sets its bitmap
 * only when that id still matches. Earlier tasks for a view are not cancelled; their results are
 * simply ignored.
 */
package com.pelrotix.apps.utils.LruCacheUtils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads the app's own raw pictures (the demo pages' photos and icons, given as resource ids) into
 * ImageViews the same way: decoded sampled to the size asked on an AsyncTask, kept in a memory
 * cache, and set only if the view still waits for that picture.
 */
public class LocalImageFetcher {

	/** The resource id each view waits for; main thread only. */
	private final Map<ImageView, Integer> mViewIds = new WeakHashMap<ImageView, Integer>();
	private ImageCache mImageCache;

	/**
	 * Sets the raw resource resId on imageView, decoded to about width x height. An id of 0 or
	 * less (no such picture) clears the view.
	 */
	public void loadLocalBitmap(final int resId, ImageView imageView, final int width, final int height) {
		if (resId <= 0) {
			// Removing the entry makes any task still running for this view skip it when it
			// finishes.
			mViewIds.remove(imageView);
			imageView.setImageBitmap(null);
			return;
		}
		if (mImageCache == null) {
			// The cache is built on the first real load, from that view's context and with a null
			// unique name, and is then reused for every later call.
			mImageCache = new ImageCache(new ImageCache.ImageCacheParams(imageView.getContext(), null));
		}
		mViewIds.put(imageView, resId);
		final WeakReference<ImageView> viewReference = new WeakReference<ImageView>(imageView);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				ImageView view = viewReference.get();
				return view == null ? null : ImageResizer.decodeSampledBitmapFromResource(
						view.getResources(), resId, width, height, mImageCache);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				ImageView view = viewReference.get();
				// The id is boxed for equals because the map stores Integer; a view rebound to
				// another id, or cleared, does not match, so the stale bitmap is dropped.
				if (view != null && Integer.valueOf(resId).equals(mViewIds.get(view))) {
					mViewIds.remove(view);
					view.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}

	/**
	 * 删除缓存图片: empties the memory cache.
	 */
	public void clear() {
		if (mImageCache != null) {
			mImageCache.clearCache();
		}
	}
}
