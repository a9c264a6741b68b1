/*
 * Shows the user's share ranking, the user's share count and the full ranked list. All data comes
 * from one RequestInterface.ShareActivityRanked call made during onCreate. The reply's self field
 * fills the two text views, and its ranked field is passed as a raw string to ShareRankedAdapt for
 * the list.
 */
package com.garveren.lock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garveren.lock.adapter.ShareRankedAdapt;
import com.garveren.lock.interfaces.RequestInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareRankedActivity extends Activity {
	private ShareRankedAdapt sAdapt;
	private TextView indexView, countView;
	private String rankeds = "";
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_ranked);
		initView();
		getData();
	}

	private void initView() {
		indexView = (TextView) findViewById(R.id.index);
		countView = (TextView) findViewById(R.id.count);
		listView = (ListView) findViewById(R.id.lv);
	}

	/**
	 * 数据
	 */
	private void getData() {
		// Called on the main thread during onCreate, so the screen waits until it returns.
		String result = RequestInterface.ShareActivityRanked(
				ShareRankedActivity.this, 2);
		try {
			JSONObject jObject = new JSONObject(result);
			String self = jObject.getString("self");
			// self is the literal "[]" when the user has no ranking; otherwise it is an object
			// holding ranking and share_count.
			if (self.equals("[]")) {
				indexView.setText("暂无排名");
				countView.setText("0个");
			} else {
				indexView.setText("第"
						+ new JSONObject(self).getString("ranking") + "名");
				countView.setText(new JSONObject(self)
						.getString("share_count") + "个");
			}

			rankeds = jObject.getString("ranked");
			Log.e("ranked jsonObject", rankeds);
			sAdapt = new ShareRankedAdapt(ShareRankedActivity.this, rankeds);
			listView.setAdapter(sAdapt);
		} catch (JSONException e) {
			// On a parse error the views keep their layout defaults, and if the error comes before
			// the adapter line, no adapter is set.
			e.printStackTrace();
		}
	}

	public void back(View view) {
		finish();
	}

}
