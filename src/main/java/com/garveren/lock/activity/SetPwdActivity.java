/*
 * Sets or changes a secondary password. The user profile comes from the cache or from a Profile
 * request, and its has_sec_password field picks the mode: 0 hides the old-password row and the
 * reset link, and 1 shows them. Submitting validates the three fields and sends ChangeSecPw on a
 * background thread. The shared handler receives replies by code: 1 for the profile, 2 for the
 * change result and 1001 for an empty reply. The reset link swaps this screen for
 * RePwdCodeActivity.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garveren.lock.base.BaseActivity;
import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.util.StringUtil;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPwdActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private TextView reSet;
	private LinearLayout oldLayout;
	private EditText oldEditText;
	private EditText newEditText;
	private EditText renewEditText;
	private Button setButton;
	private SPZService service;
	/**
	 * Holds -1 until a profile has been read. While it is -1, or any value other than 0 or 1,
	 * set() does nothing.
	 */
	private int has_sec_password = -1;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String info;
			switch (msg.what) {
			case 1:
				info = msg.obj.toString();
				Log.e("获取用户信息的结果", info);
				if (RequestInterface.isContinue(context, info)) {
					try {
						JSONObject jObject = new JSONObject(info);
						String result = jObject.getString("result");
						// The profile is cached so that later openings of this screen skip the
						// Profile request.
						RequestInterface.saveItemJCache(context,
								"ItemJCache.userProfile", result);
						// The time is stored as Date.toString text, the same form getData compares
						// against to decide whether to send device_info.
						String lastTime = String.valueOf(new Date());
						RequestInterface.saveItemJ(context,
								"savedDeviceInfo",
								lastTime);
						putView(result);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "服务器返回内容错误，请稍后再试或联系客服。",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 1001:
				Toast.makeText(context, "网络超时", Toast.LENGTH_LONG).show();
				break;
			case 2:
				info = msg.obj.toString();
				if (RequestInterface.isContinue(context, info)) {
					try {
						JSONObject jObject = new JSONObject(info);
						String result = jObject.getString("result");
						Log.e("ChangeSecPw result", result);
						// Unlike savedDeviceInfo, INFO_VERSION is stored as epoch milliseconds.
						String lastTime = String.valueOf((new Date()).getTime());
						RequestInterface.saveItemJ(context,
								"INFO_VERSION", lastTime);
						Toast.makeText(context, "设置成功。", Toast.LENGTH_SHORT)
								.show();
						// The screen closes only after isContinue accepts the reply and it parses;
						// after a parse failure it stays open.
						finish();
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pwd);
		context = this;
		init();
		service = new SPZService(context);
		getData();
	}

	private void init() {
		oldLayout = (LinearLayout) findViewById(R.id.old);
		oldEditText = (EditText) findViewById(R.id.oldpwd);
		newEditText = (EditText) findViewById(R.id.newpwd);
		renewEditText = (EditText) findViewById(R.id.renewpwd);
		reSet = (TextView) findViewById(R.id.reset);
		reSet.setOnClickListener(this);
		setButton = (Button) findViewById(R.id.set);
		setButton.setOnClickListener(this);
	}

	private void putView(String info) {
		JSONObject jObject;
		try {
			jObject = new JSONObject(info);
			Log.e("是否设置密码的值", jObject.getString("has_sec_password"));
			// A missing or non-integer field leaves has_sec_password unchanged, possibly at -1, so
			// submitting does nothing.
			has_sec_password = jObject.getInt("has_sec_password");
			if (has_sec_password == 0) {// 设置密码
				oldLayout.setVisibility(View.GONE);
				reSet.setVisibility(View.GONE);
			} else {// 修改密码
				oldLayout.setVisibility(View.VISIBLE);
				reSet.setVisibility(View.VISIBLE);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set:
			set();
			break;
		case R.id.reset:
			finish();
			// finish runs first so this screen leaves the back stack; RePwdCodeActivity opens a
			// fresh SetPwdActivity once the code is accepted.
			startActivity(new Intent(this, RePwdCodeActivity.class));
			break;
		}
	}

	public void set() {
		if (has_sec_password != -1) {
			if (has_sec_password == 0) {
				setPwd(false);
			} else if (has_sec_password == 1) {
				setPwd(true);
			}
		}
	}

	private void setPwd(boolean old) {
		String oldPws = oldEditText.getText().toString().trim();
		String newpwd = newEditText.getText().toString().trim();
		String reNewps = renewEditText.getText().toString().trim();
		// In set mode (old false) the old field is hidden and not required. Because newpwd is
		// non-empty by the sameness check, an empty oldPws cannot fail that check.
		if (old && StringUtil.isEmpty(oldPws)) {
			Toast.makeText(this, "必须填写原取现密码。", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(newpwd)) {
			Toast.makeText(this, "密码不能为空。", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(reNewps)) {
			Toast.makeText(this, "密码不能为空。", Toast.LENGTH_SHORT).show();
		} else if (oldPws.equals(newpwd)) {
			Toast.makeText(this, "新的取现密码不能和原取现密码相同", Toast.LENGTH_SHORT)
					.show();
		} else if (!reNewps.equals(newpwd)) {
			Toast.makeText(this, "两次输入的密码不一致。", Toast.LENGTH_SHORT).show();
		} else {
			Map<String, Object> params = RequestInterface
					.getParms(context, service);
			params.put("user_id", service.getData("userId"));
			// password is sent in both modes and carries whatever the old field holds.
			params.put("password", oldPws);
			params.put("new_password", newpwd);

			JSONObject jsonObject = new JSONObject(params);
			final String parms = jsonObject.toString();
			new Thread(new Runnable() {

				@Override
				public void run() {
					String result = "";

					showProgressDialogInThread("正在连接。。。");

					result = service.send2Proxy(parms, "ChangeSecPw");// 耗时的方法
					Message msg = new Message();

					if (StringUtil.isEmpty(result)) {
						msg.what = 1001;
					} else {
						msg.obj = result;
						msg.what = 2;
					}

					dismissProgressDialogInThread();

					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * 数据
	 */
	private void getData() {
		String userProfile = RequestInterface.getItemJCache(context,
				"ItemJCache.userProfile");
		// A request is made only when the cached profile is empty; otherwise the cache drives the
		// view directly.
		if (StringUtil.isEmpty(userProfile)) {
			String lastTime = String.valueOf(new Date());
			Map<String, Object> params = RequestInterface.getParms(context,
					service);
			params.put("user_id", service.getData("userId"));
			String time = RequestInterface.getItemJ(context,
					"savedDeviceInfo", service);
			// Both values are Date.toString text, which has one-second precision, so device_info
			// is left out only when the stored time falls in the current second.
			if (!time.equals(lastTime)) {
				params.put("device_info", new Gson().toJson(service.getInfo()));
			}

			JSONObject jsonObject = new JSONObject(params);
			final String parms = jsonObject.toString();
			new Thread(new Runnable() {

				@Override
				public void run() {
					String result = "";

					showProgressDialogInThread("正在连接。。。");

					result = service.send2Proxy(parms, "Profile");// 耗时的方法
					Message msg = new Message();

					if (StringUtil.isEmpty(result)) {
						msg.what = 1001;
					} else {
						msg.obj = result;
						msg.what = 1;
					}

					dismissProgressDialogInThread();

					handler.sendMessage(msg);
				}
			}).start();
		} else {
			putView(userProfile);
		}
	}
}
