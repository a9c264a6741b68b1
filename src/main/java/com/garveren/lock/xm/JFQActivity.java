/*
 * Hosts the offer page: onCreate builds a ShowOffer, which sets itself as content, and finish
 * frees its resources before closing.
 */
package com.garveren.lock.xm;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * offer展示页面
 */
public class JFQActivity extends Activity {
	ShowOffer offer;

	@Override
	public void finish() {
		try {
			runOnUiThread(new ReleaseTask(this));
			// Errors are swallowed, including a null offer after a failed construction, so
			// super.finish always runs.
			offer.getJfq().release(); // 释放资源
		} catch (Exception e) {
		}

		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		try {
			offer = new ShowOffer(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
