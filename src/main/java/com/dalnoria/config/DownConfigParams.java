/*
 * Keeps a single process-wide holder for an ad config, an APK path, a web object and two
 * listeners, so other code can fetch them through getParams. The first getInstance call builds the
 * holder; later calls return that same holder and ignore their arguments. The setters replace
 * individual fields afterwards.
 */
package com.dalnoria.config;

import com.dalnoria.adshow.AdWeb;
import com.dalnoria.entity.ZmAdConfig;
import com.dalnoria.zmadapi.ZmAdListen;
import com.dalnoria.zmadapi.ZmAdSystemListen;

public class DownConfigParams {
	private static DownConfigParams params;
	private ZmAdConfig config;
	private String apkpath;
	private AdWeb adWeb;
	private ZmAdSystemListen systemlisten;
	private ZmAdListen listen;

	public static DownConfigParams getInstance(ZmAdConfig config,
			String apkpath, AdWeb adWeb, ZmAdSystemListen systemlisten,
			ZmAdListen listen) {
		// The unlocked check skips synchronization once the holder exists. The second check inside
		// the lock stops two racing first callers from each building a holder.
		if (params == null) {
			synchronized (DownConfigParams.class) {
				if (params == null) {
					params = new DownConfigParams(config, apkpath, adWeb,
							systemlisten, listen);
				}
			}
		}
		return params;
	}

	/**
	 * Returns null until getInstance has run at least once.
	 */
	public static DownConfigParams getParams() {
		return params;
	}

	private DownConfigParams(ZmAdConfig config, String apkpath, AdWeb adWeb,
			ZmAdSystemListen systemlisten, ZmAdListen listen) {
		this.config = config;
		this.apkpath = apkpath;
		this.adWeb = adWeb;
		this.systemlisten = systemlisten;
		this.listen = listen;
	}

	public ZmAdConfig getConfig() {
		return config;
	}

	public void setConfig(ZmAdConfig config) {
		this.config = config;
	}

	public String getApkpath() {
		return apkpath;
	}

	public void setApkpath(String apkpath) {
		this.apkpath = apkpath;
	}

	public AdWeb getAdWeb() {
		return adWeb;
	}

	public void setAdWeb(AdWeb adWeb) {
		this.adWeb = adWeb;
	}

	public ZmAdSystemListen getSystemlisten() {
		return systemlisten;
	}

	public void setSystemlisten(ZmAdSystemListen systemlisten) {
		this.systemlisten = systemlisten;
	}

	public ZmAdListen getListen() {
		return listen;
	}

	public void setListen(ZmAdListen listen) {
		this.listen = listen;
	}
}
