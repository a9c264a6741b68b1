/*
 * Gathers shared static settings: debug and UI flags, integer codes naming ad sources and splash
 * variants, endpoint strings visible to subclasses and the package, a log tag and a file path
 * prefix on external storage.
 */
package com.dalnoria.config;

import android.os.Environment;

public class Constant {
	public static boolean debug = true;
	public static boolean useGdtUi = true;
	/**
	 * 广点通
	 */
	public static final int ADV_GDT = 13;
	/**
	 * 百度
	 */
	public static final int ADV_BaiDu = 14;
	/**
	 * 百度闪屏
	 */
	public static final int ADV_BaiDu_SPZ = 40001;

	/**
	 * 广点通闪屏
	 */
	public static final int ADV_GDT_SPZ = 40002;

	/**
	 * 杰酷闪屏
	 */
	public static final int ADV_JieKu_SPZ = 40003;

	/**
	 * InMobi
	 */
	public static final int ADV_INMOBI = 40004;

	protected static final String Proxy_Req_GDT_URL_Formal = "http://mi.gdt.qq.com/gdt_mview.fcg";
	protected static final String Proxy_Req_GDT_URL_Beta = "http://mi.gdt.qq.com/gdt_mview.fcg";
	protected static final String Proxy_TRACKING_GDT_URL_Formal = "http://v.gdt.qq.com/gdt_stats.fcg";
	protected static final String Proxy_CL_GDT_URL_Formal = "http://c.gdt.qq.com/gdt_trace_a.fcg";
	public final static String Log_Tag = "DALNORIA";
	/**
	 * Computed once when the class loads, by appending the prefix to the external storage root;
	 * for example a root of /sdcard yields /sdcard/ZM_.
	 */
	public static final String Storage_Path = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/ZM_";
}
