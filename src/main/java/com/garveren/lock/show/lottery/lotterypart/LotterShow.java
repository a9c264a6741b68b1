/*
 * Builds the scratch-card lottery screen: the constructor inflates the layout, sizes and fills the
 * views, shows the buy button and loads the point balance from the Profile service. Tapping the
 * button calls getResult, which requests a draw off the UI thread, stores the prize in level and
 * the new balance in balance, deducts 20 from the shown count and builds a LotterView card. The
 * card receives this view's handler, and a message with what 200 runs getMoney. getMoney announces
 * the prize, shows the stored balance and restores the buy button through start. endTime and
 * hintRestTime throttle taps between draws.
 */
package com.garveren.lock.show.lottery.lotterypart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garveren.lock.activity.R;
import com.dalnoria.deviceinfo.EndUser;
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

@SuppressLint("NewApi")
public class LotterShow extends LinearLayout{
	/**
	 * Minimum gap in milliseconds between the last accepted draw (endTime) and the next one;
	 * start's click listener enforces it.
	 */
	private static final long WAITTIME = 10000L;// 刷奖间隔时间
	TextView titletext;
	RelativeLayout titlelayout;
	TextView backbtn;
	ImageView img;
	RelativeLayout lottercontainer;
	RelativeLayout desclayout;
	TextView desctitle;
	TextView desctext;
	LotterView show;

	TextView account;

	private TextView getMore;
	/**
	 * Prize amount of the last draw; -1 means none has been received yet, which getMoney treats as
	 * having no result. getResult overwrites it with prize_money.
	 */
	private int level=-1;
	/**
	 * Balance the server returned with the last draw. setCount shows it only after the card is
	 * settled; until then buyOne shows a local 20-point deduction.
	 */
	private int balance;
	private boolean is_first_time=false;
	Context context;
	private Dialog dialog;

	private ImageView iv_content;
	private Button bt_get;
	private View dView;
	private long endTime=0;// 抽奖结束后记录的时间
	private long hintRestTime = 0;// 关于抽奖时间的提示记录
	private long waitTime = 1500;// 返回键二次确认的间隔时间
	private long touchTime = 0;
	/**
	 * Set just before getResult runs and cleared once its reply has been handled on the UI thread.
	 */
	private boolean flag = false;// 是否触发getResult方法的标志
	
