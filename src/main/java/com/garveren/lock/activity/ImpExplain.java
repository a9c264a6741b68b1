/*
 * Fetches explanation lines from the proxy's "HelpImpOffer" endpoint on a worker thread and shows
 * them as a title plus one line per entry. The worker collects the reply's result array into
 * lsdata, then posts message 200. The handler then joins the lines into the content view. Network
 * or parse failures are reported as toasts posted to the UI thread.
 */
package com.garveren.lock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garveren.lock.activity.R;
import com.garveren.lock.util.HttpUtil;
import com.garveren.lock.util.ProxyConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImpExplain extends Activity {
	private TextView tv_title;
	private TextView tv_content;
	private List<String> lsdata = new ArrayList<String>();

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				setText();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.impexplain);
		getElement();
		getExplainData();
	}

	private void getExplainData() {
		new Thread(new Runnable() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {

				try {
					// The endpoint URL is the PROXY_SPZ base followed by the action name.
					String shUrl = ProxyConfig.PROXY_SPZ + "HelpImpOffer";
					// 复杂的json
					String response = HttpUtil.sendRequest(shUrl);
					if (response != null) {
						JSONObject obj = new JSONObject(response);
						// A reply without a "result" array throws here and is caught below as a
						// parse error.
						JSONArray jArray = obj.getJSONArray("result");
						for (int i = 0; i < jArray.length(); i++) {
							String item = jArray.getString(i);
							lsdata.add(item);
						}
						// The message is sent only after every line has been added, so setText
						// sees the whole list.
						handler.sendEmptyMessage(200);
					} else
						showToast("网络出错..");
				} catch (Exception e) {
					showToast("解析出错..");
					e.printStackTrace();
				}
			}
		}).start();
	}

	/*
	 * 在线程中可以通过runOnUiThread这个方法在主线程中显示吐司
	 */
	private void showToast(final String message) {
		// Toasts must be shown on the UI thread, and the worker thread's catch blocks call this
		// helper.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(ImpExplain.this, message, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	private void getElement() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
	}

	private void setText() {
		tv_title.setText(" 游戏赚说明：");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lsdata.size(); i++) {
			sb.append(lsdata.get(i) + "\n");
		}
		tv_content.setText(sb.toString());
		// The collected lines are dropped once rendered; the text remains in tv_content.
		lsdata = null;
	}

	public void back(View v) {
		finish();
	}
}
