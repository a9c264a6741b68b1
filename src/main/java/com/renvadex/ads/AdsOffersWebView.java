/*
 * Shows the offer wall in a full-screen WebView whose page can call Java through a JavaScript
 * bridge. onCreate takes the app, secret, device and user values from AdsManager and lets intent
 * extras override them. It then builds the signed URL once with buildOffersUrl and creates the
 * WebView. onResume loads that URL: on the first resume through an inline loading page that
 * redirects to it, and afterwards directly through loadOffersUrl. The static downloadState is
 * shared by all instances: a launch with a nonzero "intent" extra only records it and closes, and
 * a later resume that sees 1 offers to cancel the download.
 */
package com.renvadex.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renvadex.ads.util.AdsLog;
import com.renvadex.ads.util.AdsUrlCodec;
import com.renvadex.ads.util.LocationHelper;
import com.renvadex.ads.util.XmlHelper;

public class AdsOffersWebView extends Activity {
	/**
	 * Written by other launches of this activity and read in onResume, which resets it to 0 after
	 * acting on the value 1.
	 */
	public static int downloadState = 0;
	DownloadTask2 downloadTask;
	WebView webView = null;
	private String offersUrl = null;
	Context context = null;
	int tryTimes = 0;
	private String urlParams = ""; // 传递的参数
	String deviceID = "";
	String userID = "";
	String secretKey = "";
	String appID = "";
	private Boolean firstLoad = true;

	final void loadOffersUrl() {
		// Does nothing until onCreate has both built the URL and created the WebView.
		if (offersUrl == null || webView == null)
			return;
		AdsLog.info("", "load web offers,tryTimes:" + String.valueOf(tryTimes));
		AdsLog.info("", "load web offers,url:" + offersUrl);
		webView.loadUrl(offersUrl);
	}

	final void buildOffersUrl() {
		// The query begins with urlParams, so urlParams must end with '&' for timestamp to form
		// its own pair. The verifier digests appID, secretKey, timestamp, deviceID and userID
		// joined in that order, which ties it to this exact timestamp.
		String timestamp = String.valueOf(System.currentTimeMillis());
		String parameters = "";
		parameters += "timestamp=" + timestamp + "&";
		String verifierString = appID + secretKey + timestamp + deviceID
				+ userID;
		parameters += "verifier=" + XmlHelper.digest(verifierString) + "&";

		LocationHelper locationHelper = new LocationHelper(this);
		locationHelper.requestLocation(); // 获取位置信息
		Location l = locationHelper.getLocation();
		if (l != null) {
			parameters += "lat=" + l.getLatitude() + "&";
			parameters += "lng=" + l.getLongitude() + "&";
		}
 
		if (tryTimes % 2 == 0) {
			offersUrl = "https://api.offerwall.example/android/AdsOffers?"
					+ urlParams + parameters;
		} else {
			offersUrl = "https://api.offerwall.example/android/AdsOffers?"
					+ urlParams + parameters;
		}
		offersUrl = AdsUrlCodec.encodeUrl(offersUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Toast.makeText(this, "aaaaaaa", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		AdsManager ma = AdsManager.getInstance(context);
		appID = ma.getAppID();
		secretKey = ma.getSecretKey();
		deviceID = ma.getDeviceID();
		userID = ma.getUserID();
		AdsLog.info("", "adsOffersWebView onCreate");
		Bundle extras = getIntent().getExtras();
		// getInt returns 0 for an absent key, so ordinary launches fall through. A nonzero value
		// is stored for onResume to read, and the activity finishes without showing anything.
		if (extras != null && extras.getInt("intent") != 0) {
			AdsOffersWebView.downloadState = extras.getInt("intent");
			this.finish();
		} else if (extras != null) {
			// Extras from OffersManager.showAdsOffers replace the AdsManager values. getString
			// gives null for a missing key, and later concatenation turns that null into the text
			// null.
			urlParams = extras.getString("URL_PARAMS");
			secretKey = extras.getString("secret_key");
			deviceID = extras.getString("device_id");
			userID = extras.getString("USER_ID");
			appID = extras.getString("app_id");
		} else {
			AdsLog.error("", "Ads WebView meta data initialization fail.");
		}
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, so it comes before the layout is
		// built.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		buildOffersUrl();
		RelativeLayout rl = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rl.setLayoutParams(layoutParams);
		webView = new WebView(context);
		webView.setWebViewClient(new OffersWebViewClient(this));
		webView.setId(19850416);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
 
		// 注册JS交互接口,JS的函数调用Java就是采用这个接口
		webView.addJavascriptInterface(
				new OffersJsInterface(AdsOffersWebView.this), "Interface");
		RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		rl.addView(webView, rr);
		setContentView(rl);
		AdsLog.info("", "Opening URL = [" + offersUrl + "]");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		tryTimes = 1;
		if (firstLoad) {
			// first show a loading page that redirects to the offers URL
			try {
				StringBuilder html = new StringBuilder();
				html.append("<html>");
				html.append("<head>");
				if (offersUrl != null && webView != null) {
					// The meta refresh waits half a second, which lets the spinner from the app
					// assets show, and then navigates to offersUrl. Without a URL the page stays
					// on the spinner.
					html.append("<meta http-equiv=\"refresh\" content=\"0.5;url=");
					html.append(offersUrl);
					html.append("\">");
				}

				html.append("</head>").append("<body>");
				html.append("<div align=center style=\"margin:30px\">");
				html.append(
						"<img src=\"file:///android_asset/load-circle.gif\"/>")
						.append("</div>");

				html.append("</body>").append("</html>");

				webView.loadDataWithBaseURL(null, html.toString(), "text/html",
						"utf-8", null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			firstLoad = false;
		} else {
			loadOffersUrl();
		}

		// The value 1 is consumed and reset here. The prompt appears only if this instance holds a
		// downloadTask, and CancelDownloadListener handles the positive button.
		if (downloadState == 1) {
			downloadState = 0;
			if (downloadTask != null) {
				new AlertDialog.Builder(context)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("")
						.setMessage("是否取消下载?")
						.setPositiveButton("",
								new CancelDownloadListener(this))
						.setNegativeButton("", null).show();
			}
		}
	}
}
