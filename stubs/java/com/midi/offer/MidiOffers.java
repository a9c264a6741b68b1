// Stand-in for the Midi offer-wall SDK: it lets the app's code run. It keeps the app id and user
// id it is given and, in place of the network's wall, logs the request and shows a toast.
package com.midi.offer;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class MidiOffers {

	private static String appId;
	private static String userId;

	public static void init(Context context, String id, String user) {
		appId = id;
		userId = user;
	}

	public static void showOffers(Context context) {
		Log.i("MidiOffers", "offer wall of app " + appId + " for user " + userId);
		Toast.makeText(context, "Midi offer wall (stand-in)", Toast.LENGTH_SHORT).show();
	}
}
