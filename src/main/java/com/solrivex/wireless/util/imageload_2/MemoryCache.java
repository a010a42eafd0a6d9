/*
 * An LRU map from URL to bitmap whose limit is maxMemory/8 bytes, for example 8 MB when the heap
 * limit is 64 MB; sizeOf counts row bytes times height, so limit and cost are both in bytes.
 */
package com.solrivex.wireless.util.imageload_2;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 图片内存缓存, 最多占用八分之一的可用内存
 */
public class MemoryCache {

	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	public Bitmap get(String url) {
		return cache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
