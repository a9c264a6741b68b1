/*
 * Builds the "install apps to earn cash" page for one OfferObject: it inflates jfq_layout, picks a
 * ChannelAdpter subclass from the offer's adv code, then finds, labels, sizes and wires the views.
 * The constructor's order matters: getElement must run before setText, setLayout_Params and
 * setListen, because all three dereference the view fields it fills. Three buttons drive the page:
 * enter the list through the adapter (with an optional first-time dialog), query today's earnings
 * with a 20-second cooldown, or ask the server to block this list and then close ActiveActivity.
 * Both network calls run on worker threads and post their UI work back through the hosting
 * Activity.
 */
package com.garveren.lock.show;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garveren.lock.activity.ActiveActivity;
import com.garveren.lock.activity.R;
import com.garveren.lock.activity.SPZApplication;
import com.garveren.lock.adapter.ChannelAdpter;
import com.garveren.lock.adapter.DianLeAdapter;
import com.garveren.lock.adapter.TestAdapter;
import com.garveren.lock.adapter.WinadsAdapter;
import com.garveren.lock.adapter.YouMiAdpter;
import com.garveren.lock.adapter.ZhimengAdapter;
import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.service.ActiveService;
import com.garveren.lock.util.HttpUtil;
import com.garveren.lock.util.PhoneUtil;
import com.garveren.lock.util.ProxyConfig;
import com.garveren.lock.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赚钱界面 赚钱界面中包含三个函数init() 设置adapter setText() 设置文字 setLayout_Params() 设置版样参数
 * 
 */
@SuppressLint("NewApi")
public class JfqPage extends RelativeLayout {
	private TextView tv_jfq_tittle;
	private TextView tv_tittle;
	private TextView tv_content;
	private Button bt_inapp;
	private Button bt_search;
	private Button bt_noadds;
	private ImageView iv_line;
	private TextView tip_right;
	private TextView tv_count;
	private TextView tv_ci;
	/**
	 * Request parameters for the earnings query; searchAccount rebuilds this map on every call.
	 */
	private Map<String, Object> searchData;
	/**
	 * Remaining task count for today, read once at construction; both the count label and the hint
	 * dialog show it.
	 */
	private int offer_count;
	/**
	 * Preferences of the hosting Activity, which keep the "isHint" flag between visits.
	 */
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Public so code outside this view can reach the adapter; init assigns it and release hands it
	 * the context.
	 */
	public ChannelAdpter adpter;
	private Context context;
	private OfferObject offer;
	/**
	 * Time of the last earnings query that went ahead; 0 lets the first click always pass the
	 * cooldown.
	 */
	private long touchTime = 0;
	/**
	 * End of the current cooldown, i.e. touchTime + WAIT_TIME, used only to compute the seconds
	 * left in the wait toast.
	 */
	private long clearTime = 0;
	/**
	 * Cooldown between earnings queries, in milliseconds (20 seconds).
	 */
	private static final long WAIT_TIME = 20000;
	/**
	 * In-memory copy of the "isHint" preference; while true, the enter button shows the
	 * remaining-count dialog first.
	 */
	private boolean hint = true;

	public JfqPage(Context context, OfferObject offer) {
		super(context);
		this.context = context;
		inflate(context, R.layout.jfq_layout, this);
		this.offer = offer;
		offer_count = offer.getFree_adv_offer_count(); // 今日任务数量
		
		// init must run before setListen so the click handlers see a non-null adapter and the
		// loaded hint flag.
		init();
		getElement();
		setText();
		setLayout_Params();
		setListen();

	}

	/**
	 * Selects the adapter from offer.getAdv(); codes 3, 12, 6 and 16 map to their own adapter
	 * classes, and anything else falls back to TestAdapter.
	 */
	private void init() {
		switch (offer.getAdv()) {
		case 3:
			adpter = new ZhimengAdapter(context, offer);
			break;
		case 12:
			adpter = new WinadsAdapter(context, offer);
			break;
		case 6:
			adpter = new YouMiAdpter(context, offer);
			break;
		case 16:
			adpter = new DianLeAdapter(context, offer);
			break;
		// An unknown code is reported to analytics, shown as a toast, and the hosting Activity is
		// told to finish; the method still carries on and loads preferences below.
		default:
			adpter = new TestAdapter(context, offer);
			MobclickAgent.reportError(context, "Adv参数不合法：" + offer.getAdv());
			Toast.makeText(context, "服务器传输参数错误！", Toast.LENGTH_LONG).show();
			((Activity) context).finish();

		}
		// getPreferences is per Activity, so the flag lives in that Activity's own preference
		// file; the cast requires the context to be an Activity.
		sharedPreferences = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		hint = sharedPreferences.getBoolean("isHint", true);
	}

