// Stand-in for the bundled offer-wall SDK's account holder (its source is missing from the tree):
// the app id and secret key from the application's meta-data "ADS_APP_ID" and "ADS_SECRET_KEY"
// ("" when absent), the device's Android id, which also serves as the user id.
package com.renvadex.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.renvadex.ads.util.AdsLog;

public class AdsManager {

	private static AdsManager instance;

	private String appID = "";
	private String secretKey = "";
	private String deviceID = "";

	private AdsManager(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = ai.metaData;
			if (meta != null) {
				appID = meta.containsKey("ADS_APP_ID") ? "" + meta.get("ADS_APP_ID") : "";
				secretKey = meta.containsKey("ADS_SECRET_KEY") ? "" + meta.get("ADS_SECRET_KEY") : "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			AdsLog.error("", "meta data: " + e);
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (androidId != null) {
			deviceID = androidId;
		}
	}

	public static synchronized AdsManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdsManager(context.getApplicationContext());
		}
		return instance;
	}

	public String getAppID() {
		return appID;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public String getUserID() {
		return deviceID;
	}
}
