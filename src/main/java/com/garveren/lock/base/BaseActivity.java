/*
 * Lets any thread show or hide one progress dialog on this activity: both methods post to the UI
 * thread, and the dialog is created on the first show and reused with a new message after that.
 */
package com.garveren.lock.base;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Activity 基类：可在子线程显示、关闭进度框
 */
public class BaseActivity extends Activity {

	private ProgressDialog progressDialog;

	public void showProgressDialogInThread(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(BaseActivity.this);
				}
				progressDialog.setMessage(msg);
				progressDialog.show();
			}
		});
	}

	public void dismissProgressDialogInThread() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}
}
