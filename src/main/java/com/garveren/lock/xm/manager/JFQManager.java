/*
 * A static facade over the point store. init runs once: it registers a PointReceiver for the point
 * broadcast action and raises the stored points to the initial value when that value is larger.
 * release unregisters the receiver and clears appContext, so init can run again. The point query
 * and update methods all delegate to PointStore.getInstance(appContext), so they depend on init
 * having set appContext.
 */
package com.garveren.lock.xm.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.garveren.lock.xm.JFQActivity;
import com.garveren.lock.xm.core.SdkBootstrap;
import com.garveren.lock.xm.util.Constant;
import com.garveren.lock.xm.util.DebugHelper;

/**
 *	 SDK 资源管理类
 */
public class JFQManager {

	/**
	 * Shared static state: a non-null appContext marks the manager as initialised, and activity is
	 * kept for unregistering.
	 */
	private static PointReceiver pointReceiver;
	private static Context appContext;
	private static Activity activity;
	
	private static void logInfo(String log){
		Log.i(Constant.LOG_TAG + JFQManager.class.getSimpleName(), log);
	}
	/**
	 * 初始化
	 * @param context 
	 * 			---Context，需为 Activity------
	 * 			--@see {@link Context}
	 */
	public static void init(Context context) {
		// POINT_TYPE_NONE (0) is passed as the initial points, so stored points are only raised if
		// they are negative.
		init(context, Constant.POINT_TYPE_NONE);
	}
	/**
	 * 初始化
	 * @param context 
	 *            ---Context，需为 Activity------
	 * 			--@see {@link Context}
	 * @param type 
	 *             ---初始积分，大于本地积分时覆盖本地积分
	 */
	public static void init(Context context, int type) {
		// A second call returns here without registering another receiver.
		if(appContext != null) {
			Log.e("DEBUG", "JFQManager.init()不应被调用多次");
			return;
		}
		appContext = context;
		DebugHelper.init(appContext);
		// The cast throws ClassCastException unless the context is an Activity. The activity is
		// later needed by release.
		activity = (Activity) appContext;
		
		SdkBootstrap.getInstance().init(appContext);

		int publicPoint = type;

		PointStore store = PointStore.getInstance(context);
		int loaclPoint = store.getPoint();
		
		try {
			String packageName = appContext.getPackageManager()
					.getPackageInfo(appContext.getPackageName(), 0).applicationInfo.packageName;
			PointReceiver receiver = new PointReceiver(
					PointStore.getInstance(appContext), packageName);
			pointReceiver = receiver;
			IntentFilter filter = new IntentFilter();
			filter.addAction(Constant.POINT_RECEIVE);
			appContext.registerReceiver(pointReceiver, filter);
			logInfo("register broadcast receiver about point");
		} catch (Exception e) {
			// A failure in the package lookup or in registration is only logged, and init still
			// applies the initial points below.
			logInfo("register broadcast receiver about point occur error,because it was originally registered here or other case");
		}

		// For example, type 100 with 40 stored updates the store to 100, while type 30 with 40
		// stored leaves 40.
		if (publicPoint > loaclPoint) {
			store.updatePoint(publicPoint);
		}

	}
	/**
	 * 释放
	 * 
	 */
	public static void release(){
		// This only acts when a receiver was registered. Clearing appContext allows init to run
		// again, but the DebugHelper settings stay as they were.
		if (pointReceiver != null) {
			activity.unregisterReceiver(pointReceiver);
			logInfo("unregister broadcast receiver about point");
			pointReceiver = null;
			appContext = null;
		}
	}
	
	/**
	 * 显示插屏
	 * @param context
	 *            ---Context
	 * @see{@link Context}
	 */
	public static void showXiaomaiOffer(Context context) {
		boolean isCorrectHandle = true;
		// Before init, this only logs and starts nothing.
		if (appContext == null) {
			Log.e(Constant.LOG_TAG, "请先调用JFQManager的init方法进行初始化");
			isCorrectHandle = false;
		}
		if(isCorrectHandle){
			Intent defineIntent = new Intent();
			defineIntent.setClass(context, JFQActivity.class);
			context.startActivity(defineIntent);
		}
	}

	/**
	 * 设置积分监听器
	 * @param listen
	 */
	public static void setPointListen(PointListen listen) {
		// This passes appContext as it stands, which is null before init or after release.
		PointStore store = PointStore.getInstance(appContext);
		store.setPointListen(listen);
	}

	/**
	 * 更新积分
	 * @param point 积分
	 */
	public static boolean updatePoint(int point) {
		return PointStore.getInstance(appContext).updatePoint(point);
	}

	/**
	 * 增加积分
	 * @param point 积分
	 */
	public static boolean addPoint(int point) {
		return PointStore.getInstance(appContext).addPoint(point);
	}

	/**
	 * 扣除积分
	 * @param point 积分
	 */
	public static boolean reducePoint(int point) {
		return PointStore.getInstance(appContext).reducePoint(point);
	}

	/**
	 * 查询积分
	 */
	public static int selectPoint() {
		return PointStore.getInstance(appContext).getPoint();
	}
	/**
	 * 查询积分
	 */
	public static String selectPointStr() {
		return Integer.toString(PointStore.getInstance(appContext).getPoint());
	}
}
