// Stand-in for the bundled offer-wall SDK's location helper (its source is missing from the
// tree): takes the newest last-known location of the device's enabled providers; none without
// permission or fix.
package com.renvadex.ads.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationHelper {

	private final Context context;
	private Location location;

	public LocationHelper(Context context) {
		this.context = context;
	}

	public void requestLocation() {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (location == null || l.getTime() > location.getTime())) {
					location = l;
				}
			}
		} catch (SecurityException e) {
			AdsLog.warn("", "no location permission");
		}
	}

	public Location getLocation() {
		return location;
	}
}
