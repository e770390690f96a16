/*
 * Decides for each ImageView call where its picture comes from, and keeps late results off
 * recycled rows. A call on the owning thread, or one posted to the main looper, checks the shared
 * memory cache first. On a miss it records in mViewUrls the URL the view now waits for and starts
 * a LoadTask. The task finds or downloads the file on a pool thread, decodes it and caches it.
 * Back on the main thread it sets the picture only if mViewUrls still maps that view to the same
 * URL.
 */
package com.pelrotix.apps.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.utils.LruCacheUtils.AsyncTask;
import com.pelrotix.apps.utils.LruCacheUtils.ImageCache;
import com.pelrotix.apps.utils.LruCacheUtils.ImageResizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads web pictures (photos, icons) into ImageViews for the lists and pages: from a memory cache
 * shared by all downloaders, else from the image folder it was given (a file named like the last
 * part of the URL, as the uploader writes its thumbnails there too), else downloaded into that
 * folder over HTTP. Files are read and decoded, sampled to the view's size, on a background
 * thread; the result is set only if the view has not been given another URL meanwhile. The
 * default bitmap shows while loading and when loading fails.
 */
public class ImageDownloader {

	/** How pictures are loaded; CORRECT (the only one): in the background, recycled views checked. */
	public enum Mode {
		CORRECT
	}

	/**
	 * Told of a download's progress (on the loading thread) and of its end (on the main thread).
	 */
	public interface OnCallBack {
		/**
		 * @param bitmap  the picture, null when it could not be had
		 * @param isCache whether it came from the memory or disk cache
		 * @param isOk    false when the download failed or broke off
		 */
		void OnComplete(Bitmap bitmap, boolean isCache, boolean isOk);

		/** Bytes read so far of max (max is -1 when the server gives no length). */
		void onProgressUpdate(long max, long progress);
	}

	/**
	 * Main-looper handler that re-runs download calls arriving from other threads.
	 */
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	/**
	 * Static and made once under the class lock, so every instance shares one memory cache. It is
	 * given an eighth of the heap limit: with a 256 MB limit, 32768 KB.
	 */
	private static ImageCache sMemoryCache;

	private final Context mContext;
	private final Bitmap mDefaultBitmap;
	private final File mImageDir;
	private Mode mMode = Mode.CORRECT;
	/**
	 * Defaults to the main thread; download compares the calling thread with it by identity.
	 */
	private Thread mUiThread = Looper.getMainLooper().getThread();
	/** The URL each view waits for; main thread only. */
	private final Map<ImageView, String> mViewUrls = new WeakHashMap<ImageView, String>();

	/**
	 * @param defaultBitmap shown while loading and on failure
	 * @param imageDir      the folder files are kept in; null uses Global.defaultImgDir
	 */
	public ImageDownloader(Context context, Bitmap defaultBitmap, String imageDir) {
		mContext = context;
		mDefaultBitmap = defaultBitmap;
		// A null folder falls back to Global.defaultImgDir, and if that is null too, to the app's
		// cache folder.
		if (imageDir == null) {
			imageDir = Global.defaultImgDir;
		}
		mImageDir = imageDir == null ? context.getCacheDir() : new File(imageDir);
		// Checking and creating under the class lock means two downloaders built at once on
		// different threads still make only one cache.
		synchronized (ImageDownloader.class) {
			if (sMemoryCache == null) {
				// A null unique name makes the params memory-only, so this cache never keeps
				// files.
				ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(context, null);
				params.setMemCacheSizePercent(0.125f);
				sMemoryCache = new ImageCache(params);
			}
		}
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	/**
	 * The thread that owns the views (the one building the adapter); download calls made on
	 * another thread are handed to the main thread.
	 */
	public void setThread(Thread thread) {
		mUiThread = thread;
	}

	/**
	 * For a screen being closed: empties the memory cache and forgets the views waiting for
	 * pictures, so nothing is set on them any more.
	 */
	public void clearCache() {
		// Clearing the map first means a LoadTask still running finds no URL for its view in
		// onPostExecute and sets nothing.
		mViewUrls.clear();
		// The memory cache is static, so this empties it for every downloader, not just this one.
		sMemoryCache.clearCache();
	}

	public void download(String url, ImageView imageView) {
		download(url, imageView, null);
	}

	public void download(final String url, final ImageView imageView, final OnCallBack callBack) {
		// Calls from any other thread are posted to the main looper and run later, not
		// immediately.
		if (Thread.currentThread() == mUiThread) {
			load(url, imageView, callBack);
		} else {
			HANDLER.post(new Runnable() {
				public void run() {
					load(url, imageView, callBack);
				}
			});
		}
	}

	private void load(String url, ImageView imageView, OnCallBack callBack) {
		// A null view is ignored and the callback is not called.
		if (imageView == null) {
			return;
		}
		// An empty URL drops the view's map entry, so an older task's late result is not set over
		// the default bitmap.
		if (TextUtils.isEmpty(url)) {
			mViewUrls.remove(imageView);
			imageView.setImageBitmap(mDefaultBitmap);
			if (callBack != null) {
				callBack.OnComplete(null, false, false);
			}
			return;
		}
		// A memory hit is set at once and also drops the map entry, so a task started earlier for
		// another URL cannot overwrite it.
		Bitmap bitmap = sMemoryCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			mViewUrls.remove(imageView);
			imageView.setImageBitmap(bitmap);
			if (callBack != null) {
				callBack.OnComplete(bitmap, true, true);
			}
			return;
		}
		// Without a callback, a repeat request for the URL the view already waits for is dropped,
		// so rebinding a visible row starts no duplicate task. With a callback a new task always
		// starts, so that callback hears the result.
		if (callBack == null && url.equals(mViewUrls.get(imageView))) {
			return;
		}
		// Recording the URL before the task starts is what lets onPostExecute tell whether the
		// view was reused meanwhile.
		mViewUrls.put(imageView, url);
		imageView.setImageBitmap(mDefaultBitmap);
		new LoadTask(url, imageView, callBack).execute();
	}

