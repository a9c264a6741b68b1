/*
 * Orders strings numerically when both parse as long values and by characters otherwise.
 */
package com.garveren.lock.util;

import java.util.Comparator;

/**
 * 升序：签到天数（"1".."n"）按数值比较，日期（yyyy-MM-dd）按字符串比较
 */
public class ComparatorHistory implements Comparator<String> {

	@Override
	public int compare(String lhs, String rhs) {
		try {
			// e.g. "2" sorts before "10" here; if either side is not a number, such as "3" against
			// "x", the string order is used.
			return Long.valueOf(lhs).compareTo(Long.valueOf(rhs));
		} catch (NumberFormatException e) {
			return lhs.compareTo(rhs);
		}
	}
}
