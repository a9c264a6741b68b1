// Stand-in for the Youmi ad SDK's set-up class: keeps the app id it is given; no Youmi
// service is contacted.
package net.youmi.android;

import android.content.Context;
import android.util.Log;

public class AdManager {

	private static AdManager instance;

	private String appId;

	public static synchronized AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public void init(String appId, String appSecret, boolean testMode) {
		this.appId = appId;
		Log.i("YoumiAdManager", "init " + appId + " test=" + testMode);
	}
}
