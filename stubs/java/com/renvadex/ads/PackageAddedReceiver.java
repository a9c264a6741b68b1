// Stand-in for the bundled offer-wall SDK's package-added receiver (its source is missing from
// the tree): when a package waiting for install arrives, it leaves the waiting list and becomes
// the package whose opening the worker thread watches.
package com.renvadex.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvadex.ads.util.AdsLog;

public class PackageAddedReceiver extends BroadcastReceiver {

	private final AdsService service;

	public PackageAddedReceiver(AdsService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getData() == null) {
			return;
		}
		String pk = intent.getData().getSchemeSpecificPart();
		if (service.pendingInstalls.remove(pk) != null) {
			service.currentPackage = pk;
			AdsLog.info("", "installed " + pk);
		}
	}
}
