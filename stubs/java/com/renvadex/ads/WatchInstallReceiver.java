// Stand-in for the bundled offer-wall SDK's install-watch receiver (its source is missing from
// the tree): on "com.renvadex.ads.WatchInstall" it notes the offer's package (extra
// "package_name") as waiting for install, with the time it was asked for.
package com.renvadex.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvadex.ads.util.AdsLog;

public class WatchInstallReceiver extends BroadcastReceiver {

	private final AdsService service;

	public WatchInstallReceiver(AdsService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String pk = intent.getStringExtra("package_name");
		if (pk != null) {
			service.pendingInstalls.put(pk, System.currentTimeMillis());
			AdsLog.info("", "watch install of " + pk);
		}
	}
}
