/*
 * Runs a shake-to-draw lottery screen. The constructor inflates the layout, loads the shown
 * balance, resubmits any saved prize token, and wires the back and explain buttons, all before the
 * view is returned. enter and exit register and unregister the accelerometer. A strong shake
 * animates, vibrates and, if no draw is in progress, calls getResult. That path enforces a
 * 10-second cooldown, checks the shown balance, deducts 20 on a successful request and may open
 * the prize dialog.
 */
package com.garveren.lock.show.lottery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garveren.lock.activity.R;
import com.garveren.lock.activity.ShakeExplain;
import com.garveren.lock.interfaces.LotteryInterface;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.umengshare.ShareConfigService;
import com.garveren.lock.util.HttpUtil;
import com.garveren.lock.util.PhoneUtil;
import com.garveren.lock.util.ProxyConfig;
import com.garveren.lock.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeView extends RelativeLayout implements SensorEventListener,
		LotteryInterface {

	private ImageView iv_content;// 弹出对话框中的图片
	private Button bt_get;// 弹出对话框中的分享或领取的按钮
	private ImageView iv;

	private Vibrator vibrator;// 震动器（vibrator在手机中作为一个系统服务加入）
	private SensorManager manager;// 传感器管理器的引用（作为一个系统服务加入）
	private Animation animation;
	/**
	 * Cleared while a draw runs. It is set back to true right after getResult unless the prize
	 * dialog is showing; then only the dialog button resets it.
	 */
	private boolean flag = true;// 抽奖加锁
	private Dialog dialog;
	private View dView;
	private TextView tv_count;// 余额显示
	private String shareImageUrl = "";
	private Button bt_back;
	private ImageView iv_explain;
	private SharedPreferences.Editor editor;
	private SharedPreferences sp;
	/**
	 * Holds -1 until a draw response reports the server balance, which is then shown immediately
	 * on a loss or when the prize button is pressed.
	 */
	private int balance = -1;
	/**
	 * Starting at 0 means the first shake is never blocked by the cooldown; it is updated only
	 * after a draw request succeeds.
	 */
	private long startTime = 0;
	private long waitTime = 10 * 1000;
	/**
	 * Timestamp of the last "wait" toast, used to show that hint at most once every 2100 ms.
	 */
	private long hintRestTime = 0;
	private Context context;
	
	public ShakeView(Context context) {
		super(context);
		ShakeView.this.inflate(context, R.layout.shakeview, this);
		this.context = context;
		init();
		check();
		setListener();
	}

	private void init() {
		iv = (ImageView) findViewById(R.id.shake_iv);

		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		manager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);

		animation = AnimationUtils.loadAnimation(context,
				R.anim.shakeanimation);
		animation.setRepeatMode(Animation.RESTART);
		// Repeats the shake animation up to 100 extra times, restarting it from the beginning each
		// time.
		animation.setRepeatCount(100);
		animation.setFillAfter(false);

		// ///////////////////////中奖弹出对话框///////////////////////////////
		dialog = new Dialog(context, R.style.MyDialog);
		// The dialog can only be closed through its prize button, whose handler also unlocks
		// further draws.
		dialog.setCancelable(false);// 不允许取消
		dialog.setCanceledOnTouchOutside(false);

		dView = LayoutInflater.from(context).inflate(R.layout.shakedialog, null);
		bt_get = (Button) dView.findViewById(R.id.prizedialog_btgetmoney);
		iv_content = (ImageView) dView.findViewById(R.id.prizedialog_content);

		bt_back = (Button) findViewById(R.id.shake_bt_back);
		iv_explain = (ImageView) findViewById(R.id.shake_bt_explain);
		tv_count = (TextView) findViewById(R.id.shake_num);

		// The "token" preferences file holds a prize token that has not been confirmed yet;
		// check() submits it and getResult writes it.
		sp = context.getSharedPreferences("token", Activity.MODE_PRIVATE);
		editor = sp.edit();
		getPrize();
	}
	
	/**
	 * 获取余额
	 */
	private void getPrize(){
		Map<String, Object> data = new HashMap<String, Object>();
		// The request runs synchronously during construction, so the view is not returned until
		// the server answers or the call fails.
		data.put("user_id", Utils.getUserId(context));
		data.put("device_id", PhoneUtil.getDeviceId(context));
		data.put("versionCode", Utils.getVersionInfo(context).versionCode);
		data.put("token_basic", HttpUtil.getTokenBasic(context));
		StringBuilder sb = new StringBuilder(ProxyConfig.PROXY_SPZ);
		sb.append("Profile");
		String result = HttpUtil.sendHTTPSRequestByMap(data, sb.toString(), super.getContext(), false ,true);
		try {
			JSONObject json = new JSONObject(result);
			JSONObject datajson = json.getJSONObject("result");
			String balance = datajson.getString("balance");
			// A missing field, non-JSON reply or non-numeric balance lands in the catch, which
			// hides the balance text; setCount makes it visible again later.
			setCount(Integer.parseInt(balance));
		} catch (Exception e) {
			// 未拿到余额时隐藏
			tv_count.setVisibility(View.INVISIBLE);
			e.printStackTrace();
		}
	}

	// 提交本地保存的抽奖token，确认成功后删除
	private void check() {
		// Sends a prize token saved by an earlier win and removes it only when the server answers
		// with code 200, so a failed confirmation is retried the next time the view is built.
		String token = sp.getString("token", null);
		if (token != null) {
			StringBuilder proxy = new StringBuilder(ProxyConfig.PROXY_SPZ);
			proxy.append("ErnieConfirm");

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", Utils.getUserId(context));
			params.put("device_id", PhoneUtil.getDeviceId(context));
			params.put("token_basic", HttpUtil.getTokenBasic(context));
			params.put("versionCode", Utils.getVersionInfo(context).versionCode);
			params.put("prize_token", token);

			String result = HttpUtil.sendHTTPSRequestByMap(params,
					proxy.toString(), super.getContext(), false ,true);

			try {
				JSONObject obj = new JSONObject(result);
				if (obj.getInt("code") == 200) {
					editor.remove("token");
					editor.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setListener() {
		// 下面两个按钮的点击事件
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity)context).finish();
			}
		});

		iv_explain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(context, ShakeExplain.class);
				context.startActivity(in);
			}
		});
	}

	private void setCount(int count) {

		// Re-shows the balance text that getPrize hid when its load failed.
		if (tv_count.getVisibility() == View.INVISIBLE) {
			tv_count.setVisibility(View.VISIBLE);
		}
		// For example, a count of 100 gives "余额 100积分". The span below colours only the first two
		// characters, and the rest stays white.
		String string = "余额 " + count + "积分";

		tv_count.setTextColor(Color.WHITE);
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(string);
		spanBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#f1e23d")),
				0, "余额".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv_count.setText(spanBuilder);
	}

	/* 注册监听事件 */
	public void registerListener() {
		manager.registerListener(this,
				manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void unRegisterListener() {
		manager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// 判断手机是否移动
			if (Math.abs(values[0]) > 12 || Math.abs(values[1]) > 12
					|| Math.abs(values[2]) > 12) {

				iv.startAnimation(animation);

				// Vibration runs on a separate thread so the sensor callback is not blocked.
				new Thread(new Runnable() {
					@Override
					public void run() {
						vibrator.vibrate(300);
					}
				}).start();

				if (flag) {
					flag = false;
					getResult();
					// setDialog shows the prize dialog synchronously inside getResult, so after a
					// win isShowing is true and draws stay locked.
					flag = !dialog.isShowing();// 中奖对话框关闭后才解锁
				}
			}
		}

	}

	/**
	 * 获取抽奖结果
	 */
	private void getResult() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", Utils.getUserId(context));
		params.put("device_id", PhoneUtil.getDeviceId(context));
		params.put("type", "2");
		params.put("token_basic", HttpUtil.getTokenBasic(context));
		params.put("versionCode", Utils.getVersionInfo(context).versionCode);
		StringBuilder proxy = new StringBuilder(ProxyConfig.PROXY_SPZ);
		proxy.append("ErniePrize");
		long endTime = System.currentTimeMillis();
		Log.d("Tag--->time",startTime+"");
		// For example, startTime 0 lets the first draw through. A shake 9.4 s after a draw goes to
		// the hint branch.
		if (endTime - startTime > waitTime) {
			String string = tv_count.getText().toString();
			// On text like "余额 120积分" the group captures 120. If the text has no such number,
			// nothing matches and the draw goes ahead without this check.
			Pattern pattern = Pattern.compile("\\D+(\\d+)\\D+");
			Matcher matcher = pattern.matcher(string);
			// 显示的余额不足20时不再扣除
			while (matcher.find()) {
				int shownBalance = Integer.parseInt(matcher.group(1));
				if (shownBalance < 20) {
					Toast.makeText(context, "您的余额不足！", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			String result = HttpUtil.sendHTTPSRequestByMap(params,
					proxy.toString(), super.getContext(), false ,true);
			// Replies that are null or start with "error" count as network failures: nothing is
			// deducted and the cooldown does not restart.
			if (result != null && !result.startsWith("error")) {

				SharedPreferences sp = context.getSharedPreferences(
						"sp_js", Context.MODE_PRIVATE);
				String tag = "V" + System.currentTimeMillis();
				// Stores a new timestamp-based version tag in the "sp_js" preferences on each
				// successful draw.
				sp.edit().putString("INFO_VERSION", tag).commit();

				// Deducts 20 from the displayed number before the response is parsed, so the
				// display drops even if the JSON below fails to parse.
				buyOne();
				startTime = endTime;
				try {
					JSONObject resultJson = new JSONObject(result);
					JSONObject resultObj = resultJson
							.getJSONObject("result");

					// 查询余额
					JSONObject userjObj = resultObj.getJSONObject("user");
					balance = userjObj.getInt("balance");

					// 中奖情况
					int is_prized = resultObj.getInt("is_prized");
					int prize_money = resultObj.getInt("prize_money");
					// A zero in either is_prized or prize_money counts as a loss. On a win the
					// token is saved before the dialog opens, so a crash after this point still
					// leaves it for check().
					if (is_prized != 0 && prize_money != 0) {
						if (prize_money > 0) {
							// 保存抽奖token，下次进入时由check()提交确认
							editor.putString("token", resultObj.getString("prize_token")).commit();
							setDialog(prize_money);
						}
					} else {
						Toast.makeText(context, "很遗憾，此次抽奖您没中奖…请下次努力！", Toast.LENGTH_LONG).show();
						setCount(balance);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			} else {
				Toast.makeText(context, "网络出错…请再试试吧…", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			if (System.currentTimeMillis() - hintRestTime > 2100) {
				hintRestTime = System.currentTimeMillis();
				long time_remain = waitTime - (endTime - startTime);
				
				// Remaining milliseconds are truncated to whole seconds and 0 is raised to 1. A
				// remainder of 600 ms shows 1 second, and 6500 ms shows 6.
				int second = (int) (time_remain / 1000);
				if (second == 0) {
					second += 1;
				}
				Toast.makeText(context, "不要那么着急！再等" + second + "秒就好~", 2000).show();
			}
		}
	}

	private void buyOne() {
		String string = tv_count.getText().toString();
		Pattern pattern = Pattern.compile("\\D+(\\d+)\\D+");
		Matcher matcher = pattern.matcher(string);
		// Uses the same pattern as getResult, so "余额 120积分" becomes "余额 100积分".
		while (matcher.find()) {
			String tag = matcher.group(1);
			int number = Integer.parseInt(tag);
			setCount(number - 20);
		}
	}

	/**
	 * 弹出中奖对话框
	 */
	private void setDialog(int index) {
		// Amounts of 20, 40 and 80 get a plain confirm button (tag true). Amounts of 200 and 5000
		// get a share-to-claim button (tag false) and set the image used in the share. Any other
		// amount sets no image, button or tag in this call.
		switch (index) {
		case 20:
			iv_content.setBackgroundResource(R.drawable.prize20);
			bt_get.setBackgroundResource(R.drawable.prizedialogsure);
			bt_get.setTag(true);
			break;

		case 40:
			iv_content.setBackgroundResource(R.drawable.prize40);
			bt_get.setBackgroundResource(R.drawable.prizedialogsure);
			bt_get.setTag(true);
			break;

		case 80:
			iv_content.setBackgroundResource(R.drawable.prize80);
			bt_get.setBackgroundResource(R.drawable.prizedialogsure);
			bt_get.setTag(true);
			break;

		case 200:
			iv_content.setBackgroundResource(R.drawable.prize200);
			bt_get.setBackgroundResource(R.drawable.prizedialogsharetoget);
			shareImageUrl = "http://oss.example/attachments/winning_200.jpg";
			bt_get.setTag(false);
			break;
		case 5000:
			iv_content.setBackgroundResource(R.drawable.prize5000);
			bt_get.setBackgroundResource(R.drawable.prizedialogsharetoget);
			shareImageUrl = "http://oss.example/attachments/winning_200.jpg";
			bt_get.setTag(false);
			break;
		default:
			break;
		}

		// Setting a new listener on each win replaces the earlier one, so only one handler is
		// attached at a time.
		bt_get.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean tag = (Boolean) bt_get.getTag();
				// For share prizes the share content is set up and the shared GetMoney flag is
				// marked before the balance is updated.
				if (!tag) {// 该奖项需要进行分享

					// 分享功能
					ShareConfigService ss = new ShareConfigService(context,
							new SPZService(context));

					ss.setShareContent(shareImageUrl, getResources().getString(R.string.shake_share_200),
								"示例应用官方", "http://www.app.example/");
					GetMoney.creat().setFlag(true);
					GetMoney.creat().getFlag();

				}

				try {
					Toast.makeText(context, "恭喜您获取奖金", Toast.LENGTH_LONG).show();
					// Shows the balance from the last draw response, which replaces the number
					// that buyOne had lowered.
					setCount(balance);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dialog.cancel();
					flag = true;
				}
			}
		});

		dialog.setContentView(dView);
		dialog.show();
	}

	@Override
	public void enter() {
		// Shake detection is active only between enter and exit, which the lottery interface's
		// caller drives.
		registerListener();
	}

	@Override
	public void exit() {
		unRegisterListener();
	}

}
