/*
 * Supports a two-pass decode: getOptions asks for the bounds only, and resetOptions turns the
 * measured size into a power-of-two inSampleSize and turns pixel decoding back on.
 */
package com.solrivex.wireless.util.imageload_2;

import android.graphics.BitmapFactory;

/**
 * 图片解码参数
 */
public class ImageUtils {

	/**
	 * 只解码尺寸的参数
	 */
	public static BitmapFactory.Options getOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		return options;
	}

	/**
	 * 按已解码的尺寸计算缩放比例, 使像素数不超过maxNumOfPixels(小于等于0时不缩放), 之后可解码图片
	 */
	public static void resetOptions(BitmapFactory.Options options, int maxNumOfPixels) {
		int sampleSize = 1;
		if (maxNumOfPixels > 0) {
			// Doubles while the sampled pixel count is over the limit: 1000x800 with a limit of
			// 200000 gives 800000 at 1, then 500x400 = 200000 at 2, so 2 is used; the long cast
			// keeps the product from overflowing.
			while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxNumOfPixels) {
				sampleSize *= 2;
			}
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
	}
}
