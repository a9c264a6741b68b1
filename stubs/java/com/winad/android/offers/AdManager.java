// Stand-in for the Winad offer wall: keeps the user id, and showing the wall only tells the user
// (a Toast) that it is not part of this build.
package com.winad.android.offers;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class AdManager {

	private static String userId;

	public static void setUserID(Context context, String id) {
		userId = id;
	}

	public static void showAdOffers(Context context) {
		Log.i("WinadAdManager", "showAdOffers user=" + userId);
		Toast.makeText(context, "Winad offer wall: not part of this build", Toast.LENGTH_SHORT).show();
	}
}
