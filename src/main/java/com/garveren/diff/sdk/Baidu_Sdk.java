/*
 * Wraps Baidu Mobads. setAd registers app credentials and keywords, then adds a banner AdView to
 * the container. setInterstitialAd builds and preloads an interstitial, which the caller then
 * shows. A single listener class serves both ad kinds: clicks and failures go to the base
 * callbacks, and a banner switch counts as a show.
 */
package com.garveren.diff.sdk;

import android.content.Context;
import android.view.ViewGroup;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.garveren.spzpart.inter.AdInterface;

import org.json.JSONObject;

public class Baidu_Sdk extends Ad_Sdk{

	public Baidu_Sdk(Context context, AdInterface adInterface) {
		super(context, adInterface);
		Log_TAG +="_baidu";
	}

	@Override
	public void setAd(ViewGroup parent, Context context) {
		AdView.setAppSid(context, "YOUR_BAIDU_APP_SID");
		AdView.setAppSec(context, "");
		// Keyword array passed to the Baidu SDK before the banner view is created.
		AdSettings.setKey(new String[] {"baidu" ,"中 国 "});
		AdView adView = new AdView(context);
		BaiduListen listener = new BaiduListen();
		adView.setListener(listener);
		parent.addView(adView);
	}

	/**
	 * Set by setInterstitialAd; the dismissal callback reloads it, so it must already exist when
	 * any interstitial closes.
	 */
	private InterstitialAd interAd=null;
	public InterstitialAd setInterstitialAd(Context context){
		InterstitialAd.setAppSid(context, "YOUR_BAIDU_APP_SID");
		InterstitialAd.setAppSec(context, "YOUR_BAIDU_APP_SID");
		interAd = new InterstitialAd(context);
		interAd.setListener(new BaiduListen());
		interAd.loadAd();
		return interAd;
	}
	
	public void destory(){
		
	}

	class BaiduListen implements AdViewListener, InterstitialAdListener {

		@Override
		public void onAdClick(JSONObject arg0) {
			clickAd();
		}

		@Override
		public void onAdFailed(String arg0) {
			showAdFail(arg0);
		}

		@Override
		public void onAdShow(JSONObject arg0) {
		}

		@Override
		public void onAdReady(AdView arg0) {
		}

		/**
		 * A banner rotation is what gets reported as a show; onAdShow reports nothing.
		 */
		@Override
		public void onAdSwitch() {
			showAd();
		}

		@Override
		public void onVideoClickAd() {
		}

		@Override
		public void onVideoClickClose() {
		}

		@Override
		public void onVideoClickReplay() {
		}

		@Override
		public void onVideoError() {
		}

		@Override
		public void onVideoFinish() {
		}

		@Override
		public void onVideoStart() {
		}

		@Override
		public void onAdClick(InterstitialAd arg0) {
		}

		/**
		 * Preloads the next interstitial as soon as one closes, so the object returned by
		 * setInterstitialAd is ready to show again.
		 */
		@Override
		public void onAdDismissed() {
			interAd.loadAd();
		}

		@Override
		public void onAdPresent() {
		}

		@Override
		public void onAdReady() {
		}
	}

}
