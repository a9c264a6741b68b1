/*
 * Base for ad-request clients: init builds a device profile from the EndUser snapshot for the
 * given context, and subclasses implement fetching an ad, an ad configuration and a click URL. The
 * profile is an anonymous ZmAdApiDeviceInfo whose initialize override copies and derives fields
 * from EndUser. device stays null until init has run, so subclasses should not read it before
 * then.
 */
package com.dalnoria.zmadapi;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dalnoria.deviceinfo.EndUser;
import com.dalnoria.deviceinfo.ZmAdApiDeviceInfo;
import com.dalnoria.entity.ZmAd;
import com.dalnoria.entity.ZmAdConfig;
import com.dalnoria.impl.DalnoRiaAd;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public abstract class AdZmRequestInter {
	
	
	protected ZmAdApiDeviceInfo device;
	
	public void init(final Context context)
	{
		final EndUser eu = EndUser.getInstance(context);

		// The captured EndUser is read when initialize runs, not when init returns, so the values
		// copied are those present on that object at that time.
		device = new ZmAdApiDeviceInfo() {

			@Override
			public void initialize() {
				manufacturer = eu.manufacturer;
				model = eu.devicetype;
				osVersion = eu.osVer;
				// Width always takes the smaller screen side and height the larger, so a 1920x1080
				// landscape report still gives width 1080 and height 1920.
				deviceWidth = eu.screenWidth < eu.screenHeight ? eu.screenWidth
						: eu.screenHeight;
				deviceHeight = eu.screenHeight > eu.screenWidth ? eu.screenHeight
						: eu.screenWidth;
				density = eu.density;
				packageName = eu.packageName;
				deviceId = eu.imei;
				networkIsAvailable = eu.networkEnable;
				networkType = eu.networktype;
				networkSubtype = eu.networktsubype;
				// Any nonzero wifi value counts as Wi-Fi.
				networkIsWifi = eu.wifi != 0 ? true : false;
				int sub = eu.networktsubype;
				// The radio class comes only from the subtype and only off Wi-Fi: the five listed
				// subtypes are 2G, LTE is 4G, and any other known subtype falls to 3G. On Wi-Fi,
				// or with an unknown subtype, all three flags are false.
				networkIs2G = eu.wifi == 0 && (sub == TelephonyManager.NETWORK_TYPE_GPRS
						|| sub == TelephonyManager.NETWORK_TYPE_EDGE || sub == TelephonyManager.NETWORK_TYPE_CDMA
						|| sub == TelephonyManager.NETWORK_TYPE_1xRTT || sub == TelephonyManager.NETWORK_TYPE_IDEN);
				networkIs4G = eu.wifi == 0 && sub == TelephonyManager.NETWORK_TYPE_LTE;
				networkIs3G = eu.wifi == 0 && sub != TelephonyManager.NETWORK_TYPE_UNKNOWN && !networkIs2G
						&& !networkIs4G;
				operator = eu.simOper;
				imsi = String.valueOf(eu.lac);

				// The operator flags are exact string matches against fixed codes, so any other
				// simOper value leaves all three false.
				isChinaMobile = (eu.simOper.equals("46000") || eu.simOper
						.equals("46002")) ? true : false;
				isChinaUnicom = (eu.simOper.equals("46001")) ? true : false;
				isChinaTelecom = (eu.simOper.equals("46003")) ? true : false;

				userAgent = eu.userAgent;
				ip4 = eu.ip;
				// EndUser's orientation is scaled by 90, so a stored 1 becomes 90 and 3 becomes
				// 270.
				orientation = 90*eu.orientation;
				longitude = eu.longi;
				latitude = eu.lat;
				// 秒转换为毫秒
				coordtime = eu.timestamp * 1000L;
			}
		};
	}
	
	
	
	
	
	
	/**获得移动广告信息(poistion[0] 广告显示控件宽度 ,poistion[1]广告显示控件高度)
	 * @return 移动广告对象 *
	 */
	 public abstract ZmAd requestGdtZmAd(String appid,String posid,int postype,int width,int height);
	
	   //发送无妙广告请求获取配置结果
	 public abstract ZmAdConfig requestZmAdConfig();
	 
	 
	 
	 
	 /**
	  * Declared to throw JSON and HTTP client exceptions, so every caller must handle or pass them
	  * on.
	  */
	 public abstract String  requestGdtClickUrl(DalnoRiaAd zmad,int downX,int downY,int upX,int upY) throws JSONException, ClientProtocolException, IOException;
	 
}
