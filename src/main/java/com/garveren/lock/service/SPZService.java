package com.garveren.lock.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.garveren.lock.activity.LotteryActivity;
import com.garveren.lock.activity.R;
import com.garveren.lock.activity.SuspensionService;
import com.garveren.lock.activity.ZMLockService;
import com.dalnoria.deviceinfo.EndUser;
import com.garveren.lock.show.dialog.GuideStartAutoDialog;
import com.garveren.lock.show.dialog.GuideSuspensionDialog;
import com.garveren.lock.util.HttpUtil;
import com.garveren.lock.util.LogHelper;
import com.garveren.lock.util.ProxyConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the app's screens with local settings, the lock and suspension services, and the proxy
 * server.
 */
public class SPZService {
	private Context context;
	static SharedPreferences sp;
	static public int i = 0;
	public SharedPreferences getSp() {
		return sp;
	}

	public SPZService(Context context) {
		this.context = context;
		// Assigns the static preferences shared by all instances, so the static saveData needs at
		// least one SPZService to have been built first.
		sp = context.getSharedPreferences("sp_js", Context.MODE_PRIVATE);
	}

	void Log_D(String log) {
		LogHelper.Log_D(getClass().getSimpleName(),log);
	}

	void Log_E(String log) {
		LogHelper.Log_E(getClass().getSimpleName(),log);
	}

	/***
	 * 获取EndUser
	 */
	public EndUser getEndUser() {
		EndUser endUser = null;

		if (context == null) {
			Log_E("context is null,this is big mistake");
		} else {
			String userAgent = null;
			// This WebView is built only to read the default user agent string.
			WebView wv = new WebView(context);
			wv.layout(0, 0, 0, 0);
			WebSettings ws = wv.getSettings();
			userAgent = ws.getUserAgentString();
			wv.destroy();
			if (userAgent == null || userAgent.equals("")) {
				context.getSharedPreferences("sp_js", Context.MODE_PRIVATE)
						.edit().putString("endUserToJson", userAgent).commit();
			}

			endUser = EndUser.getInstance(context);
			endUser.init(context);
			// Set after init, so the user agent read here is the value the object keeps.
			endUser.userAgent = userAgent;
		}
		return endUser;
	}

	/***
	 * 获取设备信息
	 */
	public String getInfo() {
		String endUserToJson = null;
		
		if (context == null) {
			Log_E("context is null,this is big mistake");
		} else {
			String userAgent=null;
			WebView wv = new WebView(context);
			wv.layout(0, 0, 0, 0);
			WebSettings ws = wv.getSettings();
			userAgent = ws.getUserAgentString();
			wv.destroy();
			if(userAgent==null||userAgent.equals("")){
				context.getSharedPreferences("sp_js",
						Context.MODE_PRIVATE).edit()
						.putString("endUserToJson", userAgent).commit();
			}
			EndUser endUser = EndUser.getInstance(context);
			endUser.init(context);
			endUser.userAgent = userAgent;
			endUserToJson = endUserToJson(endUser);
		}

		return endUserToJson;
	}

	/**
	 * Keys are the names the server receives, and some differ from the field names (phonetype is
	 * sent as phoneType).
	 */
	private String endUserToJson(EndUser endUser) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("devicetype", endUser.devicetype);
		map.put("manufacturer", endUser.manufacturer);
		map.put("osName", endUser.osName);
		map.put("osVer", endUser.osVer);
		map.put("screenWidth", endUser.screenWidth);
		map.put("screenHeight", endUser.screenHeight);
		map.put("imei", endUser.imei);
		map.put("phoneType", endUser.phonetype);
		map.put("cid", endUser.cid);
		map.put("lac", endUser.lac);
		map.put("networkid", endUser.networkid);
		map.put("simOper", endUser.simOper);
		map.put("timestamp", endUser.timestamp);
		map.put("longi", endUser.longi);
		map.put("lat", endUser.lat);
		map.put("macAddress", endUser.macAddress);
		map.put("wifistre", endUser.wifistre);
		map.put("ip", endUser.ip);
		map.put("wifi", endUser.wifi);
		map.put("isTablet", endUser.isTablet);
		map.put("packageName", endUser.packageName);
		map.put("channel", endUser.channel);
		map.put("typeDev", endUser.typeDev);
		map.put("orientation", endUser.orientation);
		map.put("retry_times", endUser.retry_times);
		map.put("isInitilized", endUser.isInitilized);
		map.put("sesstionid", endUser.sesstionid);
		map.put("offerType", endUser.offerType);

