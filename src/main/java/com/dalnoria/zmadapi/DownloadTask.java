/*
 * Downloads an advertised APK in an AsyncTask, shows progress in a status-bar notification, then
 * opens the installer and waits for the package to be added. Bytes come from the URL passed to
 * execute or, when isStream is set, from a stream and length the Baidu ad object already holds.
 * They are written to a .tmp file that is renamed to .apk on success. The system listener gets
 * state 5 at start, 7 after the download and 6 once the package-added broadcast matches the APK's
 * package. The receiver registered in onPostExecute unregisters itself after that match.
 */
package com.dalnoria.zmadapi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.garveren.lock.util.PhoneUtil;
import com.dalnoria.adshow.AdWeb;
import com.dalnoria.config.Constant;
import com.dalnoria.entity.ZmAdConfig;
import com.dalnoria.impl.ZmBaiDuAd;
import com.dalnoria.impl.DalnoRiaAd;
import com.dalnoria.util.LogUtil;
import com.garveren.lock.util.PhoneManager;
import com.garveren.lock.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

	protected ZmAdSystemListen systemlisten;
	protected ZmAdListen listen;
	protected ZmAdConfig zmAdConfig;
	protected String apkpath_downloading;
	protected String apkpath_finish;
	protected int progressCount = 0;

	protected NotificationManager mNotificationManager;
	protected Notification noti;
	Context context;
	
	private String appname;

	/**
	 * Static counter: each constructor takes the current value as its id and bumps it, so the
	 * first task posts under id 1 and the next under 2.
	 */
	protected static int NOTIFICATIONS_ID_DOWN = 1;
	protected int Now_NOTIFICATIONS_ID_DOWN;

	private boolean isStream;

	protected AdWeb adWeb;

	public DownloadTask(Context context, ZmAdConfig zmAdConfig,
			String apkpath,AdWeb adWeb,ZmAdSystemListen systemlisten,ZmAdListen listen) {
		this(context, false, zmAdConfig, apkpath,adWeb,systemlisten,listen);
	}

	/**
	 * appname is read according to ad type because the GDT and Baidu ad classes keep it behind
	 * their own fields. zmAdConfig and its ad must be non-null here.
	 */
	public DownloadTask(Context context, boolean isStream,
			ZmAdConfig zmAdConfig, String apkpath,AdWeb adWeb,ZmAdSystemListen systemlisten,ZmAdListen listen) {
		super();
		this.context = context;
		this.isStream = isStream;
		this.zmAdConfig = zmAdConfig;
		if(zmAdConfig.getAdv()==Constant.ADV_GDT_SPZ){
			this.appname = ((DalnoRiaAd)zmAdConfig.getZmad()).appname;
		}else if(zmAdConfig.getAdv() == Constant.ADV_BaiDu_SPZ){
			this.appname = ((ZmBaiDuAd)zmAdConfig.getZmad()).getAppname();
		}else{
			this.appname = zmAdConfig.getZmad().appname;
		}
		// Both paths share one stem: an apkpath of /sd/x gives /sd/x.tmp while downloading and
		// /sd/x.apk when finished.
		this.apkpath_downloading = apkpath + ".tmp";
		this.apkpath_finish = apkpath + ".apk";
		this.adWeb = adWeb;
		this.systemlisten=systemlisten;
		this.listen=listen;
		Now_NOTIFICATIONS_ID_DOWN = NOTIFICATIONS_ID_DOWN++;
		mNotificationManager = PhoneManager
				.getNotificationManager(context);
	}

	/* 方法执行之前回调 */
	@Override
	protected void onPreExecute() {
		if(systemlisten!=null){
			systemlisten.reportDownLoadState(5, zmAdConfig);
		}
		// This creates noti, which updateProgress and updateState then reuse, so it has to run
		// before either of them.
		showNoti_Download(appname + "开始下载");
	}

	/* 执行完成之后的回调 */
	@Override
	protected void onPostExecute(Boolean result) {

		if (result) {
			updateState(appname + "下载成功");
			File file = new File(apkpath_downloading);
			File file_finish = new File(apkpath_finish);

			// The rename is attempted only if the temp file exists, but the install call below
			// runs with the .apk path even when the rename fails.
			if (file.exists()) {
				boolean finish = file.renameTo(file_finish);
				LogUtil.Log_I("DownloadTask", "下载完成，文件更名为：" + file_finish + "，更名"
						+ (finish ? "成功" : "失败"));
			}
			if(systemlisten!=null){
				systemlisten.reportDownLoadState(7, zmAdConfig);
			}
			Utils.installOneApp(context, file_finish);
			
			// The filter matches any installed package; InstallReceiver narrows it to this APK's
			// package.
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.PACKAGE_ADDED");
			filter.addDataScheme("package");
			receiver=new InstallReceiver();
			context.registerReceiver(receiver, filter);
		} else {
			updateState(appname + "下载失败");
		}

	}

	/**
	 * 方法在 publishProgress(Integer...i) 之后就会被调用, 该方法是运行在主线程中的, 在此方法中编写处理更
	 * 新UI组件的代码
	 */
	@Override
	protected void onProgressUpdate(Integer... progresses) {
		try {
			int progress = progresses[0];

			// Only every hundredth callback refreshes the notification, counted by calls rather
			// than by percent: calls 0, 100, 200 and so on get through.
			if (progressCount++ % 100 == 0) {
				Log.i("DALNORIA", "progress:" + progress + "");
				updateProgress(progress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 此方法运行在子线程中, 可以执行耗时的操作, 比如网络请求等, 该方法结束就会回调
	 * onPostExecute(Object object)方法
	 */
	@Override
	protected Boolean doInBackground(String... sUrl) {
		int count;
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		long total_length = 0L;
		try {

			if (isStream) {
				// The stream path skips the HTTP checks and trusts the length the ad object
				// reports.
				ZmBaiDuAd zmBaiDuAd=(ZmBaiDuAd)zmAdConfig.getZmad();
				input=zmBaiDuAd.getDownLoadStream();
				total_length=zmBaiDuAd.getLength();
			} else {
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				HttpURLConnection.setFollowRedirects(true);
				connection.connect();
				// 非 200 时打印错误，下载失败
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Exception e = new Exception(
							"下载失败： Code: "
									+ connection.getResponseCode()
									+ ", Message: "
									+ connection.getResponseMessage());
					e.printStackTrace();
					return false;
				}
				// A server that omits Content-Length reports -1, which fails the download here
				// because progress needs a total.
				total_length = connection.getContentLength();
				if (total_length <= 0) {
					return false;
				}
				input = connection.getInputStream();
			}

			output = new FileOutputStream(apkpath_downloading);
			byte data[] = new byte[4096];
			long total = 0;

			while ((count = input.read(data)) != -1) {
				// A cancelled task returns false, and finally still closes both streams and
				// disconnects.
				if (isCancelled()) {
					input.close();
					return false;
				}
				output.write(data, 0, count);
				total += count;

				// Percent comes from bytes so far: 2048 of 8192 gives 25. Reaching 100 ends the
				// loop even if the stream has more. On the stream path a zero length divides by
				// zero, and the catch turns that into false.
				int progress = (int) (total * 100 / total_length);

				publishProgress(progress);
				if (progress >= 100) {
					break;
				}
			}
		} catch (Exception e) {
			// Any I/O or parsing failure ends as false, so onPostExecute posts the failure text.
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException ignored) {
				ignored.printStackTrace();
			}
			if (connection != null) {
				connection.disconnect();
			}

		}

		return true;
	}

	/**
	 * Posts the first notification under this task's id, with the app icon, progress 0 and a click
	 * intent that is an empty broadcast.
	 */
	public void showNoti_Download(String tiker) {
		// 创建一个通知 Notification
		noti = new Notification(); // 属性必须要有，事件 跟 图标
		noti.icon = context.getApplicationInfo().icon;
		noti.tickerText = "下载通知";
		noti.when = System.currentTimeMillis();

		Intent intent = new Intent();
		PendingIntent pIntent = PendingIntent.getBroadcast(context,
				0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

		noti.setLatestEventInfo(context, appname + "开始下载",
				"下载进度" + 0 + "%", pIntent);
		mNotificationManager.notify(Now_NOTIFICATIONS_ID_DOWN, noti);
	}

	/** 更新通知 */
	public void updateProgress(int progress) {
		// A negative progress shows a network-failure message in place of a percent.
		if (progress < 0) {
			Intent intent = new Intent();

			PendingIntent pIntent = PendingIntent.getBroadcast(context,
					0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

			noti.setLatestEventInfo(context, appname + "下载中", "下载失败，请检查网络链接",
					pIntent);

		} else {

			// Otherwise the notification carries a view intent for the finished .apk path, wrapped
			// as a broadcast PendingIntent.
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(
					Uri.parse("file://" + apkpath_finish.toString()),
					"application/vnd.android.package-archive");
			PendingIntent pi = PendingIntent.getBroadcast(context, 0,
					installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			noti.setLatestEventInfo(context, appname + "下载中", "下载进度"
					+ progress + "%", pi);
		}

		mNotificationManager.notify(Now_NOTIFICATIONS_ID_DOWN, noti);
	}

	/**
	 * Replaces the notification's text with tik while keeping the start-download title, under the
	 * same id so it overwrites the earlier notification.
	 */
	public void updateState(String tik) {
		Intent intent = new Intent();

		PendingIntent pIntent = PendingIntent.getBroadcast(context,
				0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

		noti.setLatestEventInfo(context, appname + "开始下载", tik, pIntent);
		mNotificationManager.notify(Now_NOTIFICATIONS_ID_DOWN, noti);
	}

	/**
	 * 
	 * @param _strAPKPath
	 *            APK的绝对路径
	 * @return 包名，获取失败时为 null
	 */
	public String getPackageNameByAPK(String _strAPKPath) {
		// The do-while(false) lets each failed check break to the single return, so a null path, a
		// null context, an unreadable archive or any exception all give null.
		String strRetVal = null;
		do {
			if (null == _strAPKPath) {
				break;
			}
			if (null == context) {
				break;
			}
			try {
				PackageManager pManager = context.getPackageManager();
				PackageInfo pInfo = pManager.getPackageArchiveInfo(_strAPKPath,
						0);
				if (null == pInfo) {
					break;
				}
				strRetVal = pInfo.packageName;
			} catch (Exception e) {
			}
		} while (false);
		return strRetVal;
	}
	
	protected InstallReceiver receiver;

	/**
	 * Registered in onPostExecute. It ignores other packages; on a match it fills pk and appname
	 * for GDT and InMobi ads, reports state 6 and activation, notifies listen and unregisters.
	 */
	class InstallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 只有本次下载的安装包被安装才算完成，其他应用的安装不算
			if (!intent.getData().getSchemeSpecificPart().equals(getPackageNameByAPK(apkpath_finish))) {
				// The archive is parsed again on each broadcast; if it cannot be read the result
				// is null and no install counts as a match.
				return;
			}
			int advType = zmAdConfig.getAdv();
			if(advType==Constant.ADV_GDT_SPZ||advType==Constant.ADV_INMOBI){
				String pk = getPackageNameByAPK(apkpath_finish);
				if(pk!=null){
					zmAdConfig.getZmad().pk = pk;
					zmAdConfig.getZmad().appname = PhoneUtil.getAppnameByPk(context, pk);
				}
			}
			
			
			if(systemlisten!=null){
				systemlisten.reportDownLoadState(6, zmAdConfig);
				systemlisten.activeAdSuccess(zmAdConfig);
			}
			if(listen!=null)
			listen.onAdClickSucess();
			context.unregisterReceiver(receiver);
			
		}
	}

}
