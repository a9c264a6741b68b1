// Stand-in for the bundled offer-wall SDK's "cancel download?" answer (its source is missing from
// the tree): does nothing, as the stand-ins start no download.
package com.renvadex.ads;

import android.content.DialogInterface;

public class CancelDownloadListener implements DialogInterface.OnClickListener {

	public CancelDownloadListener(AdsOffersWebView activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
