// Stand-in for the Zhongyi ad SDK: keeps the app id and user id, and opening the ad list only
// tells the user (a Toast) that it is not part of this build.
package com.zy.phone;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class SDKInit {

	private static String appId;
	private static String userId;

	public static void initAd(Context context, String id, String user) {
		appId = id;
		userId = user;
	}

	public static void initAdList(Context context) {
		Log.i("ZhongyiSDK", "initAdList " + appId + " user=" + userId);
		Toast.makeText(context, "Zhongyi ad list: not part of this build", Toast.LENGTH_SHORT).show();
	}
}
