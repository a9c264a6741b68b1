/*
 * Mutable bean for the newer version the server reports; CheckService.getWebApkVersion fills all
 * four fields from the response, and startUpdate reads them to build the dialog and start the
 * download.
 */
package com.garveren.lock.entity;

/**
 * 服务器上的新版本信息
 */
public class UpdateInfo {

	/**
	 * Also forms the download name in startUpdate, e.g. version 42 gives "update42".
	 */
	private int versionCode;
	private String versionName;
	private String url;
	private String desc;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
