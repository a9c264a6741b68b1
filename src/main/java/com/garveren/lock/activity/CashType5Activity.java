/*
 * Lets the user start a channel 5 withdrawal with only the withdrawal password, then asks the
 * server for a link and opens it in CashType5DetailActivity. The balance and the password
 * requirement come from the same profile load as the other cash screens: the cache is read, or the
 * profile is fetched on a worker thread and handled as message 1. Pressing OK sends a request from
 * a second worker thread, and the handler receives its reply as message 2. Both replies are
 * handled on the main thread by the handler.
 */
package com.garveren.lock.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garveren.lock.base.BaseActivity;
import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.util.StringUtil;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CashType5Activity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_type5);
		context = this;

		// service must exist before getData, which also needs the views bound by getElement
		// because a cached profile is applied immediately.
		service = new SPZService(context);
		getElement();
		getData();
	}

	// 显示返回的内容
	private void setElement(String result) {
		try {
			JSONObject jObject = new JSONObject(result);
			// Balance is in hundredths, so 2500 shows as 25.00.
			DecimalFormat df = new DecimalFormat("#0.00");// 余额单位为分
			cantaketext
					.setText(df.format(jObject.getDouble("balance") * 0.01));
			// A missing key stops parsing part way. For example, without cash_zfb the displayed
			// balance and has_sec_password change, but balance and the password row keep their old
			// state.
			has_sec_password = jObject.getInt("has_sec_password");
			cash_zfb = jObject.getString("cash_zfb");
			balance = jObject.getInt("balance");
			// 0 hides the password row. Any other value shows it and makes onClick require a
			// password.
			if (has_sec_password == 0) {
				withdrawpwdLiLayout.setVisibility(View.GONE);
			} else {
				withdrawpwdLiLayout.setVisibility(View.VISIBLE);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	// 设元素
	private void getElement() {
		// This screen binds only the password row, the balance text and the two buttons. There is
		// no amount choice, and onClick sends no amount.
		withdrawpwdLiLayout = (LinearLayout) findViewById(R.id.withdrawpwd);
		cantaketext = (TextView) findViewById(R.id.cantaketext);
		inputpasswd = (EditText) findViewById(R.id.inputpasswd);
		okbtn = (TextView) findViewById(R.id.okbtn);
		canelbtn = (TextView) findViewById(R.id.canelbtn);
		// 设置监听
		canelbtn.setOnClickListener(this);
		okbtn.setOnClickListener(this);

	}

	public void back(View view) {
		finish();
	}

	private Context context;
	private int money = 0;
	EditText inputpasswd;
	TextView cantaketext;
	TextView okbtn;
	TextView canelbtn;
	private LinearLayout withdrawpwdLiLayout;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okbtn:
			// The only check is for a non-empty password when one is required. There is no account
			// or balance check here.
			String password = inputpasswd.getText().toString().trim();
			if (has_sec_password != 0) {
				if (StringUtil.isEmpty(password)) {
					Toast.makeText(context, "请输入取现密码", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Channel 5 sends an empty account and amount 0. No balance check is made here. As in
			// getData, the request (RequestInterface.cashDuibaHref's) is sent on a worker thread and
			// its reply is read by the handler (what=2).
			Map<String, Object> params = RequestInterface.getParms(context, service);
			params.put("user_id", service.getData("userId"));
			// The password is sent even when empty, in the case where has_sec_password is 0.
			params.put("type_id", 5);
			params.put("sec_password", password);
			final String parms = new JSONObject(params).toString();
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					// The request runs off the main thread, and the reply is passed unchanged as
					// obj for case 2.
					msg.obj = service.send2Proxy(parms, RequestInterface.DUIBAHREF_ACTION);
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}).start();
			break;
		case R.id.canelbtn:
			this.finish();
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// obj is set only for non-empty replies, so it is present here. An accepted reply
				// is cached as the profile and the time text is saved for getData.
				String feedback = msg.obj.toString();
				Log.e("获取用户信息的结果", feedback);
				if (RequestInterface.isContinue(context, feedback)) {
					try {
						String result = new JSONObject(feedback)
								.getString("result");
						RequestInterface.saveItemJCache(context,
								"ItemJCache.userProfile", result);// 缓存用户信息
						String date = String.valueOf(new Date());
						RequestInterface.saveItemJ(context,
								"savedDeviceInfo", date);
						setElement(result);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "服务器返回内容错误，请稍后再试或联系客服。",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// If isContinue accepts the reply, updateInfoVersion runs before parsing, so it runs
			// even when the result key is missing. An empty result opens nothing and the screen
			// stays.
			case 2:
				String data = (String) msg.obj;
				if (RequestInterface.isContinue(context, data)) {
					try {
						RequestInterface.updateInfoVersion(context);
						String result = new JSONObject(data).getString("result");
						Log.e("积分商城url", result);
						if (!StringUtil.isEmpty(result)) {
								Intent i = new Intent(context,
										CashType5DetailActivity.class);
								i.putExtra("url", result);
								startActivity(i);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "服务器返回内容错误，请稍后再试或联系客服。",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}

		}
	};
	private SPZService service;
	private String cash_zfb = "";
	private int has_sec_password;
	private int balance;

	private void getData() {
		String json = RequestInterface.getItemJCache(context,
				"ItemJCache.userProfile");
		// With no cached profile, a network load is made; otherwise the cached profile is shown at
		// once.
		if (StringUtil.isEmpty(json)) {
			// 加载网络
			String date = String.valueOf(new Date());
			Map<String, Object> params = RequestInterface.getParms(context,
					service);
			params.put("user_id", service.getData("userId"));
			String device_info = RequestInterface.getItemJ(context,
					"savedDeviceInfo", service);
			// device_info is sent unless the saved time text equals the current one exactly.
			if (!(device_info.equals(date))) {
				params.put("device_info", new Gson().toJson(service.getInfo()));
			}
			final String parms = new JSONObject(params).toString();
			new Thread(new Runnable() {

				@Override
				public void run() {
					showProgressDialogInThread("正在连接服务器");
					final String feedback = service.send2Proxy(parms, "Profile");
					Message msg = new Message();
					if (StringUtil.isEmpty(feedback)) {
						// An empty reply is posted as 1001. handleMessage here has cases only for
						// 1 and 2, so nothing further happens and the cache stays empty.
						msg.what = 1001;
					} else {
						msg.obj = feedback;
						msg.what = 1;
					}
					dismissProgressDialogInThread();
					handler.sendMessage(msg);

				}
			}).start();
		} else {
			setElement(json);
		}
	}
}
