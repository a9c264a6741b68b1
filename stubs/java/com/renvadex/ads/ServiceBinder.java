// Stand-in for the bundled offer-wall SDK's service binder (its source is missing from the tree):
// gives a bound client the running AdsService.
package com.renvadex.ads;

import android.os.Binder;

public class ServiceBinder extends Binder {

	private final AdsService service;

	public ServiceBinder(AdsService service) {
		this.service = service;
	}

	public AdsService getService() {
		return service;
	}
}
