/*
 * While the service is alive, a receiver registered in code listens for the screen turning off and
 * opens LockActivity each time; onDestroy unregisters it.
 */
package com.garveren.lock.activity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * 锁屏服务：屏幕关闭时打开锁屏界面LockActivity
 */
public class ZMLockService extends Service {
	private BroadcastReceiver screenOffReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		screenOffReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Intent lock = new Intent(context, LockActivity.class);
				// A receiver's context is not an activity, so starting an activity from it needs
				// the new-task flag.
				lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(lock);
			}
		};
		// ACTION_SCREEN_OFF reaches only receivers registered in code, so this hook lasts exactly
		// as long as the service.
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenOffReceiver);
		super.onDestroy();
	}
}
