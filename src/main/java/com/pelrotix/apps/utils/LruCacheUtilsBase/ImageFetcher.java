/*
 * Forwards both constructors to the LruCacheUtils fetcher; the one-size form asks for a square of
 * imageSize by imageSize.
 */
package com.pelrotix.apps.utils.LruCacheUtilsBase;

import android.content.Context;

/**
 * The LruCacheUtils image fetcher as the photo pages name it, with a square size constructor.
 */
public class ImageFetcher extends com.pelrotix.apps.utils.LruCacheUtils.ImageFetcher {

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
	}

	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize, imageSize);
	}
}
