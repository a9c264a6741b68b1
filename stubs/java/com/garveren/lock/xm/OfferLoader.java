// Stand-in for the bundled offer-wall SDK's page-load watch (its source is missing from the
// tree): run on its own thread, it closes the wait dialog once Constant.LOADING_WAIT_TIME has
// passed, should the page not have finished by then.
package com.garveren.lock.xm;

import com.garveren.lock.xm.util.Constant;

public class OfferLoader implements Runnable {

	private final ShowOffer showOffer;

	public OfferLoader(ShowOffer showOffer) {
		this.showOffer = showOffer;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(Constant.LOADING_WAIT_TIME);
		} catch (InterruptedException e) {
			return;
		}
		showOffer.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showOffer.canelWait();
			}
		});
	}
}
