/*
 * Blocking stream helpers: one reads a stream into a UTF-8 string, the other saves an HTTP
 * download to a file; both report failure as null or false instead of throwing.
 */
package com.garveren.lock.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IOHelper {

	/**
	 * 把输入流读成字符串（UTF-8），流为空时返回null
	 */
	public static String fromIputStreamToString(InputStream is) {
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// Reads in 4 KB chunks until the stream reports end.
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			is.close();
			// The whole buffer is decoded at once, so multi-byte characters split across chunks
			// stay intact.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 下载图标到 dir+fileName，须在子线程调用
	 */
	public static boolean downloadIcon(String dir, String fileName, String url) {
		try {
			// The mkdirs result is not checked; if the folder still does not exist, the
			// FileOutputStream throws and false is returned.
			new File(dir).mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			// Any status other than 200 returns false before a file is created.
			if (conn.getResponseCode() != 200) {
				return false;
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(new File(dir, fileName));
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
			os.close();
			is.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
