// Stand-in for the bundled offer-wall SDK's state keeper (its source is missing from the tree):
// the offer wall's state (1 open, 0 released), kept in the app's preferences.
package com.garveren.lock.xm.manager;

import android.content.Context;

public class OfferManager {

	public static void setState(Context context, int state) {
		context.getSharedPreferences("jfq_offer", Context.MODE_PRIVATE).edit()
				.putInt("state", state).commit();
	}
}
