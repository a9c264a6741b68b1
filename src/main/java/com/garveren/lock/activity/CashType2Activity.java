/*
 * Shows the user's withdrawable balance and sends a withdrawal of a fixed amount to a
 * mobile-number account as cash request channel 2. onCreate binds the views, creates the
 * SPZService and calls getData. getData either reads the cached profile JSON or fetches it on a
 * worker thread and passes the reply to the handler on the main thread. Both paths end in
 * setElement, which fills balance, has_sec_password and cash_tel for onClick to check. The radio
 * group keeps the chosen amount in money, in whole units, while balance is kept in hundredths.
 */
package com.garveren.lock.activity;

import android.annotation.SuppressLint;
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
import com.garveren.lock.base.BaseActivity;
import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.util.PhoneUtil;
import com.garveren.lock.util.StringUtil;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CashType2Activity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_type2);	
		context = this;
		// getElement must run before getData, because a cached profile is applied by setElement at
		// once and writes into the views bound here. service is created next and must exist before
		// getData, which uses it to build the request.
		getElement();
		service = new SPZService(context);
		getData();

	}

	// 显示返回的内容
	private void setElement(String result) {
		try {
			JSONObject jObject = new JSONObject(result);
			// Balance arrives in hundredths, and the pattern keeps at least one integer digit:
			// 1234 shows as 12.34 and 5 as 0.05.
			DecimalFormat df = new DecimalFormat("#0.00");// 余额单位为分
			cantaketext
					.setText(df.format(jObject.getDouble("balance") * 0.01));
			// Fields are set in order, so a missing key throws part way through. For example, a
			// reply without cash_tel leaves balance at its old value (0 at first) and the password
			// row's visibility unchanged, but the text and has_sec_password are already updated.
			has_sec_password = jObject.getInt("has_sec_password");
			cash_tel = jObject.getString("cash_tel");
			balance = jObject.getInt("balance");
			// 0 means no withdrawal password. Any other value shows the password row and makes
			// onClick require a non-empty password.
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
		cantaketext = (TextView) findViewById(R.id.cantaketext);
		inputaccount = (EditText) findViewById(R.id.inputaccount);
		inputpasswd = (EditText) findViewById(R.id.inputpasswd);
		remarkstext = (TextView) findViewById(R.id.remarkstext);
		okbtn = (TextView) findViewById(R.id.okbtn);
		canelbtn = (TextView) findViewById(R.id.canelbtn);
		canelbtn.setOnClickListener(this);
		okbtn.setOnClickListener(this);
		// 选择金额的radiogroup
		rGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// Only the five listed ids set money, and any other id leaves it unchanged. money stays 0
		// until a choice is made, so onClick refuses to submit before then.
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

	private Context context;
	private int money = 0;
	EditText inputaccount;
	EditText inputpasswd;
	TextView cantaketext;
	TextView remarkstext;
	TextView okbtn;
	TextView canelbtn;
	private LinearLayout withdrawpwdLiLayout;

	private RadioGroup rGroup;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okbtn:
			// Checks run in order (account, password, amount, balance), and the first that fails
			// shows a toast and returns without any request.
			String account = inputaccount.getText().toString().trim();
			if (StringUtil.isEmpty(account)||!PhoneUtil.isMobile(account)) {
				Toast.makeText(context, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			String password = inputpasswd.getText().toString().trim();
			if (has_sec_password != 0) {
				if (StringUtil.isEmpty(password)) {
					Toast.makeText(context, "请输入取现密码", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (money==0) {
				Toast.makeText(context, "请选择取现金额", Toast.LENGTH_SHORT).show();
				return;
			}
			// money is in whole units and balance in hundredths, so choosing 30 needs a balance of
			// at least 3000; a balance of 2999 is refused.
			if (balance < money * 100) {
				Toast.makeText(context, "可取现金额不足", Toast.LENGTH_SHORT).show();
				return;
			}
			// The request runs on the calling thread, here the main thread, as channel 2. The
			// screen closes afterwards whatever the result, and only a non-empty result gets the
			// arrival-time toast.
			String result = RequestInterface.submitCashRequest(context, 2,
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
			// The worker sets obj only for a non-empty reply, so obj is present here. Once
			// isContinue accepts the reply, its inner result is cached under the profile key so
			// later visits skip the network, and the current time text is saved as savedDeviceInfo
			// for getData to compare against.
			case 1:
				String feedback = msg.obj.toString();
				Log.e("获取用户信息的结果", feedback);
				if(RequestInterface.isContinue(context, feedback)){
					try {
						String result = new JSONObject(feedback)
								.getString("result");
						RequestInterface.saveItemJCache(context, "ItemJCache.userProfile", result);// 缓存用户信息
						String date=String.valueOf(new Date());
						RequestInterface.saveItemJ(context, "savedDeviceInfo", date);
						setElement(result);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "服务器返回内容错误，请稍后再试或联系客服。", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			// Posted for an empty reply. Nothing is cached, so the next getData call takes the
			// network path again.
			case 1001:
				Toast.makeText(context, "网络超时", Toast.LENGTH_LONG).show();
				break;
			}

		}
	};
	private SPZService service;
	private String cash_tel = "";
	private int has_sec_password;
	private int balance;

	private void getData() {
		String json = RequestInterface.getItemJCache(context,
				"ItemJCache.userProfile");
		// An empty cache triggers the network load. Otherwise the cached profile is shown at once
		// and no request is made.
		if (StringUtil.isEmpty(json)) {
			// 加载网络
			String date=String.valueOf(new Date());
			Map<String, Object> params = RequestInterface.getParms(context,
					service);
			params.put("user_id", service.getData("userId"));
			String device_info=RequestInterface.getItemJ(context, "savedDeviceInfo", service);
			// device_info is added unless the saved text equals the current time text exactly;
			// both sides are made by String.valueOf(new Date()).
			if(!(device_info.equals(date))){
				 params.put("device_info",
			      new Gson().toJson(service.getInfo()));			     
			}
			final String parms = new JSONObject(params).toString();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The progress dialog is shown and dismissed from this worker thread through
					// the base class helpers. It is dismissed before the message is posted in both
					// outcomes.
					showProgressDialogInThread("正在连接服务器");
					final String feedback = service.send2Proxy(parms, "Profile");
					Message msg = new Message();
					if(StringUtil.isEmpty(feedback)){
						msg.what=1001;
					}else{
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
