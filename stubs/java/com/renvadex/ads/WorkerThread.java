// Stand-in for the bundled offer-wall SDK's worker thread (its source is missing from the tree):
// until the service stops, it checks every second whether the installed offer's app has come to
// the front, and then tells the service's handler.
package com.renvadex.ads;

import android.content.ComponentName;

public class WorkerThread extends Thread {

	private final AdsService service;

	public WorkerThread(AdsService service) {
		this.service = service;
		setDaemon(true);
	}

	@Override
	public void run() {
		while (!AdsService.stopped) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			String pk = service.currentPackage;
			if (pk == null) {
				continue;
			}
			ComponentName top = AdsService.getTopActivity(service);
			service.topActivity = top;
			AdsService.lastCheckTime = System.currentTimeMillis();
			if (top != null && pk.equals(top.getPackageName())) {
				service.currentPackage = null;
				service.handler.obtainMessage(0, pk).sendToTarget();
			}
		}
	}
}
