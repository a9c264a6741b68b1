/*
 * Runs the download, install, launch and reward-activation flow for one advertised app offer, with
 * a status-bar notification for each stage. After init, downApk posts the offer's URL to a
 * main-looper handler, which installs an existing APK file or starts a download and a polling
 * thread that updates the progress notification and starts install at 100%. A package-added
 * receiver sets the install flag and calls openOrInstallApp on a new thread; that launches the
 * app, waits for it to reach the foreground, then starts a one-second countdown. If the app stays
 * in the foreground until the countdown hits zero, active sends the server activation and shows
 * the reward notification. The single instance's fields (offer, down, noti, timer, install and
 * active flags) are shared across these threads.
 */
package com.garveren.lock.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.RemoteViews;

import com.garveren.lock.activity.MainActivity;
import com.garveren.lock.activity.R;
import com.garveren.lock.entity.DownLoadOneApp;
import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.show.BannerPage;
import com.garveren.lock.show.DownAppPage;
import com.garveren.lock.util.Constant;
import com.garveren.lock.util.HttpUtil;
import com.garveren.lock.util.IOHelper;
import com.garveren.lock.util.LogHelper;
import com.garveren.lock.util.PhoneManager;
import com.garveren.lock.util.PhoneUtil;
import com.garveren.lock.util.ProxyConfig;
import com.garveren.lock.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DownLoadAppService {
    /**
     * Singleton instance; release sets it to null, which also ends the progress polling loop and
     * makes the next getInstance build a fresh object.
     */
    static DownLoadAppService service;
    /**
     * A fixed id, so each progress update replaces the same download notification.
     */
    private int NOTIFICATIONS_ID_DOWN = 101;
    /**
     * Static and incremented on each use, so every reward notification gets a new id and they
     * stack instead of replacing each other.
     */
    private static int NOTIFICATIONS_ID_REWARD = 201;
    private NotificationManager mNotificationManager;
    private DownApkProgressListener downApkListener;
    /**
     * Set by InstallReceiver when the offer's package is added; init resets it, and
     * openOrInstallApp uses it to choose between launching and installing.
     */
    private boolean install = false;
    /**
     * Set after a successful activation, so openApp only shows a toast instead of starting another
     * countdown.
     */
    private boolean active = false;
    private Notification noti;
    private Context context;
    private OfferObject offer;
    private Activity activity;
    private String appName = "";

    Timer timer = null;
    MyTask task = null;
    MyHandler handler;
    /**
     * Seconds left in the foreground countdown; MyTask lowers it once per tick.
     */
    private int recLen = 0;

    InstallReceiver receiver;
    DownAppPage downAppPage;
    BannerPage bannerPage;
    private DownLoadOneApp down;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized DownLoadAppService getInstance() {
        if (service == null) {
            service = new DownLoadAppService();
        }
        return service;
    }

    private DownLoadAppService() {

    }

    /**
     * Must run before downApk or getParams: it creates the main-looper handler and sets the offer
     * those methods read. The context must be an Activity, or the cast below throws
     * ClassCastException.
     */
    public void init(Context mContext, OfferObject off) {
        context = mContext;
        handler = new MyHandler(mContext.getMainLooper());
        activity = (Activity) mContext;
        offer = off;
        install = false;
        active = false;
        mNotificationManager = PhoneManager.getNotificationManager(context);
    }

    /**
     * Registers the receiver only once per instance. The "package" data scheme is needed because
     * package-added broadcasts carry a package: URI, and a filter without a scheme would not match
     * them.
     */
    public void registerInstallReceiver(Context context) {
        if (receiver == null) {
            receiver = new InstallReceiver();
            IntentFilter filter = new IntentFilter(
                    "android.intent.action.PACKAGE_ADDED");
            filter.addDataScheme("package");
            context.registerReceiver(receiver, filter);
        }
    }

    private class InstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) { // 安装

                // The data string has the form "package:<name>", and the 8-character "package:"
                // prefix is cut off to leave the package name.
                String packName = intent.getDataString().substring(8);
                if (packName.equals(offer.getPackage_name())) {
                    install = true;
                    postInstallSuccess();
                    //反馈服务器自己安装成功
                    RequestInterface.SelfInstall(context, offer.getId());
                } else {
                    // A different package being installed is only reported to analytics; the flag
                    // and the activation flow stay unchanged.
                    MobclickAgent.reportError(context, "packageName是否相等未通过!offerPackageName:" + offer.getPackage_name() + ",processPackageName" + packName);
                }
            }
        }

    }

    public boolean startDownLoadImg(final String url, String outfilepath, String filename) {

        // The icon is saved as filename plus ".png" inside outfilepath; the result is whatever
        // IOHelper reports.
        return IOHelper.downloadIcon(outfilepath, filename + ".png",
                url);
    }

    /**
     * Returns true at once, even when nothing is started. The worker thread only posts a message,
     * and only when the URL ends in ".apk"; any other URL is silently ignored.
     */
    public boolean downApk(final OfferObject offer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (offer.getUrl().endsWith(".apk")) {// 判断是否为具体apk下载地址
                    sendUrl(offer.getPackage_name(), offer.getUrl(), offer.getUrl());
                }
            }
        }).start();
        return true;
    }

    /**
     * The handler ignores the message unless all three keys are non-null. downApk passes the same
     * URL as both the current and the old URL.
     */
    private void sendUrl(String pk, String url, String oldurl) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("package_name", pk); //开始下载应用
        b.putString("downloadurl", url);
        b.putString("olddownloadurl", oldurl);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    private String getAPPName(String packageName, String url) {

        return PhoneUtil.getAppnameByPk(context, packageName);
    }

    /**
     * 开启线程显示下载进度
     *
     * @param down
     */
    public void startThreadSelectOneAppProgress(final DownLoadOneApp down) {
        // Polls the DownLoadOneApp once per second and mirrors its progress to the listener and
        // the notification. The loop ends on failure (negative progress), on completion (100), or
        // when release clears the singleton.
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (service != null && down != null) {
                    final int progress = down.getProgress();
                    if (downApkListener != null)
                        downApkListener.setProgress(progress);
                    // 在状态栏身上给通知
                    if (progress < 0) {
                        // A failed start in MyHandler sets progress to -1, which leads here on the
                        // first poll.
                        noti.contentView.setTextViewText(R.id.text, "下载失败，请检查网络链接");
                        break;
                    } else
                        noti.contentView.setTextViewText(R.id.text, "下载进度" + progress + "%");
                    mNotificationManager.notify(NOTIFICATIONS_ID_DOWN, noti);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Checked after the notify and the sleep, so 100% is shown for about a second
                    // before install begins. installOneApp adds the ".apk" extension itself.
                    if (progress == 100) {
                        if (downAppPage != null) {
                            // downAppPage is a view object, so its update is posted to the
                            // Activity's UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    downAppPage.showloadingSuccess();
                                }
                            });
                        }
                        // 安装
                        installOneApp(down.getOutfilepath() + File.separator
                                + down.getApkname());
                        break;
                    }
                }
            }
        }).start();

    }

    public void setDownApkListener(DownApkProgressListener listener) {
        this.downApkListener = listener;
    }

    /**
     * Records success in the "sp_js" preferences and in the active flag only when apiActive
     * returns true. showNoti_Reward also writes INFO_VERSION with a "V" prefix, but the write here
     * runs later, so the stored value ends as the plain millisecond string.
     */
    public boolean active(OfferObject offer) {
        SPZService.saveLog("进入奖励激活的环节,ID:" + offer.getId());
        boolean state = false;
        Log_I("回调URL成功");
        // 进行自己的api激活请求
        state = apiActive(offer);
        if (!state) {
            Log_E("服务器回调失败导致激活失败");
        } else {
            Log_I("两次激活请求成功,给予奖励");

            // The price is treated as hundredths, so a price of 150 gives "1.5" and 100 gives
            // "1.0".
            String pricestr = Double.toString((double) offer.getPrice() / 100);
            showNoti_Reward(pricestr, "恭喜获得奖励");

            SPZService.saveLog("给予奖励" + pricestr);
            SharedPreferences sp = context.getSharedPreferences("sp_js", Context.MODE_PRIVATE);
            sp.edit()
                    .putString("INFO_VERSION",
                            Long.toString(System.currentTimeMillis())).commit();
            active = true;
        }
        return state;
    }

    /**
     * Sends the shared parameters to the SelfActive endpoint and accepts the result that
     * RequestInterface.isContinue accepts. The "sk" put here replaces the one from getParams, so
     * even for adv 4 the offer's own sk is sent.
     */
    public boolean apiActive(OfferObject offer) {
        boolean state = false;
        Map<String, Object> params = getParams();
        params.put("server", "1");
        params.put("offer_id", offer.getId());
        params.put("sk", offer.getSk());
        params.put("active_type", offer.getState());
        String result = HttpUtil.sendActiveRequest(params, ProxyConfig.PROXY_SPZ + "SelfActive?", true, false, context);
        state = RequestInterface.isContinue(result);
        return state;
    }

    /**
     * Combines the results of all requests with a logical AND: one failure makes the whole result
     * false, but every URL is still requested. An empty list returns true. URLs of 6 characters or
     * fewer are skipped and do not affect the result.
     */
    public boolean callBackActive(List<String> callbackList) {
        boolean state = true;
        for (String url : callbackList) {
            if (url.length() > 6)//跳过过短的url
            {
                state &= HttpUtil.sendGetRequestWithoutReturn(url);
            }
        }
        return state;
    }

    /**
     * Same AND combination as callBackActive, but no URL is skipped for being short.
     */
    public boolean callBackShow(List<String> callbackList) {
        boolean state = true;
        for (String url : callbackList) {
            state &= HttpUtil.sendGetRequestWithoutReturn(url);
        }
        return state;
    }

    /**
     * Builds the request parameters from the stored offer field, not from a parameter, so init or
     * setOffer must have set it. The app's versionCode is always added as an int under
     * "versionCode"; for adv 4 it is also sent as a string under "sk".
     */
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        String deviceId = PhoneUtil.getDeviceId(context);
        String user_id = Utils.getUserId(context);
        String offer_id = offer.getId();
        String sk = offer.getSk();
        String token = offer.getToken();
        String server_time = offer.getServer_time();
        int adv = offer.getAdv();
        int price = offer.getPrice();
        params.put("device_id", deviceId);
        params.put("user_id", user_id);
        params.put("offer_id", offer_id);
        // adv为4时用应用版本号作为sk
        if (adv == 4) {
            params.put("sk",
                    String.valueOf(Utils.getVersionInfo(context).versionCode));
        } else {
            params.put("sk", sk);
        }
        params.put("token", token);
        params.put("server_time", server_time);
        params.put("adv", adv);
        params.put("price", price);
        // 添加应用的版本号
        params.put("versionCode", Utils.getVersionInfo(context).versionCode);
        SPZService.saveLog("参数:" + "offer_id" + ":" + offer_id + "," + "token"
                + ":" + token + "," + "server_time" + ":" + server_time);
        return params;
    }

    /**
     * The install branch reads the down field, which MyHandler sets only when it starts a new
     * download.
     */
    public boolean openOrInstallApp() {
        boolean result = true;
        if (install) {
            result = openApp();
        } else {
            result = installOneApp(down.getOutfilepath() + File.separator
                    + down.getApkname());
        }
        return result;
    }

    /**
     * Blocks the calling thread for up to ten one-second polls waiting for the app to reach the
     * foreground; it runs on the thread started by postInstallSuccess. It returns true whenever a
     * launch intent exists, whether or not the app came to the foreground.
     */
    private boolean openApp() {
        PackageManager packageManager = context.getPackageManager();
        Intent it = packageManager.getLaunchIntentForPackage(offer
                .getPackage_name());
        if (it == null) {
            return false;
        }
        context.startActivity(it);
        try {
            for (int wait = 0; wait < 10; wait++) {
                if (isOpen(offer.getPackage_name())) {
                    break;
                } else {
                    Thread.sleep(1000);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (active) {
            PhoneUtil.showToast(context, "本次已经激活");
        } else {
            int adv = offer.getAdv();
            int act = offer.getAct();

            timer = new Timer();
            if (timer != null) {
                if (task != null) {
                    task.cancel();
                }
                // Offers with adv 10001 and act 2 use the offer's own active_delay; all other
                // offers use a 10-second countdown.
                if (adv == 10001 && act == 2) {
                    recLen = offer.getActive_delay();
                } else {
                    recLen = 10;
                }
                task = new MyTask(offer.getPackage_name());
                // Zero delay and a one-second period: with recLen 10, the first tick leaves 9 and
                // the tenth tick, about nine seconds later, brings it to 0.
                timer.schedule(task, 0, 1000);
            }
        }
        return true;
    }

    /**
     * The path is given without the extension, and ".apk" is added here. The receiver is
     * registered first so the package-added broadcast after installing is caught. Returns false
     * without action when the file is missing.
     */
    private boolean installOneApp(String path) {
        registerInstallReceiver(context);
        File file = new File(path + ".apk");

        if (!file.exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + file.toString()),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
        return true;
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * that case is ignored.
     */
    public void release() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (java.lang.IllegalArgumentException e) {

            }
        }
        service = null;
    }

    /**
     * Only the first process whose name equals the package counts. A match that is not in the
     * foreground gives false and is reported to analytics; an empty or null name gives false at
     * once.
     */
    public boolean isOpen(String packageName) {
        boolean state = false;
        if (packageName == null || packageName.equals(""))
            return state;
        ActivityManager activityManager = PhoneManager
                .getActivityManager(context);
        List<ActivityManager.RunningAppProcessInfo> list = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : list) {
            String processName = info.processName;
            if (processName.equals(packageName)) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    state = true;
                } else {
                    MobclickAgent.reportError(context, "未达到足够激活时间");
                }
                break;
            }
        }
        return state;
    }

    class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("MyHandler", "handleMessage......");
            Bundle b = msg.getData();
            String package_name = b.getString("package_name");
            String downloadurl = b.getString("downloadurl");
            String olddownloadurl = b.getString("olddownloadurl");

            if (package_name != null && downloadurl != null
                    && olddownloadurl != null) {
                String outfilepath = Constant.StorageLocation_APK;
                appName = package_name;
                File f = new File(outfilepath + appName + ".apk");
                if (f.exists()) {
                    installOneApp(outfilepath + appName);
                } else {
                    down = new DownLoadOneApp(context, package_name,
                            outfilepath, appName, downloadurl);
                    boolean reuslt = down.startdownfile();
                    // Marking progress as -1 makes the polling thread show the failure text and
                    // stop on its first pass.
                    if (!reuslt)
                        down.progress = -1;
                    // 在状态栏身上给通知
                    showNoti_Download(offer.getTitle());
                    startThreadSelectOneAppProgress(down);
                }
            }
        }
    }

    /**
     * Counts down recLen once per tick while the package stays in the foreground. If the app is
     * not in the foreground on any tick, the whole Timer is cancelled and the user is told to open
     * it again.
     */
    class MyTask extends java.util.TimerTask {
        String packageName;

        public MyTask(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void run() {
            recLen--;
            if (isOpen(packageName)) {
                // An exact-equality check, so activation fires only on the tick that brings recLen
                // to exactly 0. It activates the offer field, not the package this task was made
                // for.
                if (recLen == 0) {
                    timer.cancel();
                    active(offer);
                }
            } else {
                PhoneUtil.showToast(context, "激活时间不够，请再次打开重新激活");
                timer.cancel();
            }
        }

    }

    public interface DownApkProgressListener {
        void setProgress(int progress);
    }

    /**
     * Stores the notification in the noti field, whose content view the polling thread then edits
     * and re-posts. The PendingIntent wraps an empty Intent.
     */
    public void showNoti_Download(String title) {
        noti = new Notification(R.drawable.showicon, "下载通知",
                System.currentTimeMillis());
        Intent intent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, 0);
        noti.contentView = getRemoteViews_DownLoad(title);
        noti.contentIntent = contentIntent;
        mNotificationManager.notify(NOTIFICATIONS_ID_DOWN, noti);
    }

    /**
     * Plays the sound unless the "ring" preference in "sp_js" is set to something other than "1";
     * a missing value counts as on.
     */
    public void showNoti_Reward(String pricestr, String days) {
        //1.创建一个自定义的消息布局
        //2.使用RemoteViews定义image和text，然后把RemoteViews对象传到contentView字段
        Notification noti = new Notification(R.drawable.money, "奖励通知",
                System.currentTimeMillis());
        //3.为PendingIntent加载一个Intent
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, 0);
        noti.contentView = getRemoteViews_Reward(pricestr, days);
        noti.contentIntent = contentIntent;
        NotificationManager manager = PhoneManager.getNotificationManager(context);
        manager.notify(NOTIFICATIONS_ID_REWARD++, noti);

        SharedPreferences sp = context.getSharedPreferences("sp_js", Context.MODE_PRIVATE);
        if (sp.getString("ring", "1").equals("1")) {
            playSound(context);
        }
        sp.edit()
                .putString("INFO_VERSION",
                        "V" + System.currentTimeMillis()).commit();
    }

    public void playSound(Context context) {
        // An android.resource URI pointing at the bundled raw sound resource.
        Uri uri = Uri.parse("android.resource://"
                + context.getPackageName()
                + "/" + R.raw.money);
        Ringtone rt = RingtoneManager.getRingtone(context
                .getApplicationContext(), uri);
        rt.play();
    }

    public RemoteViews getRemoteViews_DownLoad(String title) {
        String packName = context.getPackageName();
        RemoteViews mRemoteViews = new RemoteViews(packName,
                R.layout.noti_downapp);
        mRemoteViews.setImageViewResource(R.id.image, R.drawable.showicon);
        mRemoteViews.setTextViewText(R.id.title, title);
        // The progress text starts at 0%; the polling thread replaces it with each new value.
        String downloadProgress = "下载进度" + 0 + "%";
        mRemoteViews.setTextViewText(R.id.text, downloadProgress);
        return mRemoteViews;
    }

    public RemoteViews getRemoteViews_Reward(String pricestr, String days) {
        String first = "";
        String last = "";
        String tvc = "";
        // Only the literal "-1" selects the daily-total wording; any other value, including the
        // text that active passes, gets the per-reward wording.
        if (days.equals("-1")) {
            first = "今日应用列表收入￥";
            last = "元";
            tvc = "此设备今日在所有应用列表中的赚取的现金";
        } else {
            first = "小手一抖，￥";
            last = "元到手";
            tvc = "是时候让你父母知道你这么能赚钱了";
        }

        String packName = context.getPackageName();
        RemoteViews mRemoteViews = new RemoteViews(packName, R.layout.noti);
        mRemoteViews.setImageViewResource(R.id.image, R.drawable.showicon);
        String notititle = first + pricestr + last;
        SpannableStringBuilder builder = new SpannableStringBuilder(
                notititle);
        int changeNumber = Color.parseColor("#ff4e00");
        // 金额
        ForegroundColorSpan topblue = new ForegroundColorSpan(
                changeNumber);
        // Colours only the amount. For first "小手一抖，￥" (6 characters) and price "1.5", the span
        // covers indices 6 to 9.
        builder.setSpan(topblue, first.length(), first.length()
                + pricestr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRemoteViews.setTextViewText(R.id.title, builder);
        mRemoteViews.setTextViewText(R.id.text, tvc);
        return mRemoteViews;
    }

    public DownAppPage getDownAppPage() {
        return downAppPage;
    }

    public void setDownAppPage(DownAppPage downAppPage) {
        this.downAppPage = downAppPage;
    }

    public BannerPage getBannerPage() {
        return bannerPage;
    }

    public void setBannerPage(BannerPage bannerPage) {
        this.bannerPage = bannerPage;
    }

    public OfferObject getOffer() {
        return offer;
    }

    public void setOffer(OfferObject offer) {
        this.offer = offer;
    }

    void Log_I(String log) {
        // Uses the class's simple name as the log tag.
        LogHelper.Log_I(this.getClass().getSimpleName(), log);
    }

    void Log_E(String log) {
        LogHelper.Log_E(this.getClass().getSimpleName(), log);

    }

    /**
     * Runs on a new thread because openApp sleeps while waiting for the launched app, and the
     * receiver callback runs on the main thread.
     */
    private void postInstallSuccess() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                openOrInstallApp();
            }
        }).start();
    }

    /**
     * 打开应用并开始激活计时
     */
    public boolean openMyApp(OfferObject o) {
        // Same launch, wait and countdown steps as openApp, but without the active check, so a
        // countdown starts even after an earlier activation.
        PackageManager packageManager = context.getPackageManager();
        Intent it = packageManager.getLaunchIntentForPackage(o.getPackage_name());
        if (it == null) {
            return false;
        }
        context.startActivity(it);
        try {
            for (int wait = 0; wait < 10; wait++) {
                if (isOpen(o.getPackage_name())) {
                    break;
                } else {
                    Thread.sleep(1000);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        int adv = o.getAdv();
        int act = o.getAct();

        timer = new Timer();
        if (timer != null) {
            if (task != null) {
                task.cancel();
            }
            // For adv 10001 and act 2, state 1 uses active_delay and any other state uses
            // sign_delay; all other offers use 10 seconds.
            if (adv == 10001 && act == 2) {
                //区分是激活还是签到
                if (o.getState() == 1)//激活
                {
                    recLen = o.getActive_delay();
                } else//签到
                {
                    recLen = o.getSign_delay();
                }
            } else {
                recLen = 10;
            }
            // When the countdown ends, MyTask activates the offer field, not o.
            task = new MyTask(o.getPackage_name());
            timer.schedule(task, 0, 1000);
        }
        return true;
    }
}
