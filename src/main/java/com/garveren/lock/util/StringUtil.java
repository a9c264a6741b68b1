/*
 * Minimal emptiness check; whitespace such as " " counts as non-empty.
 */
package com.garveren.lock.util;

public class StringUtil {

	/**
	 * null 与 "" 都算空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
