/*
 * Activity that fills layout_parent with a WebView, turns on JavaScript and DOM storage, and loads
 * a URL taken from the intent or from the user info bundle.
 */
package com.garveren.spzpart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garveren.lock.activity.R;
import com.garveren.lock.util.StringUtil;
import com.garveren.lock.util.Utils;

/**
 * 游戏页面：打开extra "game_url"的游戏，没有时用"userInfo"中的game_url
 */
public class ImpVertwoActivity extends Activity {
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.impvertwolayout);
		Bundle userInfo = getIntent().getBundleExtra("userInfo");
		// Uses Utils.getUserInfo when the intent carries no bundle; the bundle is read only when
		// the game_url extra is missing or empty.
		if (userInfo == null) {
			userInfo = Utils.getUserInfo(this);
		}
		String gameUrl = getIntent().getStringExtra("game_url");
		if (StringUtil.isEmpty(gameUrl)) {
			gameUrl = userInfo.getString("game_url");
		}
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// an outside browser.
		webView.setWebViewClient(new WebViewClient());
		ViewGroup parent = (ViewGroup) findViewById(R.id.layout_parent);
		parent.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(gameUrl);
	}
}
