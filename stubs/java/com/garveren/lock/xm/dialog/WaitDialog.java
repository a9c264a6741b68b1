// Stand-in for the bundled offer-wall SDK's wait dialog (its source is missing from the tree): a
// progress dialog saying Constant.LOADING_WAIT_TEXT while the offer page loads.
package com.garveren.lock.xm.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.garveren.lock.xm.JFQ;
import com.garveren.lock.xm.util.Constant;

public class WaitDialog extends ProgressDialog {

	public WaitDialog(Context context, JFQ jfq) {
		super(context);
		setMessage(Constant.LOADING_WAIT_TEXT);
	}
}
