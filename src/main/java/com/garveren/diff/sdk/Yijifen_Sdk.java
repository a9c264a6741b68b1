/*
 * Wraps an AdChina banner. setAd adds the view, sets the global AdManager options, sets a refresh
 * interval of 30, attaches the listener and starts loading. The listener maps receive, failure and
 * click events to the base callbacks.
 */
package com.garveren.diff.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.adchina.android.ads.AdManager;
import com.adchina.android.ads.api.AdBannerListener;
import com.adchina.android.ads.api.AdView;
import com.garveren.spzpart.inter.AdInterface;

public class Yijifen_Sdk extends Ad_Sdk {

	public Yijifen_Sdk(Context context, AdInterface adInterface) {
		super(context, adInterface);
		Log_TAG += "_yijifen";
	}

	@Override
	public void setAd(ViewGroup parent, Context context) {
		// The cast requires an Activity context.
		AdView adView = new AdView((Activity) context, "YOUR_ADCHINA_AD_SPACE_ID", false, false);
		parent.addView(adView);
		AdManager.setEnableLbs(true);
		AdManager.setAnimation(true);
		AdManager.setLogMode(false);
		adView.setAdRefreshTime(30);
		adView.setAdBannerListener(new YiListener());
		// start comes last, so the listener is already attached when the first result arrives.
		adView.start();
	}
	
	@Override
	public void destory() {
	}

	class YiListener implements AdBannerListener {

		@Override
		@Deprecated
		public void onClickBanner(AdView arg0) {
			clickAd();
		}

		@Override
		public void onFailedToReceiveAd(AdView arg0) {
			// The SDK gives no reason, so a fixed text goes to the log.
			showAdFail("on fail");
		}

		@Override
		public void onReceiveAd(AdView arg0) {
			showAd();
		}

	}

}
