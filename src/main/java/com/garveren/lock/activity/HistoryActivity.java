/*
 * Shows the user's income history as a list of date header rows, each followed by that date's
 * entries. getData first reads the formatted result cached under "ItemJCache.History_New" and
 * renders it straight away if it is non-empty. Otherwise it requests "History" for the seven days
 * up to today on a worker thread. The handler then formats the reply, caches it and renders it.
 * putData flattens the items, income and request objects into a list of maps for HistoryAdapt.
 */
package com.garveren.lock.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.garveren.lock.activity.R;
import com.garveren.lock.adapter.HistoryAdapt;
import com.garveren.lock.base.BaseActivity;
import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.util.ComparatorHistory;
import com.garveren.lock.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends BaseActivity {
    private Context context;
    private SPZService service;
    private ListView listView;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // msg.obj is the non-empty reply string posted by getData's worker thread.
                    String reply = msg.obj.toString();
                    Log.e("获取用户信息的结果", reply);
                    if (RequestInterface.isContinue(context, reply)) {
                        try {
                            JSONObject obj = new JSONObject(reply);
                            String rs = obj.getString("result");
                            // The nested "result" string is reshaped into a document with items,
                            // income and request objects, which is the form putData expects.
                            String result = RequestInterface.formateHisData(rs);
                            // The result is cached before rendering. Later openings of this screen
                            // draw from the cache without a request while that entry is non-empty;
                            // putData empties it again when the result can't be read.
                            RequestInterface.saveItemJCache(context, "ItemJCache.History_New", result);
                            putData(result);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Toast.makeText(context, "服务器返回内容错误，请稍后再试或联系客服。", Toast.LENGTH_SHORT).show();
                        }

                    }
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
        setContentView(R.layout.activity_history);
        listView = (ListView) findViewById(R.id.lv);
        context = this;
        service = new SPZService(context);

        // 获取数据
        getData();
    }

    /**
     * @param result 历史数据
     */
    private void putData(String result) {
        Log.e("历史数据最终结果", result);

        try {
            //组拼数据
            JSONObject reObject = new JSONObject(result);
            String items = reObject.getString("items");
            String income = reObject.getString("income");
            String request = reObject.getString("request");
            JSONObject itemsObject = new JSONObject(items);
            JSONObject incomeObject = new JSONObject(income);
            JSONObject requestObject = new JSONObject(request);

            //组拼Item后 开始组拼数据
            Iterator<String> iterator = itemsObject.keys();
            List<String> list = new ArrayList<String>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                list.add(key);
            }
            //sort
            ComparatorHistory cHistory = new ComparatorHistory();
            // The dates are sorted with ComparatorHistory, and the loop below walks them from last
            // to first, so rows appear in the reverse of the comparator's order.
            Collections.sort(list, cHistory);//先排序item 再组拼


            List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
            for (int j = list.size() - 1; j >= 0; j--) {
                String key = list.get(j);
                //组拼标题
                Map<String, Object> map_title = new HashMap<String, Object>();
                // The header amount comes from income when that date is present, otherwise from
                // request. If neither has the date, the exception below clears the cache.
                if (incomeObject.has(key)) {
                    map_title.put("money", incomeObject.getString(key));
                } else {
                    map_title.put("money", requestObject.getString(key));
                }
                // Header rows carry title, date and money; the entry rows added below carry type
                // "json" and the entry's JSON text, which HistoryAdapt renders.
                map_title.put("title", "title");
                map_title.put("date", key);
                datalist.add(map_title);

                //组拼内容
                String content = itemsObject.getString(key);
                JSONArray jsonArray = new JSONArray(content);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Map<String, Object> map_daetail = new HashMap<String, Object>();
                    map_daetail.put("type", "json");
                    map_daetail.put("content", jsonArray.getJSONObject(i).toString());
                    datalist.add(map_daetail);
                }
            }

            //设置listview
            listView.setAdapter(new HistoryAdapt(context, datalist));

        } catch (JSONException e1) {
            // On any parse failure the list keeps its previous adapter, and the cache is emptied
            // so the next getData requests fresh data.
            e1.printStackTrace();
            RequestInterface.saveItemJCache(context, "ItemJCache.History_New", "");
        }
    }

    public void back(View view) {
        finish();
    }

    /**
     * 获取数据
     */
    private void getData() {

        String result = RequestInterface.getItemJCache(context, "ItemJCache.History_New");
        if (StringUtil.isEmpty(result)) {
            //设置默认请求的参数
            String dateTo = sDateFormat.format(new Date());
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -7);
            Date weekAgo = c.getTime();
            String dateFrom = sDateFormat.format(weekAgo);

            // Common request parameters plus the user id and the date range.
            Map<String, Object> map = RequestInterface.getParms(context, service);
            map.put("user_id", new SPZService(context).getData("userId"));
            map.put("date_from", dateFrom);
            map.put("date_to", dateTo);
            //组装数据对象
            final String parms = new JSONObject(map).toString();
            Log.e("历史收益的参数", parms);
            //组拼action
            final String action = "History";
            Log.e("历史收益的action", action);
            // 线程请求数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialogInThread("正在连接服务器");
                    String reply = service.send2Proxy(
                            parms, action);
                    Message message = new Message();
                    // A null or empty reply becomes 1001, the timeout toast, and nothing is
                    // cached.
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
        } else {
            // A cached result is rendered straight away without a network request.
            putData(result);
        }
    }


    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");

}
