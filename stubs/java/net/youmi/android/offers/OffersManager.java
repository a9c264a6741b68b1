// Stand-in for the Youmi offer wall: keeps the user id and launch state, and showing the wall
// only tells the user (a Toast) that it is not part of this build.
package net.youmi.android.offers;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class OffersManager {

	private static final String TAG = "YoumiOffersManager";
	private static OffersManager instance;

	private final Context context;
	private String customUserId;
	private boolean launched;

	private OffersManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized OffersManager getInstance(Context context) {
		if (instance == null) {
			instance = new OffersManager(context);
		}
		return instance;
	}

	public void setCustomUserId(String userId) {
		customUserId = userId;
	}

	public void onAppLaunch() {
		launched = true;
		Log.i(TAG, "onAppLaunch user=" + customUserId);
	}

	public void onAppExit() {
		launched = false;
		Log.i(TAG, "onAppExit user=" + customUserId);
	}

	public void showOffersWall() {
		Log.i(TAG, "showOffersWall user=" + customUserId + " launched=" + launched);
		Toast.makeText(context, "Youmi offer wall: not part of this build", Toast.LENGTH_SHORT).show();
	}
}
