// Stand-in for the bundled offer-wall SDK's logger (its source is missing from the tree): writes
// to the Android log.
package com.garveren.lock.xm.util;

import android.util.Log;

public class OfferLog {

	public static void info(String tag, String msg) {
		Log.i(tag, "" + msg);
	}
}
