/*
 * Wraps the MobiSage banner. The constructor registers the publisher with the MobiSage manager,
 * setAd creates a banner and attaches its view to the caller's container, and the inner listener
 * maps show, error and click events to the base callbacks. destory tears the banner down and
 * clears adv.
 */
package com.garveren.diff.sdk;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mobisage.android.MobiSageAdBanner;
import com.mobisage.android.MobiSageAdBannerListener;
import com.mobisage.android.MobiSageManager;
import com.garveren.spzpart.inter.AdInterface;

public class Adsage_Sdk extends Ad_Sdk {

	MobiSageAdBanner adv;

	public Adsage_Sdk(Context context, AdInterface adInterface) {
		super(context, adInterface);
		Log_TAG += "_adsage";
		MobiSageManager.getInstance().initMobiSageManager(context,"YOUR_ADSAGE_PUBLISHER_ID");
	}

	@Override
	public void setAd(ViewGroup parent, Context context) {
		// adv holds only the latest banner, so calling setAd twice leaves the earlier one outside
		// destory's reach; call destory before building a new one.
		adv = new MobiSageAdBanner(context, "YOUR_ADSAGE_SLOT_ID");
		adv.setMobiSageAdBannerListener(new MobiSageAdBannerListenerImpl());
		
		// In a RelativeLayout the banner is centred twice over, by the container's gravity and by
		// a CENTER_HORIZONTAL rule on wrap-content params. Any other container adds the view with
		// default params.
		if(parent instanceof RelativeLayout){
			RelativeLayout parent_t = (RelativeLayout) parent;
			parent_t.setGravity(Gravity.CENTER_HORIZONTAL);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			parent.addView(adv.getAdView(),lp);
		}else {
			parent.addView(adv.getAdView());
		}
	}
	
	@Override
	public void destory() {
		// The null check makes a repeat call, or a call before setAd, do nothing.
		if (adv != null) {
			adv.destroyAdView();
			adv = null;
		}
	}

	/**
	 * Only onMobiSageBannerShow counts as a show; success, popup and hide events are not passed
	 * on.
	 */
	class MobiSageAdBannerListenerImpl implements MobiSageAdBannerListener {

		@Override
		public void onMobiSageBannerClick(MobiSageAdBanner banner) {
			clickAd();
		}

		@Override
		public void onMobiSageBannerError(MobiSageAdBanner banner, String arg1) {
			showAdFail(arg1);
		}

		@Override
		public void onMobiSageBannerHideWindow(MobiSageAdBanner banner) {
		}

		@Override
		public void onMobiSageBannerPopupWindow(MobiSageAdBanner banner) {
		}

		@Override
		public void onMobiSageBannerShow(MobiSageAdBanner banner) {
			showAd();
		}

		@Override
		public void onMobiSageBannerSuccess(MobiSageAdBanner banner) {
		}
	}

}
