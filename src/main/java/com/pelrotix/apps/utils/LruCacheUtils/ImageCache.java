/*
 * Holds image data at two levels: bitmaps in memory keyed by URL under an LRU limit counted in KB,
 * and an optional disk folder whose file names are derived from URLs. Callers read and write the
 * memory level directly. The disk level only hands out file paths for others to fill and trims the
 * folder in flush. getInstance keeps one instance per folder in a retained fragment, while
 * ImageDownloader builds its own memory-only instance with the constructor.
 */
package com.pelrotix.apps.utils.LruCacheUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import com.pelrotix.apps.utils.MD5;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The two levels of the image pipeline: decoded bitmaps in a memory LruCache, and downloaded
 * files in a disk folder (each named by the MD5 of its URL) kept under a size limit. getInstance
 * keeps one cache per folder in a retained headless fragment, so the fetchers of one screen share
 * it and it outlives a screen rotation.
 */
public class ImageCache {

	/**
	 * Prefix of the fragment tag; the folder path is appended so different folders get different
	 * caches.
	 */
	private static final String TAG = "ImageCache";

	/**
	 * What a cache is made with: the memory size and the disk folder (none for a cache that only
	 * keeps memory).
	 */
	public static class ImageCacheParams {
		/** Memory cache size in KB. */
		public int memCacheSize = 5 * 1024;
		/** Disk cache size in bytes. */
		public long diskCacheSize = 10 * 1024 * 1024;
		/** Null for a memory-only cache. */
		public File diskCacheDir;

		/**
		 * uniqueName is the folder's name under the app's cache folder (the external one when
		 * the card is mounted); null makes a memory-only cache.
		 */
		public ImageCacheParams(Context context, String uniqueName) {
			if (uniqueName != null) {
				File base = null;
				// The card is used only when mounted, and getExternalCacheDir may still give null,
				// which falls back to the internal cache folder.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					base = context.getExternalCacheDir();
				}
				if (base == null) {
					base = context.getCacheDir();
				}
				diskCacheDir = new File(base, uniqueName);
			}
		}

		/**
		 * Gives the memory cache this share (for example 0.25f) of the heap the app may use.
		 */
		public void setMemCacheSizePercent(float percent) {
			// With a 192 MB heap limit, 0.125 gives 0.125*201326592/1024 = 24576 KB.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	private final LruCache<String, Bitmap> mMemoryCache;
	private final File mDiskCacheDir;
	private final long mDiskCacheSize;

	public ImageCache(ImageCacheParams params) {
		// Capacity is in KB to match sizeOf, and at least 1, since LruCache throws on a size of
		// zero or less.
		mMemoryCache = new LruCache<String, Bitmap>(Math.max(1, params.memCacheSize)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Each bitmap counts its pixel bytes in KB, at least 1. A 100x100 ARGB_8888 bitmap
				// has 400-byte rows, so 40000 bytes, or 39 KB.
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
			}
		};
		mDiskCacheDir = params.diskCacheDir;
		mDiskCacheSize = params.diskCacheSize;
	}

	/**
	 * The cache kept by fm for the params' folder, made and retained there on first use.
	 */
	public static ImageCache getInstance(FragmentManager fm, ImageCacheParams params) {
		// Memory-only caches all get the same tag with an empty suffix, so within one manager they
		// share a fragment.
		String tag = TAG + ":" + (params.diskCacheDir == null ? "" : params.diskCacheDir.getPath());
		RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = new RetainFragment();
			// The commit runs later, but the cache is set on this fragment object right below, so
			// this call still returns it.
			fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
		}
		// A retained fragment found after a rotation already has its cache, and the params are
		// then ignored.
		if (fragment.cache == null) {
			fragment.cache = new ImageCache(params);
		}
		return fragment.cache;
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		// Null keys or bitmaps are dropped without error, since LruCache.put rejects nulls.
		if (key != null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return key == null ? null : mMemoryCache.get(key);
	}

	/**
	 * The disk file for a URL (it may not exist yet), or null for a memory-only cache.
	 */
	public File getDiskCacheFile(String url) {
		if (mDiskCacheDir == null) {
			return null;
		}
		// The folder is created on demand so callers can write the file right away.
		mDiskCacheDir.mkdirs();
		return new File(mDiskCacheDir, MD5.md5Hex(url));
	}

	public void clearCache() {
		// Only memory is emptied; files on disk stay.
		mMemoryCache.evictAll();
	}

	/**
	 * Trims the disk folder to its size limit, deleting the least recently written files first.
	 */
	public void flush() {
		File[] files = mDiskCacheDir == null ? null : mDiskCacheDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// Oldest first until under the limit. With 6, 3 and 4 MB files from oldest to newest
		// against 10 MB, the total is 13, so only the 6 MB file goes, leaving 7.
		for (int i = 0; i < files.length && total > mDiskCacheSize; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	/**
	 * Trims the disk folder and empties memory; the cache can still be used afterwards.
	 */
	public void close() {
		flush();
		mMemoryCache.evictAll();
	}

	/**
	 * A fragment with no view that only holds the cache across configuration changes.
	 */
	public static class RetainFragment extends Fragment {
		ImageCache cache;

		public RetainFragment() {
			// Retaining keeps this object, and so its cache field, across activity re-creation.
			setRetainInstance(true);
		}
	}
}
