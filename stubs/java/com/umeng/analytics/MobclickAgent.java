// Stand-in for the Umeng analytics SDK: sessions, events and error reports are written to the
// log instead of being sent to Umeng; there is no online configuration, so every parameter is "".
package com.umeng.analytics;

import java.util.Map;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.i(TAG, "onEvent " + eventId + " " + map);
	}

	public static void reportError(Context context, String error) {
		Log.e(TAG, "reportError " + error);
	}

	public static void reportError(Context context, Throwable e) {
		Log.e(TAG, "reportError", e);
	}

	public static void updateOnlineConfig(Context context) {
		Log.i(TAG, "updateOnlineConfig: no online configuration in this build");
	}

	/** No online configuration: every key is unset, so callers keep their built-in values. */
	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
