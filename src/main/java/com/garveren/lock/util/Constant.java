/*
 * Paths under the external storage root, computed once when the class loads.
 */
package com.garveren.lock.util;

import android.os.Environment;

public class Constant {
	// 下载的apk与图片的存放目录，以"/"结尾
	public static String StorageLocation_APK = Environment.getExternalStorageDirectory().getPath() + "/lock/apk/";
	public static String StorageLocation_IMAGE = Environment.getExternalStorageDirectory().getPath() + "/lock/image/";
}
