/*
 * Keeps a static reference to itself for getInstance and a name-keyed map of activities. At
 * startup it installs ExceptionHandler with the application context.
 */
package com.garveren.lock.activity;

import android.app.Activity;
import android.app.Application;

import com.garveren.lock.util.ExceptionHandler;

import java.util.HashMap;
import java.util.Map;

public class SPZApplication extends Application {
	/**
	 * Stays null until onCreate runs.
	 */
	private static SPZApplication instance = null;
	private Map<String, Activity> activityMap = new HashMap<String, Activity>();

	public static SPZApplication getInstance() {
		return instance;
	}

	public void setActivity(String name, Activity activity) {
		// Storing an activity under an existing name replaces the earlier one.
		activityMap.put(name, activity);
	}

	public Map<String, Activity> getActivityMap() {
		return activityMap;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ExceptionHandler handler = ExceptionHandler.getInstance();
		handler.init(getApplicationContext());
	}
}
