/*
 * Shows one of two full-screen views chosen by the "type" intent extra: 4 adds a LotterShow, 3
 * adds a ShakeView, and other values leave an empty layout. The ShakeView's enter and exit calls
 * follow the activity lifecycle. For type 4, the back key must be pressed twice to leave.
 */
package com.garveren.lock.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garveren.lock.show.lottery.ShakeView;
import com.garveren.lock.show.lottery.lotterypart.LotterShow;

public class LotteryActivity extends Activity {
	Context context;
	RelativeLayout show;
	private int type;
	private ShakeView shakeView;
	/**
	 * Window in milliseconds within which a second back press closes the screen.
	 */
	private long waitTime = 1500;
	private long touchTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// A missing extra gives 0, which matches neither case and leaves the container empty.
		type = getIntent().getIntExtra("type", 0);
		show = new RelativeLayout(context);
		if (type == 4) {
			LotterShow lotterShow = new LotterShow(context);
			show.addView(lotterShow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (type == 3) {
			shakeView = new ShakeView(context);
			show.addView(shakeView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		
		addContentView(show, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// enter runs on every resume. exit is called from pause, stop and destroy, so it can run
		// up to three times in one teardown.
		if(shakeView!= null){
			shakeView.enter();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(shakeView!= null){
			shakeView.exit();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(shakeView!= null){
			shakeView.exit();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(shakeView!= null){
			shakeView.exit();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = false;
		// For type 4, back must be pressed twice within 1500 ms. The first press warns and records
		// the time. touchTime starts at 0, so the first press always warns.
		if (type == 4 && event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
			long currentTimeMillis = System.currentTimeMillis();
			// Example: a press at 10000 ms warns and sets touchTime to 10000. A press at 11000 is
			// 1000 ms later, under 1500, so the screen finishes. A press at 12000 instead would
			// warn again and reset touchTime.
			if (currentTimeMillis - touchTime >= waitTime) {
				Toast.makeText(this, "您的彩票刮了吗？！确认好了再点一次返回就好。", Toast.LENGTH_SHORT).show();
				touchTime = currentTimeMillis;
			}else{
				finish();
			}
			// Both branches consume the key, so for type 4 super never sees back.
			onKeyDown = true;
		}else{
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}
	
}
