package com.garveren.lock.manager;

import android.content.Context;

import com.garveren.lock.entity.EndUser;
import com.garveren.lock.util.LogHelper;

public class SPZManager {

	public static void init(Context context){
		EndUser.getInstance(context).init(context);
		LogHelper.init(context);
	}
}