	/**
	 * Turns the hint off both in memory and on disk; commit writes synchronously, so the next page
	 * built from these preferences starts with hint false.
	 */
	private void changeHintState() {
		hint = false;
		editor.putBoolean("isHint", false).commit();
	}

	/**
	 * Logs when either the adapter or the context is missing, then passes the context to the
	 * adapter's release.
	 */
	public void release() {
		if (adpter == null) {
			Log.e("JfqPage", "adapter is null!!");
		}
		if (context == null) {
			Log.e("JfqPage", "context is null!!");
		}
		adpter.release(context);
	}

	/**
	 * Wires the three buttons; it reads the view fields, so it must come after getElement.
	 */
	private void setListen() {
		bt_inapp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adpter != null) {
					// While hint is true the user sees the dialog first and enters only via its
					// "继续完成任务" button; the other button never opens the list.
					if (hint) {
						// The two-argument Builder constructor that applies R.style.MyDialog
						// exists only from Honeycomb on; older devices get the same dialog with
						// the default theme.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									context, R.style.MyDialog);
							builder.create();
							String text1 = "今日剩余可完成任务次数:";
							String reward = "" + offer_count;
							String text2 = "次！";
							String fullText = text1 + reward + text2;
							SpannableStringBuilder style = new SpannableStringBuilder(
									fullText);
							// Colours only the count. Example: text1 is 12 characters, so with
							// offer_count 5 the span covers [12, 13); with 12 it covers [12, 14).
							style.setSpan(new ForegroundColorSpan(Color
									.parseColor("#ff4e00")), text1.length(),
									text1.length() + reward.length(),
									Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

							builder.setMessage(style)
									.setPositiveButton("不用告诉我了", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// "不用告诉我了" opens a full-screen image dialog; only
											// cancelling it (outside touch or back) calls
											// changeHintState, so the hint stays on until that
											// happens.
											Dialog ShowDialog = new Dialog(
													context, R.style.MyDialog);
											ShowDialog
													.setCanceledOnTouchOutside(true);
											ImageView iv = new ImageView(
													context);
											iv.setImageResource(R.drawable.jfq_hint);
											ShowDialog
													.addContentView(
															iv,
															new android.widget.RelativeLayout.LayoutParams(
																	LayoutParams.FILL_PARENT,
																	LayoutParams.FILL_PARENT));
											ShowDialog
													.setOnCancelListener(new DialogInterface.OnCancelListener() {
														@Override
														public void onCancel(
																DialogInterface dialog) {
															changeHintState();
														}

													});
											ShowDialog.show();

										}
									})
									.setNegativeButton("继续完成任务",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The adapter's goin opens the actual app list.
													adpter.goin(context);

												}
											});
							builder.show();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.create();
							String text1 = "今日剩余可完成任务次数:";
							String reward = "" + offer_count;
							String text2 = "次！";
							String fullText = text1 + reward + text2;
							SpannableStringBuilder style = new SpannableStringBuilder(
									fullText);
							style.setSpan(new ForegroundColorSpan(Color
									.parseColor("#ff4e00")), text1.length(),
									text1.length() + reward.length(),
									Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							builder.setMessage(style)
									.setPositiveButton("不用告诉我了", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Dialog ShowDialog = new Dialog(
													context, R.style.MyDialog);
											ShowDialog
													.setCanceledOnTouchOutside(true);
											ImageView iv = new ImageView(
													context);
											iv.setImageResource(R.drawable.jfq_hint);
											ShowDialog
													.addContentView(
															iv,
															new android.widget.RelativeLayout.LayoutParams(
																	LayoutParams.FILL_PARENT,
																	LayoutParams.FILL_PARENT));
											ShowDialog
													.setOnCancelListener(new DialogInterface.OnCancelListener() {
														@Override
														public void onCancel(
																DialogInterface dialog) {
															changeHintState();
														}

													});
											ShowDialog.show();

										}
									})
									.setNegativeButton("继续完成任务",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													adpter.goin(context);
												}
											});
							builder.show();
						}
					} else {
						// With the hint already dismissed, clicks go straight to the list.
						adpter.goin(context);
					}
				}
			}
		});

		// Confirms before asking the server to block this list for today; the switch itself takes
		// effect the next time the list is entered.
		bt_noadds.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						AlertDialog.Builder ab = new AlertDialog.Builder(
								context);
						StringBuilder sb = new StringBuilder();
						sb.append("如果此应用列表一直没有可用的应用出现，你可以点击“确定”来切换应用列表。\n");
						sb.append("请注意：\n");
						sb.append("切换应用列表功能只是让此应用列表今日不会再出现，应用列表的切换会在下次进入应用列表的时候完成。");
						ab.setTitle("切换应用列表")
								.setMessage(sb.toString())
								.setNegativeButton("取消", null)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The request runs on a worker thread. Its result is not
										// checked: the lookup below and the finish() run on the UI
										// thread whether or not the switch succeeded.
										new Thread(new Runnable() {
											public void run() {
												setChangeWall();
												((Activity) context).runOnUiThread(new Runnable() {
													public void run() {
														// Closes ActiveActivity if the application's
														// activity map holds a live instance of it, looked
														// up by its simple class name.
														Activity activity = SPZApplication
																.getInstance()
																.getActivityMap()
																.get(ActiveActivity.class
																		.getSimpleName());
														if (activity != null
																&& !activity.isFinishing()) {
															activity.finish();
														}
													}
												});
											}
										}).start();
									}
								});
						ab.show();
					}
				});

			}
		});
		bt_search.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				long currentTime = System.currentTimeMillis();
				// Throttles queries. Example: a query at time t sets clearTime to t+20000; a click
				// at t+5500 gives (20000-5500)/1000 = 14 seconds in the toast.
				if (currentTime - touchTime >= WAIT_TIME) {
					new Thread(new Runnable() {
						public void run() {
							// searchAccount blocks on the network, so it runs off the UI thread;
							// currentTime is captured from the click.
							double num = searchAccount(currentTime);
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									// Only a positive sum gives a reward notification, with the
									// value divided by 100, e.g. 250 becomes 2.5 before
									// Utils.doubleformat1 formats it; zero and the error codes -1
									// and -2 all show the no-earnings toast.
									if (num > 0) {
										ActiveService.getInstance().showNoti_Reward(
												"" + Utils.doubleformat1(num / 100),
												"-1");
									} else {
										Toast.makeText(context, "亲，请多加努力！暂无收益！",
												Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}).start();
					// The cooldown starts when the request is launched, not when it returns.
					touchTime = currentTime;
					clearTime = touchTime + WAIT_TIME;
				} else {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							// Integer division truncates, so a click with 400 ms left computes 0
							// and the next lines show 1 instead.
							int waittime = (int) ((clearTime - currentTime) / 1000);
							if (waittime == 0) {
								waittime = 1;
							}
							Toast.makeText(context,
									"请您等待" + waittime + "秒后再试试吧",
									Toast.LENGTH_LONG).show();
						}
					});

				}
			}
		});
	}

	/**
	 * Looks up every view from the inflated jfq_layout; the casts require those ids to be these
	 * widget types.
	 */
	private void getElement() {
		tv_jfq_tittle = (TextView) findViewById(R.id.jfq_tittle);
		tv_tittle = (TextView) findViewById(R.id.jfq_text1);
		tv_content = (TextView) findViewById(R.id.jfq_text2);
		bt_inapp = (Button) findViewById(R.id.jfq_inapp);
		bt_search = (Button) findViewById(R.id.jfq_search);
		bt_noadds = (Button) findViewById(R.id.jfq_noadds);
		iv_line = (ImageView) findViewById(R.id.jfq_line);
		tip_right = (TextView) findViewById(R.id.tjq_tipright);
		tv_count = (TextView) findViewById(R.id.jfq_count);
		tv_ci = (TextView) findViewById(R.id.jfq_ci);

	}

	/**
	 * Overrides the layout's texts and sizes; tv_count shows offer_count as a plain number.
	 */
	private void setText() {
		// The title shows the adv code.
		tv_tittle.setText("应用列表" + offer.getAdv());
		tv_jfq_tittle.setText("安装应用赚现金");
		tv_jfq_tittle.setTextColor(Color.WHITE);
		tv_jfq_tittle.setTextSize(24);
		tv_jfq_tittle.setGravity(Gravity.CENTER);

		tv_tittle.setTextSize(18);
		tv_content.setTextSize(15);
		tv_content.setText("点击“进入应用列表”立即赚取现金。");
		tip_right.setTextSize(13);
		tip_right.setText("今日还可安装");
		tip_right.setPadding(0, 0, 0, 0);
		tv_count.setTextSize(21);
		tv_count.setText(offer_count + "");
		tv_ci.setTextSize(13);
		tv_ci.setText("个应用");
		bt_search.setText("查询今日收益");
		bt_search.setTextSize(13);
		bt_search.setBackgroundColor(Color.WHITE);
		bt_search.setPadding(0, 0, 0, 0);
		bt_noadds.setText("切换应用列表");
		bt_noadds.setTextSize(13);
		bt_noadds.setBackgroundColor(Color.WHITE);
		bt_noadds.setPadding(0, 0, 0, 0);
		bt_inapp.setTextColor(Color.WHITE);
		bt_inapp.setText("进入应用列表");
		bt_inapp.setTextSize(20);
	}

	/**
	 * Posts the user, device, token and adv code to the BlockAdv endpoint and returns true only
	 * when the JSON reply has code 200. It calls the network directly, so it must run on a worker
	 * thread, and it posts its success toast to the UI thread itself.
	 */
	private boolean setChangeWall() {
		boolean res = false;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", Utils.getUserId(context));
		map.put("device_id", PhoneUtil.getDeviceId(context));
		map.put("token_basic", HttpUtil.getTokenBasic(context));
		map.put("adv", offer.getAdv());
		StringBuffer requestUrl = new StringBuffer(ProxyConfig.PROXY_SPZ);
		requestUrl.append("BlockAdv");
		String resultString = HttpUtil.sendHTTPSRequestByMap(map,
				requestUrl.toString(), getContext(), false, true);
		// A null reply is only logged, and a reply starting with "error" is reported to analytics;
		// both leave res false.
		if (resultString == null) {
			Log.e("Jfq_Noadds", "查询结果为空");
		} else {
			if (resultString.startsWith("error")) {
				MobclickAgent.reportError(context, "服务器返回异常:" + resultString);
			} else {
				try {
					JSONObject jsonObject = new JSONObject(resultString);
					// A reply without an integer "code" throws JSONException, which is caught, so
					// the result stays false.
					if (jsonObject.getInt("code") == 200) {
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context, "您已经成功切换任务列表！",
										Toast.LENGTH_LONG).show();
							}
						});
						res = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return res;

	}

	/**
	 * Fetches today's total from JFQHistory. It returns result.jfq_sum, or -1 for a null reply and
	 * -2 when the JSON cannot be parsed or lacks result.jfq_sum.
	 */
	private double searchAccount(long time) {
		double jfq_sum = -2;
		searchData = new HashMap<String, Object>();
		searchData.put("user_id", Utils.getUserId(context));
		searchData.put("device_id", PhoneUtil.getDeviceId(context));
		searchData.put("token_basic", HttpUtil.getTokenBasic(context));
		StringBuffer requestUrl = new StringBuffer(ProxyConfig.PROXY_SPZ);
		requestUrl.append("JFQHistory");
		String resultString = HttpUtil.sendHTTPSRequestByMap(searchData,
				requestUrl.toString(), getContext(), false, true);
		if (resultString == null) {
			Log.e("JFQPage", "查询结果为空");
			jfq_sum = -1;
		} else {

			try {
				JSONObject jsonObject = new JSONObject(resultString);
				jfq_sum = jsonObject.getJSONObject("result").getInt("jfq_sum");
			} catch (JSONException e) {
				jfq_sum = -2;
				e.printStackTrace();
			}

		}
		return jfq_sum;

	}

	/**
	 * Scales fixed design sizes through PhoneUtil.getFitHeight and getFitWidth and writes them
	 * into the existing params. Each cast requires the view's parent in jfq_layout to be a
	 * RelativeLayout; otherwise it throws ClassCastException.
	 */
	private void setLayout_Params() {
		// tv_jfq_tittle布局
		RelativeLayout.LayoutParams tv_jfq_tittle_params = (RelativeLayout.LayoutParams) tv_jfq_tittle
				.getLayoutParams();
		// Only the height is set here; width and placement stay as the layout XML defines them.
		tv_jfq_tittle_params.height = PhoneUtil.getFitHeight(context, 110);

		// tv_tittle布局
		RelativeLayout.LayoutParams tv_tittle_params = (RelativeLayout.LayoutParams) tv_tittle
				.getLayoutParams();
		tv_tittle_params.setMargins(PhoneUtil.getFitWidth(context, 17),
				PhoneUtil.getFitHeight(context, 18), 0,
				PhoneUtil.getFitHeight(context, 3));
		// tv_content布局
		RelativeLayout.LayoutParams tv_content_params = (RelativeLayout.LayoutParams) tv_content
				.getLayoutParams();
		tv_content_params.setMargins(PhoneUtil.getFitWidth(context, 17), 0,
				PhoneUtil.getFitWidth(context, 10),
				PhoneUtil.getFitHeight(context, 3));
		// bt_inapp布局
		RelativeLayout.LayoutParams bt_inapp_params = (RelativeLayout.LayoutParams) bt_inapp
				.getLayoutParams();
		bt_inapp_params.height = PhoneUtil.getFitHeight(context, 80);
		bt_inapp_params.setMargins(PhoneUtil.getFitWidth(context, 17),
				PhoneUtil.getFitHeight(context, 9),
				PhoneUtil.getFitWidth(context, 17),
				PhoneUtil.getFitHeight(context, 27));

		// iv_line布局
		RelativeLayout.LayoutParams iv_line_params = (RelativeLayout.LayoutParams) iv_line
				.getLayoutParams();
		iv_line_params.setMargins(PhoneUtil.getFitWidth(context, 17), 0,
				PhoneUtil.getFitWidth(context, 17), 0);

		// tip_right布局
		RelativeLayout.LayoutParams tip_right_params = (RelativeLayout.LayoutParams) tip_right
				.getLayoutParams();
		tip_right_params.setMargins(PhoneUtil.getFitWidth(context, 17),
				PhoneUtil.getFitHeight(context, 13), 0,
				PhoneUtil.getFitHeight(context, 10));

		// tv_ci布局
		RelativeLayout.LayoutParams tv_ci_params = (RelativeLayout.LayoutParams) tv_ci
				.getLayoutParams();
		tv_ci_params.setMargins(0, 0, PhoneUtil.getFitWidth(context, 17),
				PhoneUtil.getFitHeight(context, 10));
		// tv_count布局
		RelativeLayout.LayoutParams tv_count_Params = (RelativeLayout.LayoutParams) tv_count
				.getLayoutParams();
		// tv_count, tip_right, tv_ci and bt_search share the same scaled bottom margin of 10, so
		// the count row lines up along its bottom.
		tv_count_Params.bottomMargin = PhoneUtil.getFitHeight(context, 10);

		// bt_search布局
		RelativeLayout.LayoutParams bt_search_Params = (RelativeLayout.LayoutParams) bt_search
				.getLayoutParams();
		bt_search_Params.leftMargin = PhoneUtil.getFitWidth(context, 17);
		bt_search_Params.bottomMargin = PhoneUtil.getFitHeight(context, 10);

		// bt_noadds布局
		RelativeLayout.LayoutParams bt_noadds_Params = (RelativeLayout.LayoutParams) bt_noadds
				.getLayoutParams();
		bt_noadds_Params.setMargins(0, PhoneUtil.getFitHeight(context, 18),
				PhoneUtil.getFitWidth(context, 17),
				PhoneUtil.getFitHeight(context, 3));
	}
}
