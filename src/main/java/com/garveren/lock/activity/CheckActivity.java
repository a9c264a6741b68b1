/*
 * Shows a full-screen splash image, initialises analytics, proxy settings, SPZManager and the
 * end-user info, then decides between updating the app and opening the main screen. The decision
 * compares the installed version code with the one CheckService fetches for this build's channel:
 * a strictly higher remote version starts an update, and anything else goes to the main activity.
 * startCheckTask runs the decision only when service.init() returns true. The fetch runs in a
 * background AsyncTask, and the branch runs back on the main thread. startThreadCheck makes the
 * same decision on a plain thread, and creatShortCut asks the launcher for a home-screen shortcut.
 */
package com.garveren.lock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garveren.lock.activity.R;
import com.dalnoria.deviceinfo.EndUser;
import com.garveren.lock.entity.UpdateInfo;
import com.garveren.lock.manager.SPZManager;
import com.garveren.lock.service.CheckService;
import com.garveren.lock.util.ProxyConfig;
import com.garveren.lock.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class CheckActivity extends Activity {
    Activity activity;
    Context context;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    String packageName;
    /**
     * Built while the activity object is constructed, before onCreate, so the service holds a
     * reference to this activity from the start.
     */
    CheckService service = new CheckService(this);
    String downloadurl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Private "token" preferences; the editor kept alongside is used by creatShortCut to write
        // its flag.
        sp = getSharedPreferences("token", Context.MODE_PRIVATE); // Token缓存
        editor = sp.edit();
        MobclickAgent.updateOnlineConfig(this);
        ProxyConfig.init(context,false);
        SPZManager.init(context);
        ImageView imgview = new ImageView(context);
        imgview.setBackgroundResource(R.drawable.firing);
        // FILL_PARENT in both dimensions makes the splash drawable cover the whole window.
        android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
        imgview.setLayoutParams(params);
        this.setContentView(imgview);
        //初始化用户信息
        EndUser.getInstance(context).init(context);

        //后续AsyncTask
        startCheckTask();
    }

    /**
     * 创建快捷方式
     */
    private void creatShortCut() {
        // The flag is written and committed before the broadcast is sent.
        editor.putBoolean("isCreatedShortCut", false);
        editor.commit();
        //创建快捷方式的intent广播
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        String title = "锁屏赚游戏";// 快捷方式的名称
        // The same icon resource is passed under both EXTRA_SHORTCUT_ICON and
        // EXTRA_SHORTCUT_ICON_RESOURCE.
        Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.gamecenter);
        Intent myintent = new Intent(getApplicationContext(), MainActivity.class);
        //给intent设置一个值，代表该intent是用于创建快捷方式的
        myintent.putExtra("isShortCut", true);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);//快捷方式标题
        intent.putExtra("duplicate", false);//是否允许重复创建(不一定有效 )。即：false表示不允许创建重复快捷方式
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);//快捷方式图表
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,icon);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myintent);//快捷方式的Intent(点击快捷方式后动作，就是跳转到这个intent)
        // A launcher that handles INSTALL_SHORTCUT builds the shortcut; tapping it starts
        // MainActivity with isShortCut set to true.
        sendBroadcast(intent);
    }

    private void startThreadCheck() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Same decision as CheckTask, but startUpdate or goToMainActivity is called from
                // this worker thread rather than the main thread.
                boolean init = service.init();
                if (init) {
                    int version = Utils.getVersionInfo(context).versionCode;
                    String channel = Utils.getMetaByKey(context, "UMENG_CHANNEL");
                    UpdateInfo info = service.getWebApkVersion(version, channel);
                    if (info == null) {
                        service.goToMainActivity(version);
                    } else {
                        // Only a strictly newer remote version triggers an update: installed 5
                        // with remote 6 updates; remote 5, 4 or a null info opens the main screen.
                        if (info.getVersionCode() > version) {
                            service.startUpdate(info);
                        } else {
                            service.goToMainActivity(version);
                        }
                    }
                }
            }
        }).start();
    }

    public void startCheckTask() {
        // If init fails, no task starts and this activity triggers no navigation.
        boolean init = service.init();
        if (init) {
            new CheckTask().execute();
        }
    }

    /**
     * version and info are written in doInBackground and read in onPostExecute; AsyncTask runs
     * these steps in that order, so the fields are set before they are used.
     */
    class CheckTask extends AsyncTask<Void, Void, Boolean> {

        private int version;
        private UpdateInfo info;

        @Override
        protected Boolean doInBackground(Void... params) {
            version = Utils.getVersionInfo(context).versionCode;
            String channel = Utils.getMetaByKey(context, "UMENG_CHANNEL");
            // A null reply, such as a failed request, counts as "no update".
            info = service.getWebApkVersion(version, channel);
            if (info == null) {
                return false;
            } else {
                if (info.getVersionCode() > version) {
                    return true;
                } else {
                    return false;
                }
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // doInBackground only returns true or false, so unboxing result cannot hit null.
            if (result) {
                service.startUpdate(info);
            } else {
                service.goToMainActivity(version);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        //控制线上统计
        HashMap<String, String> map = new HashMap<String, String>();
        // The "float" value from the "sp_js" preferences defaults to "0" when the key is absent,
        // and it is reported as a floatcontrol event on every resume.
        String floatValue = context.getSharedPreferences("sp_js", Context.MODE_PRIVATE).getString("float", "0");
        map.put("float", floatValue);
        MobclickAgent.onEvent(context, "floatcontrol", map);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
