/*
 * Picks the cache directory once, creating it if needed, and maps each URL to a file in it named
 * by the decimal hashCode of the URL, which can be negative; the file may not exist yet.
 */
package com.solrivex.wireless.util.imageload_2;

import android.content.Context;
import android.os.Environment;

import com.solrivex.wireless.util.Const;

import java.io.File;

/**
 * 图片文件缓存: 有SD卡时放在 Const.DEFAULT_IMAGECACHE_FOLDER, 否则在应用缓存目录
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = new File(Const.DEFAULT_IMAGECACHE_FOLDER);
		} else {
			cacheDir = context.getCacheDir();
		}
		cacheDir.mkdirs();
	}

	/**
	 * url对应的缓存文件(不一定已存在)
	 */
	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}
}
