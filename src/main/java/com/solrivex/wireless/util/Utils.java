/*
 * Static helpers with no shared state; downloadFile does blocking network and file I/O, so it has
 * to run off the main thread.
 */
package com.solrivex.wireless.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用工具
 */
public class Utils {

	/**
	 * 短提示
	 */
	public static void ShowTost(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 秒数时间戳转成日期字符串
	 */
	public static String changeTimestamp2Date(String seconds, String pattern) {
		// seconds is parsed as a long and multiplied by 1000 to get milliseconds: "1" becomes 1000
		// ms, one second after the epoch, formatted in the default time zone and locale; a
		// non-numeric string throws NumberFormatException.
		return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds) * 1000));
	}

	/**
	 * 下载文件到 folder/fileName
	 * 
	 * @return 文件路径, 失败返回null
	 */
	public static String downloadFile(String url, String folder, String fileName) {
		File file = new File(folder, fileName);
		// Creates the target folder first, because FileOutputStream cannot create a file in a
		// missing directory.
		file.getParentFile().mkdirs();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 returns null before the file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			// Copies 4096 bytes at a time until read returns -1 at the end of the body.
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			is.close();
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 启动已安装的应用
	 * 
	 * @return 未安装返回false
	 */
	public static boolean startAppByPackageName(Context context, String packageName) {
		// getLaunchIntentForPackage gives null when no launcher activity exists for the package,
		// which is the not-installed case.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		}
		context.startActivity(intent);
		return true;
	}
}
