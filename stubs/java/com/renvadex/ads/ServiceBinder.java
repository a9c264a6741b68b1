// Stand-in for the bundled offer-wall SDK's service binder (its source is missing from the tree):
// the binder AdsService returns from onBind; no caller in this tree asks it for anything.
package com.renvadex.ads;

import android.os.Binder;

public class ServiceBinder extends Binder {

	public ServiceBinder(AdsService service) {
	}
}
