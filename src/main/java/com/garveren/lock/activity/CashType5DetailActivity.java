/*
 * Shows the web page whose address arrives in the launching intent's "url" extra, inside a WebView
 * with JavaScript enabled.
 */
package com.garveren.lock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 积分商城页面：在WebView中打开extra "url"
 */
public class CashType5DetailActivity extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_type5_detail);
		WebView webView = (WebView) findViewById(R.id.programe_wv);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links loading inside this WebView rather than
		// handing them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
