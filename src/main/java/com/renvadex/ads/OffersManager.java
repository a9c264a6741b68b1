/*
 * Process-wide entry point for the offer wall and the user's currency balance. getInstance creates
 * one instance from the first context it gets and copies the AdsManager credentials at that
 * moment. ondestory drops the instance, so the next getInstance call builds a new one. Add, spend,
 * get and config requests each run in their own task object. The handle*Response methods parse the
 * XML replies and report to whichever listener fields are set when they run. Balance changes
 * broadcast by AdsService arrive through an AdsAppReceiver registered under the ADS_AMOUNT
 * permission.
 */
package com.renvadex.ads;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renvadex.ads.util.AdsLog;
import com.renvadex.ads.util.XmlHelper;
import com.renvadex.ads.broadcast.AdsAppReceiver;
import com.renvadex.ads.http.HttpUtil;
import com.renvadex.ads.listener.AdsAmountAddListener;
import com.renvadex.ads.listener.AdsAmountGetListener;
import com.renvadex.ads.listener.AdsAmountListener;
import com.renvadex.ads.listener.AdsAmountSpendListener;
import com.renvadex.ads.listener.AdsConfigListener;

import org.w3c.dom.Document;

public class OffersManager {

	private static OffersManager offersManager = null;
	private Context context = null;
	private AdsManager adsConnect;
	private AdsAppReceiver activityAdsAppReveiver;
	String timestamp = "";
	String deviceID = "";
	String appID = "";
	String secretKey = "";
	String userID = "";
	String urlParams = "";
	static HttpUtil httpUtil = null;
	private AdsAmountGetListener amountGetListener;
	AdsAmountListener amountListener;
	AdsAmountAddListener amountAddListener;
	AdsAmountSpendListener amountSpendListener;
	AdsConfigListener configListener;

	private OffersManager(Context context) {
		this.context = context;
		adsConnect = AdsManager.getInstance(context);
		appID = adsConnect.getAppID();
		secretKey = adsConnect.getSecretKey();
		deviceID = adsConnect.getDeviceID();
		userID = adsConnect.getUserID();
		urlParams = adsConnect.getUrlParams();
	}

	public static OffersManager getInstance(Context context) {
		// The context from the first call is kept, and contexts passed later are ignored until
		// ondestory clears the instance.
		if (offersManager == null) {
			offersManager = new OffersManager(context);
		}
		if (httpUtil == null) {
			httpUtil = new HttpUtil();
		}
		return offersManager;
	}

	public void addAmount(float amount) {
		// Passing null also clears any listener left by an earlier addAmount call, so the reply
		// falls through to amountListener.
		addAmount(amount, null);
	}

	public void spendAmount(float amount) {
		spendAmount(amount, null);
	}

	public void getAmount() {
		if (adsConnect == null)
			return;
		GetAmountTask getAmountTask = new GetAmountTask(this);
		getAmountTask.execute();
	}

	public void getConfig(String configName, AdsConfigListener configListener) {
		this.configListener = configListener;
		GetConfigTask getConfigTask = new GetConfigTask(this);
		getConfigTask.execute(configName);
	}
	
	/**
	 * The amount is sent as text from String.valueOf, so 5f becomes "5.0". The listener lives in a
	 * field rather than with the task, so handleAddResponse reports to the listener from the
	 * latest call.
	 */
	public void addAmount(float amount, final AdsAmountAddListener amountAddListener) {
		if (adsConnect != null) {
			AddAmountTask addAmountTask = new AddAmountTask(this,
					String.valueOf(amount));
			addAmountTask.execute();
		}
		this.amountAddListener = amountAddListener;
	}

	/**
	 * Same pattern as addAmount, with handleSpendResponse reading amountSpendListener.
	 */
	public void spendAmount(float amount, AdsAmountSpendListener amountSpendListener) {
		if (adsConnect != null) {
			SpendAmountTask spendAmountTask = new SpendAmountTask(this,
					String.valueOf(amount));
			spendAmountTask.execute();
		}
		this.amountSpendListener = amountSpendListener;
	}


	public void ShowAdsOffers() {
		showAdsOffers("");
	}

	public void showAdsOffers(String clientParams) {
		try {
			Intent intent = new Intent(context, AdsOffersWebView.class);
			// For example, urlParams "a=1&" and clientParams "x" give "a=1&clientParams=x&". The
			// trailing '&' lets AdsOffersWebView append timestamp, verifier and location directly.
			intent.putExtra("URL_PARAMS", urlParams + "clientParams"
					+ "=" + clientParams + "&");
			intent.putExtra("app_id", appID);
			intent.putExtra("secret_key", secretKey);
			intent.putExtra("device_id", deviceID);
			intent.putExtra("USER_ID", userID);
			// NEW_TASK is required because the stored context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			AdsLog.error("", "" + e.getMessage());
		}
	}
	
	/**
	 * 设置积分变化通知
	 */
	public void setAmountChangeListener(
			AdsAmountGetListener adsAmountGetListener) {
		this.amountGetListener = adsAmountGetListener;
		// The watch task starts even for a null listener. Only a non-null listener replaces a
		// receiver registered earlier, so this instance keeps at most one AdsAppReceiver
		// registered.
		AmountWatchTask amountWatchTask = new AmountWatchTask(this);
		amountWatchTask.execute();
		if (amountGetListener != null) {
			if (activityAdsAppReveiver != null) {
				context.unregisterReceiver(activityAdsAppReveiver);
			}
			activityAdsAppReveiver = new AdsAppReceiver(appID, amountGetListener);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.renvadex.ads.ActivityAdsApp"); // 只有持有相同的action的接受者才能接收此广播
			// The permission argument accepts broadcasts only from senders holding this package's
			// ADS_AMOUNT permission, the same one AdsService.handleFeedbackResponse sends with.
			context.registerReceiver(activityAdsAppReveiver, intentFilter,
					context.getPackageName() + ".permission.ADS_AMOUNT", null);
		}
	}

