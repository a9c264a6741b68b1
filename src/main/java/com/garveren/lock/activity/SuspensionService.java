/*
 * Keeps a FloatView attached to the window manager for as long as the service runs: it is added in
 * onCreate with the view's own window params, and removed in onDestroy before the view's relase is
 * called.
 */
package com.garveren.lock.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.WindowManager;

import com.garveren.lock.show.floatview.FloatView;

/**
 * 悬浮窗服务：在窗口管理器中显示FloatView，服务结束时移除
 */
public class SuspensionService extends Service {
	private WindowManager windowManager;
	private FloatView fv;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null lets clients start this service but not bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		fv = FloatView.getFloatView(this);
		windowManager.addView(fv, fv.getWindowParams());
	}

	@Override
	public void onDestroy() {
		windowManager.removeView(fv);
		fv.relase();
		super.onDestroy();
	}
}
