/*
 * Shares a title, text and link through the system chooser, attaching a local image file when a
 * path is given.
 */
package com.solrivex.wireless.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 分享: 系统分享列表
 */
public class ShareUils {

	private Activity activity;

	public ShareUils(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 分享标题、文字和链接, imagePath 不为空时带上图片
	 * 
	 * @param platform 分享平台, 总是弹出选择列表
	 * @param imageUrl 图片地址, 图片已下载到 imagePath
	 */
	public void showShare(String platform, String title, String text, String url, String imageUrl, String imagePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// Text and link share one body on separate lines; a null url shows as the word null.
		intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
		if (imagePath != null) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			intent.setType("text/plain");
		}
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
