/*
 * Withdrawal screen that shows the user's withdrawable balance and submits a request to withdraw a
 * chosen fixed amount to the account the user types in. The profile comes from the cache key
 * `ItemJCache.userProfile` when present. Otherwise it is fetched from the server's `Profile` call
 * on a worker thread, cached, and applied through handler message 1. `setElement` fills the
 * balance and password-field state that `onClick` later checks. Balance values are in hundredths:
 * they are scaled by 0.01 for display and compared against `money*100`.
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
import com.garveren.lock.util.StringUtil;
import com.garveren.lock.util.Utils;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CashType1Activity extends BaseActivity implements View.OnClickListener {

	private Context context;

	private SPZService service;

	TextView cantaketext;
	private LinearLayout withdrawpwdLiLayout;
	EditText inputaccount;
	EditText inputpasswd;
	TextView remarkstext;
	TextView okbtn;
	TextView canelbtn;
	private RadioGroup rGroup;

	/**
	 * 0 means no amount is chosen yet, and `onClick` refuses to submit until one is.
	 */
	private int money = 0; //选择提现金额
	/**
	 * 0 hides the password field and skips the password check. Any other value requires a
	 * password.
	 */
	private int has_sec_password;//提现密码是否设置
	/**
	 * Held in hundredths, for example 2500 displays as 25.00.
	 */
	private int balance;// 可提现金额
	private String cash_qq = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_type1);
		context = this;
		service = new SPZService(context);
		getElement();
		getData();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					String feedback = msg.obj.toString();
					Log.e("获取用户信息的结果", feedback);
					// On success the profile JSON is cached, and the current Date string is saved
					// as `savedDeviceInfo`, which `getData` compares against to decide whether to
					// send device info.
					if (RequestInterface.isContinue(context, feedback)) {
						try {
							JSONObject jObject = new JSONObject(feedback);
							String result = jObject.getString("result");
							RequestInterface.saveItemJCache(context, "ItemJCache.userProfile", result);
							String date = String.valueOf(new Date());
							RequestInterface.saveItemJ(context, "savedDeviceInfo", date);

							setElement(result);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "服务器返回内容错误，请稍后再试或联系客服。", Toast.LENGTH_SHORT)
									.show();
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

	/**注释: 显示已填写的数据 */
	private void setElement(String userStr) {
		try {
			JSONObject jObject = new JSONObject(userStr);
			DecimalFormat df = new DecimalFormat("#0.00");// 格式化小数
			// For example, a balance of 12345 is shown as 123.45.
			cantaketext.setText(df.format((jObject.getDouble("balance")*0.01)));
			has_sec_password = jObject.getInt("has_sec_password");
			cash_qq = jObject.getString("cash_qq");
			balance = jObject.getInt("balance");// 可提现金额
			if(has_sec_password == 0){
				withdrawpwdLiLayout.setVisibility(View.GONE);
			}else{
				withdrawpwdLiLayout.setVisibility(View.VISIBLE);
			}

		} catch (JSONException e) {
			// Fields read before a missing key keep their new values, and the rest keep their
			// defaults. If `balance` is left at 0, every amount fails the balance check.
			e.printStackTrace();
		}
	}

	/**注释: 获取相关控件 */
	private void getElement() {
		withdrawpwdLiLayout = (LinearLayout)findViewById(R.id.withdrawpwd);
		cantaketext = (TextView) findViewById(R.id.cantaketext);
		inputaccount = (EditText)findViewById(R.id.inputaccount);
		inputpasswd = (EditText)findViewById(R.id.inputpasswd);
		remarkstext = (TextView) findViewById(R.id.remarkstext);
		okbtn = (TextView) findViewById(R.id.okbtn);
		canelbtn = (TextView) findViewById(R.id.canelbtn);
		canelbtn.setOnClickListener(this);
		okbtn.setOnClickListener(this);

		rGroup = (RadioGroup) findViewById(R.id.radiogroup);

		// Maps each radio id to a whole-unit amount. An unknown id leaves `money` unchanged.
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
					default:
						break;
				}
			}
		});

	}

	public void back(View v){
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.okbtn:
				String account = inputaccount.getText().toString().trim();
				// The account must be a QQ number or an email address.
				if(StringUtil.isEmpty(account) || !(Utils.isQQ(account) || Utils.isEmail(account))){
					Toast.makeText(context, "QQ号格式不正确'", Toast.LENGTH_SHORT).show();
					break;
				}
				String password = inputpasswd.getText().toString().trim();
				if(has_sec_password != 0){
					if(StringUtil.isEmpty(password)){
						Toast.makeText(context, "请输入取现密码", Toast.LENGTH_SHORT).show();
						break;
					}
				}
				if(money == 0){
					Toast.makeText(context, "请选择取现金额", Toast.LENGTH_SHORT).show();
					break;
				}
				// For example, `money` 50 needs a balance of at least 5000, so 4999 is refused.
				if(balance < money*100){
					Toast.makeText(context, "可取现金额不足", Toast.LENGTH_SHORT).show();
					break;
				}
				// Called directly from the click handler with type 1. A non-empty result shows the
				// success toast, and the screen then closes either way.
				String result = RequestInterface.submitCashRequest(context, 1, account, password, money);

				if(!StringUtil.isEmpty(result)){
					Toast.makeText(context, "\n取现请求成功\n\n到账时间：\n工作日内：17点之前取现当天到账，17点之后取现次日到账。\n节假日：延迟到下个工作日到账。", Toast.LENGTH_SHORT).show();
				}

				finish();

				break;
			case R.id.canelbtn:
				finish();
				break;
			default:
				break;
		}
	}

	/**注释: 请求数据 */
	private void getData() {
		String result = RequestInterface.getItemJCache(context, "ItemJCache.userProfile");
		if(StringUtil.isEmpty(result)){
			// 设备信息保存时间与当前时间不同时附带上传设备信息
			String date = String.valueOf(new Date());
			Map<String, Object> myParms = RequestInterface.getParms(context, service);
			// The user id comes from the value stored under `userId`.
			myParms.put("user_id", service.getData("userId"));
			String savedDeviceInfo = RequestInterface.getItemJ(context, "savedDeviceInfo", service);
			if (!savedDeviceInfo.equals(date)) {
				myParms.put("device_info",new Gson().toJson(service.getInfo()));
			}
			final String parms = new JSONObject(myParms).toString();

			new Thread(new Runnable() {
				@Override
				public void run() {
					// The progress dialog is shown and dismissed from the worker thread, and it is
					// dismissed before the result is posted to the handler.
					showProgressDialogInThread("正在连接服务器");
					String feedback = service.send2Proxy(parms, "Profile");
					Message msg = new Message();

					if (StringUtil.isEmpty(feedback)) {
						msg.what = 1001;
					} else {
						msg.obj = feedback;
						msg.what = 1;
					}
					dismissProgressDialogInThread();
					handler.sendMessage(msg);
				}
			}).start();

		}else{
			// A cache hit fills the screen without any network call.
			setElement(result);
		}
	}
}
