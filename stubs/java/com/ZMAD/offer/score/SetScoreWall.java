// Stand-in for the ZMAD score-wall check: the wall may open once the SDK was set up with
// AdManager.init.
package com.ZMAD.offer.score;

import android.content.Context;

import com.ZMAD.offer.init.AdManager;

public class SetScoreWall {

	public boolean ScoreWallManager(Context context) {
		return AdManager.isInitialized();
	}
}
