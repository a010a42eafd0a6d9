/*
 * Fetches one URL per instance with a blocking GET, so doGet has to run off the main thread; it
 * waits at most 10 s to connect and 10 s for data on each read.
 */
package com.solrivex.wireless.util.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步GET请求
 */
public class NetGet {

	private String url;

	public NetGet(String url) {
		this.url = url;
	}

	/**
	 * 阻塞请求, 返回内容(UTF-8), 失败返回null
	 */
	public String doGet() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Answers other than 200 return null and their body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			is.close();
			// The whole body is buffered in memory and decoded as UTF-8 whatever charset the
			// response declares.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
