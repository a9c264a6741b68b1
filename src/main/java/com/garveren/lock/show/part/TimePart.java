/*
 * Shows the current time, date and weekday on a lock page and keeps them current. The constructor
 * inflates the time layout into the given LockPage, positions it and looks up its three text
 * views. It then paints the current moment once and starts a background thread. That thread wakes
 * every five seconds and hands a repaint back to the activity's UI thread for as long as the
 * page's timeflag stays true.
 */
package com.garveren.lock.show.part;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garveren.lock.activity.R;
import com.garveren.lock.show.LockPage;
import com.garveren.lock.util.LogHelper;
import com.garveren.lock.util.PhoneUtil;
import com.garveren.lock.util.TimerHelper;

import java.util.Date;

public class TimePart extends RelativeLayout {

    RelativeLayout timepart;
    TextView showTime, showDate, showWeek;

    private int screenWidth, screenHeight;

    private Context context;
    private Activity activity;
    LockPage lockPage;

    public TimePart(Context context, LockPage lockPage) {
        super(context);
        this.context = context;
        // The context must be an Activity, because the update thread needs runOnUiThread; any
        // other Context fails this cast.
        this.activity = (Activity) context;
        this.lockPage = lockPage;
        // The layout is attached to lockPage rather than to this view, which is why every lookup
        // in init goes through lockPage.
        inflate(context, R.layout.timelayout, lockPage);
        init();
    }

    private void init() {
        timepart = (RelativeLayout) lockPage.findViewById(R.id.timelayout);
        LayoutParams timeLp = (LayoutParams) timepart.getLayoutParams();

        screenHeight = PhoneUtil.getResolution(context)[1];

        timeLp.setMargins(0, screenHeight / 6, 0, 0);
        // The top margin ends up at one ninth of the screen height, e.g. 213 px on a 1920 px tall
        // screen.
        timeLp.setMargins(0, screenHeight / 9, 0, 0);
        timeLp.addRule(CENTER_HORIZONTAL);
        showTime = (TextView) lockPage.findViewById(R.id.time);
        showDate = (TextView) lockPage.findViewById(R.id.date);
        showWeek = (TextView) lockPage.findViewById(R.id.week);

        Date d = new Date();
        showTime(d);
        startUpdateTimeThread();
    }

    /**
     * 启动线程 实时更新时间
     */
    public void startUpdateTimeThread() {
        Log_D("启动时间线程");

        // Each call starts a new thread, so calling this again while timeflag is true leaves two
        // loops repainting.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // timeflag is read only once per pass, after each five-second sleep, so clearing
                // it stops the thread within about five seconds, with at most one more repaint.
                while (lockPage.timeflag) {
                    try {
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // TextViews may only be touched on the UI thread, so the refresh is posted
                    // there instead of running on this worker thread.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Date d = new Date();
                            showTime(d);
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * All three texts come from the same Date, so time, date and weekday always agree with each
     * other; each call rebuilds all three in white.
     */
    public void showTime(Date d) {

        String time = TimerHelper.gethh_mm(d);
        String date = TimerHelper.getyyyy_MM_ddCN(d.getTime());
        String week = TimerHelper.getWeekStr(d);
        SpannableStringBuilder timestyle = new SpannableStringBuilder(time);
        timestyle.setSpan(new ForegroundColorSpan(Color.WHITE), 0, time.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        showTime.setText(timestyle);
        showDate.setTextColor(Color.WHITE);
        showDate.setText(date);
        showWeek.setTextColor(Color.WHITE);
        showWeek.setText(week);
    }

    void Log_D(String log) {
        LogHelper.Log_D(this.getClass().getSimpleName(), log);
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }
}
