/*
 * Shows an offer page in a WebView and, once the page has loaded, runs a timed sequence that tells
 * the user how long to stay, sends an activation request and then returns to ImpAdActivity.
 * onCreate reads the intent extras and starts loading, and the first onPageFinished starts a
 * TypeTast on the Timer. TypeTast posts delayed messages to the Handler h, which does all the UI
 * work. The shared flags flagActive, flagToast and isDownLoad decide which of those steps still
 * run. Leaving the screen, a load error or a 15 second timeout cuts the sequence short.
 */
package com.garveren.lock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.service.ActiveService;
import com.garveren.lock.util.HttpUtil;
import com.garveren.lock.util.ProxyConfig;
import com.umeng.analytics.MobclickAgent;
import com.dalnoria.config.DownConfigParams;
import com.dalnoria.entity.ZmAdConfig;
import com.dalnoria.impl.ZmBaiDuAd;
import com.dalnoria.zmadapi.DownloadTask;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此页面 页面加载完成后开始计时激活 1.页面加载完成后2秒弹出提示，再过8秒激活 2.返回主屏后取消激活
 * 
 */
public class ImpClickActivity extends Activity {
	private WebView webView;
	private ProgressDialog pd;
	// 定时服务
	private TimerTask task;
	/**
	 * Each TypeTast instance is scheduled on this timer only once.
	 */
	private Timer timer = new Timer();

	private String url;
	/**
	 * onPause and onResume toggle this flag, so delayed 200 and 300 messages run only if the page
	 * is in the foreground when they arrive.
	 */
	private boolean flagActive = true;// 用于标识是否需要激活，返回主屏后停止激活
	private boolean flagToast = true;// 用于标识是否需要弹出提示消息
	private boolean isImoji = false;// 用于标识是否是imoji计费
	private boolean isDownLoad = false;// 用于判断此页面做的任务类型

	/**
	 * Request parameters from the "activeData" extra, posted to the activation endpoint; when
	 * null, active() only logs.
	 */
	private Map<String, Object> data;

