// Stand-in for the bundled offer-wall SDK's location helper (its source is missing from the
// tree): asks for nothing and has no location.
package com.renvadex.ads.util;

import android.content.Context;
import android.location.Location;

public class LocationHelper {

	public LocationHelper(Context context) {
	}

	public void requestLocation() {
	}

	public Location getLocation() {
		return null;
	}
}
