/*
 * Shows a list of task entries from a cached or server-fetched user profile, and sends a tapped
 * entry through eligibility checks to the task page. onResume binds the list and calls getData.
 * getData renders the cached profile at once, or fetches it on a background thread and posts the
 * reply to handler, which caches it and calls putView. putView filters and sorts the entries into
 * a TaskAdapt. onItemClick reads that adapter's keyList and jObject back by position, and may show
 * a tip popup whose checkbox state lives in isCheck.
 */
package com.garveren.lock.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garveren.lock.activity.R;
import com.garveren.lock.adapter.TaskAdapt;
import com.garveren.lock.base.BaseFragment;
import com.garveren.lock.comm.Comment;
import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.ui.pop.PopAdWaring;
import com.garveren.lock.util.HttpUtil;
import com.garveren.lock.util.PhoneUtil;
import com.garveren.lock.util.ProxyConfig;
import com.garveren.lock.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private View view;
	private ListView listView;
	private SPZService service;
	private Context context;
	private TaskAdapt taskAdapt;
	/**
	 * Gives the day part of the per-task tip key, so a tick hides that task's tip only for the
	 * current calendar day.
	 */
	private SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Latest state of the popup checkbox; the OK listener reads it to decide whether to save the
	 * hide flag.
	 */
	private boolean isCheck = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		context = getActivity();
		view = inflater.inflate(R.layout.fragment_task_list, container, false);
		service = new SPZService(context);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void init() {
		// Runs on every resume and needs getView() to be non-null, so it must follow onCreateView.
		listView = (ListView) getView().findViewById(R.id.lv);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Expects profile JSON whose "income_resource" field is itself a JSON string of entries keyed
	 * by numeric strings. A JSONException is only printed and leaves the previous adapter in
	 * place.
	 */
	private void putView(String userProfile) {
		try {

			JSONObject jo = new JSONObject(userProfile);
			String advresource = jo.getString("income_resource");
			Log.e("advresource", advresource);

			JSONObject jObject = new JSONObject(advresource);
			Iterator<String> iterator = jObject.keys();
			List<Integer> keyList = new ArrayList<Integer>();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String ad = jObject.getString(key);
				JSONObject jadObject = new JSONObject(ad);
				// Only get_ad_type 2 or 9 is kept: entries "3" (type 2), "1" (type 9) and "2"
				// (type 5) give keys [1, 3] after sorting.
				if ((jadObject.getInt("get_ad_type") == 2) || (jadObject.getInt("get_ad_type") == 9))
					keyList.add(Integer.valueOf(key));
			}
			
			// Sorting as integers puts "10" after "9", unlike string order; list positions map
			// straight to this order.
			Collections.sort(keyList);

			// The adapter keeps jObject and keyList as fields, and onItemClick reads them back.
			taskAdapt = new TaskAdapt(context, jObject, keyList);
			listView.setAdapter(taskAdapt);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (service == null) {
			service = new SPZService(context);
		}
		init();
		getData();
	}

	private void getData() {

		// An empty cache means a network fetch; otherwise the cached profile is rendered without
		// one.
		String result = RequestInterface.getItemJCache(context, "ItemJCache.userProfile");

		if (StringUtil.isEmpty(result)) {
			final String date = String.valueOf(new Date());
			final Map<String, Object> map = Comment.getParams(context);
			String savedDeviceInfo = RequestInterface.getItemJ(context, "savedDeviceInfo", service);
			// device_info is added to the request only when the stored savedDeviceInfo string
			// differs from the current Date string.
			if (!savedDeviceInfo.equals(date)) {
				map.put("device_info", new Gson().toJson(service.getInfo()));
			}

			// The request runs off the main thread; the list update goes back through handler
			// because putView touches the ListView.
			new Thread(new Runnable() {
				@Override
				public void run() {
					showProgressDialogInThread("正在连接服务器");
					String str = HttpUtil.sendActiveRequest(map, ProxyConfig.PROXY_SPZ + "Profile?", true, false,
							context);
					Message message = new Message();
					// An empty response becomes what 1001, which shows a timeout toast; otherwise
					// what 1 carries the body.
					if (StringUtil.isEmpty(str)) {
						message.what = 1001;
					} else {
						message.obj = str;
						message.what = 1;
					}
					dismissProgressDialogInThread();
					handler.sendMessage(message);
					// The date is stored after the message is sent, whatever the outcome.
					RequestInterface.saveItemJ(context, "savedDeviceInfo", date);
				}
			}).start();

		} else {
			putView(result);
		}

	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * The no-argument Handler uses the looper of the thread that constructs the fragment, so
	 * handleMessage runs on that thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String rString = (String) msg.obj;
				// When isContinue is false nothing is cached or shown here.
				if (RequestInterface.isContinue(rString)) {
					try {
						JSONObject jObject = new JSONObject(rString);
						String result = jObject.getString("result");
						// Only the "result" field is cached, the same shape getData reads back, so
						// the next resume skips the network.
						RequestInterface.saveItemJCache(context, "ItemJCache.userProfile", result);
						putView(result);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "服务器返回内容错误，请稍后再试或联系客服。", Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case 1001:
				Toast.makeText(context, "网络超时", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		JSONObject jObject = taskAdapt.jObject;
		List<Integer> keyList = taskAdapt.keyList;
		// The position indexes keyList in the same sorted order the adapter was built with.
		String key = String.valueOf(keyList.get(position));

		try {
			String ad = jObject.getString(key);
			JSONObject adObject = new JSONObject(ad);
			String tip_title;
			String tip_content;

			// A missing tip_title throws JSONException; an empty one falls back to a default text
			// built from the id.
			if (StringUtil.isEmpty(adObject.getString("tip_title"))) {
				tip_title = "小" + adObject.getString("id") + "温馨提醒";
			} else {
				tip_title = adObject.getString("tip_title");
			}

			if (StringUtil.isEmpty(adObject.getString("tip_content"))) {
				tip_content = "小" + adObject.getString("id") + "喜欢在寂寞的凌晨零点以后更新，官人如果那时候来找奴家，有意想不到的惊喜哦~\n"
						      + "请先下载小小" + adObject.getString("id") + "得应用，然后安装打开，按照要求完成任务，但是途中不要退出哦~\n"
						      + "小小" + adObject.getString("id") + "一般付费速度很快的，你完成任务，人家的奖励就来了呢~";
			} else {
				tip_content = adObject.getString("tip_content");
			}

			Date dateObj = new Date();
			String date = sFormat.format(dateObj);
			int simc = PhoneUtil.getSimState(context);
			final String adv = adObject.getString("id");
			final int price = adObject.getInt("price");
			final int freeze = adObject.getInt("freeze");
			final int surplus = adObject.getInt("surplus_amount");
			final int daylimit = adObject.getInt("day_limit");
			final int sim = adObject.getInt("sim");
			// Split on newlines into separate lines for the popup.
			final String[] content = tip_content.split("\n");
			final String adv_tip_hide = "advTipBlock" + adv + "_" + date;

			// The checks run in order: frozen, no remaining amount, SIM required but getSimState
			// returns 0. The first match shows a toast and stops.
			if (freeze == 1) {
				Toast.makeText(context, "很抱歉，此列表正在维护中！", Toast.LENGTH_SHORT).show();
			} else if (surplus == 0) {
				Toast.makeText(context, "恭喜，今日您已完成该任务列表！", Toast.LENGTH_SHORT).show();
			} else if (sim == 1 && simc == 0) {
				Toast.makeText(context, "需要插入SIM卡才可进入", Toast.LENGTH_SHORT).show();
			} else {
				// "1" means the box was ticked earlier the same day, so the popup is skipped.
				if (RequestInterface.getItem(context, adv_tip_hide).equals("1")) {
					checkTaskList(adv, daylimit, surplus, price);
				} else {
					// Each tip starts unticked, as its box is shown.
					isCheck = false;
					PopAdWaring popAdWaring = new PopAdWaring(context, content, tip_title);
					popAdWaring.showAsDropDown(R.layout.fragment_task_list, R.id.main);
					popAdWaring.setOnCkcChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							isCheck = isChecked;
						}
					});
					popAdWaring.setOkOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The hide flag is saved only when ticked, but checkTaskList runs
							// either way.
							if (isCheck)
								RequestInterface.saveItemJ(context, adv_tip_hide, "1");
							Log.e("isCheck", isCheck + "......");
							checkTaskList(adv, daylimit, surplus, price);
						}
					});
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The limit is reached only when active_count is positive and at least daylimit. With daylimit
	 * 5, active_count 2 and surplus 4, the remaining 3 differs from 4, so a "3 remaining" toast
	 * shows before the task page opens.
	 */
	private void checkTaskList(String adv, int daylimit, int surplus, int price) {
		int active_count = RequestInterface.checkTaskList(context, adv);
		if ((active_count > 0) && (active_count >= daylimit)) {
			Toast.makeText(context, "恭喜，今日您已完成该任务列表！", Toast.LENGTH_SHORT).show();
			RequestInterface.updateInfoVersion(context);
		} else {
			// The remaining-count toast appears only when the server's surplus disagrees with the
			// locally computed remainder.
			if (surplus != (daylimit - active_count)) {
				Toast.makeText(context, "今日剩余可完成次数：" + (daylimit - active_count) + " 次", Toast.LENGTH_SHORT).show();
			}
			RequestInterface.clickToJFQPage(context, adv, price);
		}
	}

}
