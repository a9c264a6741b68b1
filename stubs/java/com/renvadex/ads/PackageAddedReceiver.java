// Stand-in for the bundled offer-wall SDK's package-added receiver (its source is missing from
// the tree): AdsService registers it; it does nothing.
package com.renvadex.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageAddedReceiver extends BroadcastReceiver {

	public PackageAddedReceiver(AdsService service) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
