/*
 * Loads bitmaps into ImageViews: DisplayImage records the URL as the view's latest request, then
 * shows a memory-cached bitmap at once or shows the stub and queues a PhotoLoader on a pool of
 * three threads shared by all loaders. The task reads the file cache or downloads the file,
 * decodes it downsampled to maxNumOfPixels, stores it in memory and posts it to the UI thread. The
 * view gets the bitmap only if its latest requested URL still matches, so a recycled list row does
 * not show an image for a URL it no longer wants. With isCache false both caches are skipped and
 * the downloaded file is deleted after decoding.
 */
package com.solrivex.wireless.util.imageload_2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.solrivex.wireless.util.Utils;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片: 内存缓存 -> 文件缓存 -> 网络
 */
public class ImageLoader {

	// 每个ImageView最后要显示的url, 所有加载器共用
	private static Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Static, so at most three images load at the same time across all loaders.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(3);

	private MemoryCache memoryCache;
	private FileCache fileCache;
	private boolean isCache;// 是否使用缓存
	/**
	 * 0 until setStub_id is called; setImageResource(0) leaves the view without an image while
	 * loading.
	 */
	private int stub_id;
	/**
	 * 0 until set; ImageUtils.resetOptions treats 0 or less as no downsampling.
	 */
	private int maxNumOfPixels;

	public ImageLoader(Context context, MemoryCache memoryCache, FileCache fileCache, boolean isCache) {
		this.memoryCache = memoryCache;
		this.fileCache = fileCache;
		this.isCache = isCache;
	}

	/**
	 * 加载中显示的图片
	 */
	public ImageLoader setStub_id(int stub_id) {
		this.stub_id = stub_id;
		return this;
	}

	/**
	 * 解码后的最大像素数
	 */
	public ImageLoader setMaxNumOfPixels(int maxNumOfPixels) {
		this.maxNumOfPixels = maxNumOfPixels;
		return this;
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		DisplayImage(url, activity, imageView, null);
	}

	/**
	 * 显示图片, 显示后handler收到消息0
	 */
	public void DisplayImage(String url, Activity activity, ImageView imageView, Handler handler) {
		// Recorded before the cache lookup, so a queued task for an older URL of this view finds
		// the mismatch and does nothing.
		imageViews.put(imageView, url);
		Bitmap bitmap = isCache ? memoryCache.get(url) : null;
		if (bitmap != null) {
			show(imageView, bitmap, handler);
		} else {
			imageView.setImageResource(stub_id);
			executorService.submit(new PhotoLoader(url, activity, imageView, handler));
		}
	}

	private void show(ImageView imageView, Bitmap bitmap, Handler handler) {
		imageView.setImageBitmap(bitmap);
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}

	private Bitmap getBitmap(String url) {
		File file = fileCache.getFile(url);
		// A cached file that fails to decode is downloaded again over the same path.
		if (isCache && file.exists()) {
			Bitmap bitmap = decodeFile(file);
			if (bitmap != null) {
				return bitmap;
			}
		}
		// Downloads into the cache file's own folder and name, so the decode below reads exactly
		// that file.
		if (Utils.downloadFile(url, file.getParent(), file.getName()) == null) {
			return null;
		}
		Bitmap bitmap = decodeFile(file);
		// Without caching the file is only a temporary download and is removed once decoded.
		if (!isCache) {
			file.delete();
		}
		return bitmap;
	}

	private Bitmap decodeFile(File file) {
		BitmapFactory.Options options = ImageUtils.getOptions();
		// The first pass only fills in the dimensions; resetOptions then picks inSampleSize and
		// switches off bounds-only mode for the real decode.
		BitmapFactory.decodeFile(file.getPath(), options);
		ImageUtils.resetOptions(options, maxNumOfPixels);
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	private class PhotoLoader implements Runnable {
		private String url;
		private Activity activity;
		private ImageView imageView;
		private Handler handler;

		PhotoLoader(String url, Activity activity, ImageView imageView, Handler handler) {
			this.url = url;
			this.activity = activity;
			this.imageView = imageView;
			this.handler = handler;
		}

		@Override
		public void run() {
			// Skips the whole load when the view was given another URL before this task ran.
			if (!url.equals(imageViews.get(imageView))) {
				return;
			}
			final Bitmap bitmap = getBitmap(url);
			// A failed download or an undecodable file leaves the stub in place.
			if (bitmap == null) {
				return;
			}
			if (isCache) {
				memoryCache.put(url, bitmap);
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 列表复用时view可能已换成别的url
					if (url.equals(imageViews.get(imageView))) {
						show(imageView, bitmap, handler);
					}
				}
			});
		}
	}
}
