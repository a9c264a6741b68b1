/*
 * Holds server and download addresses as mutable static fields that start at release values and
 * are switched by init. In debug mode, the main and offer endpoints come from config parameters
 * read through MobclickAgent.getConfigParams when those look usable, and from the beta constants
 * otherwise. The two download URLs can be replaced from config in either mode.
 */
package com.garveren.lock.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class ProxyConfig {

	static final String Proxy_SPZ_formal = "https://api2.lockapp.example/";
	static final String Proxy_SPZ_beta = "http://api-beta.lockapp.example/";

	static final String Proxy_SPZ_OFFER_formal = "https://api2-offer.lockapp.example/Offer";
	static final String Proxy_SPZ_OFFER_beta = "http://api-beta.lockapp.example/Offer";

	static final String Proxy_SPZ_AppDeviceInfo = "http://api2.lockapp.example/AppDeviceinfo";
  static final String Proxy_SPZ_AppDeviceInfo_beta = "http://api-beta.lockapp.example/AppDeviceinfo";
	public static boolean isDebug = false;
	public static String PROXY_SPZ = Proxy_SPZ_formal;
	public static String PROXY_SPZ_OFFER = Proxy_SPZ_OFFER_formal;
	public static String PROXY_RECORD =
			"http://api2.lockapp.example/AppConfig";
	public static String PROXY_APPLIST =
			"http://api2.lockapp.example/AppList";
	public static String PROXY_APPTOP =
			"http://api2.lockapp.example/AppClick";
	public static String PROXY_AppDeviceInfo = Proxy_SPZ_AppDeviceInfo;
	
	public static String URL_BAIDU = "http://oss.aliyuncs.com/appbucket/web_u/baidugw-pc.apk";
	public static String URL_360 = "http://oss.aliyuncs.com/appbucket/web_u/360MobileSafe_5.2.0.1058.apk";

	/**
	 * Must run before other code reads these fields if beta or config values are wanted; until
	 * then the release defaults apply.
	 */
	public static void init(Context context,boolean isDebug) {
		if(isDebug){
			String PROXY_SPZ_Mo = MobclickAgent.getConfigParams(context, "PROXY_SPZ");
			// A parameter counts only if it is non-null and longer than 10 characters. A value
			// like "abc" is ignored, and the beta constant is used instead.
			if(PROXY_SPZ_Mo != null && PROXY_SPZ_Mo.length() > 10){
				PROXY_SPZ = PROXY_SPZ_Mo;
			}else{
				PROXY_SPZ = Proxy_SPZ_beta;
			}

			String PROXY_SPZ_OFFER_Mo = MobclickAgent.getConfigParams(context, "PROXY_SPZ_OFFER");
			if(PROXY_SPZ_OFFER_Mo != null && PROXY_SPZ_OFFER_Mo.length() > 10){
				PROXY_SPZ_OFFER = PROXY_SPZ_OFFER_Mo;
			}else{
				PROXY_SPZ_OFFER = Proxy_SPZ_OFFER_beta;
			}

			PROXY_AppDeviceInfo = Proxy_SPZ_AppDeviceInfo_beta;

		}else {
			// This branch leaves PROXY_AppDeviceInfo at whatever value it already holds.
			PROXY_SPZ = Proxy_SPZ_formal;
			PROXY_SPZ_OFFER = Proxy_SPZ_OFFER_formal;
		}


		String URL_BAIDU_Mo = MobclickAgent.getConfigParams(context, "URL_BAIDU");
		
		// This check sits outside the debug branch, so either mode may override this URL. When the
		// parameter is rejected, the field keeps its current value.
		if(URL_BAIDU_Mo != null && URL_BAIDU_Mo.length() > 10){
			URL_BAIDU = URL_BAIDU_Mo;
		}

		String URL_360_Mo = MobclickAgent.getConfigParams(context, "URL_360");
		if(URL_360_Mo != null && URL_360_Mo.length() > 10){
			URL_360 = URL_360_Mo;
		}
	}

}
