// Stand-in for the bundled offer-wall SDK's page client (its source is missing from the tree):
// pages open in the offer screen's WebView, an .apk link is downloaded with DownloadTask2, and a
// page that fails to load is rebuilt and tried once more.
package com.renvadex.ads;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvadex.ads.util.AdsLog;

public class OffersWebViewClient extends WebViewClient {

	private final AdsOffersWebView activity;

	public OffersWebViewClient(AdsOffersWebView activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.toLowerCase().endsWith(".apk")) {
			activity.downloadTask = new DownloadTask2(activity);
			activity.downloadTask.execute(url);
			return true;
		}
		return false;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		AdsLog.warn("", "load error " + errorCode + " " + description + ": " + failingUrl);
		if (activity.tryTimes < 2) {
			activity.tryTimes++;
			activity.buildOffersUrl();
			activity.loadOffersUrl();
		}
	}
}
