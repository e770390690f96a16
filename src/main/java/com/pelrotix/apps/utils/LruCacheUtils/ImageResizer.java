/*
 * Turns a data object plus the current target size into a bitmap shown in an ImageView, and keeps
 * views that get reused from showing a stale image. loadImage builds a key from data and size and
 * checks the memory cache. On a miss it records a BitmapWorkerTask for the view in the static map
 * and then starts it. The task blocks on mPauseWorkLock while work is paused, calls processBitmap,
 * and caches the result. Its onPostExecute sets the bitmap only if the map still points at that
 * task. Subclasses change where bitmaps come from by overriding processBitmap, and the static
 * decode helpers do a bounds-only pass followed by a sampled pass.
 */
package com.pelrotix.apps.utils.LruCacheUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images into ImageViews off the main thread, each decoded sampled down to the requested
 * size: a memory cache hit is set at once; otherwise the loading image shows while processBitmap
 * runs on an AsyncTask, and the result is cached and set (fading in) only if the view still waits
 * for that image. For the resizer itself the data is a local file path; ImageFetcher downloads
 * URLs first.
 */
public class ImageResizer {

	/**
	 * Length in milliseconds of the fade from transparent to the new bitmap, passed to
	 * startTransition.
	 */
	private static final int FADE_IN_TIME = 200;

	/** The task each view waits for; read and written on the main thread only. */
	private static final Map<ImageView, BitmapWorkerTask> sViewTasks = new WeakHashMap<ImageView, BitmapWorkerTask>();

	protected Context mContext;
	protected int mImageWidth;
	protected int mImageHeight;
	private ImageCache mImageCache;
	private Bitmap mLoadingBitmap;
	private boolean mFadeInBitmap = true;
	/**
	 * Volatile because doInBackground reads it on a worker thread while the main thread sets it.
	 */
	private volatile boolean mExitTasksEarly = false;
	/**
	 * Read and written only while holding mPauseWorkLock; tasks wait on that lock, and clearing
	 * this flag wakes them.
	 */
	private boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();

	public ImageResizer(Context context, int imageWidth, int imageHeight) {
		mContext = context;
		setImageSize(imageWidth, imageHeight);
	}

	/**
	 * The size later loadImage calls decode to.
	 */
	public void setImageSize(int width, int height) {
		mImageWidth = width;
		mImageHeight = height;
	}

	/**
	 * Shown while an image loads; null shows nothing.
	 */
	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	public void setLoadingImage(int resId) {
		mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
	}

	protected ImageCache getImageCache() {
		return mImageCache;
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/**
	 * While true (the screen is paused) tasks end without loading or setting anything.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		// Clearing the pause wakes tasks blocked in doInBackground, so that with exitTasksEarly
		// set they return null at once instead of waiting for a fling to end.
		setPauseWork(false);
	}

	/**
	 * While true (a list is flinging) tasks wait before loading.
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				// notifyAll rather than notify, since any number of tasks may be waiting on the
				// lock at the same time.
				mPauseWorkLock.notifyAll();
			}
		}
	}

	public void flushCache() {
		if (mImageCache != null) {
			mImageCache.flush();
		}
	}

	public void closeCache() {
		if (mImageCache != null) {
			mImageCache.close();
		}
	}

	/**
	 * Sets the image for data on imageView, from memory or through a background task. Call it on
	 * the main thread.
	 */
	public void loadImage(Object data, ImageView imageView) {
		if (data == null || "".equals(data) || imageView == null) {
			return;
		}
		// The size is part of the key, so the same path loaded at 200x200 and at 100x100 gives two
		// cache entries, for example "/sdcard/a.jpg@200x200".
		String key = data + "@" + mImageWidth + "x" + mImageHeight;
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
		BitmapWorkerTask old = sViewTasks.get(imageView);
		if (old != null) {
			// If a task for the same key is still running and memory has nothing, it is left to
			// finish, so rebinding a list row to the same image does not restart the decode. A
			// memory hit still replaces the task.
			if (bitmap == null && key.equals(old.key)) {
				return;
			}
			// The interrupt also ends a task waiting in the pause loop, through its
			// InterruptedException. Removing the map entry makes any late result fail the identity
			// check in onPostExecute.
			old.cancel(true);
			sViewTasks.remove(imageView);
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		BitmapWorkerTask task = new BitmapWorkerTask(data, key, imageView, mImageWidth, mImageHeight);
		sViewTasks.put(imageView, task);
		// Setting the loading image before execute clears whatever picture a recycled view still
		// shows; a null loading bitmap leaves the view empty.
		imageView.setImageBitmap(mLoadingBitmap);
		task.execute();
	}

	/**
	 * Makes the bitmap for data in the background; here data is a local file path.
	 */
	protected Bitmap processBitmap(Object data, int width, int height) {
		return decodeSampledBitmapFromFile(String.valueOf(data), width, height);
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(mContext.getResources(), bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private final Object data;
		private final String key;
		private final WeakReference<ImageView> imageViewReference;
		private final int width;
		private final int height;

		BitmapWorkerTask(Object data, String key, ImageView imageView, int width, int height) {
			this.data = data;
			this.key = key;
			this.imageViewReference = new WeakReference<ImageView>(imageView);
			this.width = width;
			this.height = height;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// The condition is rechecked after every wake, because notifyAll wakes every task and
			// the flag may already be set again; isCancelled lets a cancelled task leave the wait.
			synchronized (mPauseWorkLock) {
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
						return null;
					}
				}
			}
			if (isCancelled() || mExitTasksEarly) {
				return null;
			}
			Bitmap bitmap = processBitmap(data, width, height);
			if (bitmap != null && mImageCache != null) {
				// The bitmap is cached on the worker thread, so a later loadImage with the same
				// key is answered from memory even if this view has moved on.
				mImageCache.addBitmapToCache(key, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = imageViewReference.get();
			// A row reused for another image has a newer task in the map, so this older result is
			// dropped instead of overwriting the new picture.
			if (imageView == null || sViewTasks.get(imageView) != this) {
				return;
			}
			sViewTasks.remove(imageView);
			if (bitmap != null && !mExitTasksEarly) {
				setImageBitmap(imageView, bitmap);
			}
		}
	}

	/**
	 * Decodes a resource sampled down to about reqWidth x reqHeight; with a cache, the result is
	 * kept in (and next time taken from) its memory.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight,
			ImageCache cache) {
		// The "res:" prefix keeps resource keys apart from the path-based keys that loadImage
		// builds.
		String key = "res:" + resId + "@" + reqWidth + "x" + reqHeight;
		Bitmap bitmap = cache == null ? null : cache.getBitmapFromMemCache(key);
		if (bitmap != null) {
			return bitmap;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the decode only fills outWidth and outHeight and allocates
		// no pixels, so the sample size can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeResource(res, resId, options);
		if (cache != null) {
			cache.addBitmapToCache(key, bitmap);
		}
		return bitmap;
	}

	/**
	 * Decodes a file sampled down to about reqWidth x reqHeight; null when it can't be read.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This bounds pass leaves outWidth and outHeight unset for an unreadable file, so the
		// sample size stays 1 and the second decode returns null.
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * The largest power of two that keeps both sides at least the requested size (1 when no size
	 * is asked for).
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		// A 2000x1500 image asked at 400x300 goes 1 to 2 (1000x750) to 4 (500x375), then stops
		// because 2000/8 = 250 is below 400, so it is decoded at 500x375.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
