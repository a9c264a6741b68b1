/*
 * Sorts maps by the text form of create_time; a missing key compares as "null", and comparison is
 * by characters, so "9" sorts after "10".
 */
package com.garveren.lock.util;

import java.util.Comparator;
import java.util.Map;

/**
 * 按 create_time 升序
 */
public class ComparatorHistoryItems implements Comparator<Map<String, Object>> {

	@Override
	public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
		return String.valueOf(lhs.get("create_time")).compareTo(String.valueOf(rhs.get("create_time")));
	}
}
