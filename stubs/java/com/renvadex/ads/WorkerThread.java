// Stand-in for the bundled offer-wall SDK's worker thread (its source is missing from the tree):
// a thread that AdsService starts and that ends at once.
package com.renvadex.ads;

public class WorkerThread extends Thread {

	public WorkerThread(AdsService service) {
	}
}
