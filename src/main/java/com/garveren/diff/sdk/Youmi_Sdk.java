/*
 * Wraps the Youmi banner. The constructor initialises the Youmi AdManager with app credentials,
 * and setAd adds a screen-fitting banner to the container. The listener reports a failed load as
 * showAdFail and each ad switch as showAd.
 */
package com.garveren.diff.sdk;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garveren.spzpart.inter.AdInterface;

import net.youmi.android.AdManager;
import net.youmi.android.banner.AdSize;
import net.youmi.android.banner.AdView;
import net.youmi.android.banner.AdViewListener;

public class Youmi_Sdk extends Ad_Sdk {

	public Youmi_Sdk(Context context, AdInterface adInterface) {
		super(context, adInterface);
		// Initialisation runs at construction, so it always precedes setAd.
		AdManager.getInstance(context).init("YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET", false);
	}

	@Override
	public void setAd(ViewGroup parent, Context context) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// This gravity applies only when the parent is a FrameLayout; other containers treat the
		// params as plain wrap-content.
		layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		AdView adView = new AdView(context, AdSize.FIT_SCREEN);
		adView.setAdListener(new YoumiListen());
		parent.addView(adView, layoutParams);
	}

	@Override
	public void destory() {
	}

	class YoumiListen implements AdViewListener {

		@Override
		public void onFailedToReceivedAd(AdView arg0) {
			showAdFail("show fail");
		}

		/**
		 * A received ad is not reported; only a switch to a shown ad counts.
		 */
		@Override
		public void onReceivedAd(AdView arg0) {
		}

		@Override
		public void onSwitchedAd(AdView arg0) {
			showAd();
		}

	}

}
