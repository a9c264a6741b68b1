// Stand-in for the bundled offer-wall SDK's service handler (its source is missing from the
// tree): on the main thread, records that the installed offer's app was opened.
package com.renvadex.ads;

import android.os.Handler;
import android.os.Message;

import com.renvadex.ads.util.AdsLog;

public class ServiceHandler extends Handler {

	public ServiceHandler(AdsService service) {
	}

	@Override
	public void handleMessage(Message msg) {
		AdsLog.info("", "opened " + msg.obj + " at " + AdsService.lastCheckTime);
	}
}
