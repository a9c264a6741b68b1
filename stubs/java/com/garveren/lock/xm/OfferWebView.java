// Stand-in for the bundled offer-wall SDK's WebView (its source is missing from the tree): a
// WebView with JavaScript and DOM storage on, for the offer page and its "JFQ" bridge.
package com.garveren.lock.xm;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class OfferWebView extends WebView {

	public OfferWebView(Context context) {
		super(context);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}
}
