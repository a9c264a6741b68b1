// Stand-in for the bundled offer-wall SDK's JavaScript bridge (its source is missing from the
// tree), registered as "JFQ" on the offer view's WebView. Only the network's own page calls it
// and no such call is known from this tree, so it offers no method to the page; release ends the
// offer wall's state.
package com.garveren.lock.xm;

import android.content.Context;

public class JFQ {

	private final Context context;

	public JFQ(Context context, ShowOffer showOffer) {
		this.context = context;
	}

	public void release() {
		ShowOffer.release(context);
	}
}
