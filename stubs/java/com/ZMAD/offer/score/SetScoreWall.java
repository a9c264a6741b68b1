// Stand-in for the ZMAD score-wall check: the wall may always open.
package com.ZMAD.offer.score;

import android.content.Context;

public class SetScoreWall {

	public boolean ScoreWallManager(Context context) {
		return true;
	}
}
