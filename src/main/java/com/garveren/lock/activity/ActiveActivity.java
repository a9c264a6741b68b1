/*
 * Shows one offer, received as the serialized "offer" intent extra, on a screen split into an
 * upper offer panel and a lower area. onCreate picks the lower content from bottom_ad_type: a
 * tiled wall view, or a WebView loading the offer's from URL. It picks the upper panel from adv
 * and act: a banner, download, click or JFQ page. It then sizes both halves and fires impression
 * callbacks on a background thread. ActiveService is a singleton initialised with this offer; the
 * banner and download pages are registered with it, and it is released in onDestroy.
 */
package com.garveren.lock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.service.ActiveService;
import com.garveren.lock.show.BannerPage;
import com.garveren.lock.show.ClickPage;
import com.garveren.lock.show.DescribeLayout;
import com.garveren.lock.show.DownAppPage;
import com.garveren.lock.show.JfqPage;
import com.garveren.lock.show.TJQView;
import com.garveren.lock.util.HttpUtil;
import com.garveren.lock.util.PhoneUtil;
import com.garveren.lock.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ActiveActivity extends Activity {

	static int i = 0;

	RelativeLayout active_view;
	RelativeLayout web_view;
	FrameLayout tjcontainer;

	/**
	 * Set by whichever show*Page method onCreate chooses; web_view gets the rest of screenHeight.
	 */
	int active_view_height;// 页面上半部分的高度
	int screenHeight;
	float scale;// 与720p比较的宽度缩放系数

	ActiveService service;
	OfferObject offer;

	WebView webView;
	TJQView tjqView;
	JfqPage jfqPage;
	private DescribeLayout desc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SPZApplication.getInstance().setActivity(this.getClass().getSimpleName(), this);
		
		Log.i("TEST", "启动ActiveActivity");
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.active);
		// Everything after this dereferences offer, so starting without this extra fails with a
		// NullPointerException.
		offer = (OfferObject) getIntent().getSerializableExtra("offer");
		
		//添加介绍信息
		showDescribeLayout();
				
		int adv = offer.getAdv();
		int act = offer.getAct();
		int type = offer.getBottom_ad_type();

		// init must come before the page methods, which pass service on. getElement must come
		// before anything touches tjcontainer or active_view.
		init();
		getElement();
		
		// Any type other than 1, 2 or 3 leaves the lower container empty.
		switch (type) {
		case 1:
			showTJQView();
			break;
		case 2:
			webView = new WebView(ActiveActivity.this);
			tjcontainer.addView(webView);
			setWebView(offer);
			break;
		// onCreate already runs on the UI thread, so runOnUiThread executes this at once and type
		// 3 behaves like type 2.
		case 3:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView = new WebView(ActiveActivity.this);
					tjcontainer.addView(webView);
					setWebView(offer);
				}
			});
			break;
		}
		
		// adv values 1, 10001 and 10002 pick a page by act; every other adv shows the JFQ page.
		if (adv == 1||adv==10001||adv==10002) {
			switch (act) {
			case 1:
				showBannerPage();
				desc.setTextViewData();
				break;
			case 2:
				showDownAppPage();
				desc.setTextViewData_DownLoad();
				break;
			// An unknown act is reported to Umeng with the offer, then falls back to the click
			// page without filling the description text.
			default:
				MobclickAgent.reportError(ActiveActivity.this, "offer返回值不正确："+offer);
				showClickPage();
			}
		} else {

			showJFQPage();
			desc.setTextViewData_Jfq();
		}
		
		// Applied only after a page method has set active_view_height. For example, a fitted
		// height of 720 on a 1920-px screen leaves web_view 1200.
		active_view.getLayoutParams().height = active_view_height;

		RelativeLayout.LayoutParams web_view_lp = (RelativeLayout.LayoutParams) web_view
				.getLayoutParams();
		web_view_lp.height = screenHeight - active_view_height;

		callShowUrl(offer);

	}


	// 平铺墙页面
	private void showTJQView() {

		tjqView = new TJQView(ActiveActivity.this, null);
		tjcontainer.addView(tjqView);
	}

	// 添加详细描述信息
	private void showDescribeLayout() {
		desc = (DescribeLayout) findViewById(R.id.desc);
		
		RelativeLayout.LayoutParams desc_params = (RelativeLayout.LayoutParams) desc.getLayoutParams();
		// Design values 310 and 15 go through the PhoneUtil fit helpers; the side margins are
		// zero.
		desc_params.height=PhoneUtil.getFitHeight(ActiveActivity.this, 310);
		desc_params.leftMargin=PhoneUtil.getFitWidth(ActiveActivity.this, 0);
		desc_params.rightMargin=PhoneUtil.getFitWidth(ActiveActivity.this, 0);
		desc_params.topMargin=PhoneUtil.getFitHeight(ActiveActivity.this, 15);
		desc_params.bottomMargin=PhoneUtil.getFitHeight(ActiveActivity.this, 15);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView(final OfferObject offerObject) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				return super.shouldOverrideKeyEvent(view, event);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("ad:")) {
					String sub_url = url.substring(3, url.length());
					Uri uri = Uri.parse(sub_url);
					// A bare "ad:" leaves an empty string, which shows a toast instead of
					// launching anything.
					if (uri == null || uri.toString().equals("")) {
						Toast.makeText(ActiveActivity.this, "Uri为空",
								Toast.LENGTH_LONG).show();
					} else {
						Intent in = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(in);
					}
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished page, redirects included. The offer's html is injected
				// only when it is a javascript: URL; other non-empty values are ignored.
				if (offerObject.getHtml() != null
						&& !offerObject.getHtml().equals("")) {
					String js = offerObject.getHtml();
					if (js.startsWith("javascript:"))
						view.loadUrl(js);
				}
				super.onPageFinished(view, url);
			}
		});
		webView.loadUrl(offerObject.getFrom());
	}

	private void callShowUrl(final OfferObject offer) {
		// Network requests cannot run on the main thread, so this uses a worker thread; a null
		// list sends nothing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> imp_callback_urls = offer.getImp_callback_urls();
				if (imp_callback_urls != null)
					for (String imp_urls : imp_callback_urls) {
						HttpUtil.sendGetRequestWithoutReturn(imp_urls);
					}
			}
		}).start();
	}

	private void init() {
		service = ActiveService.getInstance();
		service.init(this, offer);
		// Index 1 is the height and index 0 the width; a 1080-px-wide screen gives scale 1.5.
		screenHeight = PhoneUtil.getResolution(this)[1];
		int deviceWidthPixels = PhoneUtil.getResolution(this)[0];
		scale = (deviceWidthPixels / 720.0f);
	}

	private void getElement() {
		active_view = (RelativeLayout) findViewById(R.id.active_view);
		web_view = (RelativeLayout) findViewById(R.id.web_view);
		tjcontainer = (FrameLayout) findViewById(R.id.tjcontainer);
	}

	private void showDownAppPage() {

		// 去掉下半部分高度然后布局
		DownAppPage downAppPage = new DownAppPage(ActiveActivity.this, service);
		// Registering the page lets the service update it while the offer is handled.
		service.setDownAppPage(downAppPage);
		active_view.addView(downAppPage,
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
		active_view_height = PhoneUtil
				.getFitHeight(ActiveActivity.this, 500);
		((RelativeLayout.LayoutParams) active_view.getLayoutParams()).bottomMargin = 0;
	}

	private void showJFQPage() {
		jfqPage = new JfqPage(ActiveActivity.this, offer);
		active_view.addView(jfqPage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		active_view_height = PhoneUtil
				.getFitHeight(ActiveActivity.this, 420);
	}

	private void showBannerPage() {
		BannerPage bannerPage = new BannerPage(ActiveActivity.this, service);
		service.setBannerPage(bannerPage);
		active_view_height = PhoneUtil
				.getFitHeight(ActiveActivity.this, 480);
		active_view.addView(bannerPage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

	private void showClickPage() {
		ClickPage clickPage = new ClickPage(ActiveActivity.this, offer);
		active_view.addView(clickPage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		active_view_height = PhoneUtil
				.getFitHeight(ActiveActivity.this, 350);
	}

	@Override
	protected void onDestroy() {
		Log.i("TEST", "结束ActiveActivity");
		if (tjqView != null)
			tjqView.release();
		if (jfqPage != null)
			jfqPage.release();
		// init always runs in onCreate, so service is non-null here.
		service.release();
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		// Only the JFQ page has an adapter to refresh when the activity comes back to the
		// foreground.
		if (jfqPage != null&& jfqPage.adpter != null)
			jfqPage.adpter.select(this);
		
		// Posting defers Utils.getCount until after onResume returns.
		new Handler(getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				Utils.getCount(offer, ActiveActivity.this);
			}
		});
		
		
		// Umeng session tracking, paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}

}
