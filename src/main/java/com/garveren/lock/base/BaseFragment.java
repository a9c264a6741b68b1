/*
 * Fragment form of the progress dialog helper: callers on any thread post through the host
 * activity's runOnUiThread. Both calls return silently while the fragment has no activity.
 */
package com.garveren.lock.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

/**
 * Fragment 基类：可在子线程显示、关闭进度框
 */
public class BaseFragment extends Fragment {

	private ProgressDialog progressDialog;

	public void showProgressDialogInThread(final String msg) {
		// The activity is captured on the calling thread, so the posted task still uses it if the
		// fragment detaches before the task runs.
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				if (progressDialog == null) {
					// The dialog is bound to the activity seen at its first show and is reused on
					// later shows.
					progressDialog = new ProgressDialog(activity);
				}
				progressDialog.setMessage(msg);
				progressDialog.show();
			}
		});
	}

	public void dismissProgressDialogInThread() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}
}
