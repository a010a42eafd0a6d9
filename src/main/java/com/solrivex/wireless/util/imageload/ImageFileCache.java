/*
 * Has no fields or methods beyond an empty constructor, so creating one does nothing.
 */
package com.solrivex.wireless.util.imageload;

/**
 * 图片文件缓存(应用只创建它, 未使用)
 */
public class ImageFileCache {

	public ImageFileCache() {
	}
}
