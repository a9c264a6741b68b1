/*
 * Shows a list of recommended offers, with a progress bar while they are fetched. The constructor
 * adjusts the layout in init() and then starts a background thread that builds request parameters
 * through JFQService, fetches offer JSON and hands it to handler. handler parses the JSON into
 * Offer items, creates one ItemView per offer in map_view keyed by offer id, and attaches a
 * ViewAdapter. JFQService also holds handler_button; a message on it carries an offer id in what,
 * and that item's button switches to the installed state. release() forwards to the service.
 */
package com.garveren.lock.show;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garveren.lock.activity.R;
import com.garveren.lock.adapter.ViewAdapter;
import com.garveren.lock.bean.Offer;
import com.garveren.lock.entity.DownLoadOneApp;
import com.garveren.lock.service.JFQService;
import com.garveren.lock.util.OfferUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TJQView extends RelativeLayout {

	public JFQService jfqService;

	Context context;
	ListView listView;// 安装墙列表
	Map<Integer, ItemView> map_view;
	LinearLayout linearLayout;
	ProgressBar proBar;  //下载安装墙的进度条
	TextView title;//"精品推荐字样"

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public TJQView(Context context, AttributeSet ats) {
		super(context, ats);
		this.context = context;
		// handler_button is already assigned here because field initializers run after super() and
		// before the rest of the constructor.
		jfqService = new JFQService(this.context, handler_button);
		inflate(context, R.layout.down_main, this);
		init();
		startLoadTJQ();
		
	}

	private void init() {
		title = (TextView) findViewById(R.id.down_tv);
		title.setPadding(0, 5, 0, 5);
		title.setTextSize(20f);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setTextColor(Color.WHITE);
		title.setBackgroundColor(Color.parseColor("#ffa500"));
		title.setText("精品推荐");
		listView = (ListView) findViewById(R.id.listView1);
		LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) listView
				.getLayoutParams();
		listParams.height = LayoutParams.MATCH_PARENT;
		listParams.topMargin = 0;
		listParams.width = LayoutParams.MATCH_PARENT;
		proBar = (ProgressBar) findViewById(R.id.progressBar1);
		linearLayout = (LinearLayout) findViewById(R.id.linear);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout
				.getLayoutParams();
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.bottomMargin = 0;

		// 设置根布局的宽度
		RelativeLayout re = (RelativeLayout) findViewById(R.id.down_parent_rela);
		RelativeLayout.LayoutParams re_params = (RelativeLayout.LayoutParams) re
				.getLayoutParams();
		re_params.width = LayoutParams.MATCH_PARENT;
		re_params.height = LayoutParams.MATCH_PARENT;
		re.setLayoutParams(re_params);
	}

	/**
	 * //获取到推荐墙的map
	 */
	Map<Integer, Offer> offerMap;

	/**
	 * msg.what is an offer id, which is the same key that setJsonStrAndShow used for map_view.
	 */
	private Handler handler_button = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int index = msg.what;
			
			chengeButton(index);
		}
	};

	/**
	 * 下载成功
	 * @param down
	 */
	public void notifyDownSuccessful(DownLoadOneApp down) {

	}

	/**
	 * The progress bar is hidden before parsing, so if OfferUtil throws, the list is left visible
	 * with no adapter. Offers with the same id keep only the last ItemView in map_view.
	 */
	private void setJsonStrAndShow(String json) throws Exception {
		proBar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		offerMap = OfferUtil.findAllOffer(json);
		List<Offer> lsof = OfferUtil.mapToList(offerMap);
		map_view = new HashMap<Integer, ItemView>();
		int size = lsof.size();
		for (int i = 0; i < size; i++) {
			Offer offer = lsof.get(i);
			ItemView iv = new ItemView(this.context, offer, this);
			map_view.put(offer.id, iv);
		}
		if (lsof.size() == 0) {
			Log.e("TJQView", "推荐墙暂无广告");
		}
		ViewAdapter adapter = new ViewAdapter(lsof, map_view);
		listView.setAdapter(adapter);
	}

	void chengeButton(int index) {
		// Requires map_view to be filled and to hold this id; tag INSTALLED marks the button as switched
		// to the open state.
		Button bt = (Button) map_view.get(index).findViewById(R.id.button1);
		bt.setBackgroundResource(R.drawable.open);
		bt.setTag(ItemView.INSTALLED);
	}

	/**
	 * 接收网络请求返回的json并显示
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String json = data.getString("json");  //获取json数据
			// A null or empty string, which includes the empty string sent after a JSONException,
			// returns early and leaves the progress bar showing.
			if (json == null || json.equals("")) {
				return;
			}
			try {
				setJsonStrAndShow(json);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The network request runs off the constructing thread, and its result is posted back through
	 * handler. Only JSONException is turned into an empty result.
	 */
	private void startLoadTJQ() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				Bundle data = new Bundle();
				try {
					JSONObject sendParams = jfqService.getSendParams();
					String sendstr = sendParams.toString();
					String offerJson = jfqService.send2ProxyGetOffer(sendstr);
					data.putString("json", offerJson);
				} catch (JSONException e) {
					// 如异常要返回空串
					data.putString("json", "");
				}
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Ends the JFQService created in the constructor.
	 */
	public void release() {
		jfqService.release();
	}

}