	private ActiveService service;// 激活服务类
	private DownConfigParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 屏幕常亮
		setContentView(R.layout.impclickview);
		service = ActiveService.getInstance();
		service.init(this, new OfferObject());
		readyData();
		webView = (WebView) findViewById(R.id.impclick_webView);
		setWebView();
		webView.loadUrl(url);
		loading();
		// Load timeout: message 500 fires after 15 seconds unless onPageFinished removes it first.
		h.sendEmptyMessageDelayed(500, 15 * 1000);
	}

	@Override
	protected void onPause() {
		flagActive = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		flagActive = true;
		super.onResume();
	}

	private void loading() {
		pd = new ProgressDialog(this, R.style.MyDialog);
		pd.setMessage("请稍等...");
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
	}

	private void readyData() {
		Intent in = getIntent();
		url = in.getStringExtra("url");
		data = (Map<String, Object>) in.getSerializableExtra("activeData");
		isImoji = in.getBooleanExtra("isImoji", false);
		
		// Placeholder task; onPageFinished cancels it and schedules a fresh one.
		task = new TypeTast();
		

	}

	private void backTo() {
		Intent in = new Intent(ImpClickActivity.this, ImpAdActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(in);
		finish();
	}

	/**
	 * The HTTP call runs on a new thread so it stays off the main thread; decodeResult is also
	 * called from that thread.
	 */
	private void active() {
		// 发送激活请求
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (data != null) {
					String str = HttpUtil.sendActiveRequest(data, ProxyConfig.PROXY_SPZ + "Active", true, false, ImpClickActivity.this);
					decodeResult(str);
				} else
					Log.e("Impclick", "data为空");
			}
		}).start();
	}

	private void showToast(final String string) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), string, Toast.LENGTH_LONG).show();

			}
		});
	}

	/**
	 * Runs on the worker thread, which is why every message goes through showToast. For example,
	 * {"code":200,"result":"ok"} triggers the reward notification, while {"code":500,"result":"x"}
	 * shows "errorcode:500,errorx".
	 */
	private void decodeResult(String str) {
		if (str == null || str.equals("")) {
			showToast("服务器睡着了...让它睡会儿吧...");
		} else if (str.startsWith("error")) {
			showToast("服务器睡着了...让它睡会儿吧...");
		} else {
			try {// json解析
				JSONObject json = new JSONObject(str);
				int code = json.getInt("code");
				String result = json.getString("result");
				if (code == 200) {
					service.showNoti_Reward("0.1", "10");
				} else {
					showToast("激活错误。errorcode:" + code + ",error" + result);
				}

			} catch (JSONException e) {
				Log.e("ImpClick", "Json解析错误");
				showToast("解析数据失败");
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		webView.setBackgroundColor(0);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// A download started by the page sets isDownLoad, so TypeTast changes its message and
		// skips the activation request. DownloadTask then handles the file using the shared
		// DownConfigParams.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {

				isDownLoad = true;

				params = DownConfigParams.getParams();

				ZmAdConfig config = params.getConfig();
				((ZmBaiDuAd)config.getZmad()).setAct(2);
				
				DownloadTask task = new DownloadTask(ImpClickActivity.this, config, params
						.getApkpath(), params.getAdWeb(), params.getSystemlisten(), params.getListen());

				task.execute(url);

				

			}
		});
		webView.setWebViewClient(new WebViewClient() {
			// This flag makes the timed sequence start only on the first finished page, even if
			// redirects or later navigation finish more pages.
			private boolean flag = false;

			@Override
			public void onPageFinished(WebView view, String url) {
				// 当页面加载结束后，开始计时，2秒后启动提示任务
				super.onPageFinished(view, url);
				if (!flag) {

					if (task != null) {
						task.cancel();
						// A TimerTask cannot be scheduled again after it has been cancelled, so a
						// new instance is made.
						task = new TypeTast();
					}

					timer.schedule(task, 2 * 1000);
					// Message 400 dismisses the dialog, and removing 500 cancels the load timeout.
					h.sendEmptyMessage(400);
					h.removeMessages(500);
					flag = true;
				}

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Posts 500 at once; the handler ends the page only if the loading dialog is still
				// showing.
				h.sendEmptyMessage(500);
			}
		});
		webView.setWebChromeClient(new WebChromeClient());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		service.release();

	}

	public void back(View v) {
		flagActive = false;
		backTo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back while still loading abandons the offer. Otherwise back moves through WebView
			// history first and returns to ImpAdActivity when there is none.
			if (pd.isShowing()) {
				pd.cancel();
				flagActive = false;
				backTo();
			} else {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					backTo();
				}
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private static final int TIME = 8 * 1000;

	/**
	 * Timeline from page finish at t: the toast is posted at t+2s, activation at t+10s (TIME is
	 * 8000 ms), and the return to ImpAdActivity at t+12s. The toast text shows TIME/1000, which is
	 * 8.
	 */
	private class TypeTast extends TimerTask {

		@Override
		public void run() {
			if (flagToast) {
				StringBuffer sb = new StringBuffer();
				if (isImoji) {
					if (isDownLoad) {
						sb.append("此界面会自动结束，下载完成后给奖励");
					} else {
						sb.append("在此页面停留");
						sb.append(TIME / 1000);
						sb.append("秒后即可完成任务。");
					}
				} else {
					sb.append("在此页面停留");
					sb.append(TIME / 1000);
					sb.append("秒后即可完成任务。");
				}
				Message msg = h.obtainMessage();
				msg.what = 100;
				msg.obj = sb.toString();
				h.sendMessage(msg);

				//下载时不发送激活请求
				if(!isDownLoad) h.sendEmptyMessageDelayed(200, TIME);
				h.sendEmptyMessageDelayed(300, TIME + 2 * 1000);
			}

		}

	}

	/**
	 * Message codes: 100 shows a toast, 200 activates, 300 ends the page, 400 closes the loading
	 * dialog, and 500 handles a timeout or error.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				String string = (String) msg.obj;
				showToast(string);
				break;
			case 200:
				if (flagActive)
					active();
				break;
			case 300:
				if (flagActive) {
					flagActive = false;
					webView.stopLoading();
					backTo();
				}
				break;
			case 400://加载完成后
				pd.cancel();
				break;
			case 500://加载超时或出错
				// A showing dialog means the page never finished, so the flags are cleared to stop
				// the rest of the sequence before leaving.
				if(pd.isShowing()){
					MobclickAgent.reportError(getBaseContext(), "进入结束阶段");
					showToast("网络加载太慢，自动结束...");
					flagActive=false;//开始结束阶段
					flagToast=false;//不需要弹出其他信息
					pd.cancel();//消除加载框
					webView.stopLoading();//停止webView加载
					backTo();
				}
				else{
					MobclickAgent.reportError(getBaseContext(), "dialog已经消失："+msg.what);
				}
				break;
			}

		}
	};
}
