/*
 * Formats dates with fixed Chinese labels, using the device's default time zone.
 */
package com.garveren.lock.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimerHelper {

	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public static String gethh_mm(Date date) {
		// A new SimpleDateFormat is made on each call, since that class is not safe to share
		// across threads.
		return new SimpleDateFormat("HH:mm").format(date);
	}

	public static String getyyyy_MM_ddCN(long time) {
		return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(time));
	}

	public static String getWeekStr(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus one indexes WEEKS, e.g. 1
		// gives 星期日.
		return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
