/*
 * Screen that explains the shake-to-win points rules: 1 yuan equals 100 points, prizes run from 20
 * points (fourth prize) to 5000 (special prize), each draw costs 20 points, and points won or
 * spent convert to balance. onCreate inflates the layout, writes the fixed rule text into the
 * content view and wires the back button to close the screen.
 */
package com.garveren.lock.oneKeyShare;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garveren.lock.activity.R;

public class ShakeExplain extends Activity {
	private Button bt_back;
	private TextView tv_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shakeexplain);
		bt_back=(Button)this.findViewById(R.id.shakeexplain_bt_back);
		tv_content=(TextView)this.findViewById(R.id.shakeexplain_content);
		// Each rule line is followed by a newline except the last, so the TextView shows no
		// trailing blank line.
		StringBuffer sb=new StringBuffer();
		sb.append("1、1元=100积分");
		sb.append("\n");
		sb.append("2、中奖奖励：");
		sb.append("\n");
		sb.append("       特等奖：5000积分");
		sb.append("\n");
		sb.append("       一等奖：200积分");
		sb.append("\n");
		sb.append("       二等奖：80积分");
		sb.append("\n");
		sb.append("       三等奖：40积分");
		sb.append("\n");
		sb.append("       四等奖：20积分");
		sb.append("\n");
		sb.append("3、每次摇奖消耗20积分");
		sb.append("\n");
		sb.append("4、游戏所得/消耗积分会自动换算为余额。");
		tv_content.setText(sb.toString());
		// The back button only finishes this activity and returns to whatever screen started it.
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}
	
	
}
