/*
 * Supplies the decode step for web images: processBitmap gets a URL and a target size and returns
 * a sampled bitmap, or null. A file already in the app's image folder is decoded straight away.
 * Otherwise the cache's disk file is used and downloaded if missing. Without a disk cache, a
 * scratch file per thread is downloaded, decoded and deleted each time.
 */
package com.pelrotix.apps.utils.LruCacheUtils;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.utils.FileUtil;
import com.pelrotix.apps.utils.PicUtil;
import com.pelrotix.apps.utils.StringUtil;

import java.io.File;

/**
 * The ImageResizer for web images: the data is a URL. Its file is taken from the app's image
 * folder (Global.defaultImgDir, where the uploader and ImageDownloader keep pictures under the
 * last part of their URL) or from the cache's disk folder, where it is downloaded over HTTP when
 * missing; then it is decoded sampled to the requested size.
 */
public class ImageFetcher extends ImageResizer {

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
	}

	@Override
	protected Bitmap processBitmap(Object data, int width, int height) {
		// Any data object is turned into its string form; null becomes "null".
		String url = String.valueOf(data);
		if (Global.defaultImgDir != null) {
			File local = new File(Global.defaultImgDir, StringUtil.delAllUrlForGetName(url));
			// Only an existing regular file counts; otherwise the lookup falls through to the
			// cache.
			if (local.isFile()) {
				return decodeSampledBitmapFromFile(local.getPath(), width, height);
			}
		}
		File file = getImageCache() == null ? null : getImageCache().getDiskCacheFile(url);
		boolean temporary = file == null;
		if (temporary) {
			// Naming by thread id keeps concurrent pool threads off each other's scratch file.
			file = new File(mContext.getCacheDir(), "fetch_" + Thread.currentThread().getId());
		}
		// Downloaded under a ".tmp" name and renamed when complete, so the cache never holds half
		// a file.
		if ((temporary || !file.isFile())
				&& (FileUtil.getFileFromUrl(url, file.getPath() + ".tmp") == null
						|| !PicUtil.reNameFile(file.getPath(), ".tmp"))) {
			// A failed download or rename gives no bitmap.
			return null;
		}
		Bitmap bitmap = decodeSampledBitmapFromFile(file.getPath(), width, height);
		if (temporary) {
			// The scratch file is removed after decoding, so without a disk cache the same URL is
			// downloaded again on every call.
			file.delete();
		}
		return bitmap;
	}
}
