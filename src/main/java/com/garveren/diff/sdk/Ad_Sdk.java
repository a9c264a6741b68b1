/*
 * Abstract base for banner-ad network wrappers. Each subclass builds its network's view in setAd
 * and routes that network's listener events into showAd, showAdFail and clickAd. Those three
 * methods log under Log_TAG and forward to the AdInterface, which may be null.
 */
package com.garveren.diff.sdk;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.garveren.spzpart.inter.AdInterface;

/**
 * 不同联盟广告的处理基类,下面的几个广告商处理大致一样,但是不完全一样
 */
public abstract class Ad_Sdk {
	
	AdInterface adInterface;
	Context context;
	/**
	 * Subclass constructors append a network suffix, so for example Adsage ends up with
	 * "SPZ__adsage".
	 */
	String Log_TAG = "SPZ_";

	public Ad_Sdk(Context context, AdInterface adInterface) {
		this.context = context;
		this.adInterface = adInterface;
	}

	/**
	 * 显示广告的方式都不同
	 */
	public abstract void setAd(ViewGroup parent, Context context);
	
	/**
	 * 销毁广告
	 */
	public abstract void destory();

	void showAd() {
		Log.i(Log_TAG, "show ad.");
		if (adInterface != null) {
			adInterface.showAd();
		}
	}

	/**
	 * end reaches only the log line, because AdInterface.showAdFail takes no cause.
	 */
	void showAdFail(String end) {
		Log.i(Log_TAG, "show banner error,cause:" + end);
		if (adInterface != null) {
			adInterface.showAdFail();
		}
	}

	void clickAd() {
		Log.i(Log_TAG, "click ad.");
		if (adInterface != null) {
			adInterface.clickAd();
		}
	}
}