	/**
	 * The view's size when it has one, else the screen's, for sampling the decode.
	 */
	private int[] targetSize(ImageView imageView) {
		// An unlaid view reports 0, so the layout params are tried next, then the screen.
		// MATCH_PARENT (-1) and WRAP_CONTENT (-2) also count as unknown: a -1 width with a 200 px
		// height gives screen width x 200.
		int width = imageView.getWidth();
		int height = imageView.getHeight();
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		if (width <= 0 && lp != null) {
			width = lp.width;
		}
		if (height <= 0 && lp != null) {
			height = lp.height;
		}
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		return new int[] { width > 0 ? width : dm.widthPixels, height > 0 ? height : dm.heightPixels };
	}

	/**
	 * One fetch for one view and URL. It holds the view weakly so a pending task does not keep a
	 * closed screen alive, and sets isCache and isOk on the pool thread for onPostExecute to read.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final WeakReference<ImageView> imageViewReference;
		private final OnCallBack callBack;
		private final int[] size;
		private boolean isCache;
		private boolean isOk;

		LoadTask(String url, ImageView imageView, OnCallBack callBack) {
			this.url = url;
			this.imageViewReference = new WeakReference<ImageView>(imageView);
			this.callBack = callBack;
			// The size is measured here, on the thread that called load, before the work moves to
			// the pool.
			this.size = targetSize(imageView);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// The last part of the URL names the file, so files the uploader wrote there are
			// found. When no name can be taken, the URL's MD5 hex is used.
			String name = StringUtil.delAllUrlForGetName(url);
			mImageDir.mkdirs();
			File file = new File(mImageDir, TextUtils.isEmpty(name) ? MD5.md5Hex(url) : name);
			// An empty file counts as missing and is downloaded again.
			isCache = file.isFile() && file.length() > 0;
			// A cached file is never downloaded again. Otherwise isCache stays false whatever the
			// download's result.
			boolean loaded = isCache || downloadToFile(url, file, callBack);
			Bitmap bitmap = loaded ? ImageResizer.decodeSampledBitmapFromFile(file.getPath(), size[0], size[1]) : null;
			isOk = bitmap != null;
			// The bitmap is cached even if the view has moved on to another URL, so a later
			// request for this one is a memory hit. addBitmapToCache ignores a null bitmap.
			sMemoryCache.addBitmapToCache(url, bitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = imageViewReference.get();
			// A view that was collected, or now waits for another URL or none (after clearCache or
			// an empty URL), is left alone, and the callback is not called either.
			if (imageView == null || !url.equals(mViewUrls.get(imageView))) {
				return;
			}
			mViewUrls.remove(imageView);
			// On failure the default bitmap set in load stays.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			if (callBack != null) {
				callBack.OnComplete(bitmap, isCache, isOk);
			}
		}
	}

	/**
	 * Downloads url into file (through a ".tmp" file, renamed when complete), reporting progress.
	 * False when it fails or ends short of the announced length.
	 */
	private static boolean downloadToFile(String url, File file, OnCallBack callBack) {
		// Writing to a side file and renaming it keeps a broken-off download from being taken for
		// a cached file, since doInBackground treats any non-empty file as complete.
		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status but 200 fails, including 206 and 304.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// getContentLength gives -1 when the length is unknown, which turns off the length
			// check below.
			long max = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			long progress = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				progress += n;
				if (callBack != null) {
					callBack.onProgressUpdate(max, progress);
				}
			}
			// Closing here flushes the file before the rename; nulling out leaves the finally
			// block nothing to close.
			out.close();
			out = null;
			// With max 50000, a read that reaches 50000 goes on to the rename, while one cut off
			// at 30000 returns false. The rename gets the target path and the side file's suffix.
			return (max < 0 || progress >= max) && PicUtil.reNameFile(file.getPath(), ".tmp");
		} catch (IOException e) {
			LogUtil.print("图片下载失败:" + url);
			return false;
		} finally {
			PicUtil.FileHelperclose(in);
			PicUtil.FileHelperclose(out);
			// Removes whatever is left of the side file, on success or failure.
			tmp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The system's small thumbnail of a gallery photo, as a BitmapDrawable whose bitmap is null
	 * when there is none.
	 */
	public static Drawable loadImageFromId(Context context, long photoId) {
		Bitmap bitmap = null;
		try {
			// Any failure is logged and leaves bitmap null, so callers always get a drawable
			// object.
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), photoId,
					MediaStore.Images.Thumbnails.MINI_KIND, null);
		} catch (Exception e) {
			LogUtil.print("缩略图读取失败:" + photoId);
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * A photo file of the cache or the card, read as PicUtil reads it; null when unreadable.
	 */
	public static Bitmap readTempJPEGFile(String path) {
		return PicUtil.readTempJPEGFile(path);
	}
}
