// Stand-in for the bundled offer-wall SDK's JavaScript bridge (its source is missing from the
// tree), registered as "Interface" on the offer screen's WebView. Only the network's own page
// calls it and no such call is known from this tree, so it offers no method.
package com.renvadex.ads;

public class OffersJsInterface {

	final AdsOffersWebView activity;

	public OffersJsInterface(AdsOffersWebView activity) {
		this.activity = activity;
	}
}
