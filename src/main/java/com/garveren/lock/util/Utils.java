/*
 * Static helpers shared across the app. getUserInfo builds a Bundle from the "sp_js" shared
 * preferences, package version, device data and token. The launch methods pass that Bundle to
 * ImpVertwoActivity, here or in another package. getCount asks the server how many tasks remain,
 * and the meta-data getters read values from the manifest through getBundle. The reward
 * notifications share the static id counter, read or write "ring" and "INFO_VERSION" in "sp_js",
 * and may play a sound. The rest are small standalone formatting, validation and package-lookup
 * helpers.
 */
package com.garveren.lock.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.RemoteViews;

import com.garveren.lock.activity.MainActivity;
import com.garveren.lock.activity.R;
import com.garveren.lock.entity.OfferObject;
import com.garveren.spzpart.ImpVertwoActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	/**
	 * Starts this app's ImpVertwoActivity with the getUserInfo Bundle nested under "userInfo".
	 * NEW_TASK is needed when the context is not an Activity, and EXCLUDE_FROM_RECENTS keeps the
	 * screen out of the recents list.
	 */
	public static void startMainImpVerwoActivity(Context context) {
		Bundle bundle = getUserInfo(context);
		Intent i = new Intent();
		i.setClass(context, ImpVertwoActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		if (bundle != null) {
			i.putExtra("userInfo", bundle);
		}
		context.startActivity(i);
	}

	/**
	 * Builds the component from the package name plus ".VideoActivity", so "a.b" targets
	 * "a.b.VideoActivity". Unlike startPartImpVerwoActivity, the bundle's keys are copied flat
	 * into the intent instead of being nested.
	 */
	public static void gotoPartVideoActivity(Context context, String nextApplcationName, Bundle bundle) {
		Intent i = new Intent();
		if (nextApplcationName != null) {
			ComponentName componetName = new ComponentName(nextApplcationName, nextApplcationName + ".VideoActivity");
			i.setComponent(componetName);
		}
		i.putExtras(bundle);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * Collects the identity and config values that the launched activities read. "isRing" defaults
	 * to "1" when nothing is stored, so sound is on until "ring" is written.
	 */
	public static Bundle getUserInfo(Context context) {
		Bundle data = new Bundle();
		data.putBoolean("isDebug", ProxyConfig.isDebug);
		data.putInt("versionCode", getVersionInfo(context).versionCode);
		data.putString("user_id", getUserId(context));
		data.putString("device_id", PhoneUtil.getDeviceId(context));
		data.putString("token_basic", HttpUtil.getTokenBasic(context));
		data.putInt("config", 3);
		data.putInt("device_sim", PhoneUtil.getSimState(context));
		data.putString("game_url", "http://update.game.example/game/2048/index.html");
		String isRing = context.getSharedPreferences("sp_js", Context.MODE_PRIVATE).getString("ring", "1");
		data.putString("isRing", isRing);
		return data;
	}

	/**
	 * Uses the same "userInfo" key as startMainImpVerwoActivity, so the target activity reads its
	 * data the same way on both routes. The class is the package name plus ".ImpVertwoActivity".
	 */
	public static void startPartImpVerwoActivity(Context context, String nextApplcationName, Bundle bundle) {
		Intent i = new Intent();
		if (nextApplcationName != null) {
			ComponentName componetName = new ComponentName(nextApplcationName, nextApplcationName + ".ImpVertwoActivity");
			i.setComponent(componetName);
		}
		if(bundle != null){
			i.putExtra("userInfo", bundle);
		}
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	
	/**
	 * Returns an empty string until a "userId" has been stored in "sp_js".
	 */
	public static String getUserId(Context context){
		return context.getSharedPreferences("sp_js", Context.MODE_PRIVATE).getString("userId", "");
	}
	
	/**
	 * Posts the user, device, offer and version fields to the "TaskSurplus" endpoint and returns
	 * the integer "result" field. A reply of {"result":5} gives 5. A null response, bad JSON or a
	 * reply without "result" (getInt throws) gives -1.
	 */
	public static int getCount(OfferObject offer, Context context){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUserId(context));
		params.put("device_id", PhoneUtil.getDeviceId(context));
		params.put("adv", offer.getAdv());
		// An offer act of 0 is sent as 2; any other value is sent unchanged.
		params.put("act", (offer.getAct() == 0) ? 2 : offer.getAct());
		params.put("versionCode", getVersionInfo(context).versionCode);
		params.put("token_basic", HttpUtil.getTokenBasic(context));

		StringBuffer proxy = new StringBuffer(ProxyConfig.PROXY_SPZ);
		proxy.append("TaskSurplus");
		String result = HttpUtil.sendHTTPSRequestByMap(params,proxy.toString(), context, false, true);
		int i = -1;
		if (result == null) {
			i = -1;
		} else {
			JSONObject jsonresult;
			try {
				jsonresult = new JSONObject(result);
				i = jsonresult.getInt("result");
			} catch (JSONException e) {
				e.printStackTrace();
				i = -1;
			}
		}
		return i;
	}
	
		/*
	 * 判断服务是否开启
	 */
	public static boolean isServiceRun(Context context, String ServiceName) {
		boolean isRun = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services are scanned, and matching is on the full class name,
		// so a short name never matches.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
		for (ActivityManager.RunningServiceInfo info : serviceList) {
			if (info.service.getClassName().equals(ServiceName)) {
				isRun = true;
				break;
			}
		}
		return isRun;
	}
	
	
	/**
	 * Starts at 201 and is incremented on each reward notification, so every notification gets its
	 * own id and does not replace an earlier one.
	 */
	private static int NOTIFICATIONS_ID_REWARD = 201;

	/**
	 * Returns "" when there is no meta-data, no "DEBUG" key, or the lookup throws. Non-string
	 * values come back through toString, so a boolean true becomes "true".
	 */
	public static String getDebugMode(Context context) {
		String debugstr = "";
		try {
			Bundle metaData = getBundle(context);
			if (null == metaData) {
				return "";
			}
			Object debug = metaData.get("DEBUG");
			if (null != debug) {
				debugstr = debug.toString();
				if (null == debugstr) {
					Log.i("SPZ_", "Could not read DEBUG meta-data from AndroidManifest.xml.");
				}
			}
		} catch (Throwable throwable) {
			debugstr = "";
			throwable.printStackTrace();

		}
		return debugstr;
	}

	/**
	 * Same lookup as getDebugMode, but for the "LOG" key.
	 */
	public static String getLogMode(Context context) {
		String logstr = "";
		try {
			Bundle metaData = getBundle(context);
			if (null == metaData) {
				return "";
			}
			Object log = metaData.get("LOG");
			if (null != log) {
				logstr = log.toString();
			}
		} catch (Throwable throwable) {
			logstr = "";
			throwable.printStackTrace();
		}
		return logstr;
	}
	
	/**
	 * General form of the two getters above for any key, with the same "" fallback.
	 */
	public static String getMetaByKey(Context context, String key) {
		String logstr = "";
		try {
			Bundle metaData = getBundle(context);
			if (null == metaData) {
				return "";
			}
			Object log = metaData.get(key);
			if (null != log) {
				logstr = log.toString();
			}
		} catch (Throwable throwable) {
			logstr = "";
			throwable.printStackTrace();
		}
		return logstr;
	}

	/**
	 * 转换为屏幕分辨率
	 * 
	 * @param aPixels
	 *            相应于屏幕分辨率为160的分辨率
	 * @param aDensity
	 *            当前屏幕分辨率密度
	 * 
	 * @return 屏幕分辨率
	 */
	public static int convertToScreenPixels(int aPixels, double aDensity) {
		// The cast truncates toward zero: 3 pixels at density 1.5 gives 4.5, returned as 4.
		return (int) convertToScreenPixels((double) aPixels, aDensity);
	}

	/**
	 * 转换为屏幕分辨率
	 * 
	 * @param aPixels
	 *            相应于屏幕分辨率为160的分辨率
	 * @param aDensity
	 *            当前屏幕分辨率密度
	 * 
	 * @return 屏幕分辨率
	 */
	public static double convertToScreenPixels(double aPixels, double aDensity) {
		// A density of zero or below returns the input unchanged instead of scaling it.
		return aDensity > 0 ? (aPixels * aDensity) : aPixels;
	}

	/**
	 * GZIP解压数据
	 * 
	 * @param inputStream
	 *            压缩数据
	 * @return 返回String型数据
	 */
	public static String guzipCompress(InputStream inputStream) {
		// Returns null for a null stream or on an IO error; any bytes read before the error are
		// discarded.
		String strResponse = null;
		if (inputStream != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				GZIPInputStream gzip = new GZIPInputStream(inputStream);
				byte[] buffer = new byte[256];// 每次读取字节数大小
				// Reads 256-byte chunks until read returns a negative count at end of stream.
				while (true) {
					int n = gzip.read(buffer);
					if (n < 0)
						break;
					bos.write(buffer, 0, n);
				}
				// Decodes only after all bytes are gathered, so a multi-byte UTF-8 character split
				// across two chunks still decodes whole.
				strResponse = bos.toString("UTF-8");
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return strResponse;

	}

	/**
	 *
	 * 功能：获取应用的meta-data
	 * 
	 * @return 元数据Bundle
	 */
	private static Bundle getBundle(Context context) throws PackageManager.NameNotFoundException {
		// Throws NameNotFoundException to its callers, which catch everything. The returned
		// metaData is null when the manifest declares none, so callers check it.
		PackageManager localPackageManager = context.getPackageManager();
		ApplicationInfo localApplicationInfo = localPackageManager.getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA);
		return localApplicationInfo.metaData;
	}

	/**
	 * 获取版本信息
	 */
	public static PackageInfo getVersionInfo(Context context) {
		// Returns null when the lookup throws.
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo;
	}

	/**
	 * 获取应用详情页面intent
	 */
	public static Intent getShowInstalledAppDetails(Context context, String packageName) {
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= 9) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口

			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			Uri uri = Uri.fromParts("package", packageName, null);
			intent.setData(uri);
		} else { // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）

			// 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
			final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra(appPkgName, packageName);
		}
		return intent;
	}

	/**
	 * Returns false when the package has no launch intent, for example when it is not installed or
	 * has no launcher activity.
	 */
	public static boolean openOneApp(Context context, String packagename) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(packagename);
		if (intent == null) {
			return false;
		}
		context.startActivity(intent);
		return true;
	}

	public static boolean installOneApp(Context context, File apkfile) {

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		return true;
	}

	/**
	 * Always gives two decimals and at least one integer digit: 0.5 becomes "0.50" and 3.14159
	 * becomes "3.14".
	 */
	public static String doubleformat1(double in) {
		DecimalFormat myformat = new DecimalFormat("#0.00");
		return myformat.format(in);
	}

	/**
	 * total picks one of three text pairs: "-1", "1" or any other value. The title is text1 +
	 * reward + text2.
	 */
	private static RemoteViews getRemoteViews_Reward(String reward, String total, Context context) {
		String text1, text2, text3;
		if (total.equals("-1")) {
			text1 = "今日应用列表收入￥";
			text2 = "元";
			text3 = "此设备今日在所有应用列表中的赚取的现金";
		} else if (total.equals("1")) {
			text1 = "努力游戏，";
			text2 = "元奖励";
			text3 = "是时候让你父母知道你这么能赚钱了";
		} else {
			text1 = "小手一抖，￥";
			text2 = "元到手";
			text3 = "是时候让你父母知道你这么能赚钱了";
		}

		String packageName = context.getPackageName();
		RemoteViews contentView = new RemoteViews(packageName, R.layout.noti);
		contentView.setImageViewResource(R.id.image, R.drawable.showicon);
		String title = text1 + reward + text2;
		SpannableStringBuilder style = new SpannableStringBuilder(title);
		// Colors only the reward part, from text1.length() to text1.length() + reward.length().
		// With a 5-character text1 and reward "0.30", that is characters 5 to 9.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4e00")), text1.length(),
				text1.length() + reward.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		contentView.setTextViewText(R.id.title, style);
		contentView.setTextViewText(R.id.text, text3);

		return contentView;
	}

	@JavascriptInterface
	public static void showNoti_Reward(String pricestr, String totalstr,
			Context context) {
		// Whether to play the sound comes from the stored "ring" preference, which defaults to
		// "1".
		Notification noti = new Notification(R.drawable.money, "奖励通知",
				System.currentTimeMillis());
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		noti.contentView = getRemoteViews_Reward(pricestr, totalstr, context);
		noti.contentIntent = contentIntent;
		PhoneManager.getNotificationManager(context).notify(NOTIFICATIONS_ID_REWARD++, noti);
		
		String result = context.getSharedPreferences("sp_js",Context.MODE_PRIVATE).getString("ring", "1");
		if (result.equals("1")) playSound(context);
		// Stores a new "V"-prefixed timestamp under "INFO_VERSION" after each notification.
		context.getSharedPreferences("sp_js",Context.MODE_PRIVATE).edit().putString("INFO_VERSION", "V"+System.currentTimeMillis()).commit();
	}

	/**
	 * Same as the three-argument overload, except the caller passes the sound choice instead of it
	 * being read from preferences.
	 */
	@JavascriptInterface
	public static void showNoti_Reward(String pricestr, String totalstr,
			Context context, String isRing) {
		Notification noti = new Notification(R.drawable.money, "奖励通知",
				System.currentTimeMillis());
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		noti.contentView = getRemoteViews_Reward(pricestr, totalstr, context);
		noti.contentIntent = contentIntent;
		PhoneManager.getNotificationManager(context).notify(NOTIFICATIONS_ID_REWARD++, noti);
		
		if (isRing.equals("1")) playSound(context);
		context.getSharedPreferences("sp_js",Context.MODE_PRIVATE).edit().putString("INFO_VERSION", "V"+System.currentTimeMillis()).commit();
	}

	@JavascriptInterface
	public static boolean isShowing(Context context,String packagename) {
		// Looks only at the top activity of the most recent task, so the method is true only when
		// that package is in front.
		ActivityManager manager= (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1); 
		if(runningTaskInfos.size()>0) {
		  String topPackageName = runningTaskInfos.get(0).topActivity.getPackageName();
		  if(topPackageName.equals(packagename)) {
			 return true;
		  }
		}
		return false;
	}
	
	
	/*
	 * 弹出提示音
	 */
	private static void playSound(Context context) {
		// Builds an android.resource URI for the raw "money" sound in this package.
		String uri = "android.resource://"+context.getPackageName()+"/"+R.raw.money;
		Uri soundUri = Uri.parse(uri);
		Ringtone rt = RingtoneManager.getRingtone(context.getApplicationContext(), soundUri);
		rt.play();
	}
	
	/**
	 * 获取程序版本号
	 */
	public static int getVersionCode(Context context, String packageName) {
		// Scans the installed packages one by one and returns -1 when none has that name.
		List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
		   PackageInfo info = pinfo.get(i);
		   if(info.packageName.equals(packageName)){
			   return info.versionCode;
		   }
		}
		return -1;
	}
	
	/**
	 * 检测是否是正确的邮箱格式
	 */
	public static boolean isEmail(String email) {
		String check = "^[a-z0-9A-Z]([_|\\-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(email);
		return matcher.matches();
	}
	
	/**
	 * 是否是正确的QQ号码
	 */
	public static boolean isQQ(String qq) {
		// Non-digit or null input is not a QQ number. Accepted values run from 10000 to
		// 9999999999, that is, 5 to 10 digits.
		try {
			long numberQQ = Long.parseLong(qq);
			return (numberQQ >= 10000 && numberQQ <= 9999999999L);
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	/**
	 * 获取本周，如2015年的第37周
	 * @return 年份与当年周数拼接的字符串
	 */
	public static String getYearWeekNum() {
		// Joins the year and week with no padding, so week 7 of 2015 gives "20157" and week 37
		// gives "201537". The week number follows the default locale's calendar rules.
		return Calendar.getInstance().get(Calendar.YEAR) + ""
				+ Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
	}
	
	/**
	 * 获取今日日期
	 */
	public static String getYearDay() {
		// Formats in the default time zone.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(new Date());
	}
}
