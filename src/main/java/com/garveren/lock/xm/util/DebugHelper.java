/*
 * Chooses the endpoints from the build environment. In the TEST environment it uses the beta
 * proxy, plus the page address from the first line of asset a.txt if that line starts with "http",
 * else the beta default. Otherwise it uses the production proxy and page.
 */
package com.garveren.lock.xm.util;

import android.content.Context;

import com.garveren.lock.xm.manager.PointStore;

public class DebugHelper {

	/**
	 * These production values apply until init runs.
	 */
	public static String proxy = Constant.PROXY_URL_HTTPS;
	public static String htmlurl = Constant.HTML_URL;
	public static boolean ifdebug = false;
	
	/**
	 * 调试环境为true,正式环境为false
	 */
	public static void init(Context appContext) {
		String env = BuildEnv.getEnv(appContext);
		if(env.equals(Constant.TEST_ENV)){
			ifdebug = true;
		}else{
			ifdebug = false;
		}
		// ifdebug = true，为测试地址；ifdebug = false,为上线地址
		proxy = !ifdebug ? Constant.PROXY_URL_HTTPS : Constant.PROXY_URL_HTTPS_BATES;
		if(ifdebug){
			String debugHtmlurl = getHtmlUrl(appContext);
			htmlurl = debugHtmlurl!=null?debugHtmlurl:Constant.HTML_URL_BATES;
		}else{
			htmlurl = Constant.HTML_URL;
		}
	}

	public static String getHtmlUrl(Context context) {
		try {

			String debugfile = PointStore.readStream(context.getResources()
					.getAssets().open("a.txt"));
			// Only the first line is kept and trimmed; a single-line file is used untrimmed.
			if (debugfile.contains("\n")) {
				debugfile = debugfile.substring(0, debugfile.indexOf("\n")).trim();
			}
			if (debugfile.startsWith("http")) {
				return debugfile;
			} else {
				return null;
			}

		} catch (Exception ex) {
			return null;
		}
	}

}
