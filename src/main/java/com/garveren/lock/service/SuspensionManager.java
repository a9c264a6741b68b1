package com.garveren.lock.service;

import android.app.ActivityManager;
import android.content.Context;
import android.view.WindowManager;

public class SuspensionManager {
    private static ActivityManager mActivityManager;

    /**
     * Only caches the WindowManager, and the first context passed supplies it for every later
     * call.
     */
    public static void createSmallWindow(Context context) {
        wm = getWindowManager(context);
    }

    public static void removeSmallWindow(Context context) {
    }

    private static WindowManager wm;

    private static WindowManager getWindowManager(Context context) {
        if (wm == null) {
            wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        }
        return wm;
    }

}
