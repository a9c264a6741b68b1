/*
 * Opens the current offer's ad link in a WebView and sends an activation request when the offer's
 * own rule is met. Only one instance is kept, because onCreate finishes any earlier one that is
 * still running. The rule is chosen by adv and award_type: a delayed timer task, the first in-page
 * navigation, or a JavaScript alert whose text matches the offer's regex. Alert activation goes
 * through the "sys" JavaScript bridge, which is gated on pageUrl staying on the ad link's host.
 * One Timer runs both the activation task and the task that closes the loading dialog, and the
 * finish and canActive flags keep each path from activating twice.
 */
package com.garveren.lock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garveren.lock.activity.R;
import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.interfaces.ActivtInterface;
import com.garveren.lock.service.ActiveService;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.util.LogHelper;
import com.garveren.lock.util.PhoneUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * 打开广告链接，满足条件后发送激活请求
 */
public class OpenWebActivity extends Activity {
	private WebView web;
	private String firstUrl = "";
	private Timer timer = new Timer();
	private OfferObject offer;
	private ActiveService service;
	private Context context;
	private ActivtInterface jsInterface;
	private ProgressDialog dialog;
	private CloseDialogTask closeTask;
	/**
	 * Set once activation has been sent or an error page is shown; MyTimeTask checks it so that it
	 * does nothing afterwards.
	 */
	private boolean finish;
	/**
	 * Lets the navigation trigger for adv 10002 fire only on the first redirect.
	 */
	private boolean canActive = true;
	private MyTimeTask task;
	private Activity activity;
	private String jsAlertMatch = null;
	/** WebView当前载入的页面（主框架） */
	private volatile String pageUrl;
	/**
	 * A null offer finishes at once without loading anything; otherwise the click callbacks are
	 * sent before the page loads.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加入单例
		Activity previous = SPZApplication.getInstance().getActivityMap().get(this.getClass().getSimpleName()) ;
		if(previous != null && !previous.isFinishing()){
			previous.finish();
		}
		SPZApplication.getInstance().setActivity(this.getClass().getSimpleName(), this);
		// 使用requestWindowFeature(Window.FEATURE_NO_TITLE);必须在setContentView()之前调用，否则会报错
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		activity = this;
		finish = false;
		setContentView(R.layout.openweb);
		service = ActiveService.getInstance();
		offer = service.getOffer();
		if (offer == null) {
			finish();
		} else {
			service.callBackActive(offer.getClk_allback_urls());
			firstUrl = offer.getUrl();
			/** 初始化js支持类：只为与广告链接同一主机的页面激活，页面跳到别的主机后不再激活 */
			jsInterface = new ActivtInterface(context, offer) {
				@Override
				@JavascriptInterface
				public void activeOffer() {
					String host = Uri.parse(firstUrl).getHost();
					if (pageUrl != null && host != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost())) {
						super.activeOffer();
					}
				}
			};
			try {
				web = (WebView) findViewById(R.id.web);
				// 让WebView支持JavaScript脚本
				web.getSettings().setJavaScriptEnabled(true);
				// 当WebView载入页面时，需要得到初始化的JavaScript接口，该接口中有两个参数，一个是被JavaScript调用的java对象和该对象在JavaScript中的标识符
				web.addJavascriptInterface(jsInterface, "sys");
				MyWebViewClient wvc = new MyWebViewClient();
				web.setWebViewClient(wvc);
				MyWebChromeClient chromClient = new MyWebChromeClient();
				web.setWebChromeClient(chromClient);
				if (firstUrl == null || firstUrl.isEmpty()) {
					Log_I("链接URL为空");
					occurError();
				} else {
					if (task != null) {
						task.cancel();
					}
					task = new MyTimeTask();
					// Only adv 10001 with award_type 1, or adv 1, uses the timer; active_delay is
					// in seconds, so 8 schedules the task after 8000 ms.
					if ((offer.getAdv() == 10001 && offer.getAward_type() == 1) || offer.getAdv() == 1) {
						timer.schedule(task, offer.getActive_delay() * 1000);
					}
					SPZService.saveLog("加载页面" + firstUrl);
					if (offer.getAdv() == 10001 || offer.getAdv() == 10002) {
						PhoneUtil.showToast(context, offer.getAlert());
					} else {
						PhoneUtil.showToast(context, "等待8秒后获得奖励");
					}
					//加载中动画
					dialog = new ProgressDialog(this);
					dialog.getWindow().setLayout(-2, -2);
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.setMessage("加载中");
					dialog.show();
					// pageUrl is set before loading so that the host check has a value even before
					// onPageStarted fires.
					pageUrl = firstUrl;
					web.loadUrl(firstUrl);
				}
			} catch (Exception e) {
				SPZService.saveLog("加载页面发生异常," + "原因:" + e.getMessage());
			}
		}
	}

	/**
	 * Runs on the UI thread because the WebView may only be used there; it sets finish so that a
	 * pending timer task cannot still activate, then shows the bundled error page.
	 */
	public void occurError() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeDialog();
				
				if (task != null) {
					task.cancel();
				}
				finish = true;
				web.loadUrl("file:///android_asset/spz_404.html");
			}
		});
	}

	/**
	 * Exceptions from cancel are caught and logged with the activity, so a failed dismiss never
	 * propagates to the caller.
	 */
	public void closeDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
		} catch (Exception e) {
			SPZService.saveLog("activity:" + activity);
		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogE("进行页面加载,Time:" + System.currentTimeMillis() + ",URL:" + url);
			// Tracks each main-frame page so that the bridge's host check sees the latest page.
			pageUrl = url;
			if (dialog != null && !dialog.isShowing() && !isFinishing()) {
				dialog.show();
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			SPZService.saveLog("URL加载完成:"+url);
			LogE("页面加载完成,Time:" + System.currentTimeMillis() + ",URL:" + url);
			if (closeTask != null) {
				closeTask.cancel();
			}
			// Closes the dialog one second after the latest page finishes; cancelling the previous
			// task restarts that second on each redirect.
			closeTask = new CloseDialogTask();
			timer.schedule(closeTask, 1000);

			if (offer.getAdv() == 10001 && offer.getAward_type() == 2) {
				// For adv 10001 with award_type 2, the offer's script is loaded into the page
				// after every finished page.
				web.loadUrl(offer.getScript());
			}
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogE("跳转一次,URL:" + url);
			SPZService.saveLog("跳转一次" + url);
			if (offer.getAdv() == 10002 && canActive) {
				service.active(offer);
				canActive = false;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			closeDialog();
			task.cancel();
			PhoneUtil.showToast(context, "页面加载失败");
			occurError();
		}
	}
	
	class CloseDialogTask extends TimerTask {
		@Override
		public void run() {
			closeDialog();
		}
	}

	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
		
		/** 若JavaScript调用alert()，则触发此事件 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// The base result is returned unchanged, so the alert is handled as the default client
			// would, while its text is also checked against the offer's regex for adv 10001 with
			// award_type 3.
			boolean rs=super.onJsAlert(view, url, message, result);
			Log.d("onJsAlert", message);
			if (offer.getAdv() == 10001 && offer.getAward_type() == 3) {
				jsAlertMatch = offer.getScript();
				if (jsAlertMatch != null && Pattern.matches(jsAlertMatch, message)) {
					jsInterface.activeOffer();
				}
			}
			return rs;
		}
	}

	
	void Log_I(String log) {
		LogHelper.Log_I(this.getClass().getSimpleName(), log);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 友盟统计
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The dialog is closed before the window goes away, so it is not left attached to a
		// destroyed activity.
		closeDialog();
		super.onDestroy();
	}

	private boolean isTopActivity() {
		boolean isTop = false;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// 获得当前任务栈中的第一个任务
		RunningTaskInfo info = am.getRunningTasks(1).get(0);
		ComponentName cn = info.topActivity;
		if (cn.getClassName().contains(this.getClass().getSimpleName())) {
			isTop = true;
		}
		return isTop;
	}

	// 激活执行流程
	class MyTimeTask extends TimerTask {
		/**
		 * Runs on the timer thread once the delay passes; it activates only if no error or earlier
		 * activation has set finish and this screen is still on top, and it sets finish first so
		 * that activation happens once.
		 */
		@Override
		public void run() {
			closeDialog();
			LogE("页面加载结束,进去激活流程,Time:" + System.currentTimeMillis());
			SPZService.saveLog("页面加载完成,进入激活流程");
			if (!finish && isTopActivity()) {
				SPZService.saveLog("发送激活请求");
				finish = true;
				service.active(offer);
			}
		}
	}

	private void LogE(String log) {
	}
}
