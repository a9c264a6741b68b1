/*
 * Builds its screen in code as a vertical stack: a top row holding a progress TextView and a "说明"
 * link that opens ImpExplain, then a BaiduView filling the rest. The progress TextView is handed
 * to BaiduView's constructor. onStart, onPause and onDestroy are forwarded to BaiduView. Two
 * static flags let other classes see whether the page is in the foreground and whether it has been
 * destroyed.
 */
package com.garveren.lock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garveren.lock.show.BaiduView;

/**
 * 展示广告页面：进度文字与说明入口在上，BaiduView在下
 */
public class ImpAdActivity extends Activity {
	/** 页面在前台时为true */
	public static boolean activeFlag = false;
	/** 页面已结束时为true */
	public static boolean isFinished = false;
	private BaiduView baiduView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset on every creation, because the static flag outlives an earlier instance that set
		// it true in onDestroy.
		isFinished = false;
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout top = new LinearLayout(this);
		TextView tv_progress = new TextView(this);
		// Width 0 with weight 1 gives the progress text all the width the explain link leaves
		// over.
		top.addView(tv_progress, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		TextView tv_explain = new TextView(this);
		tv_explain.setText("说明");
		tv_explain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ImpAdActivity.this, ImpExplain.class));
			}
		});
		top.addView(tv_explain);
		layout.addView(top);
		baiduView = new BaiduView(this, tv_progress);
		layout.addView(baiduView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(layout);
	}

	@Override
	protected void onStart() {
		super.onStart();
		baiduView.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activeFlag = true;
	}

	@Override
	protected void onPause() {
		// Cleared here and set in onResume, so the flag is true only between resume and pause.
		activeFlag = false;
		baiduView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		isFinished = true;
		baiduView.onDestroy();
		super.onDestroy();
	}
}