	public void ondestory() {
		if (activityAdsAppReveiver != null) {
			try {
				context.unregisterReceiver(activityAdsAppReveiver);
			} catch (Exception e2) {
				AdsLog.error("",
				"unregisterReceiver activityAdsAppReveiver error:"
						+ e2.getMessage());
			}
		}
		// Clearing the static instance and HttpUtil makes the next getInstance build fresh ones
		// with the context and credentials current at that time.
		offersManager = null;
		httpUtil = null;
		context = null;
		AdsLog.warn("", "");
	}

	public void setAdsAmountListener(AdsAmountListener adsAmountListener) {
		this.amountListener = adsAmountListener;
	}

	final boolean handleGetAmountResponse(String response) {
		Document document = XmlHelper.parseXml(response);
		if (document == null) {
			return false;
		}
		String success = XmlHelper.getNodeValue(document
				.getElementsByTagName("Success"));
		// Success is compared case-insensitively, and both Amount and CurrencyName must be
		// present. The method returns true even when no amountListener is set. A non-numeric
		// Amount makes Float.parseFloat throw NumberFormatException out of this method.
		if (success != null && success.toLowerCase().equals("true")) {
			String amount = XmlHelper.getNodeValue(document
					.getElementsByTagName("Amount"));
			String currencyName = XmlHelper.getNodeValue(document
					.getElementsByTagName("CurrencyName"));
			if (amount != null && currencyName != null) {
				if (amountListener != null) {
					amountListener
							.onAmount(currencyName, Float.parseFloat(amount));
				}

				return true;
			} else {
				AdsLog.error("", "Invalid XML: Missing tags.");
			}
		} else {
			AdsLog.error("", "Invalid XML: Missing <Success> tag.");
		}
		return false;
	}

	final boolean handleConnectResponse(String response) {
		Document document = XmlHelper.parseXml(response);
		AdsLog.info("", "Server response:" + response);
		if (document == null) {
			return false;
		} else {
			String success = XmlHelper.getNodeValue(document
					.getElementsByTagName("Success"));
			// Unlike the amount handlers, this one needs Success to be exactly lowercase "true".
			if (success != null && success.equals("true")) {
				return true;
			} else {
				AdsLog.error("", "Server response error.");
			}
		}
		return false;
	}

	final boolean handleAddResponse(String response) {
		Document document = XmlHelper.parseXml(response);
		if (document == null) {
			return false;
		}

		String success = XmlHelper.getNodeValue(document
				.getElementsByTagName("Success"));
		if (success != null && success.toLowerCase().equals("true")) { // 是否成功
			String amount = XmlHelper.getNodeValue(document
					.getElementsByTagName("Amount"));
			String currencyName = XmlHelper.getNodeValue(document
					.getElementsByTagName("CurrencyName"));
			if (amount != null && currencyName != null) {
				// A per-call add listener takes priority, and amountListener receives the new
				// amount only when none is set.
				if (amountAddListener != null) {
					amountAddListener
							.onAdd(currencyName, Float.parseFloat(amount));
				} else if (amountListener != null) {
					amountListener
							.onAmount(currencyName, Float.parseFloat(amount));
				}
				return true;
			} else {
				AdsLog.error("", "Invalid XML: Missing tags.");
			}
		} else if (success != null && success.endsWith("false")) {
			String errorMsg = XmlHelper.getNodeValue(document
					.getElementsByTagName("ErrorMsg"));
			AdsLog.warn("", errorMsg);
			if (amountAddListener != null) {
				amountAddListener.onAddFailed(errorMsg);
			} else if (amountListener != null) {
				amountListener.onAmountFailed(errorMsg);
			}
			return true;
		} else {
			AdsLog.error("", "Invalid XML: Missing <Success> tag.");
		}
		return false;
	}

	final boolean handleSpendResponse(String response) {
		Document document = XmlHelper.parseXml(response);
		if (document == null) {
			return false;
		}

		String success = XmlHelper.getNodeValue(document
				.getElementsByTagName("Success"));
		if (success != null && success.toLowerCase().equals("true")) { // 是否成功
			String amount = XmlHelper.getNodeValue(document
					.getElementsByTagName("Amount"));
			String currencyName = XmlHelper.getNodeValue(document
					.getElementsByTagName("CurrencyName"));
			if (amount != null && currencyName != null) {
				// Spend replies follow the same listener priority and the same meaning of true and
				// false as handleAddResponse.
				if (amountSpendListener != null) {
					amountSpendListener.onSpend(currencyName,
							Float.parseFloat(amount));
				} else if (amountListener != null) {
					amountListener
							.onAmount(currencyName, Float.parseFloat(amount));
				}
				return true;
			} else {
				AdsLog.error("", "Invalid XML: Missing tags.");
			}
		} else if (success != null && success.endsWith("false")) {
			String errorMsg = XmlHelper.getNodeValue(document
					.getElementsByTagName("ErrorMsg"));
			AdsLog.warn("", errorMsg);
			if (amountSpendListener != null) {
				amountSpendListener.onSpendFailed(errorMsg);
			} else if (amountListener != null) {
				amountListener.onAmountFailed(errorMsg);
			}
			return true;
		} else {
			AdsLog.error("", "Invalid XML: Missing <Success> tag.");
		}
		return false;
	}
}
