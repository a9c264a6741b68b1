/*
 * Holds an offer id and a package name, both fixed at construction and read through getters.
 */
package com.garveren.lock.entity;

/**
 * 积分墙中已开始下载、等待安装的应用
 */
public class InstallAppInfo {
	private String id;
	private String packageName;

	public InstallAppInfo(String id, String packageName, String downloadUrl) {
		this.id = id;
		this.packageName = packageName;
	}

	public String getId() {
		return id;
	}

	public String getPackageName() {
		return packageName;
	}
}
