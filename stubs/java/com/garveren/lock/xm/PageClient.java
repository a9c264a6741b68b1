// Stand-in for the bundled offer-wall SDK's page client of the hidden link WebView (its source is
// missing from the tree): the links it is given are followed inside it, and each is logged.
package com.garveren.lock.xm;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garveren.lock.xm.util.OfferLog;

public class PageClient extends WebViewClient {

	private final ShowOffer showOffer;

	public PageClient(ShowOffer showOffer) {
		this.showOffer = showOffer;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		OfferLog.info("PageClient", "finished " + url + " for key " + showOffer.getKey());
	}
}
