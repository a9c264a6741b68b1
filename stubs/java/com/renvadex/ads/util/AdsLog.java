// Stand-in for the bundled offer-wall SDK's logger (its source is missing from the tree): writes
// to the Android log, under the SDK's tag when the caller gives none.
package com.renvadex.ads.util;

import android.util.Log;

public class AdsLog {

	private static final String TAG = "AdsSdk";

	private static String tag(String tag) {
		return tag == null || tag.length() == 0 ? TAG : tag;
	}

	public static void info(String tag, String msg) {
		Log.i(tag(tag), "" + msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag(tag), "" + msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag(tag), "" + msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag(tag), "" + msg);
	}
}
