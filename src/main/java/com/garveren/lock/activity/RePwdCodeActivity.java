/*
 * Runs the second step of resetting a secondary password. It shows the user's cached phone number,
 * asks the server how many verification SMS remain, sends a code on request and checks the code
 * the user types. Network calls run on background threads and post their results to the shared
 * handler by message code: 3 carries the remaining count, 4 the send reply and 1001 an empty
 * reply. Those replies update sendNum and can start a 60-second countdown that relabels the send
 * button each second. An accepted code closes this screen and opens SetPwdActivity.
 */
package com.garveren.lock.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garveren.lock.base.BaseActivity;
import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.util.PhoneUtil;
import com.garveren.lock.util.StringUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RePwdCodeActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private EditText telText, codeText;
	private Button sendCodeBtn;
	private SPZService spzService;
	/**
	 * CHANGE_TIME and FINSHED are handler codes posted by the countdown task, so they must not
	 * clash with 3, 4 and 1001, which are used for server replies.
	 */
	private final static int CHANGE_TIME = 1;
	private final static int FINSHED = 2;
	/**
	 * Remaining SMS sends as reported by the server. It stays 0 until the TelSmsSurplus reply
	 * arrives, and sendCode refuses to send while it is 0.
	 */
	private int sendNum = 0;
	private String mobileNumber = "";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String result;
			JSONObject jsonObject;
			JSONObject jObject;
			switch (msg.what) {
			case CHANGE_TIME:
				sendCodeBtn.setEnabled(false);// 设置为不可点击
				sendCodeBtn
						.setBackgroundResource(R.drawable.white_button_border);
				sendCodeBtn.setTextColor(Color.parseColor("#242424"));
				// recLen is read when the message is handled, so the label shows the count at that
				// moment.
				sendCodeBtn.setText("重新发送验证码（" + recLen + "秒后）");
				break;
			case FINSHED:
				sendCodeBtn.setEnabled(true);
				sendCodeBtn.setBackgroundResource(R.drawable.red_button_border);
				sendCodeBtn.setTextColor(Color.parseColor("#ffffff"));
				sendCodeBtn.setText("重新发送验证码");
				break;
			case 1001:
				Toast.makeText(context, "网络超时", Toast.LENGTH_LONG).show();
				break;
			case 3:
				result = (String) msg.obj;
				// The reply is parsed only when RequestInterface.isContinue accepts it.
				if (RequestInterface.isContinue(context, result)) {
					try {
						jsonObject = new JSONObject(result);// 构造一个JSONObject。
						sendNum = jsonObject.getInt("result");
						// A count of -1 closes the screen at once.
						if (sendNum == -1) {
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "服务器返回内容格式错误，请稍后再试或联系客服。",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 4:
				result = (String) msg.obj;
				if (RequestInterface.isContinue(context, result)) {
					try {
						JSONObject jobject = new JSONObject(result);
						// Here "result" holds a JSON object encoded as a string, so it is parsed a
						// second time to reach msg and send_sms_surplus.
						String result1 = jobject.getString("result");
						jObject = new JSONObject(result1);
						Toast.makeText(context, jObject.getString("msg"),
								Toast.LENGTH_SHORT).show();
						sendNum = jObject.getInt("send_sms_surplus");
						// A fresh Timer is made each time because a cancelled Timer cannot
						// schedule new tasks.
						if (sendNum != -1) {
							timer = new Timer();
							StartTimer();
						}
					} catch (JSONException e) {
						// A malformed reply sets sendNum to -1, which is not 0, so a later tap on
						// send still passes the limit check.
						sendNum = -1;
						e.printStackTrace();
						Toast.makeText(context, "服务器返回内容错误，请稍后再试或联系客服。",
								Toast.LENGTH_SHORT).show();
					}
				}
				Log.e("发送验证码代码", String.valueOf(sendNum));
				break;
			}// switch
		}// handleMessage
	};

	/**
	 * 倒计时
	 */
	Timer timer = null;
	/**
	 * Kept so that StartTimer can cancel a running countdown before it schedules a new one.
	 */
	MyTimerTask task = null;
	/**
	 * Seconds left on the countdown; the timer thread writes it and the handler reads it.
	 */
	private int recLen = 0;

	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer thread once a second. Example: StartTimer sets 60, and the first
			// run fires at once and shows 59. The sixtieth run brings it to 0, stops the timer and
			// re-enables the button.
			recLen--;
			handler.sendEmptyMessage(CHANGE_TIME);
			if (recLen == 0) {
				timer.cancel();
				handler.sendEmptyMessage(FINSHED);
			}
		}
	}

	/**
	 * Does nothing unless timer was set first, as the handler does just before calling it. The
	 * task repeats every 1000 ms with no initial delay.
	 */
	public void StartTimer() {
		if (timer != null) {
			if (task != null) {
				task.cancel();
			}

			recLen = 60;
			task = new MyTimerTask();
			timer.schedule(task, 0, 1000);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repwd_code);
		// initView assigns context, so it must run before SPZService is built with it.
		initView();
		spzService = new SPZService(context);
		// Fetches the remaining count at once so that sendNum is known before the user taps send.
		getData();
	}

	private void initView() {
		context = this;
		telText = (EditText) findViewById(R.id.tel);
		// The number comes from the cached user profile and the field is then locked; if the cache
		// cannot be parsed, the field stays empty and editable.
		String userStr = RequestInterface.getItemJCache(context,
				"ItemJCache.userProfile");
		try {
			JSONObject jsonObject = new JSONObject(userStr);
			telText.setText(jsonObject.getString("tel"));
			telText.setEnabled(false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		codeText = (EditText) findViewById(R.id.code);
		sendCodeBtn = (Button) findViewById(R.id.send_code);
		sendCodeBtn.setOnClickListener(this);

		findViewById(R.id.vv).setOnClickListener(this);

	}

	private void getData() {
		Map<String, Object> params = RequestInterface.getParms(context,
				spzService);

		JSONObject jsonObject = new JSONObject(params);
		final String parms = jsonObject.toString();
		// send2Proxy blocks, so it runs off the main thread. The progress dialog is shown and
		// dismissed from that thread through BaseActivity helpers before the result goes to the
		// handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = "";

				showProgressDialogInThread("正在连接服务器");

				result = spzService.send2Proxy(parms, "TelSmsSurplus");// 耗时的方法
				Message msg = new Message();

				if (StringUtil.isEmpty(result)) {
					// An empty reply is reported to the user as a network timeout.
					msg.what = 1001;
				} else {

					msg.obj = result;
					msg.what = 3;

				}

				dismissProgressDialogInThread();

				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_code:
			sendCode();
			break;
		case R.id.vv:
			// Only emptiness is checked here; any other text goes to RequestInterface.ResetPw, and
			// a result of -1 keeps the user on this screen.
			String code = codeText.getText().toString();
			if (StringUtil.isEmpty(code)) {
				Toast.makeText(context, "验证码格式错误，必须是6位的数字。", Toast.LENGTH_SHORT).show();
			} else {
				int res = RequestInterface.ResetPw(context, code);
				if (res != -1) {
					finish();
					startActivity(new Intent(context, SetPwdActivity.class));
				}
			}
			break;
		default:
			break;
		}

	}

	private void sendCode() {
		mobileNumber = telText.getText().toString();
		// Checks run in this order: daily limit, empty number, number format. With sendNum at 1 a
		// warning is shown, but the send still goes ahead.
		if (sendNum == 0) {
			Toast.makeText(
					context,
					"很抱歉：您已超过今天获取验证码的次数，请明天再来吧！\n（如有疑问，请联系管理员！）",
					Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(mobileNumber)) {
			Toast.makeText(context, "手机号码为空。", Toast.LENGTH_SHORT).show();
		} else if (!PhoneUtil.isMobile(mobileNumber)) {
			Toast.makeText(context, "手机号码格式错误。", Toast.LENGTH_SHORT).show();
		} else {
			if (sendNum == 1) {
				Toast.makeText(context,
						"温馨提示：您只剩 1 次获取验证码机会，建议先联系客服协助，再发送验证码请求！",
						Toast.LENGTH_SHORT).show();
			}
			Map<String, Object> params = RequestInterface.getParms(context,
					spzService);
			params.put("mobile", mobileNumber);
			String action = "";
			// action is set to the empty string just above, so user_id and an empty sms_type are
			// always added.
			if (StringUtil.isEmpty(action)) {
				params.put("user_id", RequestInterface.getItem(context, "userId"));
				params.put("sms_type", action);
			}

			JSONObject jsonObject = new JSONObject(params);
			final String parms = jsonObject.toString();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = "";

					showProgressDialogInThread("正在连接服务器");

					result = spzService.send2Proxy(parms, "TelVerify");// 耗时的方法
					Message msg = new Message();
					if (StringUtil.isEmpty(result)) {
						msg.what = 1001;
					} else {
						msg.obj = result;
						// The send reply is handled under code 4, where the countdown is started.
						msg.what = 4;

					}

					dismissProgressDialogInThread();

					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * Takes a View so it can serve as a click target; it only closes the screen.
	 */
	public void back(View view) {
		finish();
	}
}
