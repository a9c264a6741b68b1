// Stand-in for the bundled offer-wall SDK's "cancel download?" answer (its source is missing from
// the tree): stops the offer screen's running download.
package com.renvadex.ads;

import android.content.DialogInterface;

public class CancelDownloadListener implements DialogInterface.OnClickListener {

	private final AdsOffersWebView activity;

	public CancelDownloadListener(AdsOffersWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.downloadTask != null) {
			activity.downloadTask.cancel(true);
			activity.downloadTask = null;
		}
	}
}
