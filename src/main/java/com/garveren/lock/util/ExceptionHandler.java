/*
 * Process-wide hook for uncaught exceptions: init installs the singleton as the default handler
 * and keeps the previous one, and each uncaught exception is logged, reported through
 * MobclickAgent and then passed on to that previous handler.
 */
package com.garveren.lock.util;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

/**
 * 全局未捕获异常：记录日志、上报，再交给原来的处理器
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static ExceptionHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public static synchronized ExceptionHandler getInstance() {
		if (instance == null) {
			instance = new ExceptionHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// The guard stops a repeated init from saving this object as the previous handler, which
		// would make uncaughtException call itself endlessly.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("ExceptionHandler", "uncaught exception in " + thread.getName(), ex);
		try {
			MobclickAgent.reportError(context, ex);
		} catch (Throwable t) {
			Log.e("ExceptionHandler", "report failed", t);
		}
		// With no previous handler nothing further is done here after logging.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
