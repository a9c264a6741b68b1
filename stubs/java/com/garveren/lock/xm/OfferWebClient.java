// Stand-in for the bundled offer-wall SDK's page client of the offer WebView (its source is
// missing from the tree): pages open in the view, and the wait dialog closes once the page has
// finished or failed.
package com.garveren.lock.xm;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garveren.lock.xm.util.OfferLog;

public class OfferWebClient extends WebViewClient {

	private final ShowOffer showOffer;

	public OfferWebClient(ShowOffer showOffer) {
		this.showOffer = showOffer;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		OfferLog.info("OfferWebClient", "finished " + url);
		showOffer.canelWait();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		OfferLog.info("OfferWebClient", "error " + errorCode + " " + description + ": " + failingUrl);
		showOffer.canelWait();
	}
}
