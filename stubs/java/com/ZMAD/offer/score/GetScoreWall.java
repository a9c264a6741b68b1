// Stand-in for the ZMAD score wall: opening it only tells the user (a Toast) that it is not part
// of this build.
package com.ZMAD.offer.score;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class GetScoreWall {

	public void get(Context context) {
		Log.i("ZMADScoreWall", "get");
		Toast.makeText(context, "ZMAD score wall: not part of this build", Toast.LENGTH_SHORT).show();
	}
}
