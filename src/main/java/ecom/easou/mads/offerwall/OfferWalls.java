/*
 * Static entry point that a host app uses to set a publisher id, open the offer wall as a dialog
 * or as an activity, and read or change points through the per-context CurrencyManager. Loading
 * the class installs a log listener and wraps the existing default uncaught-exception handler.
 * Both show methods first validate the publisher id, which throws when the id is missing or badly
 * formatted, and then check the context and permissions. Each missing permission is logged, and
 * the activity path adds one more log line.
 */
package ecom.easou.mads.offerwall;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import ecom.easou.mads.offerwall.c.LogListener;
import ecom.easou.mads.offerwall.c.UncaughtExceptionReporter;
import ecom.easou.mads.offerwall.currency.CurrencyManager;
import ecom.easou.mads.offerwall.currency.PointsChangeListener;
import ecom.easou.mads.offerwall.util.Logger;

/**
 * 入口类
 */
public class OfferWalls {
	/**
	 * Shared across the process and null until setPublisherId is called; checkRequirements rejects
	 * null or empty values.
	 */
	private static String publisherId;
	private static EarnPointsListener earnPointsListener;

	static {
		Logger.addLoggerListener(new LogListener());
		// The previous default handler is captured first so that it can be passed to the reporter
		// that replaces it; this happens once, when the class is loaded.
		Thread.UncaughtExceptionHandler defaultHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionReporter(
				defaultHandler));
	}

	/**
	 * @return the publisherId
	 */
	public static String getPublisherId() {
		return publisherId;
	}

	/**
	 * @param publisherId
	 *            发布者publisherId
	 */
	public static void setPublisherId(String publisherId) {
		OfferWalls.publisherId = publisherId;
	}

	/**
	 * 对话框形式的积分墙
	 */
	public static void showOfferWallDialog(Context context) {
		// 检查参数
		checkRequirements();
		// Reached only if checkRequirements did not throw. A null context or any missing
		// permission skips showing the dialog, with the reasons logged.
		if (isContextValid(context) && hasRequiredPermissions(context)) {
			OfferWallDialog offerWallDialog = new OfferWallDialog(context,
					OfferWallConfig.getDialogUrl());
			offerWallDialog.show();
		}
	}

	/**
	 * Activity形式的积分墙
	 */
	public static void showOfferWallActivity(Context context) {
		// 检查参数
		checkRequirements();
		if (isContextValid(context)) {
			if (!hasRequiredPermissions(context)) {
				Logger.e("OfferWalls", "Setting permission by manual");
			} else {
				Intent intent = new Intent(context, OfferWallActivity.class);
				// The wall URL travels to the activity under the extra key "curl".
				intent.putExtra("curl", OfferWallConfig.getOfferWallUrl());
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 检测参数
	 */
	protected static void checkRequirements() {
		// An empty id also throws NullPointerException, not IllegalArgumentException.
		if (getPublisherId() == null || "".equals(getPublisherId())) {
			throw new NullPointerException("Invoke OfferWalls。setPublisherId()");
		} else if (!publisherId.matches("^\\d{1,}_\\d{1,}$")) {
			throw new IllegalArgumentException("publisherId format error");
		}
	}

	/**
	 * 设置货币变化通知
	 */
	public static void setPointsChangeListener(Context context,
			PointsChangeListener listener) {
		if (isContextValid(context)) {
			// A null listener is logged and not registered.
			if (listener == null) {
				Logger.e("OfferWalls", "listener must not be null");
			} else {
				CurrencyManager.getInstance(context).addListener(listener);
			}
		}
	}

	/**
	 * 移除货币变化通知
	 */
	public static void removePointsChangeListener(Context context) {
		if (isContextValid(context)) {
			CurrencyManager.getInstance(context).removeListener();
		}
	}

	public static EarnPointsListener getEarnPointsListener() {
		return earnPointsListener;
	}

	public static void setEarnPointsListener(EarnPointsListener earnPointsListener) {
		OfferWalls.earnPointsListener = earnPointsListener;
	}

	/**
	 * 取得货币名称
	 */
	public static String getCurrencyName(Context context) {
		// Falls back to the literal "积分" when the context is null.
		return isContextValid(context) ? CurrencyManager.getInstance(context)
				.getCurrencyName() : "积分";
	}

	/**
	 * 增加积分
	 */
	public static boolean addPoints(Context context, int num) {
		// Unlike getCurrencyName, this and the two methods below pass the context to
		// CurrencyManager without a null check.
		return CurrencyManager.getInstance(context).addPoints(num);
	}

	/**
	 * 花费积分
	 */
	public static boolean subPoints(Context context, int num) {
		return CurrencyManager.getInstance(context).subPoints(num);
	}

	/**
	 * 获取积分
	 */
	public static int getPoints(Context context) {
		return CurrencyManager.getInstance(context).getPoints();
	}

	/**
	 * 检查参数
	 */
	private static boolean isContextValid(Context context) {
		if (context == null) {
			Logger.e("OfferWalls", "Context can't be null");
			return false;
		}
		return true;
	}

	/**
	 * 检查权限
	 */
	private static boolean hasRequiredPermissions(Context context) {
		PackageManager pm = context.getPackageManager();
		final String packageName = context.getPackageName();

		// A permission counts as held whenever checkPermission returns anything other than
		// PERMISSION_DENIED.
		boolean internet = pm.checkPermission(permission.INTERNET, packageName) != PackageManager.PERMISSION_DENIED;
		boolean network_state = pm.checkPermission(
				permission.ACCESS_NETWORK_STATE, packageName) != PackageManager.PERMISSION_DENIED;
		boolean eternal_storage = pm.checkPermission(
				permission.WRITE_EXTERNAL_STORAGE, packageName) != PackageManager.PERMISSION_DENIED;
		boolean phone_state = pm.checkPermission(permission.READ_PHONE_STATE,
				packageName) != PackageManager.PERMISSION_DENIED;
		boolean wifi_state = pm.checkPermission(permission.ACCESS_WIFI_STATE,
				packageName) != PackageManager.PERMISSION_DENIED;

		// All five checks run without stopping early, so every missing permission is logged before
		// false is returned.
		boolean valid = true;

		if (!internet) {
			Logger.e("OfferWalls", "Set permission " + permission.INTERNET);
			valid = false;
		}

		if (!network_state) {
			Logger.e("OfferWalls", "Set permission "
					+ permission.ACCESS_NETWORK_STATE);
			valid = false;
		}

		if (!eternal_storage) {
			Logger.e("OfferWalls", "Set permission "
					+ permission.WRITE_EXTERNAL_STORAGE);
			valid = false;
		}

		if (!phone_state) {
			Logger.e("OfferWalls", "Set permission "
					+ permission.READ_PHONE_STATE);
			valid = false;
		}

		if (!wifi_state) {
			Logger.e("OfferWalls", "Set permission "
					+ permission.ACCESS_WIFI_STATE);
			valid = false;
		}

		return valid;
	}
}
