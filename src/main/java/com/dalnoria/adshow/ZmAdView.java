/*
 * A RelativeLayout that rotates ads in the background. startShowAd adds the view to a container
 * and starts a ShowAdThread. Each round, the thread builds a new AdWeb from the shared request
 * api, show type and handler, and asks it to refresh into this view. The handler stores the
 * refresh interval that arrives as message 0. The thread waits for that interval before the next
 * round, until release clears flag.
 */
package com.dalnoria.adshow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garveren.lock.activity.ImpAdActivity;
import com.dalnoria.entity.ZmAdShowType;
import com.dalnoria.impl.AdZmRequestImpl;
import com.dalnoria.impl.AdZmSystemListenImpl;
import com.dalnoria.util.LogUtil;
import com.dalnoria.zmadapi.AdZmRequestInter;
import com.dalnoria.zmadapi.ZmAdListen;
import com.dalnoria.zmadapi.ZmAdSystemListen;

public class ZmAdView extends RelativeLayout {
	private Context context;
	AdZmRequestInter api;
	private ZmAdListen listen;
	private ZmAdSystemListen systemlisten;
	ShowAdThread adThread;
	private boolean flag = true;
	/**
	 * The value -2 means no interval has been reported yet. The show thread polls until the
	 * handler replaces it.
	 */
	private int flush_time = -2;
	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that creates
	 * the view. Message what 0 carries the refresh interval in arg1, counted in one-second sleeps.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ZmAdView.this.flush_time = msg.arg1;
			}
		};
	};
	private Handler h;
	private ZmAdShowType type;
	private int adv;
	private int[] advs;

	public ZmAdView(Context ctx, ZmAdShowType type, Handler h, int ad,
			int[] ac, Handler textHandler) {
		// The delegating constructor sets type to BOTTOM, so this assignment must come after it to
		// take effect.
		this(ctx, h, ad, ac, textHandler);
		this.type = type;
	}

	public ZmAdView(Context ctx, Handler h, int ad, int[] ac,
			Handler textHandler) {
		super(ctx);
		this.context = ctx;
		this.h = h;
		this.adv = ad;
		this.advs = ac;
		// The request api is created and initialised once per view, and every AdWeb the thread
		// creates shares it.
		api = new AdZmRequestImpl(context, ad, ac, textHandler);
		api.init(ctx);
		type = ZmAdShowType.BOTTOM;
	}

	public void startShowAd(RelativeLayout adcontainer) {
		// Starting twice with the same container only logs, so no second thread is started.
		if (getParent() == adcontainer) {
			LogUtil.Log_E("DALNORIA", true, "不允许重复添加");
		} else {
			// Resetting flag lets a view that was released earlier run again.
			flag = true;
			adThread = new ShowAdThread();
			adThread.start();
			adcontainer.addView(this);
		}

	}

	public void release() {
		// systemlisten is assigned in ShowAdThread's constructor, so release must come after
		// startShowAd.
		systemlisten.release();
		flag = false;
		// Posted to the main looper because release may run off the UI thread. Note that every
		// child of the parent container is removed, not only this view.
		new Handler(context.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				removeAllViews();
				ViewGroup parent = (ViewGroup) getParent();
				if (parent != null)
					parent.removeAllViews();

			}
		});
		adweb = null;
	}

	private AdWeb adweb;

	public void setAdDalnoRiaListen(ZmAdListen listen) {
		this.listen = listen;
	}

	public final static int NOAD = 1;
	public final static int GETAD = 2;

	class ShowAdThread extends Thread {
		public ShowAdThread() {
			// This runs on the caller's thread, and each new thread replaces the shared
			// systemlisten.
			systemlisten = new AdZmSystemListenImpl(context, h, adv, advs);
		}

		@Override
		public void run() {
			super.run();

			while (flag) {
				
				// The previous AdWeb must release before a new one is built. If release returns
				// false, the loop ends.
				if (adweb != null && !adweb.release()) {
					// the current ad view could not be released, stop refreshing
					break;
				} else {
					adweb = new AdWeb(context, ZmAdView.this, api, type,
							handler);
					adweb.setAdDalnoRiaSystemListen(systemlisten);
					if (listen != null)
						adweb.setAdDalnoRiaListen(listen);
					adweb.refreshAd(ZmAdView.this);

					// wait until the refresh interval has been reported
					while (flush_time == -2) {
						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					int time = 0;
					// With flush_time 3, time is checked at 0, 1, 2 and 3, giving four one-second
					// sleeps. The wait ends early once ImpAdActivity.activeFlag is false, and the
					// outer loop then starts the next round.
					while (time++ <= flush_time && ImpAdActivity.activeFlag) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							// An interrupt only cuts the wait short; the outer loop keeps running
							// while flag holds.
							break;
						}
					}
				}
			}
		}

	}

	public int getAdv() {
		return this.adv;
	}

	private void showToast(String testString) {
		final String str = testString;
		// A Toast must be shown from the main thread, so it is posted to the main looper.
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {

				Toast.makeText(context, str, Toast.LENGTH_LONG).show();
				
			}
		});

	}
}
