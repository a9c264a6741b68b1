// Stand-in for the bundled offer-wall SDK's install-watch receiver (its source is missing from
// the tree): AdsService registers it; it does nothing.
package com.renvadex.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WatchInstallReceiver extends BroadcastReceiver {

	public WatchInstallReceiver(AdsService service) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
