/*
 * Keeps decoded bitmaps in an LRU map keyed by string and sized in bytes: the limit is the memory
 * class in megabytes times 1024*1024 divided by 4, so a class of 64 gives 16 MB, and entries over
 * the limit are evicted least recently used first.
 */
package com.solrivex.wireless.util.imageload;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 图片内存缓存, 最多占用应用内存上限的四分之一
 */
public class ImageMemoryCache {

	private LruCache<String, Bitmap> cache;

	public ImageMemoryCache(Context context) {
		int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		cache = new LruCache<String, Bitmap>(1024 * 1024 * memClass / 4) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts each bitmap as row bytes times height, the same unit as the limit.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public Bitmap getBitmapFromCache(String key) {
		return cache.get(key);
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}
}
