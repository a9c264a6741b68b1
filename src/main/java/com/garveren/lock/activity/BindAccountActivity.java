/*
 * Lets the user link a phone number to the account by requesting an SMS code and then checking it.
 * On creation it asks the server how many code requests remain. Sending a code stores the typed
 * number and starts a 60-second resend countdown, and verifying posts that number with the typed
 * code. Each network call runs on its own thread and passes its reply to the single `handler` as a
 * message code: 3 for the remaining count, 4 for the send result, 5 for the check, and 1001 for an
 * empty reply. The countdown task posts to the same handler, so every view change happens on the
 * main thread.
 */
package com.garveren.lock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.util.PhoneUtil;
import com.garveren.lock.util.StringUtil;

import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机
 *
 * 功能描述：输入手机动它码，绑定手机
 */

public class BindAccountActivity extends Activity implements View.OnClickListener {

	/**
	 * Countdown message codes share one switch with the network codes 3, 4, 5 and 1001, so any new
	 * code must avoid all of these values.
	 */
	private static final int CHANGE_TIME = 1;
	private static final int FINSHED = 2;
	private Context context;
	private EditText telText;
	private EditText codeText;
	private Button sendCodeBtn;
	private SPZService spzService;
	/**
	 * Remaining code requests as reported by the server (messages 3 and 4). It stays 0 until the
	 * reply to `getData` arrives, so before then `sendCode` only shows the limit toast.
	 */
	private int sendNum = 0;

	/**
	 * Set only in `sendCode` after the number passes validation. Verification sends this value
	 * rather than the current text, so editing the field after sending does not change which
	 * number is checked.
	 */
	private String mobileNumber ="";
	Timer timer = null;
	MyTimerTask task = null;

