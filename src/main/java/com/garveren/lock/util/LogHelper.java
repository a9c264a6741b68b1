/*
 * Gates Android log output per level with static flags. The flags stay off until init enables them
 * from a mode string, so every Log_ call made before init prints nothing.
 */
package com.garveren.lock.util;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

/**
 * 调试信息输出控制帮助类
 */
public class LogHelper {
	private static boolean htmlEnabled = false;

	private static boolean debugEnabled = false;
	
	private static boolean infoEnabled = false;
	
	private static boolean errorEnabled = false;
	
	private static boolean verboseEnabled=false;
	
	public LogHelper(){
		
	}
	
	/**
	 * Lowercases the mode and enables each level whose letter appears anywhere in it: "vE" becomes
	 * "ve" and turns on verbose and error only. Flags are only ever set to true here, so a later
	 * call can add levels but never turn one off.
	 */
	public static void init(Context context){
		String logMode = Utils.getLogMode(context).toLowerCase(Locale.getDefault());
		if(logMode.contains("v")){
			verboseEnabled = true;
		}
		if(logMode.contains("d")){
			debugEnabled = true;
		}
		if(logMode.contains("i")){
			infoEnabled = true;
		}
		if(logMode.contains("e")){
			errorEnabled = true;
		}
		if(logMode.contains("h")){
			htmlEnabled = true;
		}
	}
	
	/**
	 * 打印跟踪日志
	 * 方法名称:Log_V   
	 * @param tag
	 * @param log
	 */
	public static void Log_V(String tag, String log){
		if(verboseEnabled){
			Log.v("SPZ_" + tag, log);
		}
	}
	
	/**
	 * 打印普通日志
	 * 方法名称:Log_I   
	 * @param log
	 */
	public static void Log_I(String classname ,String tag, String log){
		// The tag is "SPZ_" plus classname plus tag. The two-argument overloads pass an empty tag,
		// so the result is just "SPZ_" plus classname.
		if(LogHelper.infoEnabled){
			Log.i("SPZ_" + classname + tag, log);
		}
	}
	
	public static void Log_I(String classname, String log){
		Log_I(classname,"", log);
	}
	
	public static void Log_D(String classname, String tag,String log){
		if(LogHelper.debugEnabled){
			Log.d("SPZ_" + classname + tag, log);
		}
	}
	
	public static void Log_D(String classname, String log){
		Log_D(classname, "",log);
	}
	
	public static void Log_E(String classname, String tag, String log){
		if(LogHelper.errorEnabled){
			Log.e("SPZ_" + classname + tag, log);
		}
	}
	
	public static void Log_E(String classname, String log){
		Log_E(classname, "", log);
	}
	
	/**
	 * Uses the tag as given, without the "SPZ_" prefix, and logs at verbose priority under the
	 * separate h flag.
	 */
	public static void Log_HTML(String tag, String log){
		if(LogHelper.htmlEnabled){
			Log.v(tag, log);
		}
	}
}
