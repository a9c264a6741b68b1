/*
 * Builds the offer screen inside its Activity. It creates a JFQ bridge, initializes offers with
 * the build key and loads a page into OfferWebView with JFQ exposed to JavaScript. A wait dialog
 * shows while an OfferLoader runs on a new thread. A zero-size WebView using PageClient sits under
 * the page view. The constructor calls setContentView on its context, so that context must be an
 * Activity.
 */
package com.garveren.lock.xm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.garveren.lock.xm.dialog.WaitDialog;
import com.garveren.lock.xm.init.OfferInitializer;
import com.garveren.lock.xm.manager.OfferManager;
import com.garveren.lock.xm.util.BuildEnv;
import com.garveren.lock.xm.util.DebugHelper;
import com.garveren.lock.xm.util.OfferLog;

public class ShowOffer extends RelativeLayout {
	private String key;
	OfferWebView webView;
	private WebView urlWeb;
	String htmlUrl;
	Activity activity;
	Context context;
	JFQ jfq;
	private WaitDialog waitDialog;
	final void log(String s)
	{
		OfferLog.info(this.getClass().getSimpleName(), s);
	}
	
	public ShowOffer(Context c)  {		
		super(c);
		Handler h;
		h= new Handler();
		this.context = c;
		this.activity = (Activity) context;
		jfq = new JFQ(context, this);
		key = BuildEnv.getKey(context);	
		OfferInitializer.getInstance(context).init(context, key);
	    webView = new OfferWebView(context); //offer 请求链接
		webView.addJavascriptInterface(jfq, "JFQ");	

		// 构造带随机参数的url请求     DebugHelper.htmlurl 地址
		htmlUrl = DebugHelper.htmlurl+ "?-r="+ (int)(Math.random() * 1000);
		// waitDialog is created only here; canelWait throws a NullPointerException if called
		// before showWait.
		showWait();
		OfferLoader loader = new OfferLoader(this);
		new Thread(loader).start();
		webView.setWebViewClient(new OfferWebClient(this) {
			// The JFQ bridge serves only pages of the offer page's own host; other pages open in the browser
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (Uri.parse(htmlUrl).getHost().equals(Uri.parse(url).getHost())) {
					return false;
				}
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		});
		urlWeb = new WebView(context);
		// Zero width and height, so this view takes no space in the layout.
		LayoutParams param = new LayoutParams(0, 0);
		urlWeb.setLayoutParams(param);
		urlWeb.setBackgroundColor(Color.GREEN);
		urlWeb.getSettings().setJavaScriptEnabled(true);
		urlWeb.getSettings().setBuiltInZoomControls(true);
		
		urlWeb.setVerticalScrollBarEnabled(false);
		urlWeb.setHorizontalScrollbarOverlay(false);
		urlWeb.setWebViewClient(new PageClient(this));
		// Added first, so webView is drawn above it.
		addView(urlWeb);
		addView(webView);
		webView.loadUrl(htmlUrl);	
		log("htmlurl:" + htmlUrl);
		((Activity)context).setContentView(this);
	}
	
	/**
	 * Sets the OfferManager state back to 0; a null context does nothing.
	 */
	static public void release(Context context)
	{
		if(context != null)
		{
			OfferManager.setState(context, 0);
		}
	}
	
	public void canelWait() {
		waitDialog.cancel();
	}
	public JFQ getJfq() {
		return jfq;
	}
	public String getKey() {
		return key;
	}
	public WebView getUrlWeb() {
		return urlWeb;
	}
	public WebView getWebView() {
		return webView;
	}
	public OfferWebView getmWebView() {
		return webView;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setUrlWeb(WebView urlWeb) {
		this.urlWeb = urlWeb;
	}
	public void showWait() {
		waitDialog = new WaitDialog(this.context, jfq);
		waitDialog.show();
	}
}
