/*
 * Holds mutable static ad settings: a test flag, a refresh time, and the endpoints for ad
 * requests, impression tracking and download tracking.
 */
package com.dalnoria.config;

public class AdConfig {

	/**
	 * 设为true表示测试，否则表示正式使用
	 */
	public static boolean isTest = false;

	/**
	 * 广告的刷新时间
	 */
	public static int Flush_Time = 20;

	/**
	 * 广点通请求地址
	 */
	public static String REQ_URL = "http://mi.gdt.qq.com/gdt_mview.fcg";

	/**
	 * 广点通监测地址
	 */
	public static String IMP_TRACKING_URL = "http://v.gdt.qq.com/gdt_stats.fcg";

	/**
	 * 广点通下载地址
	 */
	public static String DL_TRACKING_URL = "http://c.gdt.qq.com/gdt_trace_a.fcg";

	static {
		if (isTest) {
		}
		// The static block runs after the field initializers, so these assignments are the
		// endpoint values in effect once the class is loaded, whatever isTest holds.
		REQ_URL = "http://mi.gdt.qq.com/gdt_mview.fcg";
		if (isTest) {
		}
		IMP_TRACKING_URL = "http://v.gdt.qq.com/gdt_stats.fcg";
		if (isTest) {
		}
		DL_TRACKING_URL = "http://c.gdt.qq.com/gdt_trace_a.fcg";
	}
}
