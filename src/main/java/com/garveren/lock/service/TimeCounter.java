package com.garveren.lock.service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class TimeCounter {

	private static TimeCounter instance = new TimeCounter();

	/**
	 * This one SimpleDateFormat is shared by all gettimestamp callers and is not thread-safe.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA);

	private AtomicInteger appRunningTime = new AtomicInteger(0);

	private TimeCounter() {
		// The counting thread adds one to the running time each second
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						appRunningTime.addAndGet(1);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public static TimeCounter getInstance() {
		return instance;
	}

	public int getAppRunningTime() {
		return appRunningTime.get();
	}

	public void setAppRunningTime(int appRunningTime) {
		this.appRunningTime.set(appRunningTime);
	}

	/**
	 * Output is always 12 digits: two each for year, month, day, hour, minute and second.
	 */
	public static String gettimestamp(Date time) {
		return format.format(time);
	}
}
