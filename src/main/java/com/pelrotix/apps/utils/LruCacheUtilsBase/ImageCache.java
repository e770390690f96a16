/*
 * Subclasses the LruCacheUtils cache and its params class, adding only a way to size the memory
 * cache from the device's memory class; the constructor passes the params straight to the
 * superclass.
 */
package com.pelrotix.apps.utils.LruCacheUtilsBase;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The LruCacheUtils image cache as the screens that use LruCacheUtilsBase name it; its params
 * size the memory cache from the device's memory class.
 */
public class ImageCache extends com.pelrotix.apps.utils.LruCacheUtils.ImageCache {

	public ImageCache(ImageCacheParams params) {
		super(params);
	}

	/**
	 * LruCacheUtils params whose memory share is taken of the app's memory class.
	 */
	public static class ImageCacheParams extends com.pelrotix.apps.utils.LruCacheUtils.ImageCache.ImageCacheParams {

		public ImageCacheParams(Context context, String uniqueName) {
			super(context, uniqueName);
		}

		/**
		 * Gives the memory cache this share (for example 0.20f) of the memory class, in KB.
		 */
		public void setMemCacheSizePercent(Context context, float percent) {
			int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			// The memory class is in MB, so times 1024 gives KB; 0.20f of a 64 MB class gives
			// round(13107.2) = 13107 KB.
			memCacheSize = Math.round(percent * memClass * 1024);
		}
	}
}
