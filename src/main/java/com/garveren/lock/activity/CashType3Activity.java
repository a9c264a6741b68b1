/*
 * Shows the withdrawable balance and sends a withdrawal of a fixed amount to an account given as a
 * mobile number or an email address, as cash request channel 3. onCreate creates the SPZService,
 * binds the views and then calls getData. getData shows the cached profile or fetches it on a
 * worker thread, with no progress dialog, and posts the reply to the handler. setElement stores
 * balance, has_sec_password and cash_zfb, and onClick checks these before submitting the amount
 * chosen in the radio group.
 */
package com.garveren.lock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.util.PhoneUtil;
import com.garveren.lock.util.StringUtil;
import com.garveren.lock.util.Utils;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CashType3Activity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_type3);	
		context = this;
		service = new SPZService(context);
		// getElement must precede getData, because a cached profile goes straight to setElement,
		// which needs the bound views.
		getElement();
		getData();
	}

	// 显示返回的内容
	private void setElement(String result) {
		try {
			JSONObject jObject = new JSONObject(result);
			// Balance is in hundredths: 100050 shows as 1000.50 and 7 as 0.07.
			DecimalFormat df = new DecimalFormat("#0.00");// 余额单位为分
			cantaketext
					.setText((df.format(jObject.getDouble("balance") * 0.01)));
			// A missing key stops parsing part way. For example, without cash_zfb the balance text
			// and has_sec_password are updated, but balance and the password row are not.
			has_sec_password = jObject.getInt("has_sec_password");
			cash_zfb = jObject.getString("cash_zfb");
			balance = jObject.getInt("balance");
			// 0 hides the password row, and onClick then accepts an empty password. Any other
			// value shows the row and requires a password.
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
		withdrawpwdLiLayout = (LinearLayout) findViewById(R.id.withdrawpwd);
		cantaketext = (TextView) findViewById(R.id.cantaketext);// 可用余额
		inputaccount = (EditText) findViewById(R.id.inputaccount);
		inputpasswd = (EditText) findViewById(R.id.inputpasswd);
		remarkstext = (TextView) findViewById(R.id.remarkstext);
		okbtn = (TextView) findViewById(R.id.okbtn);
		canelbtn = (TextView) findViewById(R.id.canelbtn);
		// 设置监听
		canelbtn.setOnClickListener(this);
		okbtn.setOnClickListener(this);
		// 选择金额的radiogroup
		rGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// Unlisted ids leave money unchanged, so it stays 0 until one of the five amounts is
		// picked.
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.money10:
					money = 10;
					break;
				case R.id.money30:
					money = 30;
					break;
				case R.id.money50:
					money = 50;
					break;
				case R.id.money100:
					money = 100;
					break;
				case R.id.money300:
					money = 300;
					break;
				}
			}
		});
	}

	public void back(View view) {
		finish();
	}

	private int money = 0;
	private Context context;
	EditText inputaccount;
	EditText inputpasswd;
	TextView cantaketext;
	TextView remarkstext;
	TextView okbtn;
	TextView canelbtn;
	private RadioGroup rGroup;
	private LinearLayout withdrawpwdLiLayout;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okbtn:
			String account = inputaccount.getText().toString().trim();
			// An account passes if it is non-empty and matches either the mobile or the email
			// check. An empty account fails at isEmpty before either pattern is tried.
			if (StringUtil.isEmpty(account)
					|| (!(PhoneUtil.isMobile(account)) && !(Utils
							.isEmail(account)))) {
				Toast.makeText(context, "支付宝账号必须是手机或邮箱格式", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			String password = inputpasswd.getText().toString().trim();
			if (has_sec_password != 0) {
				if (StringUtil.isEmpty(password)) {
					Toast.makeText(context, "请输入取现密码", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (money == 0) {
				Toast.makeText(context, "请选择取现金额", Toast.LENGTH_SHORT).show();
				return;
			}
			// money 300 needs a balance of at least 30000 hundredths.
			if (balance < money * 100) {
				Toast.makeText(context, "可取现金额不足", Toast.LENGTH_SHORT).show();
				return;
			}
			// The request runs synchronously on the main thread as channel 3. The screen finishes
			// whether or not a result came back, and only a non-empty result gets the arrival-time
			// toast.
			String result = RequestInterface.submitCashRequest(context, 3,
					account, password, money);
			if (!StringUtil.isEmpty(result)) {
				Toast.makeText(
						context,
						"\n取现请求成功\n\n" + "到账时间：" + "\n"
								+ "工作日内：17点之前取现当天到账，17点之后取现次日到账。\n"
								+ "节假日：延迟到下个工作日到账。",
						Toast.LENGTH_SHORT).show();
			}
			this.finish();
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
			// Only what 1 is handled here, and other values are ignored.
			case 1:
				String feedback = msg.obj.toString();
				Log.e("获取用户信息的结果", feedback);
				// Once isContinue accepts the reply, its result is cached as the profile and the
				// time text is saved so getData can compare it next time.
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
					} catch (JSONException e1) {
						e1.printStackTrace();
						Toast.makeText(context, "服务器返回内容错误，请稍后再试或联系客服。",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}

		}
	};
	private String cash_zfb = "";
	private SPZService service;
	private int has_sec_password;
	private int balance;

	private void getData() {
		String json = RequestInterface.getItemJCache(context,
				"ItemJCache.userProfile");
		// With no cached profile, the request is built and sent; otherwise setElement runs at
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
					// The reply is always posted as what 1; a null one as "", which isContinue shows as a network failure.
					final String feedback = service.send2Proxy(parms, "Profile");
					Message msg = new Message();
					msg.obj = feedback == null ? "" : feedback;
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}).start();
		} else {
			setElement(json);
		}
	}
}
