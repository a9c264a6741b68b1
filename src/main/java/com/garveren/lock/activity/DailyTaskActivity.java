/*
 * Shows today's ad-task progress and lets the user claim the daily reward. getData posts a
 * "DailyTask" request through SPZService.send2Proxy on a worker thread and hands the reply to the
 * handler as message 1. setElement then parses it into the button state, the reward amount and two
 * or three task rows. getReward uses the award flag kept from the last list reply and, when
 * claiming is allowed, posts "DailyTaskAward" as message 2. After that the handler calls init() to
 * fetch the list again. An empty reply from either request becomes message 1001, which shows a
 * network-timeout toast.
 */
package com.garveren.lock.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garveren.lock.activity.R;
import com.garveren.lock.base.BaseActivity;
import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.util.StringUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyTaskActivity extends BaseActivity {
    private Context context;
    private SPZService service;

    //页面控件
    TextView shownum_text, clicknum_text, videonum_text, showstate_text, clickstate_text, videostate_text, reward_text;
    Button getreward;
    private RelativeLayout tLayout;
    /**
     * 0 means the tasks are unfinished, 2 means the reward was already taken today, and any other
     * value allows a claim. It stays 0 until a list reply arrives, so early taps only show the
     * "unfinished" toast.
     */
    private int award = 0;

    /**
     * Created on the main thread when the activity is constructed, so every handleMessage case
     * runs on the UI thread and may touch views.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://任务列表接口
                    // msg.obj is the raw reply string set by the worker thread.
                    String listReply = msg.obj.toString();
                    if (RequestInterface.isContinue(context, listReply)) {
                        try {
                            JSONObject obj = new JSONObject(listReply);
                            // "result" holds a nested JSON document as a string, which setElement
                            // parses again.
                            String result = obj.getString("result");
                            setElement(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "服务器返回内容错误，请稍后再试或联系客服。", Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
                case 2://领取奖励接口
                    String awardReply = msg.obj.toString();
                    if (RequestInterface.isContinue(context, awardReply)) {
                        try {
                            JSONObject obj = new JSONObject(awardReply);
                            // The value is read only so that a reply without "result" throws and
                            // shows the error toast instead of updating the info version.
                            obj.getString("result");
                            //更新用户信息版本
                            RequestInterface.updateInfoVersion(context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "服务器返回内容错误，请稍后再试或联系客服。", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs whether or not the claim succeeded, so the button and award flag always
                    // reflect a fresh list reply.
                    init();
                    break;

                case 1001:
                    Toast.makeText(context, "网络超时", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_task);
        context = this;
        service = new SPZService(context);

        init();
    }

    private void init() {
        // Views are looked up again on every init; re-binding the same ids before the refetch is
        // harmless.
        getElement();
        getData();
    }

    private void getElement() {
        shownum_text = (TextView) findViewById(R.id.shownum_text);
        showstate_text = (TextView) findViewById(R.id.showstate_text);

        clicknum_text = (TextView) findViewById(R.id.clicknum_text);
        clickstate_text = (TextView) findViewById(R.id.clickstate_text);

        videonum_text = (TextView) findViewById(R.id.videonum_text);
        videostate_text = (TextView) findViewById(R.id.videostate_text);

        getreward = (Button) findViewById(R.id.getreward);
        reward_text = (TextView) findViewById(R.id.reward_text);

        tLayout = (RelativeLayout) findViewById(R.id.th);
    }

    private void setElement(String result) {
        Log.e("每日任务需要数据", result);

        try {
            JSONObject jObject = new JSONObject(result);
            //设置按钮
            award = jObject.getInt("award");
            // A claimed reward greys out and disables the button; every other value re-enables it.
            if (award == 2) {
                getreward.setText("今日已领取奖励");
                getreward.setTextColor(Color.parseColor("#242424"));
                getreward.setBackgroundResource(R.drawable.white_button_border);
                getreward.setEnabled(false);
            } else {
                getreward.setText("领取任务奖励");
                getreward.setTextColor(Color.parseColor("#ffffff"));
                getreward.setBackgroundResource(R.drawable.btn_getreward);
                getreward.setEnabled(true);
            }

            // The server sends money in hundredths. For example, 150 becomes 1.5, which shows as
            // "获取奖励1.5元".
            setReward_text(jObject.getDouble("money") / 100);
            // "list" is a JSON array held as a string; entries 0 and 1 are required. If either is
            // missing, a JSONException skips the remaining updates and leaves the earlier views as
            // they were.
            JSONArray jArray = new JSONArray(jObject.getString("list"));
            setShownum_text(jArray.getJSONObject(0).getInt("count"), jArray.getJSONObject(0).getInt("status"));
            setClicknum_text(jArray.getJSONObject(1).getInt("count"), jArray.getJSONObject(1).getInt("status"));

            // The video row is hidden unless the list has at least three entries.
            if (jArray.length() < 3) {
                tLayout.setVisibility(View.GONE);
            } else {
                tLayout.setVisibility(View.VISIBLE);
                setVideonum_text(jArray.getJSONObject(2).getInt("count"), jArray.getJSONObject(2).getInt("status"));
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private void setReward_text(double reward) {
        String str1 = "获取奖励";
        // Double.toString yields text such as "1.5" or "2.0", and the span offsets below are
        // computed from its length.
        String rewardstr = Double.toString(reward);
        String str2 = "元";

        SpannableStringBuilder style = new SpannableStringBuilder(str1 + rewardstr + str2);
        // The spans split the text into three ranges: a white prefix, then the amount in yellow at
        // 100 px, then a white unit suffix.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#fff001")), str1.length(), str1.length() + rewardstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new AbsoluteSizeSpan(100), str1.length(), str1.length() + rewardstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), str1.length() + rewardstr.length(), str1.length() + rewardstr.length() + str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        reward_text.setText(style);
    }

    private void setShownum_text(int num, int states) {
        shownum_text.setText("展示广告　" + num + "次");
        // Status 0 means in progress (pink); any other value is shown as completed (grey).
        if (states == 0) {
            showstate_text.setText("进行中");
            showstate_text.setTextColor(Color.parseColor("#dd376b"));
        } else {
            showstate_text.setText("已完成");
            showstate_text.setTextColor(Color.parseColor("#adadad"));
        }
    }

    private void setClicknum_text(int num, int states) {
        clicknum_text.setText("点击广告　" + num + "次");
        if (states == 0) {
            clickstate_text.setText("进行中");
            clickstate_text.setTextColor(Color.parseColor("#dd376b"));
        } else {
            clickstate_text.setText("已完成");
            clickstate_text.setTextColor(Color.parseColor("#adadad"));
        }
    }

    private void setVideonum_text(int num, int states) {
        videonum_text.setText("视频广告　" + num + "次");
        if (states == 0) {
            videostate_text.setText("进行中");
            videostate_text.setTextColor(Color.parseColor("#dd376b"));
        } else {
            videostate_text.setText("已完成");
            videostate_text.setTextColor(Color.parseColor("#adadad"));
        }
    }

    public void back(View view) {
        finish();
    }

    public void getReward(View view) {
        // Decides from the award value cached by setElement, with no new request, whether a claim
        // is sent.
        if (award == 0) {
            Toast.makeText(context, "革命尚未完成，同志仍需努力", Toast.LENGTH_SHORT).show();
        } else if (award == 2) {
            Toast.makeText(context, "革命已完成，同志仍需再接再厉", Toast.LENGTH_SHORT).show();
        } else {
            awardDailyTaskList();//领取奖励接口
        }
    }

    private void awardDailyTaskList() {
        // Common request parameters from RequestInterface, plus the stored userId.
        Map<String, Object> map = RequestInterface.getParms(context, service);
        map.put("user_id", service.getData("userId"));
        final String parms = new JSONObject(map).toString();
        Log.e("领取每日任务奖励的参数", parms);

        final String action = "DailyTaskAward";
        Log.e("领取每日任务奖励的action", action);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The progress dialog is shown and dismissed through BaseActivity helpers from the
                // worker thread, and it is closed before the result is posted to the handler.
                showProgressDialogInThread("数据请求中");
                String reply = service.send2Proxy(
                        parms, action);

                Message message = new Message();
                // A null or empty reply maps to 1001; otherwise the reply goes to case 2 for
                // parsing.
                if (StringUtil.isEmpty(reply)) {
                    message.what = 1001;
                } else {
                    message.obj = reply;
                    message.what = 2;
                }

                dismissProgressDialogInThread();
                handler.sendMessage(message);
            }
        }).start();
    }

    private void getData() {
        Map<String, Object> map = RequestInterface.getParms(context, service);
        // The user id is read through a fresh SPZService on the same context rather than the field
        // instance.
        map.put("user_id", new SPZService(context).getData("userId"));
        //组装数据对象
        final String parms = new JSONObject(map).toString();
        Log.e("任务列表的参数", parms);
        //组拼action
        final String action = "DailyTask";
        Log.e("任务列表的action", action);
        // 线程请求数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                showProgressDialogInThread("数据请求中");
                String reply = service.send2Proxy(
                        parms, action);

                Message message = new Message();
                // Same pattern as the award request, but a non-empty reply goes to case 1, which
                // renders the task list.
                if (StringUtil.isEmpty(reply)) {
                    message.what = 1001;
                } else {
                    message.obj = reply;
                    message.what = 1;
                }

                dismissProgressDialogInThread();
                handler.sendMessage(message);
            }
        }).start();
    }

}
