// Stand-in for the bundled offer-wall SDK's build settings (its source is missing from the
// tree): the app key from the application's meta-data "appkeyvalue" and the environment from
// "JFQ_ENV" ("TEST" selects the test page), each "" when absent.
package com.garveren.lock.xm.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class BuildEnv {

	private static String meta(Context context, String name) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (meta != null && meta.containsKey(name)) {
				return "" + meta.get(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			OfferLog.info("BuildEnv", "meta data: " + e);
		}
		return "";
	}

	public static String getKey(Context context) {
		return meta(context, Constant.appkeyvalue);
	}

	public static String getEnv(Context context) {
		return meta(context, "JFQ_ENV");
	}
}
