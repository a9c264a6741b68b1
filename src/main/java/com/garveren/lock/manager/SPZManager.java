/*
 * Initializes the EndUser device-info singleton and then LogHelper, both from the same context.
 */
package com.garveren.lock.manager;

import android.content.Context;

import com.dalnoria.deviceinfo.EndUser;
import com.garveren.lock.util.LogHelper;

public class SPZManager {

	public static void init(Context context){
		EndUser.getInstance(context).init(context);
		LogHelper.init(context);
	}
}
