/*
 * Device and screen helpers: identity, SIM state, screen metrics, scaling of design pixels from a
 * 720x1280 base, app labels, a phone-number check, and Toasts that may be requested from any
 * thread. Several lookups fall back to a default value instead of throwing.
 */
package com.garveren.lock.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.util.regex.Pattern;

public class PhoneUtil {

	// 界面按 720x1280 的设计稿给出像素值
	private static final int BASE_WIDTH = 720;
	private static final int BASE_HEIGHT = 1280;

	/**
	 * 设备号：IMEI，取不到时用 ANDROID_ID
	 */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			// A missing permission or telephony service throws here; the catch falls back to
			// ANDROID_ID, and the result is never null.
			id = PhoneManager.getTelephonyManager(context).getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (StringUtil.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	/**
	 * SIM卡：1 可用，0 没有（TaskListFragment 以 0 判断未插卡）
	 */
	public static int getSimState(Context context) {
		try {
			// Any state other than READY, e.g. locked or absent, counts as 0.
			return PhoneManager.getTelephonyManager(context).getSimState() == TelephonyManager.SIM_STATE_READY ? 1 : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 屏幕分辨率 {宽, 高}（像素）
	 */
	public static int[] getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static double getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static boolean isPad(Context context) {
		// Large and xlarge screen layout sizes count as tablets.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * 把 720 宽设计稿上的像素换算到本机屏幕宽度
	 */
	public static int getFitWidth(Context context, int width) {
		// Multiplies before dividing to keep precision, e.g. a 1080 wide screen and 100 design
		// pixels give 1080*100/720 = 150.
		return getResolution(context)[0] * width / BASE_WIDTH;
	}

	/**
	 * 把 1280 高设计稿上的像素换算到本机屏幕高度
	 */
	public static int getFitHeight(Context context, int height) {
		// e.g. a 1920 high screen and 64 design pixels give 1920*64/1280 = 96; integer division
		// drops any fraction.
		return getResolution(context)[1] * height / BASE_HEIGHT;
	}

	/**
	 * 由包名取应用名，取不到时返回包名
	 */
	public static String getAppnameByPk(Context context, String pk) {
		try {
			PackageManager pm = context.getPackageManager();
			return pm.getApplicationLabel(pm.getApplicationInfo(pk, 0)).toString();
		} catch (Exception e) {
			// A package that is not installed, or any other failure, returns pk itself.
			return pk;
		}
	}

	/**
	 * 是否是手机号码
	 */
	public static boolean isMobile(String mobile) {
		// Eleven digits, starting with 1 and then 3 to 9, e.g. 13812345678 matches and 12812345678
		// does not.
		return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	public static void showToast(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	// 可在子线程调用，Toast 在主线程显示
	private static void show(final Context context, final String text, final int duration) {
		// Always posts to the main Looper, so the Toast appears a little later even when called on
		// the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}
}
