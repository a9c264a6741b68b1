/*
 * Displays fixed help text on the point rules of the shake game and closes when its back button is
 * tapped.
 */
package com.garveren.lock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ShakeExplain extends Activity {
	private Button bt_back;
	private TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shakeexplain);
		bt_back = (Button) findViewById(R.id.shakeexplain_bt_back);
		tv_content = (TextView) findViewById(R.id.shakeexplain_content);
		StringBuffer sb = new StringBuffer();
		// The rules are a single literal, so changing what users see means editing this string.
		sb.append("1、1元=100积分\n2、中奖奖励：\n       特等奖：5000积分\n       一等奖：200积分\n       二等奖：80积分\n       三等奖：40积分\n       四等奖：20积分\n3、每次摇奖消耗20积分\n4、游戏所得/消耗积分会自动换算为余额。");
		tv_content.setText(sb.toString());
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