	private ProgressDialog pd;
	/**
	 * Handed to each LotterView. A message with what 200 runs getMoney on the UI thread, and other
	 * codes are ignored. getResult also posts its reply handling here.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				getMoney();
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * The order matters: views must be looked up before they are sized and filled, and setElement
	 * calls start, which needs lottercontainer.
	 */
	public LotterShow(Context context) {
		super(context);
		this.context=context;
		inflate(context, R.layout.lottershow, this);
		getElement();
		setElementLP();
		setElementStyle();
		setElement();
		setListener();
		getPrize();
	}
	private void getElement(){
		titlelayout=(RelativeLayout)this.findViewById(R.id.titlelayout);
		backbtn=(TextView)findViewById(R.id.backbtn);
		titletext=(TextView)findViewById(R.id.titletext);
		img=(ImageView)findViewById(R.id.img);
		lottercontainer=(RelativeLayout)findViewById(R.id.lottercontainer);
		desclayout=(RelativeLayout)findViewById(R.id.desclayout);
		desctitle=(TextView)findViewById(R.id.desctitle);
		desctext=(TextView)findViewById(R.id.desctext);
		account=(TextView)findViewById(R.id.lotter_account);
		// One prize dialog is built here and reused for each 500 or 5000 prize; only its button
		// closes it.
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dView=LayoutInflater.from(context).inflate(R.layout.lotterdialog, null);
		bt_get = (Button) dView.findViewById(R.id.lotterdialog_btgetmoney);
		iv_content = (ImageView) dView.findViewById(R.id.lotterdialog_content);
		getMore=(TextView) dView.findViewById(R.id.lotterdialog_getmoretext);
	}
	/**
	 * Reads result.balance from the Profile reply and shows it. If the reply is null or malformed,
	 * the exception hides the balance line, and setCount makes it visible again later.
	 */
	private void getPrize(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", Utils.getUserId(context));
		map.put("device_id", PhoneUtil.getDeviceId(context));
		map.put("versionCode", Utils.getVersionInfo(context).versionCode);
		map.put("token_basic", HttpUtil.getTokenBasic(context));
		StringBuilder url = new StringBuilder(ProxyConfig.PROXY_SPZ).append("Profile");
		String result = HttpUtil.sendHTTPSRequestByMap(map, url.toString(), getContext(), false, true);
		try {
			JSONObject json = new JSONObject(result);
			json = json.getJSONObject("result");
			String balance = json.getString("balance");
			setCount(Integer.parseInt(balance));
		} catch (Exception e) {
			account.setVisibility(View.INVISIBLE);
			e.printStackTrace();
		}
	}
	/**
	 * Only the first two characters are colored. For example, count 120 gives 余额 120积分, with 余额 in
	 * yellow and the rest in white.
	 */
	private void setCount(int count){
		// “余额”二字着色
		if(account.getVisibility()==View.INVISIBLE){
			account.setVisibility(View.VISIBLE);
		}
		String text = "余额 " + count+"积分";
		account.setTextColor(Color.WHITE);
		SpannableStringBuilder str = new SpannableStringBuilder(text);
		str.setSpan(new ForegroundColorSpan(Color.parseColor("#f1e23d")), 0, "余额"
				.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		account.setText(str);
	}
	private void setElementLP(){
		ViewGroup.LayoutParams lp;
		lp=img.getLayoutParams();
		lp.width=PhoneUtil.getFitWidth(context, 600);
		lp.height=PhoneUtil.getFitHeight(context, 200);
		lp=desctitle.getLayoutParams();
		lp.width=PhoneUtil.getFitWidth(context, 250);
		lp.height=PhoneUtil.getFitHeight(context, 80);
	}
	private void setElementStyle(){
	}
	private void setListener(){
		backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				long time = System.currentTimeMillis();
				// Example: a tap 1000 ms after the previous one finishes the activity, while a tap
				// 2000 ms later only shows the toast again and restarts the window.
				if (time - touchTime >= waitTime) {// 首次点击只提示，间隔内再点才返回
					Toast.makeText(context, "您的彩票刮了吗？！确认好了再点一次返回就好。",
							Toast.LENGTH_SHORT).show();
					touchTime = time;
				} else {
					((Activity)context).finish();
				}
			}
		});
	}

	// 首次刮奖后弹出的提示框
	private void setDialog() {
		AlertDialog.Builder ab;
		if(EndUser.sdkVer>=16){
			ab = new AlertDialog.Builder(context, R.style.MyDialog);
		}else{
			ab = new AlertDialog.Builder(context);
		}
		ab.create();
		ab.setTitle("每次点击后，将扣除20积分，本次为赠送！");
		ab.setPositiveButton("我知道了",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		ab.show();
	}

	/**
	 * Replaces the buy button with a new card for the current level, so level must be set before
	 * this runs.
	 */
	private void getOne() {// 刮彩票的rubberShow
		lottercontainer.setBackgroundColor(Color.WHITE);
		if(lottercontainer.getChildCount()>0){
			lottercontainer.removeAllViews();
		}
		show = new LotterView(context, level, handler);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lottercontainer.addView(show, lp);
	}

	private String failString() {
		String text;
		double random = Math.random();
		// Math.random is below 1, so r is 0 to 4; for example, 0.73 gives 3.65, which is truncated
		// to 3.
		int r = (int) (random * 10 / 2);
		switch (r) {// 不中奖提示语句
		case 0:
			text = "很遗憾，这次没有中奖，表灰心，再来试试！";
			break;
		case 1:
			text = "我擦，再来一张…";
			break;
		case 2:
			text = "这么低的不中奖概率都被你赶上了，抓紧去洗洗手再来刮奖！";
			break;
		case 3:
			text = "大奖尚未到手，同志仍需努力！";
			break;
		case 4:
			text = "再刮一张，感觉就要中大奖了…";
			break;
		default:
			text = "我擦，再来一张…";
		}
		return text;
	}
	
	private void notiJS(){
		SharedPreferences sp = context.getSharedPreferences(
				"sp_js", Context.MODE_PRIVATE);
		// Stores a new timestamp-based string on each call, so the stored value changes after
		// every settled draw.
		sp.edit().putString("INFO_VERSION", "V" + System.currentTimeMillis()).commit();
	}

	/**
	 * Prizes under 200 (5 to 50) are toasted directly. For 500 and 5000 a picture dialog opens,
	 * and the balance refresh and button reset wait for its button.
	 */
	private void getMoney() {// 获取彩票对应奖励的提示
		if (level == -1) {// 未取得抽奖结果
			Toast.makeText(context, "去做做任务赚点积分再玩吧~", Toast.LENGTH_LONG)
					.show();
			start();// 重置背景图和按钮
		} else if (level == 0) {// 没中奖的提示
			Toast.makeText(context, failString(), Toast.LENGTH_LONG).show();
			setCount(balance);
			start();// 重置背景图和按钮
			notiJS();
		} else if (level < 200) {// 除特等奖和一等奖有图标显示外的中奖提示
			Toast.makeText(context, "恭喜您获得" + level + "积分！", Toast.LENGTH_LONG)
					.show();
			setCount(balance);
			start();// 重置背景图和按钮
			notiJS();
		} else {// 特等奖、一等奖
			switch (level) {
			case 500:
				iv_content.setBackgroundResource(R.drawable.prize500);
				break;
			case 5000:
				iv_content.setBackgroundResource(R.drawable.prize5000);
				// Only the 5000 prize makes the extra text visible.
				getMore.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			bt_get.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					notiJS();
					setCount(balance);
					start();// 重置背景图和按钮
					dialog.cancel();
				}
			});
			dialog.setContentView(dView);
			dialog.show();
		}
	}

	private int getBalance(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			jsonObject = jsonObject.getJSONObject("result");
			jsonObject = jsonObject.getJSONObject("user");
			return jsonObject.getInt("balance");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * Removes any card and puts a fresh buy button in the container; this runs at startup and
	 * after each settled draw.
	 */
	private void start() {
		if(lottercontainer.getChildCount()>0){
			lottercontainer.removeAllViews();
		}
		ViewGroup.LayoutParams vgp_btnBuy;
		int height=PhoneUtil.getFitHeight(context, 114);
		int width=PhoneUtil.getFitHeight(context, 150)*3;
		vgp_btnBuy = new RelativeLayout.LayoutParams(width, height);
		((RelativeLayout.LayoutParams)vgp_btnBuy).addRule(RelativeLayout.CENTER_IN_PARENT);
		Button bt_buy = new Button(context);
		bt_buy.setText("点击来一张");
		bt_buy.setBackgroundResource(R.drawable.bt_lottery_selector);
		bt_buy.setTextSize(26);
		bt_buy.setTextColor(Color.WHITE);
		bt_buy.setGravity(Gravity.CENTER);
		bt_buy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps within 2100 ms of the last counted tap are ignored entirely, including the
				// wait toast.
				if (System.currentTimeMillis() - hintRestTime > 2100) { // 防抖
					hintRestTime = System.currentTimeMillis();
					if (System.currentTimeMillis() - endTime > WAITTIME) { // 刷奖间隔时间
																		// 默认为10秒
						flag = true;
						getResult(); // 是否中奖: the card is built once the reply is back
					} else {
						// Remaining whole seconds, truncated. With 3500 ms since endTime this
						// gives 6500/1000 = 6; with 9500 ms it gives 0, which is raised to 1.
						int second = (int) (WAITTIME - (System.currentTimeMillis() - endTime)) / 1000;
						if (second == 0) {
							second = 1;
						}
						Toast.makeText(context, "请在等待" + second +"秒后再试试吧！",
								2*1000).show();
					}
				}
			}
		});
		lottercontainer.addView(bt_buy, vgp_btnBuy);
		lottercontainer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lottery_container));
	}

	private void setElement(){
		titletext.setText("刮刮乐");
		desctitle.setText("活动说明");
		desctitle.setTextColor(Color.WHITE);
		desctitle.setTextSize(20);
		desctitle.setGravity(Gravity.CENTER);
		desctitle.setBackgroundColor(Color.parseColor("#141d2d"));;
		desctext.setMovementMethod(ScrollingMovementMethod.getInstance());
		StringBuilder sb=new StringBuilder();
		sb.append("1、1元=100积分，每次刮奖消耗20积分\n");
		sb.append("2、刮刮乐不限制次数，分享增加中奖几率\n");
		sb.append("3、中奖奖励：\n");
		sb.append("　　特等奖：5000积分\n");
		sb.append("　　一等奖：500积分\n");
		sb.append("　　二等奖：50积分\n");
		sb.append("　　三等奖：30积分\n");
		sb.append("　　四等奖：20积分\n");
		sb.append("　　五等奖：10积分\n");
		sb.append("4、5000积分获得者在贴吧及官方粉丝群分享中奖的收益截图后，可联系客服人员另外获取100积分。\n");
		sb.append("5、游戏所得/消耗积分会自动换算为余额。\n");
		sb.append("6、每名用户第一次刮刮乐机会为系统赠送，不消耗积分。");
		desctext.setText(sb.toString());
		start();// 开始刮奖
	}
	/**
	 * Requests a draw from ErniePrize with type 1 and returns the raw reply; getResult treats a
	 * null reply as a failed attempt.
	 */
	private String sendParams() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", Utils.getUserId(context));
		map.put("device_id", PhoneUtil.getDeviceId(context));
		map.put("type", "1");
		map.put("token_basic", HttpUtil.getTokenBasic(context));
		map.put("versionCode", Utils.getVersionInfo(context).versionCode);

		StringBuilder proxy = new StringBuilder(ProxyConfig.PROXY_SPZ);
		proxy.append("ErniePrize");
		// Runs on getResult's worker thread, under the progress dialog that getResult shows.
		return HttpUtil.sendHTTPSRequestByMap(map, proxy.toString(),
				getContext(), false, true);// 执行中奖逻辑
	}
	/**
	 * Blocks the screen until endDialog runs; pd is replaced on each draw.
	 */
	private void startDialog() {
		pd = new ProgressDialog(context);
		pd.setMessage("正在问我家主子给不给你钱...");
		pd.setCancelable(false);// 请求在后台进行，回复到达前不能关闭界面
		pd.show();
	}

	private void endDialog() {
		if (pd.isShowing()) {
			pd.cancel();
		}
	}
	private void getResult() {// 获取抽奖结果
		if (flag) {
			// The request runs on a worker thread under the progress dialog; its reply is read on the UI
			// thread. endDialog cancels the dialog only if it is still showing.
			startDialog();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Up to three attempts are made, each one only if the previous reply was null.
					String result = sendParams();
					if (result == null) {
						Log.e("Tag", "result为空");
						result = sendParams();
					}
					if (result == null) {
						Log.e("Tag", "result为空");
						result = sendParams();
					}
					final String reply = result;
					handler.post(new Runnable() {
						@Override
						public void run() {
							endDialog();
							boolean isGet = false;
							if (reply == null) {
								Log.e("Tag", "result为空");
								Toast.makeText(context, "请检查您的网络环境！",Toast.LENGTH_LONG).show();
							} else {
								try {
									JSONObject jsonBuy = new JSONObject(reply);
									int code = jsonBuy.getInt("code");
									// For code 524 a not-enough-points toast is shown, and endTime
									// stays unchanged, so the 10 second wait does not start.
									if (code == 524) {
										Toast.makeText(context, "余额不足，不能抽奖", Toast.LENGTH_SHORT)
												.show();
									} else {
										// The wait before the next draw counts from here, once a
										// non-524 reply arrives, even if parsing below fails.
										endTime = System.currentTimeMillis();
										jsonBuy = jsonBuy.getJSONObject("result");
										balance = jsonBuy.getJSONObject("user").getInt("balance");
										int prize_money = jsonBuy.getInt("prize_money");
										is_first_time = jsonBuy.getBoolean("is_first_time");
										if (is_first_time) {
											setDialog();
										} 
										level = prize_money;
										// A negative prize or a parsing exception leaves isGet
										// false, so no card is built and the buy button stays.
										if (level >= 0) {
											buyOne();
											isGet = true;
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (isGet) {
								getOne();
							}
							// Reached after every branch above, so a later tap can start a new
							// request.
							flag = false;
						}
					});
				}
			}).start();
		}
	}
	/**
	 * Parses the number from the shown text and shows it minus 20; for example, 余额 120积分 becomes
	 * 余额 100积分. If the text holds no digits, nothing changes.
	 */
	private void buyOne() {
		String text=account.getText().toString();
		Pattern pt = Pattern.compile("\\D+(\\d+)\\D+");
		Matcher mt = pt.matcher(text);
		while (mt.find()) {
			String count = mt.group(1);
			int tempCount = Integer.parseInt(count) - 20;
			setCount(tempCount);
		}
	}
}
