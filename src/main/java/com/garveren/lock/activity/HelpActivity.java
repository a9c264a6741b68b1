/*
 * Static help screen whose content comes entirely from the activity_help layout; the back button
 * only finishes the activity and returns to whatever screen started it.
 */
package com.garveren.lock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 帮助页面：问答内容在布局中，返回按钮关闭页面
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
