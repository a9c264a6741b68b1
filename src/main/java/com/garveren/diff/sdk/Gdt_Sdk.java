/*
 * Wraps the GDT banner. setAd clears the container, requests a banner and adds it, then records
 * the setup through ImpVertwoActivity.reportRecord. The listener maps no-ad, receive and click
 * events to the base callbacks and records no-ad and receive events the same way.
 */
package com.garveren.diff.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.garveren.spzpart.ImpVertwoActivity;
import com.garveren.spzpart.inter.AdInterface;

public class Gdt_Sdk extends Ad_Sdk {

	public Gdt_Sdk(Context context, AdInterface adInterface) {
		super(context, adInterface);
		Log_TAG += "_gdt";
	}

	@Override
	public void setAd(ViewGroup parent, Context context) {
		// The cast needs an Activity context; any other Context throws ClassCastException.
		AdView gdtView = new AdView((Activity) context, AdSize.BANNER,
				"YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID");
		gdtView.setAdListener(new GDTLintener());
		// Clearing the container first leaves the new banner as its only child.
		parent.removeAllViews();
		gdtView.fetchAd(new AdRequest());
		parent.addView(gdtView);
		
		
		ImpVertwoActivity.reportRecord(context, "广点通广告配置完成");
	}

	@Override
	public void destory() {
	}

	class GDTLintener implements AdListener {

		@Override
		public void onNoAd() {
			showAdFail("no ad");
			// Uses the context field set in the constructor, not the context passed to setAd.
			ImpVertwoActivity.reportRecord(context, "广点通没有广告");
		}

		@Override
		public void onBannerClosed() {
		}

		@Override
		public void onAdReceiv() {
			showAd();
			ImpVertwoActivity.reportRecord(context, "广点通正常展示广告");
		}

		@Override
		public void onAdExposure() {
		}

		@Override
		public void onAdClicked() {
			clickAd();
		}

		@Override
		public void onNoAd(int arg0) {
		}
	}
}
