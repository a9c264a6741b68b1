/*
 * MD5 hex digests of strings, plus a token made by hashing three values joined together.
 */
package com.garveren.lock.util;

import java.security.MessageDigest;

public class MD5Checksum {

	/**
	 * 字符串的MD5值，32位小写十六进制
	 */
	public static String getChecksum4String(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < b.length; i++) {
				// OR with 0x100 and dropping the first character pads each byte to two hex digits,
				// e.g. 0x0a becomes "10a", then "0a".
				sb.append(Integer.toHexString((b[i] & 0xFF) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present on the platform; a null str ends here as a wrapped
			// NullPointerException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 由服务器时间、mac与设备号生成token
	 */
	public static String generateToken(String server_time, String mac, String deviceid) {
		return getChecksum4String(server_time + mac + deviceid);
	}
}
