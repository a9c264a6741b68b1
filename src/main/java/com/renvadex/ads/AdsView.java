/*
 * A vertical layout holding one BannerWebView that shows a banner ad. The constructors only add
 * that view. init must be called afterwards to load the app, secret, device and user values from
 * AdsManager, hand them to the banner view, and request a signed banner URL through an AdsUrlCodec
 * whose BannerUrlCallback receives the result.
 */
package com.renvadex.ads;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renvadex.ads.util.AdsUrlCodec;
import com.renvadex.ads.util.LocationHelper;
import com.renvadex.ads.util.XmlHelper;

public class AdsView extends LinearLayout {

	BannerWebView bannerWebView;
	int tryTimes = 0;
	private String urlParams = ""; // 传递的参数
	private String appID = "";
	private String secretKey = "";
	private String deviceID = "";
	private String userID = "";

	public AdsView(Context context) {
		super(context);
		initView();
	}

	public AdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	final void initUrl() {
		String bannerUrl = makeUrl();
		AdsUrlCodec executor = new AdsUrlCodec();
		executor.setCallback(new BannerUrlCallback(this,
				bannerUrl));
		executor.request(bannerUrl);
	}

	private void initView() {
		this.setOrientation(LinearLayout.VERTICAL);
		// The null check keeps a single BannerWebView even if initView runs again.
		if (bannerWebView == null) {
			bannerWebView = new BannerWebView(getContext());
			this.addView(bannerWebView);
		}
	}

	/**
	 * Built the same way as the offer-wall URL: urlParams, then timestamp, the digest of appID,
	 * secretKey, timestamp, deviceID and userID, then the location when one is known. Until init
	 * runs, all these values are empty strings.
	 */
	private String makeUrl() {
		String timestamp = String.valueOf(System.currentTimeMillis());
		String parameters = "";
		parameters += "timestamp=" + timestamp + "&";
		String verifierString = appID + secretKey + timestamp + deviceID
				+ userID;
		parameters += "verifier=" + XmlHelper.digest(verifierString) + "&";

		LocationHelper locationHelper = new LocationHelper(getContext());
		locationHelper.requestLocation(); // 获取位置信息
		Location l = locationHelper.getLocation();
		if (l != null) {
			parameters += "lat=" + l.getLatitude() + "&";
			parameters += "lng=" + l.getLongitude() + "&";
		}

		String bannerUrl = "";
		if (tryTimes % 2 == 0)
			bannerUrl = "http://api.offerwall.example/android/banner?" + urlParams
					+ parameters;
		else
			bannerUrl = "http://api.offerwall.example/android/banner?" + urlParams
					+ parameters;
		bannerUrl = AdsUrlCodec.encodeUrl(bannerUrl);

		return bannerUrl;
	}

	public void init() {
		AdsManager ma = AdsManager.getInstance(getContext());
		appID = ma.getAppID();
		secretKey = ma.getSecretKey();
		deviceID = ma.getDeviceID();
		userID = ma.getUserID();
		urlParams = ma.getUrlParams();
		bannerWebView.setAuthInfo(appID, secretKey, deviceID, userID);
		initUrl();
	}
}
