package com.garveren.lock.entity;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取百度请求参数
 */

public class BaiduData {
	private StartUser user;
	private static BaiduData data;
	private Context context;

	private BaiduData(Context context) {
		user = StartUser.getInstance(context);
		user.init(context);
		this.context = context;
	}
	/**
	 * Built once per process. Later calls ignore their context and return the first instance,
	 * whose StartUser was initialized with the first context.
	 */
	public synchronized static BaiduData getInstance(Context context) {
		if (data == null) {
			data = new BaiduData(context);
		}
		return data;
	}

	/**
	 * A new map is built on every call, so the values reflect whatever the shared StartUser last
	 * collected.
	 */
	public Map<String, Object> getData() {

		Map<String, Object> data = new HashMap<String, Object>();	//百度请求参数列表

		// 基本信息

		data.put("bd2_av", user.appVersion);  		        			// 应用版本
		data.put("bd2_af", isPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION));	// 定位权限
		data.put("bd2_ca", isPermission(context, android.Manifest.permission.CAMERA));				// 摄像头权限
		data.put("bd2_ra", isPermission(context, android.Manifest.permission.RECORD_AUDIO)); 		// 录音权限
		data.put("bd2_dt", user.isTablet ? 1 : 0);		   										// 平板 || 手机
		data.put("bd2_ov", user.osVer);					   										// OS版本
		data.put("bd2_ve", user.manufacturer);			   										// 厂商
		data.put("bd2_mo", user.devicetype);			   										// 手机型号
		data.put("bd2_ie", user.imei);					   										// imei
		data.put("bd2_ma", user.macAddress);			   										// mac地址
		data.put("bd2_or", user.orientation);			   										// 方向（1横屏，0竖屏）
		data.put("bd2_sd", user.density);				   										// 屏幕密度
		data.put("bd2_dw", user.screenWidth);			   										// 屏幕宽度
		data.put("bd2_dh", user.screenHeight);			   										// 屏幕高度

		// 传感器类型列表，以|分隔

		StringBuilder sb = new StringBuilder();
		List<Integer> list = user.sensorList;
		// Joins sensor types with "|" and no trailing separator, e.g. [1, 4, 5] gives "1|4|5".
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i));
			if (((i + 1) < list.size())) {
				sb.append("|");
			}
		}
		data.put("bd2_se", sb.toString());

		// ROOT
		data.put("bd2_ja", user.isRoot ? 1 : 0);
		// 网络连接类型

		data.put("bd2_nt", user.networktype);
		// 网络类型
		data.put("bd2_ns", user.networktsubype);
		// 运营商
		data.put("bd2_oi", user.simOper);
		// wifi列表 ssid、bssid、rssi
		StringBuilder wifi = new StringBuilder();
		List<WifiAp> ls = user.wifiapList;
		if (ls != null) {
			for (int i = 0; i < ls.size(); i++) {
				wifi.append(ls.get(i).toString());
				if ((i + 1) < ls.size()) {
					wifi.append(";");  
				}
			}
			data.put("bd2_wa", wifi.toString());
		}
		//gps状态
		data.put("bd2_gt", 1);
		//经度
		data.put("bd2_lo", user.longi);
		//纬度
		data.put("bd2_la", user.lat);
		//时间戳
		data.put("bd2_lt", user.timestamp);
		data.put("bd2_st", 20);

		return data;
	}

	/**
	 * 檢查是否有本應用程式的權限
	 */
	public static int isPermission(Context context, String permission) {
		// Gives 1 when the package holds the permission (PERMISSION_GRANTED is 0), otherwise 0,
		// matching the 0/1 flags used in the map.
		PackageManager packageManager = context.getPackageManager();
		if (packageManager.checkPermission(permission,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			return 1;
		} else {
			return 0;
		}
	}
}
