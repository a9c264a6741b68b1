// Stand-in for the ZMAD offer SDK's set-up class: logs the app id and user id it is given; no
// ZMAD service is contacted.
package com.ZMAD.offer.init;

import android.content.Context;
import android.util.Log;

public class AdManager {

	private final String id;
	private final String user;

	public AdManager(Context context, String appId, String userId) {
		this.id = appId;
		this.user = userId;
	}

	public void init() {
		Log.i("ZMADAdManager", "init " + id + " user=" + user);
	}
}
