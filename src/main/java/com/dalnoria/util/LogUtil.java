/*
 * Wraps Android error and info logging so every tag carries the DALNORIA prefix. A message is
 * written when the caller passes isExport true, and otherwise only when Constant.debug is set. The
 * shorter overloads default to not exported and an empty tag.
 */
package com.dalnoria.util;

import android.util.Log;

import com.dalnoria.config.Constant;

public class LogUtil {
	public static void Log_E(String TAG,boolean isExport,String message)
	{
		if(isExport)
		Log.e("DALNORIA"+TAG, message);
		else{
			if(Constant.debug){
				Log.e("DALNORIA"+TAG, message);
			}
		}
	}
	public static void Log_E(String TAG,String message)
	{
		Log_E(TAG, false, message);
	}
	public static void Log_E(String message){
		Log_E("",message);
	}
	
	
	public static void Log_I(String TAG,boolean isExport,String message)
	{
		if(isExport)
		Log.i("DALNORIA"+TAG, message);
		else{
			if(Constant.debug){
				Log.i("DALNORIA"+TAG, message);
			}
		}
	}
	public static void Log_I(String TAG,String message)
	{
		Log_I(TAG, false, message);
	}
	public static void Log_I(String message){
		Log_I("",message);
	}
}
