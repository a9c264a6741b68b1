/*
 * Hosts a LockPage view as the lock screen. On creation it takes the current offer from the shared
 * LockService. With no offer it starts a fetch; with an offer whose advertising type is 5, it
 * swaps the default page for one built with true. The page is released on destroy, the back key is
 * swallowed, and analytics sessions follow resume and pause.
 */
package com.garveren.lock.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.service.LockService;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.show.LockPage;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class LockActivity extends Activity {
	private LockPage page;
	private OfferObject offer;
	LockService service;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log_D("启动LockActivity:" + this + ",Time" + new Date().getTime());
		// In a new instance page is null, so a default page built with false is always made first.
		if (page == null) {
			page = new LockPage(this, false);
			Log_D("生成了新的page" + page);
		}
		service = LockService.getLockService(this); 
		offer = service.getOfferobject();
		if (offer == null) {
			Log_D("service:"+service);
			try {
				// The fetch is given the current time. Any exception is logged through
				// SPZService.saveLog, and the default page stays.
				service.startGetOffer(System.currentTimeMillis());
			} catch (Exception e) {
				SPZService.saveLog(e.getMessage());
			}
		} else {
			int adv = offer.getAdv();
			// 广告类型取 adv 的万位
			int type = (adv / 10000);
			if (type == 5) {
				page.release();// 先释放默认页面，否则它的时间线程与广播接收器一直留着
				page = new LockPage(this, true);
			}
		}
		setContentView(page);
	}

	void Log_D(String log) {
	}

	@Override
	protected void onDestroy() {
		Log_D("LockActivity结束");
		if (page != null) {
			page.release();
		}
		super.onDestroy();
	}

	@Override
	public void onAttachedToWindow() {
		// On API level 10 and below, the window type is set to keyguard dialog before it attaches.
		if (Build.VERSION.SDK_INT <= 10) {
			this.getWindow().setType(
					WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onUserLeaveHint() {
		Log.i("SPZ_", "home");
		super.onUserLeaveHint();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = false;
		// Back returns true without calling super, so it cannot close the lock screen; every other
		// key gets default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onKeyDown = true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			Log.i("SPZ_", "lockLayer.setLockView(page);");
			onKeyDown = super.onKeyDown(keyCode, event);
		} else {
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
