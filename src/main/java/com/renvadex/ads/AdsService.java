/*
 * Runs as a foreground service that starts a worker thread and listens for two broadcasts: a
 * custom WatchInstall action and system package-installed events. handleFeedbackResponse turns a
 * server XML reply into flags on the service and listener, plus a permission-protected broadcast
 * that OffersManager's AdsAppReceiver registers for. The static stopped flag is false from
 * onCreate until onDestroy sets it to true.
 */
package com.renvadex.ads;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.renvadex.ads.util.AdsLog;
import com.renvadex.ads.util.XmlHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class AdsService extends Service {
	private ServiceBinder binder = new ServiceBinder(this);
	static long lastCheckTime = 0;
	/**
	 * Three minutes in milliseconds: 1000 × 60 × 3 = 180000.
	 */
	private static long checkInterval = 1000 * 60 * 3;
	ActivityManager activityManager;
	Context context;
	boolean timesEnabled = false;
	boolean activityEnabled = false;
	String feedbackUrl = "";
    FeedbackListener feedbackListener;
	ComponentName topActivity;
	String currentPackage;
	Map pendingInstalls = new HashMap();
	
	/**
	 * Asks for at most one running task, the most recent, so its top activity is the one in front.
	 * Returns null when the list is null or empty.
	 */
	public static ComponentName getTopActivity(Context context){
	    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
	    if(null != task && !task.isEmpty())
	    	return task.get(0).topActivity;
	    return null;
	}

	// parses the activity feedback response and broadcasts the received amount on success
	static Boolean handleFeedbackResponse(AdsService service, String response,
			FeedbackListener listener) {
		Document document = XmlHelper.parseXml(response);
		AdsLog.info("", "ActivityFeedback server response:" + response);
		if (document != null) {
			String success = XmlHelper.getNodeValue(document
					.getElementsByTagName("Success"));
			// Success must be exactly "true", case-sensitive. Any other value logs the whole
			// response and returns false, and an unparsable response returns false without an
			// error log.
			if (success != null) {
				if (success.equals("true")) {
					String currencyName = XmlHelper.getNodeValue(document
							.getElementsByTagName("CurrencyName"));
					String receiveAmount = XmlHelper.getNodeValue(document
							.getElementsByTagName("ReceiveAmount"));
					String totalAmount = XmlHelper.getNodeValue(document
							.getElementsByTagName("TotalAmount"));
					String serverOrderID = XmlHelper.getNodeValue(document
							.getElementsByTagName("ServerOrderID"));
					String responseAppID = XmlHelper.getNodeValue(document
							.getElementsByTagName("AppID"));
					String activity = XmlHelper.getNodeValue(document
							.getElementsByTagName("Activity"));
					String times = XmlHelper.getNodeValue(document
							.getElementsByTagName("Times"));
					// Boolean.valueOf yields true only for "true" in any letter case, so a missing
					// Activity or Times value turns that flag off on both the service and the
					// listener.
					service.activityEnabled = Boolean.valueOf(activity);
					service.timesEnabled = Boolean.valueOf(times);
					listener.setActivityEnabled(service.activityEnabled);
					listener.setTimesEnabled(service.timesEnabled);
					Intent intent = new Intent();
					intent.setAction("com.renvadex.ads.ActivityAdsApp");
					intent.putExtra("currency_name", currencyName);
					intent.putExtra("receive_amount", receiveAmount);
					intent.putExtra("total_amount", totalAmount);
					intent.putExtra("server_orderid", serverOrderID);
					intent.putExtra("app_id", responseAppID);
					// Only receivers holding this package's ADS_AMOUNT permission get the amounts.
					// OffersManager registers its receiver with the same permission string.
					service.context.sendBroadcast(intent, service.getPackageName() + ".permission.ADS_AMOUNT");
					return true;
				}
				AdsLog.error("", "ActivityFeedback server response error:" + response);
			} else {
				AdsLog.error("", "ActivityFeedback server response error.");
			}
		}
		return false;
	}

	static void clearTimes(AdsService service) {
		service.timesEnabled = false;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	// 监测应用是否被安装的广播接收器
	private BroadcastReceiver packageReceiver = new PackageAddedReceiver(this);
	
	private BroadcastReceiver installReceiver = new WatchInstallReceiver(this);

	protected static boolean stopped = false;
	/**
	 * A Thread can be started only once, so each service instance creates its own and onCreate
	 * starts it.
	 */
	private Thread workerThread = new WorkerThread(this);
	Handler handler = new ServiceHandler(this);

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		AdsLog.info("", "com.renvadex.ads.AdsService create.");
		Notification notification = new Notification();
		startForeground(1, notification);
		stopped = false;
		
		workerThread.start();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.renvadex.ads.WatchInstall");
		registerReceiver(installReceiver, intentFilter);
		
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("android.intent.action.PACKAGE_ADDED");
		// PACKAGE_ADDED intents carry a package: data URI, so the filter matches them only once
		// this scheme is added.
		intentFilter2.addDataScheme("package");
		registerReceiver(packageReceiver, intentFilter2);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(installReceiver);
		unregisterReceiver(packageReceiver);
		stopForeground(true);
		AdsLog.debug("", "service onDestroy");
		stopped = true;
	    super.onDestroy();
	}
	
}
