// Stand-in for the bundled offer-wall SDK's page client (its source is missing from the tree):
// WebViewClient's own behaviour, pages open in the offer screen's WebView.
package com.renvadex.ads;

import android.webkit.WebViewClient;

public class OffersWebViewClient extends WebViewClient {

	public OffersWebViewClient(AdsOffersWebView activity) {
	}
}
