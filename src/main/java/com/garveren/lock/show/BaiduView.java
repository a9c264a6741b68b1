/*
 * Shows a timed rewarded-ad page in a WebView and counts impressions with it. The constructor
 * builds the request parameters, shows a progress dialog, configures the WebView and asks the
 * server for an offer on a background thread. A successful offer updates the progress text and
 * starts a TimeThread, which loads the ad, waits out the offer's request and display intervals,
 * refreshes the offer and then tells the handler to start the next TimeThread, looping until the
 * activity finishes or is paused. The page talks back through the "sys" JavaScript object, whose
 * methods act only while the current page is the local page, the loaded ad content or the ad's own
 * host. The hosting activity must call onStart, onPause and onDestroy so the loop stops and
 * resumes with it.
 */
package com.garveren.lock.show;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.garveren.lock.activity.ImpClickActivity;
import com.garveren.lock.activity.MainActivity;
import com.garveren.lock.activity.R;
import com.garveren.lock.bean.ImpOffer;
import com.garveren.lock.entity.BaiduData;
import com.garveren.lock.util.HttpUtil;
import com.garveren.lock.util.PhoneManager;
import com.garveren.lock.util.PhoneUtil;
import com.garveren.lock.util.ProxyConfig;
import com.garveren.lock.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class BaiduView extends RelativeLayout {
	private TextView tv_progress;
	private WebView webView;
	/**
	 * Each TimeThread runs one display cycle; a finished thread cannot be restarted, so every new
	 * cycle gets a fresh instance.
	 */
	private TimeThread timeThread;
	private ProgressDialog pd;
	private Activity impActivity;
	private Map<String, Object> params;
	private BaiduData data;

	public BaiduView(Context context, TextView tv_progress) {
		super(context);
		this.tv_progress = tv_progress;
		// The view assumes its context is an Activity; runOnUiThread and finish are called on it
		// later.
		impActivity = (Activity) getContext();
		inflate(context, R.layout.baiduview, this);
		timeThread = new TimeThread();
		readyData();
		startProgressDialog();
		getElement();
		setWebView();
		// Must come after setWebView and startProgressDialog, because the background request may
		// use both the dialog and the handler as soon as it returns.
		firstGetOffer();
	}

	private void getElement() {
		webView = (WebView) findViewById(R.id.adShower);
		an = AnimationUtils.loadAnimation(getContext(), R.anim.textanni);
		// With fill-after off, the progress text returns to its resting state once the animation
		// ends.
		an.setFillAfter(false);
	}

	private void startProgressDialog() {
		pd = new ProgressDialog(getContext(), R.style.MyDialog);
		pd.setMessage("请稍等...");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
	}

	/**
	 * A thread that is NEW or RUNNABLE is left alone; any other state, such as TERMINATED after
	 * onPause stopped the cycle, gets a fresh TimeThread and a fresh offer request.
	 */
	public void onStart() {
		Thread.State state = timeThread.getState();
		if (state != Thread.State.RUNNABLE && state != Thread.State.NEW) {
			timeThread = new TimeThread();
			firstGetOffer();
		}
		// Puts back the JavaScript bridge that onPause replaced.
		webView.addJavascriptInterface(new ImpInterface(getContext()), "sys");
	}

	public void onPause() {
		// Setting now to -1 makes a running TimeThread see now < 0 on its next one-second check,
		// clear the offer and exit.
		now = -1;
		// Returns the WebView to the local page so the ad stops showing while paused.
		webView.loadUrl(url);
		webView.addJavascriptInterface(null, "sys");
	}

	public void onDestroy() {
		// With the handler gone, firstGetOffer and TimeThread no longer post messages, and
		// TimeThread reports the missing handler and ends the loop.
		h = null;
	}

	/**
	 * The local page is the fallback after load errors and on pause, and ownPage always trusts it.
	 */
	private String url = "file:///android_asset/html/eps.html";
	/** 当前显示的页面，js接口只为应用自己加载的页面工作 */
	private volatile String pageUrl;
	/** 当前activity开始倒计时的时间 */
	private int now;
	private ImpOffer offer;
	private Animation an;

	private void readyData() {
		data = BaiduData.getInstance(getContext());
		// The server request fields start from whatever BaiduData returns, then user, device,
		// version and token fields are added on top.
		params = data.getData();
		params.put("user_id", Utils.getUserId(getContext()));
		params.put("device_id", PhoneUtil.getDeviceId(getContext()));
		params.put("versionCode", Utils.getVersionInfo(getContext()).versionCode);
		params.put("token_basic", HttpUtil.getTokenBasic(getContext()));
		params.put("sim", 1);
	}

	/**
	 * 获取offer
	 */
	private boolean getOffer() {
		// Returns true only when the server answered with code 200 and the result object parsed;
		// otherwise a toast explains why.
		boolean is = false;
		// Blocking network call, so this runs only from firstGetOffer's thread or a TimeThread,
		// never from the UI thread.
		String result = HttpUtil.sendHTTPSRequestByMap(params, ProxyConfig.PROXY_SPZ + "ImpOffer", getContext(), false, true);
		if (result == null) {
			showToast("网络异常...");
		} else {
			try {
				JSONObject json = new JSONObject(result);
				int code = json.getInt("code");
				if (code != 200) {
					showToast("异常：" + code);
					return is;
				}
			} catch (JSONException e) {
				// If the code field cannot be read, parsing still goes on, and fromJsonToObject
				// decides whether the reply is usable.
				e.printStackTrace();
			}
			// This overwrites the shared offer even when parsing fails, so a bad reply leaves
			// offer null for the TimeThread and the bridge methods.
			offer = fromJsonToObject(result);
			if (offer == null) {
				showToast("程序解析异常");
			} else {
				is = true;
			}
		}
		return is;
	}

	private void setWebView() {
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);// 设置webview有关属性
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// 出错时重新加载本地页面
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any load error sends the view back to the local page, which stays inside the
				// pages ownPage accepts.
				view.loadUrl(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d("ImpAdActivity", "url:" + url);
				// The URL recorded here is what ownPage checks before any bridge method does its
				// work.
				pageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@SuppressLint("NewApi")
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				return super.onConsoleMessage(cm);
			}

			@Override
			@Deprecated
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				super.onConsoleMessage(message, lineNumber, sourceID);
			}

			public void onProgressChanged(WebView view, int newProgress) {
				Log.d("ImpAdActivity", "progress:" + newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
		// Every bridge call from the page goes through this ImpInterface under the name "sys".
		webView.addJavascriptInterface(new ImpInterface(getContext()), "sys");
	}

	/**
	 * Posts to the UI thread because callers run on background threads; code inside ImpInterface
	 * does not reach this method, since its own showToast shadows it.
	 */
	private void showToast(final String text) {
		impActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 第一次的广告获取
	 */
	private void firstGetOffer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A failed first request closes the dialog and stops there; success posts 300 to
				// show the progress and starts the first timing cycle.
				if (!getOffer()) {
					pd.cancel();
				} else if (h != null) {
					h.sendEmptyMessage(300);
					// Starts whatever TimeThread the field holds at this moment; onStart puts a
					// new one there before calling this method.
					timeThread.start();
				}
			}
		}).start();
	}

	private Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Posted by a finished TimeThread when the activity is still open; it begins the next
			// display cycle.
			case 100:
				// 接着测广告时间
				timeThread = new TimeThread();
				timeThread.start();
				break;
			// Posted at the start of each cycle; it loads the offer page and needs a non-empty
			// offer URL.
			case 200:
				if (offer == null) {
					showToast("offer为空");
				} else if (offer.getOffer_url() == null || offer.getOffer_url().equals("")) {
					Log.e("ImpActivity", "未能获取广告链接");
				} else {
					Log.e("ImpAdActivity", "time:" + System.currentTimeMillis());
					final String offerUrl = offer.getOffer_url();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// The ad HTML is fetched off the UI thread, because Android
								// forbids network access on the main thread, and only the WebView
								// update is posted back.
								final String res = HttpUtil.sendRequest(offerUrl);
								impActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Content is inserted with an empty base URL instead of
										// navigating to the offer URL; ownPage accepts about:blank
										// as well as the offer host.
										webView.loadDataWithBaseURL("", res, "text/html", "utf-8", null);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
				break;
			case 300:
				// offer is non-null here because 300 is only sent after getOffer returned true.
				tv_progress.setText("进度：" + offer.getImp_number() + "/" + offer.getImp_total());
				pd.cancel();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 计时广告
	 */
	private class TimeThread extends Thread {
		/**
		 * Seconds after the cycle start before the offer is refreshed (next_req_interval).
		 */
		private int timeRequest;
		/**
		 * Seconds after the cycle start that the ad must stay shown (imp_time); both waits count
		 * from the same start time.
		 */
		private int timeActive;

		public TimeThread() {
		}

		public void run() {
			if (offer == null) {
				Log.e("ImpAdActivity", "广告为空,不执行计时操作");
				return;
			} else if (h != null) {
				h.sendEmptyMessage(200);
			}

			// 执行休眠倒计时方法
			now = (int) (System.currentTimeMillis() / 1000);
			// Example: with now=1000, next_req_interval 5 and imp_time 15, the offer is refreshed
			// near second 1005 and the cycle ends near 1015; if imp_time is not larger than the
			// interval, the second wait ends at once.
			timeRequest = offer.getNext_req_interval();
			timeActive = offer.getImp_time();
			while ((System.currentTimeMillis() / 1000) < now + timeRequest) {
				try {
					Thread.sleep(1000);
					// Polled once a second so that onPause stops the cycle within about a second.
					if (now < 0) {
						offer = null;
						return;
					}
				} catch (InterruptedException e) {
					// Restores the interrupt flag; the loop then keeps waiting until its deadline.
					Thread.currentThread().interrupt();
					e.printStackTrace();
				}
			}

			// Refreshes the shared offer during the display period, so the next cycle uses the
			// newest server data.
			getOffer();

			while ((System.currentTimeMillis() / 1000) < now + timeActive) {
				try {
					Thread.sleep(1000);
					if (now < 0) {
						offer = null;
						return;
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					e.printStackTrace();
				}
			}

			// A second attempt when the refresh above left no usable offer; if it fails too, the
			// next cycle's run returns at once.
			if (offer == null) {
				getOffer();
			}

			// A finishing activity ends the loop; otherwise message 100 starts the next cycle on
			// the UI thread.
			boolean isFinish = impActivity.isFinishing();
			// the next ad follows while the page stays open
			if (!isFinish) {
				if (h == null) {
					MobclickAgent.reportError(getContext(), "handler被干掉了！！！");
					return;
				}
				h.sendEmptyMessage(100);
			}
		}
	}

	/**
	 * 用以解析json
	 * 
	 * @param json
	 * @return offer
	 */
	private ImpOffer fromJsonToObject(String json) {
		// Returns null for a null reply or when any listed field is missing or has the wrong type,
		// so a partly filled offer never escapes.
		if (json == null) {
			Log.e("ImpAdActivity", "json返回为空");
		} else {
			ImpOffer offer = new ImpOffer();
			try {
				// Every field is read from the nested "result" object, not from the top level.
				JSONObject result = new JSONObject(json).getJSONObject("result");
				offer.setDay_limit(result.getInt("day_limit"));
				offer.setDay_used(result.getInt("day_used"));
				offer.setHas_offer(result.getInt("has_offer"));
				offer.setHour_limit(result.getInt("hour_limit"));
				offer.setHour_used(result.getInt("hour_used"));
				offer.setImp_time(result.getInt("imp_time"));
				offer.setImp_number(result.getInt("imp_number"));
				offer.setImp_total(result.getInt("imp_total"));
				offer.setMinute_limit(result.getInt("minute_limit"));
				offer.setGame_url(result.getString("game_url"));
				offer.setMinute_used(result.getInt("minute_used"));
				offer.setNext_req_interval(result.getInt("next_req_interval"));
				offer.setOffer_url(result.getString("offer_url"));
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return offer;
		}
		return null;
	}

	public class ImpInterface {
		/**
		 * Starts at 201 and goes up after each reward so each notification gets its own entry; a
		 * new ImpInterface, as onStart creates, starts again from 201.
		 */
		private int NOTIFICATIONS_ID_REWARD = 201;
		private Context context;
		private SharedPreferences sp;
		private Timer timer;
		private TimerTask task;

		public ImpInterface(Context context) {
			this.context = context;
			sp = context.getSharedPreferences("sp_js", Context.MODE_PRIVATE);
		}

		/**
		 * 是否为应用自己加载的页面：本地页面、加载的广告内容(about:blank)或广告地址所在的主机
		 */
		private boolean ownPage() {
			// Copies the volatile field once so every test in the expression sees the same URL.
			String page = pageUrl;
			// Accepts no page yet started, the local asset page, about:blank, or any page whose
			// host equals the host of the current offer URL; with no offer, only the first three
			// pass.
			return page == null || page.equals(url) || page.equals("about:blank") || (offer != null
					&& Uri.parse(page).getHost() != null && Uri.parse(page).getHost().equals(Uri.parse(offer.getOffer_url()).getHost()));
		}

		/**
		 * 一些js方法 告诉广告 开始显示
		 */
		@JavascriptInterface
		public void showAd() {
			if (!ownPage()) {
				return;
			}
			if (offer != null) {
				final String offerUrl = offer.getOffer_url();
				impActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// WebView calls must happen on the UI thread, while bridge methods run on
						// a background thread.
						webView.loadUrl(offerUrl);
					}
				});
			} else {
				Log.e("ImpAdActivity", "offer为空");
			}
		}

		/**
		 * 进入相应的广告界面，目前只支持网页类型
		 * 
		 * @param ad_type
		 *            广告类型：1，网页
		 * @param jumpUrl
		 * @param json
		 */
		@JavascriptInterface
		public void click(int ad_type, String jumpUrl, String json) {
			if (!ownPage()) {
				return;
			}
			// Only type 1 (web page) ads are supported; any other type only shows a toast.
			if (ad_type == 1) {
				Intent in = new Intent(getContext(), ImpClickActivity.class);
				in.putExtra("url", jumpUrl);
				in.putExtra("json", json);
				// ImpClickActivity sends its Active request with the "activeData" map
				try {
					// If the JSON does not parse, activeData is left out but the click screen
					// still opens.
					in.putExtra("activeData", new HashMap<String, Object>(getMapByJson(json)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				context.startActivity(in);
				// Closes the ad screen so the user goes straight to the click screen.
				impActivity.finish();
			} else {
				// Resolves to ImpInterface's own showToast, so the short toast is shown from the
				// bridge thread without the outer runOnUiThread post.
				showToast("暂不支持该类型的广告！广告类型ID：" + ad_type);
			}
		}

		/**
		 * 广告控制开启对话框
		 * 
		 * @param title
		 * @param msg
		 * @param time
		 */
		@JavascriptInterface
		public void showDialog(final String title, final String msg, final int time) {
			if (!ownPage()) {
				return;
			}
			impActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
					ab.setTitle(title);
					ab.setMessage(msg);
					ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling leaves the ad screen entirely.
							impActivity.finish();
						}
					});
					ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming cancels the auto-close, so the screen stays open.
							timer.cancel();
						}
					});
					ab.create();
					ab.show();

					timer = new Timer();
					task = new TimerTask() {
						@Override
						public void run() {
							impActivity.finish();
						}
					};

					// Unless confirmed, the screen closes by itself after the given seconds, or
					// after 10 seconds when time is negative; e.g. time 3 closes after 3000 ms.
					if (time < 0) {
						timer.schedule(task, 10 * 1000);
					} else {
						timer.schedule(task, time * 1000);
					}
				}
			});
		}

		/**
		 * 广告控制开启toast
		 * 
		 * @param text
		 */
		@JavascriptInterface
		public void showToast(String text) {
			if (!ownPage()) {
				return;
			}
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}

		/**
		 * 文字设置进度条
		 * 
		 * @param x
		 *            当前进度
		 * @param y
		 *            进度总数
		 */
		@JavascriptInterface
		public void setTextProgress(final int x, final int y) {
			if (!ownPage()) {
				return;
			}
			if (offer == null) {
				Log.e("ImpAdActivity", "setTextProgress中offer为空");
			} else {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_progress.setText("进度：" + x + "/" + y);
						// The same animation is played again on every progress update to draw
						// attention to the new count.
						tv_progress.startAnimation(an);
					}
				});
			}
		}

		/**
		 * 显示广告影响的 手机收益信息的通知栏广告
		 * 
		 * @param pricestr
		 * @param totalstr
		 */
		@JavascriptInterface
		public void showNoti_Reward(String pricestr, String totalstr) {
			if (!ownPage()) {
				return;
			}
			Notification noti = new Notification(R.drawable.money, "奖励通知", System.currentTimeMillis());
			Intent intent = new Intent();
			intent.setClass(context, MainActivity.class);
			// Tapping the notification opens MainActivity.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
			noti.contentView = getRemoteViews_Reward(pricestr, totalstr);
			noti.contentIntent = contentIntent;
			PhoneManager.getNotificationManager(context).notify(NOTIFICATIONS_ID_REWARD++, noti);

			// 控制是否播放声音
			SharedPreferences preferences = context.getSharedPreferences("sp_js", Context.MODE_PRIVATE);
			// Sound plays unless the "ring" preference is set to something other than "1"; a
			// missing value counts as "1".
			String ring = preferences.getString("ring", "1");
			if (ring.equals("1")) {
				playSound(context);
			}

			// Writes a new time-based INFO_VERSION value on every reward, so readers of this
			// preference can tell that new reward info has arrived.
			preferences.edit().putString("INFO_VERSION", "V" + System.currentTimeMillis()).commit();
		}

		/**
		 * 展示奖励通知
		 * 
		 * @param reward
		 *            奖励的金钱数
		 * @param total
		 *            总金钱数 若为-1为应用
		 * @return
		 */
		private RemoteViews getRemoteViews_Reward(String reward, String total) {
			String text1;
			String text2;
			String text3;
			// total picks the wording only: "-1" is the app-list income text, "1" the game reward
			// text, anything else the default text.
			if (total.equals("-1")) {// 应用列表界面
				text1 = "今日应用列表收入￥";
				text2 = "元";
				text3 = "此设备今日在所有应用列表中的赚取的现金";
			} else if (total.equals("1")) {
				text1 = "努力游戏，";
				text2 = "元奖励";
				text3 = "是时候让你父母知道你这么能赚钱了";
			} else {
				text1 = "小手一抖，￥";
				text2 = "元到手";
				text3 = "是时候让你父母知道你这么能赚钱了";
			}
			String packageName = context.getPackageName();
			RemoteViews contentView = new RemoteViews(packageName, R.layout.noti);
			contentView.setImageViewResource(R.id.image, R.drawable.showicon);

			String str = text1 + reward + text2;
			SpannableStringBuilder style = new SpannableStringBuilder(str);
			// Colours only the reward amount; e.g. the default prefix has 6 characters, so reward
			// "0.5" is coloured from index 6 to 9.
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4e00")), text1.length(),
					text1.length() + reward.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			contentView.setTextViewText(R.id.title, style);
			contentView.setTextViewText(R.id.text, text3);
			return contentView;
		}

		private void playSound(Context context) {
			String pkgName = context.getPackageName();
			// Builds an android.resource URI from the package name and the raw resource id, which
			// RingtoneManager can play.
			String uriStr = "android.resource://" + pkgName + "/" + R.raw.money;
			Uri no = Uri.parse(uriStr);
			// 根据上面得到的Uri得到Ringtone实例
			Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), no);
			// 播放
			r.play();
		}

		@JavascriptInterface
		public String deviceInfo() {
			if (!ownPage()) {
				return "";
			}
			// Returns the request base fields plus imei and appVersionCode as one JSON object
			// string.
			Map<String, Object> params = data.getData();
			params.put("imei", PhoneUtil.getDeviceId(context));
			params.put("appVersionCode", Utils.getVersionInfo(context).versionCode);
			JSONObject job = new JSONObject(params);
			return job.toString();
		}

		/**
		 * 调用api
		 * 
		 * @param proxy
		 * @param paramsJson
		 * @return
		 */
		@JavascriptInterface
		public String callApi(String proxy, String paramsJson) {
			if (!ownPage()) {
				return "";
			}
			// Invalid JSON leaves params null and the call returns an empty string without a
			// request.
			Map<String, Object> params = null;
			try {
				params = getMapByJson(paramsJson);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String returnStr = "";
			if (params == null) {
				return returnStr;
			} else {
				try {
					// The proxy name from the page is appended to the PROXY_SPZ base, so only
					// endpoints under that base can be reached; the reply is returned as-is and
					// may be null.
					returnStr = HttpUtil.sendHTTPSRequestByMap(params, ProxyConfig.PROXY_SPZ + proxy, context, false, true);
					if (returnStr == null || returnStr.startsWith("error")) {
						// Null or "error"-prefixed replies are reported to the analytics service
						// but still passed back to the page.
						MobclickAgent.reportError(context, "服务器返回状态异常:" + returnStr);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return returnStr;
		}

		/**
		 * 将json转换为map
		 * 
		 * @param sendParams
		 * @return
		 * @throws JSONException
		 */
		public Map<String, Object> getMapByJson(String sendParams) throws JSONException {
			// Reads only the top-level keys; nested objects and arrays stay JSON values, and
			// invalid input throws JSONException to the caller.
			JSONObject paramsObject = new JSONObject(sendParams);
			Iterator<?> keys = paramsObject.keys();
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			while (keys.hasNext()) {
				String key = keys.next().toString();
				Object value = paramsObject.get(key);
				paramsMap.put(key, value);
			}
			return paramsMap;
		}

		@JavascriptInterface
		public String getItem(String key) {
			if (!ownPage()) {
				return "";
			}
			// Reads from the same "sp_js" preferences the reward code uses; a missing key gives an
			// empty string.
			return sp.getString(key, "");
		}
	}
}