	/**
	 * Seconds left before a resend is allowed. `StartTimer` sets it, the timer thread decrements
	 * it and the handler reads it for the button label.
	 */
	private int recLen = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_bind_account);
		// The service must exist before `getData`, which uses it both to build the request
		// parameters and to send them.
		spzService = new SPZService(context);
		initView();
		getData();
	}


	private void initView(){
		telText = (EditText) findViewById(R.id.tel);
		codeText = (EditText) findViewById(R.id.code);
		sendCodeBtn = (Button) findViewById(R.id.send_code);
		sendCodeBtn.setOnClickListener(this);
		findViewById(R.id.vv).setOnClickListener(this);

	}

	private void getData() {
		Map<String, Object> httpParms = RequestInterface.getParms(context, spzService);
		final String parms = new JSONObject(httpParms).toString();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Asks for the remaining send count. An empty reply becomes the 1001 timeout
				// message.
				String res = spzService.send2Proxy(parms,
						"TelSmsSurplus");
				Message msg = new Message();

				if (StringUtil.isEmpty(res)) {
					msg.what = 1001;
				} else {
					msg.obj = res;
					msg.what = 3;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}


	public void back(View v){
		finish();
	}

	@Override
	protected void onDestroy() {
		// The resend countdown ends with the screen.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.send_code:
				sendCode();
				break;
			case R.id.vv:
				String msgCode = codeText.getText().toString();
				// Checking `mobileNumber` rather than the text field means a code can only be
				// verified after `sendCode` has accepted a number.
				if(StringUtil.isEmpty(mobileNumber)){
					Toast.makeText(context, "手机号码为空。", Toast.LENGTH_SHORT).show();
					return;
				}
				if(StringUtil.isEmpty(msgCode)){
					Toast.makeText(context, "验证码格式错误，必须是6位的数字。", Toast.LENGTH_SHORT).show();
					return;
				}
				Map<String, Object> httpParms = RequestInterface.getParms(context, spzService);
				httpParms.put("mobile", mobileNumber);
				httpParms.put("scode", msgCode);
				final String parms = new JSONObject(httpParms).toString();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Sends the stored number as `mobile` and the typed code as `scode`. The
						// reply is handled in case 5.
						String res = spzService.send2Proxy(parms, "TelVerifyCheck");
						Message msg = new Message();
						msg.what = 5;
						msg.obj = res;
						if (StringUtil.isEmpty(res)) {
							msg.what = 1001;
						} else {
							msg.obj = res;
							msg.what = 5;
						}
						handler.sendMessage(msg);
					}
				}).start();
				break;

			default:
				break;
		}
	}

	public void sendCode() {
		String number = telText.getText().toString();
		// The checks run in order: limit, then empty number, then format. For example, with
		// `sendNum` 3 and an empty field, only the empty-number toast shows.
		if(sendNum == 0){
			Toast.makeText(context,"很抱歉：您已超过今天获取验证码的次数，请明天再来吧！\n（如有疑问，请联系管理员！）",Toast.LENGTH_SHORT).show();

		} else if(StringUtil.isEmpty(number)){
			Toast.makeText(context, "手机号码为空。", Toast.LENGTH_SHORT).show();
			return;

		} else if(!PhoneUtil.isMobile(number)){
			Toast.makeText(context, "手机号码格式错误。", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// Only a number a code is sent to is kept for verification.
			mobileNumber = number;
			// With one request left, the user is warned but the code is still sent.
			if(sendNum == 1){
				Toast.makeText(context,"温馨提示：您只剩 1 次获取验证码机会，建议先联系客服协助，再发送验证码请求！",Toast.LENGTH_SHORT).show();

			}
			// 发送验证消息
			String type ="";
			Map<String, Object> httpParms = RequestInterface.getParms(context, spzService);
			httpParms.put("mobile", mobileNumber);
			if(StringUtil.isEmpty(type)){
				// `user_id` comes from the stored `userId` item, and `sms_type` is sent empty.
				httpParms.put("user_id", RequestInterface.getItem(context, "userId"));
				httpParms.put("sms_type", "");// 获取验证码时，无需该项（发空）
			}
			final String parms = new JSONObject(httpParms).toString();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The reply is handled in case 4, which may start the countdown.
					String res = spzService.send2Proxy(parms, "TelVerify");
					Message msg = new Message();

					if (StringUtil.isEmpty(res)) {
						msg.what = 1001;
					} else {
						msg.obj = res;
						msg.what = 4;
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}


	/**
	 * Does nothing while `timer` is null, so case 4 creates a Timer just before calling this. Any
	 * earlier task is cancelled, then ticks run every 1000 ms with no delay. The first tick shows
	 * 59, and after 60 ticks `recLen` reaches 0.
	 */
	public void StartTimer() {
		if (timer != null) {
			if (task != null)
				task.cancel();
			recLen = 60;
			task = new MyTimerTask();
			timer.schedule(task, 0, 1000);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case CHANGE_TIME:
					sendCodeBtn.setEnabled(false);
					sendCodeBtn.setBackgroundResource(R.drawable.white_button_border);
					sendCodeBtn.setTextColor(Color.parseColor("#242424"));
					sendCodeBtn.setText("重新发送验证码（" + recLen + "秒后）");
					break;

				case FINSHED:
					sendCodeBtn.setEnabled(true);
					sendCodeBtn.setBackgroundResource(R.drawable.red_button_border);
					sendCodeBtn.setTextColor(Color.parseColor("#ffffff"));
					sendCodeBtn.setText("重新发送验证码");
					break;

				case 3: {
					String res = (String) msg.obj;
					if (RequestInterface.isContinue(context, res)) {
						try {
							JSONObject jsonObject = new JSONObject(res);
							// `result` is the remaining count as a plain integer. A value of -1
							// closes the screen.
							sendNum = jsonObject.getInt("result");
							if (sendNum == -1) {
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "服务器返回内容格式错误，请稍后再试或联系客服。", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
				case 4:
					String res4 = (String) msg.obj;
					if (RequestInterface.isContinue(context, res4)) {
						try {
							JSONObject jsonObject = new JSONObject(res4);
							// `result` holds a JSON string that is parsed a second time. It
							// supplies the toast text and `send_sms_surplus`.
							String result1 = jsonObject.getString("result");
							JSONObject jObject = new JSONObject(result1);
							Toast.makeText(context, jObject.getString("msg"), Toast.LENGTH_SHORT)
									.show();
							sendNum = jObject.getInt("send_sms_surplus");
							// The countdown starts only when the server did not return -1.
							if(sendNum != -1){
								timer = new Timer();
								StartTimer();
							}
						} catch (JSONException e) {
							sendNum = -1;
							e.printStackTrace();
							Toast.makeText(context, "服务器返回内容错误，请稍后再试或联系客服。", Toast.LENGTH_SHORT)
									.show();
						}

					}
					Log.e("发送验证码代码", String.valueOf(sendNum));
					break;
				case 5:
					String res5 = (String) msg.obj;
					if (RequestInterface.isContinue(context, res5)) {
						try {
							JSONObject jsonObject = new JSONObject(res5);
							// The nested JSON supplies `mobile` and `user_id`, which are stored.
							// `INFO_VERSION` is set to the current time in milliseconds, and the
							// screen closes on success and on a parse error alike.
							String res = jsonObject.getString("result");
							JSONObject jObject = new JSONObject(res);
							Toast.makeText(context, "绑定手机成功", Toast.LENGTH_SHORT)
									.show();
							new SPZService(context).saveData("mobile", jObject.getString("mobile"));
							new SPZService(context).saveData("userId", jObject.getString("user_id"));
							new SPZService(context).saveData("INFO_VERSION", String.valueOf(new Date().getTime()));
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "服务器返回内容错误，请稍后再试或联系客服。", Toast.LENGTH_SHORT).show();
							finish();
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

	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the timer thread, so it only posts messages and never touches views itself.
			recLen = recLen - 1;
			handler.sendEmptyMessage(CHANGE_TIME);
			if (recLen == 0) {
				// Stops the ticks at zero, after which FINSHED re-enables the button.
				timer.cancel();
				handler.sendEmptyMessage(FINSHED);
			}
		}
	}
}
