// Stand-in for the bundled offer-wall SDK's initializer (its source is missing from the tree):
// picks the page address for the build environment (DebugHelper.init) and marks the offer wall
// as open.
package com.garveren.lock.xm.init;

import android.content.Context;

import com.garveren.lock.xm.manager.OfferManager;
import com.garveren.lock.xm.util.DebugHelper;
import com.garveren.lock.xm.util.OfferLog;

public class OfferInitializer {

	private static OfferInitializer instance;

	public static synchronized OfferInitializer getInstance(Context context) {
		if (instance == null) {
			instance = new OfferInitializer();
		}
		return instance;
	}

	public void init(Context context, String key) {
		DebugHelper.init(context);
		OfferManager.setState(context, 1);
		OfferLog.info("OfferInitializer", "init key=" + key + " page=" + DebugHelper.htmlurl);
	}
}
