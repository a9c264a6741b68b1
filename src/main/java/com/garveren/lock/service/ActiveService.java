/*
 * Drives one offer from download to reward through a single shared instance. init stores the
 * context, which must be an Activity because it is cast, along with the offer and a main-looper
 * handler. downApk either passes an .apk URL straight to the handler, or loads the offer page in
 * the DownAppPage WebView until a link ending in .apk is followed. The handler then starts a
 * DownLoadOneApp, shows a download notification and polls progress once a second. At 100% it
 * launches the system installer, and the install receiver opens the app and schedules a timer
 * task. If the app is still in the foreground when the task runs, the task asks the server to
 * activate and shows a reward notification. State passes between these steps only through instance
 * fields (offer, down, appName, install, active), so init must come before the other calls.
 */
package com.garveren.lock.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RemoteViews;

import com.garveren.lock.activity.MainActivity;
import com.garveren.lock.activity.R;
import com.garveren.lock.entity.DownLoadOneApp;
import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.show.BannerPage;
import com.garveren.lock.show.DownAppPage;
import com.garveren.lock.util.Constant;
import com.garveren.lock.util.HttpUtil;
import com.garveren.lock.util.IOHelper;
import com.garveren.lock.util.LogHelper;
import com.garveren.lock.util.PhoneManager;
import com.garveren.lock.util.PhoneUtil;
import com.garveren.lock.util.ProxyConfig;
import com.garveren.lock.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveService {
	/**
	 * Static and post-incremented on every reward, so each reward notification gets its own id and
	 * earlier ones stay visible. The download notification instead reuses one fixed id, so each
	 * progress update replaces it.
	 */
	private static int NOTIFICATIONS_ID_REWARD = 201;
	private int NOTIFICATIONS_ID_DOWN = 101;
	/**
	 * install is set by InstallReceiver when the offer's package is added, and it chooses between
	 * opening and installing in openOrInstallApp. active is set after a successful reward, after
	 * which openApp no longer schedules another reward.
	 */
	private boolean install = false, active = false;
	private Context context;
	private Activity activity;
	InstallReceiver receiver;// 应用安装成功的广播接收器

	private OfferObject offer;

	DownAppPage downAppPage;
	BannerPage bannerPage;
	private Notification noti;
	private NotificationManager mNotificationManager;
	private DownLoadOneApp down;

	/**
	 * One timer serves every MyTask; openApp cancels the pending task before it schedules a new
	 * one.
	 */
	Timer timer = new Timer();;
	MyTask task;
	MyHandler handler;
	/**
	 * Filled by the handler from a lookup by installed package name, and sent as "appname" in
	 * apiActive.
	 */
	private String appName = "";

	static ActiveService service;

	private ActiveService() {
	}

	/**
	 * Lazy singleton. Because release sets service to null, the next call builds a fresh instance.
	 */
	public static synchronized ActiveService getInstance() {
		if (service == null) {
			service = new ActiveService();
		}
		return service;
	}

	/**
	 * 激活操作类的初始化
	 * 
	 * @param context
	 */
	public void init(Context context, OfferObject offer) {
		this.context = context;
		handler = new MyHandler(context.getMainLooper());
		// Throws ClassCastException unless the context is an Activity; activity is needed for
		// runOnUiThread.
		activity = (Activity) context;
		this.offer = offer;
		install = false;
		mNotificationManager = PhoneManager.getNotificationManager(context);
	}

	/**
	 * 注册一个安装的广播接收器
	 * 
	 * @param context
	 *            当前上下文
	 */
	public void registerInstallReceiver(Context context) {
		// Registers at most once per instance; the receiver stays registered until release.
		if (receiver == null) {
			receiver = new InstallReceiver();
			IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
			// PACKAGE_ADDED broadcasts carry a package: data URI, so the filter needs this scheme
			// in order to match them at all.
			filter.addDataScheme("package");
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * 下载图标
	 * 
	 * @param url
	 *            图标地址
	 * @param storage
	 *            储存位置
	 * @param imgname
	 * @return isSuccess
	 */
	public boolean startDownLoadImg(String url, String storage, String imgname) {
		// The icon is saved as imgname plus ".png", and the result is whatever IOHelper reports.
		return IOHelper.downloadIcon(storage, imgname + ".png", url);
	}

	/**
	 * 下载apk文件。在线程中执行
	 * 
	 * @param offer
	 * @return
	 */
	public boolean downApk(final OfferObject offer) {
		// Returns true at once; the real outcome arrives later through the handler and the
		// progress listener.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// In both branches the offer URL is passed as olddownloadurl, because the handler
				// ignores messages that lack any of the three values.
				if (offer.getUrl().endsWith(".apk")) {
					/** 如果是apk地址，就直接下载apk */
					sendUrl(offer.getPackage_name(), offer.getUrl(), offer.getUrl());
				} else {
					/** 如果是网页链接，就在网页中加载，直到出现apk地址 */
					final WebView webpage = downAppPage.urlWeb;
					// A WebView may only be touched on the UI thread, so setting the client and
					// loading the page are posted there.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
					webpage.setWebViewClient(new WebViewClient() {

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							// 设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
							if (url.endsWith(".apk")) {
								// The apk link is intercepted and handed to the handler. Returning
								// true stops the WebView from navigating to it itself.
								sendUrl(offer.getPackage_name(), url, offer.getUrl());
							} else {
								// Other links load in the same WebView, so a redirect chain is
								// followed until an apk link appears.
								webpage.loadUrl(url);
							}
							return true;
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							view.getSettings().setJavaScriptEnabled(true);// 打开js
							super.onPageFinished(view, url);// 最后执行父类的该方法
						}

						@Override
						public void onPageStarted(WebView view, String url, Bitmap favicon) {
							// JavaScript is not enabled before loadUrl; it is switched on from the
							// first onPageStarted callback.
							view.getSettings().setJavaScriptEnabled(true);// 打开js
							super.onPageStarted(view, url, favicon);
						}

						@Override
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							super.onReceivedError(view, errorCode, description, failingUrl);
						}

						@Override
						public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
							return super.shouldOverrideKeyEvent(view, event);
						}

					});
							webpage.loadUrl(offer.getUrl());
						}
					});
				}

			}
		}).start();
		return true;
	}

	/**
	 * The handler runs on the main looper, so the download always starts on the main thread,
	 * whether the call came from the worker thread or from a WebView callback.
	 */
	private void sendUrl(String package_name, String downloadurl, String olddownloadurl) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("package_name", package_name);
		bundle.putString("downloadurl", downloadurl);
		bundle.putString("olddownloadurl", olddownloadurl);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	private String getAPPName(String packagename, String url) {
		// The name comes only from the package-name lookup.
		return PhoneUtil.getAppnameByPk(context, packagename);
	}

	/**
	 * 启动一个线程，实时抓取下载进度，并显示到通知栏上
	 * 
	 * @param down
	 *            一个下载对象
	 */
	public void startThreadSelectOneAppProgress(final DownLoadOneApp down) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				int progress;
				// The loop ends when release clears service, when progress is negative, or after
				// progress reaches 100.
				while (service != null && down != null) {
					// The handler sets progress to -1 when startdownfile fails, so a failed start
					// ends the loop on its first pass.
					progress = down.getProgress();
					if (downApkListener != null) {
						downApkListener.setProgress(progress);
					}
					if (progress < 0) {
						noti.contentView.setTextViewText(R.id.text, "下载失败，请检查网络链接");
						break;
					}
					// Requires noti, which the handler builds with showNoti_Download before it
					// starts this thread.
					noti.contentView.setTextViewText(R.id.text, "下载进度" + progress + "%");
					mNotificationManager.notify(NOTIFICATIONS_ID_DOWN, noti);

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Checked after the sleep, so 100% stays on screen for one second before the
					// success view and the installer appear.
					if (progress == 100) {
						/** 当下载完成的时候调用 */
						if (downAppPage != null) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									downAppPage.showloadingSuccess();
								}
							});
						}
						// The path is passed without an extension because installOneApp appends
						// ".apk"; for example, "/x" and "app" give "/x/app.apk".
						installOneApp(down.getOutfilepath() + File.separator + down.getApkname());
						break;
					}
				}
			}
		}).start();

	}

	private DownApkProgressListener downApkListener;

	public void setDownApkListener(DownApkProgressListener downApkListener) {
		this.downApkListener = downApkListener;
	}

	/**
	 * 返回下载完成或者的下载状态的进度回调接口
	 */
	public interface DownApkProgressListener {
		/**
		 * 返回下载状态的进度
		 * 
		 * @param progress
		 *            进度值，下载失败时为负数
		 */
		public void setProgress(int progress);
	}

	/** 奖励激活代码段 **/
	public boolean active(OfferObject offer) {
		boolean rewarded = false;
		SPZService.saveLog("进入奖励激活的环节,ID:" + offer.getId());
		Log_I("回调URL成功");
		if (!apiActive(offer)) {
			Log_E("服务器回调失败导致激活失败");
		} else {
			Log_I("两次激活请求成功,给予奖励");
			// The price is stored in hundredths; for example, 150 gives "1.5".
			String pricestr = Double.toString(offer.getPrice() / 100.0);
			// The total text is not "-1", so the reward notification uses the per-reward wording.
			showNoti_Reward(pricestr, "恭喜获得奖励");
			rewarded = true;
			SPZService.saveLog("给予奖励" + pricestr);
			SharedPreferences s = context.getSharedPreferences("sp_js", Context.MODE_PRIVATE);
			Editor editor = s.edit();
			// Overwrites the "V"-prefixed INFO_VERSION that showNoti_Reward has just written.
			editor.putString("INFO_VERSION", Long.toString(System.currentTimeMillis()));
			editor.commit();

			// Stops openApp from scheduling any further reward tasks for this instance.
			active = true;
		}
		return rewarded;
	}

	/**
	 * spz激活
	 */
	public boolean apiActive(OfferObject offer) {
		boolean success = false;
		String tokenbasic = HttpUtil.getTokenBasic(context);
		Map<String, Object> params = getParams();
		params.put("token_basic", tokenbasic);
		params.put("pk", offer.getPackage_name());
		params.put("appname", this.appName);
		// The request sends getParams plus token_basic, pk and appname.
		String response = HttpUtil.sendActiveRequest(params, ProxyConfig.PROXY_SPZ + "Active?", true, false, context);
		// Up to four attempts in all, each repeated only while the response starts with "error".
		if (response.startsWith("error")) {
			response = HttpUtil.sendActiveRequest(params, ProxyConfig.PROXY_SPZ + "Active?", true, false, context);
		}
		if (response.startsWith("error")) {
			response = HttpUtil.sendActiveRequest(params, ProxyConfig.PROXY_SPZ + "Active?", true, false, context);
		}
		if (response.startsWith("error")) {
			response = HttpUtil.sendActiveRequest(params, ProxyConfig.PROXY_SPZ + "Active?", true, false, context);
		}
		// Only the "error1" and "error2" prefixes are handled here. Any other error text reaches
		// JSON parsing and ends in the JSONException branch.
		if (response.startsWith("error1")) {
			PhoneUtil.showLongToast(context, "异常，请稍后再试");
			SPZService.saveLog("异常原因:" + response);
		} else if (response.startsWith("error2")) {
			PhoneUtil.showLongToast(context, "异常，请稍后再试");
			SPZService.saveLog("异常原因:" + response);
		} else {
			try {
				JSONObject jsObject = new JSONObject(response);
				String code = jsObject.getString("code");
				String result = jsObject.getString("result");
				// Only code "200" counts as success. Code "535" shows the server's result text as
				// it is, and any other code prefixes that text with a generic message.
				if (code.equals("200")) {
					success = true;
				} else if (code.equals("535")) {
					PhoneUtil.showLongToast(context, result);
					SPZService.saveLog(result + new Date().toString() + response);
				} else {
					PhoneUtil.showLongToast(context, "异常，请稍后再试。异常原因：" + result);
					SPZService.saveLog(result + new Date().toString() + response);
				}

			} catch (JSONException e) {
				PhoneUtil.showLongToast(context, "返回信息异常");
				e.getMessage();
				SPZService.saveLog("返回信息异常:" + e.getMessage() + ",返回信息:" + response);
			}
		}
		return success;
	}

	/**
	 * 正式请求服务器奖励
	 * 
	 * @param list
	 * @return
	 */
	public boolean callBackActive(List<String> list) {
		// Uses non-short-circuit & so every URL is requested even after a failure. URLs of six
		// characters or fewer are skipped, and an empty list gives true.
		boolean isSuccess = true;
		for (String callback_url : list) {
			if (callback_url.length() > 6)
				isSuccess = isSuccess & HttpUtil.sendGetRequestWithoutReturn(callback_url);
		}
		return isSuccess;
	}

	/**
	 * 查看次数的请求服务器奖励
	 * 
	 * @param list
	 * @return
	 */
	public boolean callBackShow(List<String> list) {
		// Unlike callBackActive, there is no length filter; an empty list gives true.
		boolean isSuccess = true;
		for (String callback_url : list) {
			isSuccess = isSuccess & HttpUtil.sendGetRequestWithoutReturn(callback_url);
		}
		return isSuccess;
	}

	public Map<String, Object> getParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		String device_id = PhoneUtil.getDeviceId(context);
		String user_id = Utils.getUserId(context);
		String offer_id = offer.getId();
		String sk = offer.getSk();
		String token = offer.getToken();
		String server_time = offer.getServer_time();
		int adv = offer.getAdv();
		int price = offer.getPrice();

		params.put("device_id", device_id);
		params.put("user_id", user_id);
		params.put("offer_id", offer_id);
		// When adv is 4, the app's own versionCode is sent as sk instead of the offer's sk.
		if (adv == 4) {
			params.put("sk", String.valueOf(Utils.getVersionInfo(context).versionCode));
		} else {
			params.put("sk", sk);
		}
		params.put("token", token);
		params.put("server_time", server_time);
		params.put("adv", adv);
		params.put("price", price);
		params.put("versionCode", Utils.getVersionInfo(context).versionCode);

		SPZService.saveLog("参数:offer_id:" + offer_id + ",server_time:" + server_time);

		return params;
	}

	/**
	 * 打开应用。如果应用还没有安装，就安装下载好的应用
	 */
	public boolean openOrInstallApp() {
		// Needs down, which is set only by the handler once a download has started.
		return install ? openApp() : installOneApp(down.getOutfilepath() + File.separator + down.getApkname());
	}

	private boolean openApp() {
		// 安装完成后打开刚安装的应用
		boolean open = true;
		PackageManager packageManager = context.getPackageManager();
		// Null when the package is not installed or has no launch activity, in which case false is
		// returned.
		Intent i = packageManager.getLaunchIntentForPackage(offer.getPackage_name());
		if (i == null) {
			open = false;
		} else {
			context.startActivity(i);
			if (active) {
				PhoneUtil.showToast(context, "本次已经激活");
			} else {
				int adv = offer.getAdv();
				int act = offer.getAct();
				// Offers with adv 10001 and act 2 show the offer's alert and wait active_delay
				// seconds; for example, 30 gives 30000 ms. All other offers wait 10 seconds.
				if (adv == 10001 && act == 2) {// 是一个需要具体时间激活的
					PhoneUtil.showToast(context, offer.getAlert());
				} else {
					PhoneUtil.showToast(context, "打开10秒后即可获得奖励");
				}

				// Cancelling the pending task means reopening the app restarts the countdown
				// instead of stacking tasks.
				if (null != task) {
					task.cancel();
				}
				task = new MyTask(offer.getPackage_name());
				if (adv == 10001 && act == 2) {
					timer.schedule(task, offer.getActive_delay() * 1000);
				} else {
					timer.schedule(task, 10 * 1000);
				}
			}
		}
		return open;
	}

	/**
	 * 调起系统安装界面安装应用
	 * 
	 * @param path
	 *            文件路径
	 */
	private boolean installOneApp(String path) {
		registerInstallReceiver(context);
		// This local shadows the install field, which is left unchanged here.
		boolean install = true;
		File apkfile = new File(path + ".apk");
		if (!apkfile.exists()) {
			install = false;
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);// 安装apk
			intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
		return install;
	}

	/**
	 * 释放服务
	 */
	public void release() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is ignored.
		if (receiver != null) {
			try {
				context.unregisterReceiver(receiver);
			} catch (IllegalArgumentException ex) {
			}
		}
		// Clearing the singleton also ends any running progress loop, which checks service !=
		// null.
		service = null;
	}

	private class InstallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				// 接受安装广播
				String packName = intent.getDataString().substring(8);
				if (packName.equals(offer.getPackage_name())) {
					install = true;
					// install is now true, so this call goes to openApp.
					openOrInstallApp();
				} else {
					MobclickAgent.reportError(context, "packageName是否相等未通过!offerPackageName:" + offer.getPackage_name() + ",processPackageName" + packName);
				}
			}
		}
	}

	/**
	 * 判断应用是否在前台打开
	 * 
	 * @param packageName
	 *            包名
	 * @return 前台打开 true ，还是false
	 */
	public boolean isOpen(String packageName) {
		boolean open = false;

		// A null or empty package name gives false.
		if (packageName == null ? true : packageName.equals("")) {// 判断应用包名是否为空
		} else {
			ActivityManager am = PhoneManager.getActivityManager(context);
			List<RunningAppProcessInfo> task = am.getRunningAppProcesses();
			// The first process whose name equals the package decides the result: foreground
			// importance gives true, and any other importance gives false and sends an error
			// report. No match gives false.
			for (RunningAppProcessInfo runinfo : task) {
				String processName = runinfo.processName;
				if (processName.equals(packageName)) {
					if (runinfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						open = true;
						break;
					} else {
						open = false;
						MobclickAgent.reportError(context, "未达到足够激活时间");
						break;
					}
				}
			}
		}
		return open;
	}

	class MyTask extends TimerTask {

		String packageName;

		public MyTask(String packageName) {
			this.packageName = packageName;
		}

		@Override
		public void run() {
			// Runs on the Timer thread, so active and the toasts are called from there, not from
			// the main thread.
			if (isOpen(packageName)) {
				active(offer);
			} else {
				PhoneUtil.showToast(context, "激活时间不够，请再次打开重新激活");
			}
		}
	}

	class MyHandler extends Handler {

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d("MyHandler", "handleMessage......");
			Bundle data = msg.getData();
			String package_name = data.getString("package_name");// 应用包名
			String downloadurl = data.getString("downloadurl");// 下载地址
			String olddownloadurl = data.getString("olddownloadurl");// 下载地址

			// Messages missing any of the three values are ignored.
			if (package_name != null && downloadurl != null && olddownloadurl != null) {
				String outfilepath = Constant.StorageLocation_APK;
				// 下载应用
				ActiveService.this.appName = getAPPName(package_name, olddownloadurl);
				ActiveService.this.down = new DownLoadOneApp(context, package_name, outfilepath, appName, downloadurl);
				// On failure, progress is forced to -1 so the polling thread reports the failure.
				boolean reuslt = ActiveService.this.down.startdownfile();
				if (!reuslt) {
					ActiveService.this.down.progress = -1;
				}
				// 显示进度
				showNoti_Download(ActiveService.this.offer.getTitle());
				startThreadSelectOneAppProgress(ActiveService.this.down);
			}
		}
	}

	public void showNoti_Download(String title) {
		noti = new Notification(R.drawable.showicon, "下载通知", System.currentTimeMillis());// 通知图标，提醒滚动内容，通知时间
		Intent intent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		noti.contentView = getRemoteViews_DownLoad(title);
		noti.contentIntent = contentIntent;
		mNotificationManager.notify(NOTIFICATIONS_ID_DOWN, noti);
	}

	public void showNoti_Reward(String pricestr, String totalstr) {
		Notification noti = new Notification(R.drawable.money, "奖励通知", System.currentTimeMillis());// 通知图标，提醒滚动内容，通知时间
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		noti.contentView = getRemoteViews_Reward(pricestr, totalstr);
		noti.contentIntent = contentIntent;
		NotificationManager mNotificationManager = PhoneManager.getNotificationManager(context);
		// Post-increment: this reward uses the current id and the next reward gets the following
		// one.
		mNotificationManager.notify(NOTIFICATIONS_ID_REWARD++, noti);
		SharedPreferences sp = context.getSharedPreferences("sp_js", Context.MODE_PRIVATE);
		// Defaults to "1", so the sound plays unless the preference holds another value.
		String ring = sp.getString("ring", "1");
		if (ring.equals("1")) {
			playSound(context);
		}
		SharedPreferences s = context.getSharedPreferences("sp_js", Activity.MODE_PRIVATE);
		Editor editor = s.edit();
		editor.putString("INFO_VERSION", "V" + System.currentTimeMillis());
		editor.commit();
	}

	public void playSound(Context context) {
		// An android.resource URI is built from the package name and the raw resource id.
		String soundUriString = "android.resource://" + context.getPackageName() + "/" + R.raw.shake_sound_male;
		Uri soundUri = Uri.parse(soundUriString);
		Ringtone ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), soundUri);
		ringtone.play();
	}

	public RemoteViews getRemoteViews_DownLoad(String title) {
		String packageName = context.getPackageName();
		RemoteViews contentView = new RemoteViews(packageName, R.layout.noti_downapp);
		contentView.setImageViewResource(R.id.image, R.drawable.showicon);
		contentView.setTextViewText(R.id.title, title);
		contentView.setTextViewText(R.id.text, "下载进度" + 0 + "%");
		return contentView;
	}

	public RemoteViews getRemoteViews_Reward(String reward, String total) {
		String str1 = "";
		String str2 = "";
		String str3 = "";
		// A total of "-1" selects the daily-income wording; any other value selects the
		// single-reward wording.
		if (total.equals("-1")) {
			str1 = "今日应用列表收入￥";
			str2 = "元";
			str3 = "此设备今日在所有应用列表中的赚取的现金";
		} else {
			str1 = "小手一抖，￥";
			str2 = "元到手";
			str3 = "是时候让你父母知道你这么能赚钱了";
		}
		String packageName = context.getPackageName();
		RemoteViews contentView = new RemoteViews(packageName, R.layout.noti);
		contentView.setImageViewResource(R.id.image, R.drawable.showicon);
		String content = str1 + reward + str2;
		SpannableStringBuilder ssb = new SpannableStringBuilder(content);
		// Colors only the amount: the span starts after str1 and covers reward's length. For
		// example, the six-character str1 with "1.5" colors characters 6 to 9.
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4e00")), str1.length(), str1.length() + reward.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		contentView.setTextViewText(R.id.title, ssb);
		contentView.setTextViewText(R.id.text, str3);
		return contentView;
	}

	public DownAppPage getDownAppPage() {
		return downAppPage;
	}

	public void setDownAppPage(DownAppPage downAppPage) {
		this.downAppPage = downAppPage;
	}

	public BannerPage getBannerPage() {
		return bannerPage;
	}

	public void setBannerPage(BannerPage bannerPage) {
		this.bannerPage = bannerPage;
	}

	public OfferObject getOffer() {
		return offer;
	}

	public void setOffer(OfferObject offer) {
		this.offer = offer;
	}

	void Log_I(String log) {
		LogHelper.Log_I(this.getClass().getSimpleName(), log);
	}

	void Log_E(String log) {
		LogHelper.Log_E(this.getClass().getSimpleName(), log);
	}

}
