/*
 * Connects the page shown in an OfferWebView to device, download, install and points operations,
 * with each public method serving as a call the page's script makes. Query methods such as
 * checkApkStatus, getInstalledPackages and getServerSettings return JSON text, and action methods
 * act on the device. checkApkStatus returns one of eight status strings, and onTaskStart accepts
 * those same eight strings to pick a download, cancel, install, launch or reward step. Work that
 * must not run on the calling thread is posted through the shared Handler.
 */
package ecom.easou.mads.offerwall;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import ecom.easou.mads.offerwall.a.AppInstallChecker;
import ecom.easou.mads.offerwall.b.DownloadManager;
import ecom.easou.mads.offerwall.currency.CurrencyManager;
import ecom.easou.mads.offerwall.d.SendLogCallbackTask;
import ecom.easou.mads.offerwall.d.SendLogTask;
import ecom.easou.mads.offerwall.e.OfferTaskStore;
import ecom.easou.mads.offerwall.f.OfferItem;
import ecom.easou.mads.offerwall.util.ApkUtils;
import ecom.easou.mads.offerwall.util.DeviceUtils;
import ecom.easou.mads.offerwall.util.Logger;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JavaScriptInterface {
	private Context context;
	private OfferWebView webView;
	/**
	 * Bound to the Looper of the thread that constructs this object, so every Runnable posted
	 * below runs on that thread rather than on the thread that invoked the method.
	 */
	private Handler handler = new Handler();

	public JavaScriptInterface(Context context, OfferWebView webView) {
		this.context = context;
		this.webView = webView;
	}

	/**
	 * 页面加载完bridge初始化完成之后调用
	 */
	public void onLoaded() {
		try {
			Logger.i("JavaScriptInterface", "js invoke onLoaded");
		} catch (Exception e) {
			Logger.e("JavaScriptInterface", "js invoke onLoaded", e);
		}
	}

	/**
	 * 获取服务器业务数据
	 */
	public String getServerSettings() {
		Logger.i("JavaScriptInterface", "js invoke getAppInstalled");
		// Filled from the config map; if an exception is thrown partway, the entries already
		// copied are kept, so the result is at least "{}" and never null.
		JSONObject settings = new JSONObject();

		try {
			Map<String, String> defaultSettings = OfferWallConfig
					.getServerSettings(context);

			for (Map.Entry<String, String> entry : defaultSettings.entrySet()) {
				settings.put(entry.getKey(), entry.getValue());
			}

		} catch (Exception e) {
			Logger.e("JavaScriptInterface", "js invoke getServerSettings", e);
		}

		return settings.toString();
	}

	/**
	 * 获取设备已安装的包名
	 */
	public String getInstalledPackages() {
		Logger.i("JavaScriptInterface", "js invoke getAppInstalled");
		JSONArray jsonArray = new JSONArray();
		try {
			PackageManager pm = context.getPackageManager();
			// Flag value 0 requests no extra package details; only packageName and applicationInfo
			// are read below.
			List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);

			for (PackageInfo packageInfo : packageInfoList) {
				// 过滤系统应用
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("p", packageInfo.packageName);
					jsonArray.put(jsonObject);
				}
			}
		} catch (Exception e) {
			Logger.e("JavaScriptInterface", "js invoke getInstalledPackages", e);
		}

		return jsonArray.toString();
	}

	/**
	 * 启动一个应用任务
	 */
	public void onTaskStart(String json) {
		Logger.i("JavaScriptInterface", "checkApkStatus");

		try {
			// All nine keys are required: getString and getInt throw when a key is missing, and
			// the catch at the end then drops the whole request with no action taken.
			JSONObject jsonObj = new JSONObject(json);
			String status = jsonObj.getString("status");
			String packageName = jsonObj.getString("pn");
			String durl = jsonObj.getString("durl");
			String endlog = jsonObj.getString("endlog");
			int points = jsonObj.getInt("po");
			String alog = jsonObj.getString("alog");
			String id = jsonObj.getString("id");
			String appName = jsonObj.getString("name");
			int step = jsonObj.getInt("step");
			// Decoded the same way as in checkApkStatus, so both methods derive the same write
			// destination and download key from a given durl.
			durl = java.net.URLDecoder.decode(durl, "UTF-8");

			// This one item is what the download, cancel, task-store and reward calls below all
			// receive.
			final OfferItem item = new OfferItem.OfferItemBuilder()
					.name(appName).id(id).packageName(packageName)
					.points(points).activateLog(alog).durl(durl)
					.endLog(endlog).webView(webView).build();

			if ("ACTIVATE_DOWNLOADED".equals(status)) {
				DownloadManager downloadManager = DownloadManager
						.getInstance(context);
				final String writeDest = downloadManager.getWriteDest(durl);

				// 安装程序
				ApkUtils.install(context, writeDest);
				// Recorded under the package name once the install is requested; the
				// UNACTIVATE_DOWNLOADED branch does the same.
				OfferTaskStore.getInstance(context).put(packageName, item);

			} else if ("ACTIVATE_DOWNLOADING".equals(status)
					|| "UNACTIVATE_DOWNLOADING".equals(status)) {
				DownloadManager downloadManager = DownloadManager
						.getInstance(context);
				// 取消下载
				downloadManager.cancel(item);

			} else if ("ACTIVATE_UNDOWNLOADED".equals(status)) {
				DownloadManager downloadManager = DownloadManager
						.getInstance(context);
				// 开启下载任务
				downloadManager.download(item);

			} else if ("ACTIVATE_INSTALLED".equals(status)) {

				// 启动程序
				ApkUtils.launchApp(context, packageName);

				// Only step 2 with positive points grants a reward. For example, step=2 with po=50
				// posts grantReward; step=2 with po=0, or step=1 with any points, only sends the
				// activate log.
				if (2 == step) {
					if (points > 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								ApkUtils.grantReward(context, item);
							}
						});
					} else {
						sendLog(item.getActivateLog());
					}
				} else {
					sendLog(item.getActivateLog());
				}

			} else if ("UNACTIVATE_DOWNLOADED".equals(status)) {
				DownloadManager downloadManager = DownloadManager
						.getInstance(context);
				String writeDest = downloadManager.getWriteDest(durl);

				// 安装程序
				ApkUtils.install(context, writeDest);
				OfferTaskStore.getInstance(context).put(packageName, item);

			} else if ("UNACTIVATE_UNDOWNLOADED".equals(status)) {
				DownloadManager downloadManager = DownloadManager
						.getInstance(context);
				// 开启下载任务
				downloadManager.download(item);

			} else if ("UNACTIVATE_INSTALLED".equals(status)) {
				// For an installed app that is not yet activated, the reward is granted without
				// launching the app.
				handler.post(new Runnable() {
					@Override
					public void run() {
						ApkUtils.grantReward(context, item);
					}
				});

			} else {
				// An unknown status only logs a warning, and nothing else happens.
				Logger.w("JavaScriptInterface", "Don't recognise status: "
						+ status);
			}

		} catch (Exception e) {
			Logger.e("JavaScriptInterface", "onTaskStart", e);
		}
	}

	/**
	 * 检测应用程序的状态， 根据不同状态得到要执行的不同动作
	 */
	public String checkApkStatus(String json) {
		Logger.i("JavaScriptInterface", "checkApkStatus");

		JSONObject resultObj = new JSONObject();

		try {
			// Only pn and durl are read; any other keys in the request are ignored.
			JSONObject jsonObj = new JSONObject(json);
			String packageName = jsonObj.getString("pn");
			String durl = jsonObj.getString("durl");
			durl = java.net.URLDecoder.decode(durl, "UTF-8");

			DownloadManager downloadManager = DownloadManager
					.getInstance(context);
			String writeDest = downloadManager.getWriteDest(durl);
			// If anything throws before the status is stored, the method returns "{}" with no
			// status key.
			String activateStauts = "";

			// 已激活
			if (AppInstallChecker.isActivated(context, packageName)) {

				// 启动应用
				if (ApkUtils.isInstalled(context, packageName)) {
					activateStauts = "ACTIVATE_INSTALLED";
					// 开始安装应用
				} else if (downloadManager.isDownloaded(writeDest)) {
					activateStauts = "ACTIVATE_DOWNLOADED";
					// 取消下载
				} else if (downloadManager.isDownloading(durl)) {
					activateStauts = "ACTIVATE_DOWNLOADING";
					// 开始下载
				} else {
					activateStauts = "ACTIVATE_UNDOWNLOADED";
				}
				// 未激活
			} else {
				// 领取奖励
				if (ApkUtils.isInstalled(context, packageName)) {
					activateStauts = "UNACTIVATE_INSTALLED";
					// 开始安装应用
				} else if (downloadManager.isDownloaded(writeDest)) {
					activateStauts = "UNACTIVATE_DOWNLOADED";
					// 取消下载
				} else if (downloadManager.isDownloading(durl)) {
					activateStauts = "UNACTIVATE_DOWNLOADING";
					// 开始下载
				} else {
					activateStauts = "UNACTIVATE_UNDOWNLOADED";
				}
			}

			resultObj.put("status", activateStauts);

		} catch (Exception e) {
			Logger.e("JavaScriptInterface", "checkApkStatus", e);
		}

		return resultObj.toString();
	}

	/**
	 * 设置货币名称
	 */
	public void setCurrencyName(String currencyName) {
		Logger.i("JavaScriptInterface", "js invoke setCurrencyName");

		try {
			CurrencyManager.getInstance(context).setCurrencyName(currencyName);
		} catch (Exception e) {
			Logger.e("JavaScriptInterface", "js invoke setCurrencyName", e);
		}
	}

	/**
	 * 获取积分
	 */
	public String getPoints() {
		Logger.i("JavaScriptInterface", "js invoke getPoints");
		// On failure the bare text "0" is returned instead of an object; on success the result
		// looks like {"points":120}.
		String json = "0";

		try {
			int points = CurrencyManager.getInstance(context).getPoints();
			json = "{\"points\":" + points + "}";
		} catch (Exception e) {
			Logger.e("JavaScriptInterface", "js invoke addPoints", e);
		}

		return json;
	}

	/**
	 * 增加积分
	 */
	public void addPoints(String points) {
		Logger.i("JavaScriptInterface", "js invoke addPoints");

		try {
			// A non-numeric argument such as "12a" makes parseInt throw, which is caught and
			// logged, and the points stay unchanged.
			CurrencyManager.getInstance(context).addPoints(
					Integer.parseInt(points));
		} catch (Exception e) {
			Logger.e("JavaScriptInterface", "js invoke addPoints", e);
		}
	}

	/**
	 * 花费积分
	 */
	public void subPoints(String points) {
		Logger.i("JavaScriptInterface", "js invoke subPoints");

		try {
			CurrencyManager.getInstance(context).subPoints(
					Integer.parseInt(points));
		} catch (Exception e) {
			Logger.e("JavaScriptInterface", "js invoke subPoints", e);
		}
	}

	/**
	 * 返回按键 js调用举例：backPressed();
	 */
	public void backPressed() {
		Logger.i("JavaScriptInterface", "js invoke backPressed");
		((Activity) context).finish();
	}

	/**
	 * 刷新 js调用举例：refresh();
	 */
	public void refresh() {
		Logger.i("JavaScriptInterface", "js invoke refresh");

		handler.post(new Runnable() {
			@Override
			public void run() {
				webView.reload();
			}
		});
	}

	/**
	 * 设置网络 js调用举例：setNetworkState();
	 */
	public void setNetworkState() {
		try {
			ApkUtils.openNetworkSettings(context);
		} catch (Exception e) {
			Logger.e("JavaScriptInterface", "js invoke setNetworkState", e);
		}
	}

	/**
	 * 获取publisherid js调用举例：getPublisherId();
	 */
	public String getPublisherId() {
		// The id is inserted between quotes as is. "123_45" gives {"publisherId":"123_45"}, and an
		// unset id gives {"publisherId":"null"}.
		return "{\"publisherId\":\"" + OfferWalls.getPublisherId() + "\"}";
	}

	/**
	 * 判断是否模拟器 js调用举例：isEmulator();
	 */
	public boolean isEmulator() {
		return DeviceUtils.isEmulator();
	}

	public void log(String log) {
		Logger.i("console", log);
	}

	/**
	 * js调用举例：getIntradayDownloadCount();
	 */
	public int getIntradayDownloadCount() {
		return DownloadManager.getInstance(context).getIntradayDownloadCount();
	}

	/**
	 * js调用举例：setDetaiShown(true);
	 */
	public void setDetaiShown(boolean detailShown) {
		webView.setDetailShown(detailShown);
	}

	public void sendLog(final String url) {
		Logger.i("JavaScriptInterface", "js invoke sendLog");

		// Posted so the log task is created and started on the handler's thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				new SendLogTask().execute(url);
			}
		});
	}

	public void sendLogWithCallback(final String url, final String jsCallback) {
		Logger.i("JavaScriptInterface", "js invoke sendLogWithCallback");

		handler.post(new Runnable() {

			@Override
			public void run() {
				// The task receives the callback name and the web view along with the URL.
				new SendLogCallbackTask(jsCallback, webView).execute(url);
			}
		});
	}

}