		// These two keys are always sent as empty strings.
		map.put("sdkVersion", "");
		map.put("channelid", "");
		map.put("appVersionCode", endUser.appVersionCode);
		map.put("deviceSoftwareVer", endUser.deviceSoftwareVer);
		map.put("countrycode", endUser.countrycode);
		map.put("phoneNumber", endUser.phoneNumber);
		map.put("bssid", endUser.bssid);
		map.put("netType", endUser.netType);
		map.put("appid", endUser.appid);
		map.put("networkEnable", endUser.networkEnable);
		map.put("appVersion", endUser.appVersion);

		JSONObject json = new JSONObject(map);
		return json.toString();
	}

	/***
	 * 保存键值对到本地存储
	 * 
	 * @param key
	 * @param value
	 * @return false 表示错误
	 */
	public static boolean saveData(String key, String value) {
		// commit writes synchronously, and false means the value did not reach storage.
		return sp.edit().putString(key, value).commit();
	}

	/***
	 * 本地存储获取值
	 * 
	 * @param key
	 */
	public String getData(String key) {
		// A missing key yields "", so callers cannot tell it apart from a stored empty string.
		return sp.getString(key, "");
	}

	/***
	 * 清空数据
	 */
	public boolean clearData() {
		return sp.edit().clear().commit();
	}

	/***
	 * 显示对话框
	 * 
	 * @param msg
	 */
	public void showDialog(String msg) {
		// The context must be an Activity, because the exit button casts it and finishes it.
		new AlertDialog.Builder(context)
				.setTitle("异常")
				.setMessage("\n" + msg + "\n")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Activity a = (Activity) context;
						a.finish();
					}
				}).create().show();
	}

	/***
	 * 转发给服务器
	 * 
	 * @param data
	 * @param action
	 * @return 为非法请求时返回""
	 */
	public String send2Proxy(String data, String action) {
		// data must parse as a JSON object; otherwise "" is returned and the server is never
		// contacted.
		Map<String, Object> timestampMap = null;
		try {
			timestampMap = HttpUtil.getMapByJson(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonStr = "";
		if (timestampMap == null)
			return jsonStr;
		String token64 = HttpUtil.getTokenBasic(context);

		// Overwrites any token_basic the caller already put in data.
		timestampMap.put("token_basic", token64);

		try {
			jsonStr = HttpUtil.sendHTTPSRequestByMap(timestampMap,
					ProxyConfig.PROXY_SPZ + action, context, false,true);
			// A null or "error"-prefixed reply is reported to analytics but still returned, and an
			// exception leaves the result as "".
			if (jsonStr == null || jsonStr.startsWith("error")) {
				MobclickAgent.reportError(context, "服务器返回状态异常:" + jsonStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonStr;
	}
	
	/***
	 * 获取属性值
	 * @param property
	 */
	public String getConfig(String property){
		// valueOf throws for any name outside Config, so the default branch is never reached.
		// float and startauto default to off ("0"), while lock, vibrate and ring default to on
		// ("1").
		Config temp = Config.valueOf(property);
		String result = "";
		switch (temp) {
		case FW:
			result = sp.getString("float", "0");
			break;
		case AS:
			result = sp.getString("startauto", "0");
			break;
		case LOCK:
			result = sp.getString("lock", "1");
			break;
		case VIBRATE:
			result = sp.getString("vibrate", "1");
			break;
		case RING:
			result = sp.getString("ring", "1");
			break;
		case BG:
			// Gives "1" only when the stored string is longer than one character, so "a" gives "0"
			// and "ab" gives "1".
			result =sp.getString("background", "").length()>1?"1":"0";
			break;

		default:
			result="";
			break;
		}
		return result;
	}
	
	/***
	 * 设置属性
	 * @param property
	 * @param vale
	 */
	public boolean setConfig(String property, String vale) {
		boolean result = true;
		Config temp = Config.valueOf(property);
		switch (temp) {
		case FW:
			// The guide is shown at most once per instance and needs an Activity context to reach
			// the UI thread.
			if(vale.equals("1") && guideSuspensionDialog==null){
				((Activity)context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						guideSuspensionDialog = new GuideSuspensionDialog(context);
						guideSuspensionDialog.showDialog();
					}
				});
			}
			
			
			result = setSuspensionState(vale);
			break;
		case AS:
			if(vale.equals("1")&&guideStartAutoDialog==null){
				((Activity)context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						guideStartAutoDialog = new GuideStartAutoDialog(context);
						guideStartAutoDialog.showDialog();
					}
				});
			}
			
			result = setStartAutoState(vale);
			break;
		case LOCK:
			result = setLockState(vale);
			break;
		case VIBRATE:
			result = sp.edit().putString("vibrate", vale).commit();
			break;
		case RING:
			result = sp.edit().putString("ring", vale).commit();
			break;
		case BG:
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
			break;

		default:
			break;
		}

		return result;
	}
	
	/**
	 * The service is touched only when the commit succeeded. Any value other than "0" tries to
	 * start it.
	 */
	public boolean setLockState(String vale){
		boolean result = true;
		result = sp.edit().putString("lock", vale).commit();
		if (result) {
			if (vale.equals("0")) {
				stopZMLockService();
			} else {
				startZMLockService();
			}
		}
		return result;
	}
	
	public boolean setSuspensionState(String vale){
		boolean result = true;
		result = sp.edit().putString("float", vale).commit();
		if (result) {
			if (vale.equals("0")) {
				stopSuspensionService();
			} else {
				startSuspensionService();
			}
		}
		return result;
	}
	
	private boolean setStartAutoState(String vale){
		return sp.edit().putString("startauto", vale).commit();
	}
	
	/**
	 * Acts only when the stored lock value is "1". A stored "2" therefore neither starts nor stops
	 * the service.
	 */
	public boolean startZMLockService() {
		boolean result = false;
		if (sp.getString("lock", "1").equals("1")) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context, ZMLockService.class);
			context.startService(intent);
			result = true;
		}
		return result;
	}

	public boolean stopZMLockService() {
		boolean result = false;
		if (sp.getString("lock", "1").equals("0")) {
			Intent intent = new Intent();
			intent.setClass(context, ZMLockService.class);
			context.stopService(intent);
			result = true;
		}
		return result;
	}

	/**
	 * Acts only when the stored float value is "1". The stop method acts only on "0".
	 */
	public boolean startSuspensionService() {
		boolean result = false;
		if (sp.getString("float", "0").equals("1")) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context, SuspensionService.class);
			context.startService(intent);
			result = true;
		}
		return result;
	}

	public boolean stopSuspensionService() {
		boolean result = false;
		if (sp.getString("float", "0").equals("0")) {
			Intent intent = new Intent();
			intent.setClass(context, SuspensionService.class);
			context.stopService(intent);
			result = true;
		}
		return result;
	}

	/**
	 * Constant names must match the property strings exactly, since lookup uses valueOf.
	 */
	enum Config {
		BG, RING, VIBRATE, LOCK, FW, AS
	}

	/**
	 * 输出字符串到log
	 * 
	 * @param data
	 */
	public static void saveLog(String data) {
		Log.i("SPZ_", data);
	}
	
	Dialog loadingDialog;
	
    /**
     * Bound to the looper of the thread that constructs this object.
     */
    Handler handler = new Handler();
    
    /**
     * Showing is posted to the handler, but hiding runs immediately on the caller's thread. Each
     * show replaces loadingDialog, so only the latest dialog can be cancelled.
     */
    public void loading(boolean isShow){
    	if (isShow) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadingDialog = new Dialog(context, R.style.MyDialog);
					ProgressBar progressBar = new ProgressBar(context);
					loadingDialog.setContentView(progressBar);
					loadingDialog.show();
				}
			});
		}else {
			if (loadingDialog!=null) {
				loadingDialog.cancel();
			}
		}
    }
    
    private GuideStartAutoDialog guideStartAutoDialog;
    private GuideSuspensionDialog guideSuspensionDialog;
    
    /**
     * A context that is not an Activity would need FLAG_ACTIVITY_NEW_TASK here.
     */
    public void goToLottery(int type){
		Intent intent = new Intent();
		intent.setClass(context, LotteryActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
}
