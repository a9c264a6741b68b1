// Stand-in for the bundled offer-wall SDK's release step (its source is missing from the tree):
// run on the UI thread when the offer screen finishes, it takes down the screen's WebViews.
package com.garveren.lock.xm;

public class ReleaseTask implements Runnable {

	private final JFQActivity activity;

	public ReleaseTask(JFQActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.offer == null) {
			return;
		}
		activity.offer.removeAllViews();
		activity.offer.getWebView().destroy();
		activity.offer.getUrlWeb().destroy();
	}
}
