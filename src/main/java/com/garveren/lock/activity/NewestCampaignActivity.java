/*
 * Shows a weekly star-task screen and lets the user claim the three-star and five-star rewards.
 * getData and getReward each post a JSON request from a worker thread, then pass the reply to the
 * main thread through handler as a Message. what 1 carries the task state to putView, which sets
 * the star image, the two reward buttons and the money labels. what 2 carries a claim reply along
 * with the star count in arg1. The field service must exist before any request is built, which is
 * why onCreate creates it before calling getData.
 */
package com.garveren.lock.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garveren.lock.activity.R;
import com.garveren.lock.base.BaseActivity;
import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.ui.MultiDirectionSlidingDrawer;
import com.garveren.lock.util.StringUtil;

import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewestCampaignActivity extends BaseActivity implements OnClickListener {
	private Context                      context;
	private SPZService                   service                 = null;
	private MultiDirectionSlidingDrawer  mDrawer;
	private ImageView                    arrowTopView;
	private LinearLayout                 mainLayout;
	private LinearLayout                 closeLayout;
	private ImageView                    ivLightStarNum;
	private TextView                     tvLight3StarMoney;
	private TextView                     tvLight5StarMoney;
	private Button                       btnLight3Star;
	private Button                       btnLight5Star;
	/**
	 * Always prints exactly one fractional digit and at least one integer digit, e.g. 12.5 gives
	 * "12.5", 3 gives "3.0" and 0.3 gives "0.3".
	 */
	private DecimalFormat                df = new DecimalFormat("#####0.0");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newest_campaign);
		context = this;
		// initView runs after setContentView because every findViewById lookup needs the inflated
		// layout.
		initView();
		service = new SPZService(this);
		getData();
	}
	
	
	/**
	 * Binds the widgets, opens the drawer on entry, and wires the drawer controls: a tap on the
	 * main layout reopens the drawer, and a touch on the close layout shuts it.
	 */
	private void initView() {
		ivLightStarNum = (ImageView) findViewById(R.id.iv_light_star_num);
		tvLight3StarMoney = (TextView) findViewById(R.id.tv_light_3_star_money);
		tvLight5StarMoney = (TextView) findViewById(R.id.tv_light_5_star_money);
		btnLight3Star = (Button)findViewById(R.id.btn_light_3_star);
		btnLight3Star.setOnClickListener(this);
		btnLight5Star = (Button)findViewById(R.id.btn_light_5_star);
		btnLight5Star.setOnClickListener(this);
		mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
		arrowTopView = (ImageView) findViewById(R.id.button_close_img);
		mainLayout = (LinearLayout) findViewById(R.id.weekly_main);
		closeLayout = (LinearLayout) findViewById(R.id.button_close);
		mainLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mDrawer.isOpened()) {
					mDrawer.animateOpen();
				}
			}
		});

		// Fades from 0.1 to full opacity in 300 ms and reverses forever, so each full blink of the
		// arrow takes 600 ms.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1);
		alphaAnimation.setDuration(300);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		arrowTopView.setAnimation(alphaAnimation);

		alphaAnimation.start();
		closeLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the whole gesture, so any touch on this layout closes
				// the drawer, not just a tap.
				mDrawer.animateClose();
				return true;
			}
		});
		if (!mDrawer.isOpened()) {
			mDrawer.animateOpen();
		}
	}
							
	public void back(View view) {
		finish();
	}
	/**
	 * Builds the common request parameters plus user_id and sends them as the "WeekTask" call on a
	 * new thread, because the network call cannot run on the UI thread.
	 */
	private void getData() {
		Map<String, Object> params = RequestInterface.getParms(this, service);
		params.put("user_id", service.getData("userId"));
		final String parms = new JSONObject(params).toString();
		Log.e("分享的参数", parms);
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressDialogInThread("数据请求中");
				String	content = service.send2Proxy(parms,"WeekTask");
				Message message = new Message();
				// The dialog is dismissed before the message is sent, whether or not the reply is
				// empty; an empty reply sends what 1001, which the handler has no case for, so the
				// screen stays as it is.
				dismissProgressDialogInThread();
				if (StringUtil.isEmpty(content)) {
					message.what = 1001;
				} else {
					message.obj = content;
					message.what = 1;
				}
				handler.sendMessage(message);
			}
		}).start();
	}
	/**
	 * Created during field initialisation on the activity's thread, so handleMessage runs on the
	 * main thread and may touch views that the worker threads must not.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				putView(msg.obj.toString());
				break;
			case 2:
				// Only a 200 reply grants the reward; any other shows the server's msg.
				if (!RequestInterface.isContinue(context, msg.obj.toString())) {
					break;
				}
				// arg1 is the star count that getReward put in the message; only 3 and 5 match a
				// button, so any other value changes no button but still shows the success toast.
				int rate =  msg.arg1;
				if (rate == 3) {
					btnLight3Star.setTextColor(0xffa7a7a7);
					btnLight3Star.setText("已领取");
					btnLight3Star.setBackgroundResource(R.drawable.btn_achieve_disable);
					btnLight3Star.setClickable(false);
				} else if (rate == 5) {
					btnLight5Star.setTextColor(0xffa7a7a7);
					btnLight5Star.setText("已领取");
					btnLight5Star.setBackgroundResource(R.drawable.btn_achieve_disable);
					btnLight5Star.setClickable(false);
				}
				RequestInterface.updateInfoVersion(context);
				Toast.makeText(context, "成功领取奖励", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Reads result.rate and, for rate3 and rate5, their config amounts (in hundredths) and status
	 * codes. Any missing key throws JSONException, which is only printed, and the views that were
	 * not yet updated keep their old state.
	 */
	private void putView(String content) {
		try {
			JSONObject result = new JSONObject(content).getJSONObject("result");
			String rate = result.getString("rate");
			double money3 = result.getJSONObject("rate3").getDouble("config");
			int status3 = result.getJSONObject("rate3").getInt("status");
			double money5 = result.getJSONObject("rate5").getDouble("config");
			int status5 = result.getJSONObject("rate5").getInt("status");
			// A rate of "1" to "5" picks the matching journey image; "0" leaves the image alone
			// and reports the opening to the server; any other value changes nothing here.
			if (rate.equals("1")) {
				ivLightStarNum.setImageResource(R.drawable.weekly_journey_1);
			} else if (rate.equals("2")) {
				ivLightStarNum.setImageResource(R.drawable.weekly_journey_2);
			} else if (rate.equals("3")) {
				ivLightStarNum.setImageResource(R.drawable.weekly_journey_3);
			} else if (rate.equals("4")) {
				ivLightStarNum.setImageResource(R.drawable.weekly_journey_4);
			} else if (rate.equals("5")) {
				ivLightStarNum.setImageResource(R.drawable.weekly_journey_5);
			} else if (rate.equals("0")){
				notifyOpenApp();  //服务端调用
			}
			//均0未完成；1未领取；2已领取
			putButtonStatus(status3, btnLight3Star);
			putButtonStatus(status5, btnLight5Star);
			// config is in hundredths, so a config of 1250 shows as 12.5 after dividing by 100.
			tvLight3StarMoney.setText("完成奖励+" + df.format(money3/100) + "元");
			tvLight5StarMoney.setText("完成奖励+" + df.format(money5/100) + "元");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps 0, 1 and 2 to not done, claimable and claimed; only status 1 leaves the button
	 * clickable, and any other code leaves the button unchanged.
	 */
	private void putButtonStatus(int status, Button btn) {
		if (status == 0) {
			btn.setTextColor(0xffa7a7a7);
			btn.setText("未完成");
			btn.setBackgroundResource(R.drawable.btn_achieve_disable);
			btn.setClickable(false);
		} else if (1 == status) {
			btn.setTextColor(0xff4341ac);
			btn.setText("可领取");
			btn.setBackgroundResource(R.drawable.btn_achieve_able);
			btn.setClickable(true);
		} else if (2 == status) {
			btn.setTextColor(0xffa7a7a7);
			btn.setText("已领取");
			btn.setBackgroundResource(R.drawable.btn_achieve_disable);
			btn.setClickable(false);
		} 
	}


	/**
	 * Both reward buttons share this listener, and the view id chooses the star count to claim.
	 */
	@Override
	public void onClick(View v) {
		final int rate;
		switch (v.getId()) {
		case R.id.btn_light_3_star:
			rate = 3;
			getReward(rate);
			break;
		case R.id.btn_light_5_star:
			rate = 5;
			getReward(rate);
			break;
		}
	}


	/**
	 * Same thread and handler path as getData, but it calls "GetWeekReward" with the rate added.
	 * The rate also rides in arg1 so that the handler knows which button to mark as claimed.
	 */
	private void getReward(final int rate) {
		Map<String, Object> params = RequestInterface.getParms(this, service);
		params.put("user_id", service.getData("userId"));
		params.put("rate", rate);
		final String parms = new JSONObject(params).toString();
		Log.e("分享的参数", parms);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressDialogInThread("数据请求中");
				String	content = service.send2Proxy(parms,"GetWeekReward");
				Message message = new Message();
				dismissProgressDialogInThread();
				if (StringUtil.isEmpty(content)) {
					message.what = 1001;
				} else {
					message.obj = content;
					message.arg1 = rate;
					message.what = 2;
				}
				handler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Sends "SetWeekTask" with step 1 as a fire-and-forget call: the reply is neither read nor
	 * passed to the handler.
	 */
	private void notifyOpenApp() {
		Map<String, Object> params = RequestInterface.getParms(this, service);
		params.put("user_id", service.getData("userId"));
		params.put("step", 1);
		final String parms = new JSONObject(params).toString();
		Log.e("分享的参数", parms);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				service.send2Proxy(parms,"SetWeekTask");
			}
		}).start();
	}
}
