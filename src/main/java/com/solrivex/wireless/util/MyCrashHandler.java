/*
 * Keeps a single shared uncaught-exception handler: init installs it as the default handler after
 * remembering the previous one, and uncaughtException logs the thread name and stack trace, then
 * passes the same thread and exception on to that previous handler. If there was no previous
 * handler, the exception is only logged.
 */
package com.solrivex.wireless.util;

import android.content.Context;
import android.util.Log;

/**
 * 全局异常捕获: 记录日志后交给原来的处理器
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "MyCrashHandler";

	private static final MyCrashHandler instance = new MyCrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;

	public static MyCrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		// 已注册时不再注册, 否则会把自己当成原来的处理器
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			return;
		}
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
