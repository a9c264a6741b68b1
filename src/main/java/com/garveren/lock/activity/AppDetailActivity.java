/*
 * Shows the detail of one offer chosen by the caller and drives its action button. Each resume
 * binds the views again, and getData posts the offer_id and sk from the starting Intent to the
 * SelfDetail endpoint on a worker thread. The reply returns to the main thread through handler,
 * which passes its "result" string to putView. putView builds an OfferObject and hands the status
 * JSON to putStatus. The status and flag stored there steer onClick either to download through the
 * shared DownLoadAppService or to open the app.
 */
package com.garveren.lock.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garveren.lock.adapter.StatusAdpter;
import com.garveren.lock.base.BaseActivity;
import com.garveren.lock.comm.Comment;
import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.service.DownLoadAppService;
import com.garveren.lock.util.ComparatorHistory;
import com.garveren.lock.util.HttpUtil;
import com.garveren.lock.util.IconDownLoad;
import com.garveren.lock.util.JsonUtil;
import com.garveren.lock.util.ProxyConfig;
import com.garveren.lock.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailActivity extends BaseActivity implements View.OnClickListener{

	private Context context;
	private IconDownLoad iconDownLoad;
	private ImageView iconView;
	private TextView appNameView,appPriceView,appDescView,appStateView,signBtn;
	private ListView listView;
	/**
	 * Set by putStatus from the nested status JSON; while it is still null a click takes no
	 * branch.
	 */
	private String status;
	private OfferObject object;
	/**
	 * Server "button" value; with status "sign", 1 enables the button and 0 disables it.
	 */
	private int flag;
	private ProgressBar pd_progressbar;
	/**
	 * Amounts arrive in hundredths: 1250/100.0 formats as "12.50", and 5 as "0.05".
	 */
	DecimalFormat df = new DecimalFormat("#####0.00");
	
	/**
	 * Created on the main thread, so messages sent from the worker in getData are handled there
	 * and may touch views. Message 1 carries the response text; 1001 means the response was empty.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:{
				String rString = (String) msg.obj;
				// Only responses that RequestInterface.isContinue accepts reach putView; the rest
				// are dropped here without any toast from this handler.
				if (RequestInterface.isContinue(rString)) {
					try {
						// The payload under "result" is itself a JSON string, which putView parses
						// again.
						String result = new JSONObject(rString).getString("result");
						putView(result);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "服务器返回内容错误，请稍后再试或联系客服。", Toast.LENGTH_SHORT).show();
					}
				}
			}break;
			case 1001:Toast.makeText(context, "网络超时", Toast.LENGTH_LONG).show();break;
			default:break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_detail);
	}
	
	/**
	 * Runs on every resume, so views are looked up again and the progress bar is hidden each time.
	 */
	private void init() {
		context = this;
		iconDownLoad = new IconDownLoad(context);
		iconView = (ImageView) findViewById(R.id.icon);
		appNameView = (TextView) findViewById(R.id.app_name);
		appPriceView = (TextView) findViewById(R.id.app_price);
		appDescView = (TextView) findViewById(R.id.app_desc);
		appStateView  = (TextView) findViewById(R.id.app_state);
		listView  = (ListView) findViewById(R.id.lv);
		signBtn = (TextView) findViewById(R.id.signbtn);
		signBtn.setOnClickListener(this);
		pd_progressbar = (ProgressBar) findViewById(R.id.pd_progressbar);
		pd_progressbar.setVisibility(View.GONE);
	}
	
	/**
	 * Parameters start from Comment.getParams and gain fixed server and active_type values plus
	 * the two Intent extras, which are null when the caller left them out.
	 */
	private void getData(){
		String offer_id = getIntent().getStringExtra("offer_id");
		String sk = getIntent().getStringExtra("sk");
		final Map<String, Object> map = Comment.getParams(context);
		map.put("server", "1");
		map.put("offer_id", offer_id);
		map.put("sk", sk);
		map.put("active_type", "1");
		// The request runs off the main thread; its result goes back only through handler messages
		// and never touches views here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressDialogInThread("正在连接服务器。。。");
				String str = HttpUtil.sendActiveRequest(map, ProxyConfig.PROXY_SPZ+"SelfDetail?", true, false, context);
				Message message = new Message();
				// An empty reply is reported as code 1001, which the handler shows as a timeout.
				if (StringUtil.isEmpty(str)) {
					message.what = 1001;
				}else{
					message.obj = str;
					message.what = 1;
				}
				handler.sendMessage(message);
				// The dialog is dismissed after the message is queued, so the handler may run
				// before the dialog closes.
				dismissProgressDialogInThread();
			}
		}).start();
	}
	
	/**
	 * Reads status, sum, button and alert from the top level of the result object, and passes sk
	 * to JsonUtil along with it. Empty input leaves the views unchanged.
	 */
	private void putView(String rString) {
		String sk = getIntent().getStringExtra("sk");
		if (!StringUtil.isEmpty(rString)) {
			try {
				Log.e("getDataPutView", rString);
				object = JsonUtil.jsonToOfferInfoList(context, rString,sk);
				appNameView.setText(object.getTitle());
				appDescView.setText(object.getDescription());
				iconDownLoad.startDownLoadImg(iconView, object.getIcon(), 1);
				JSONObject jsonObject = new JSONObject(rString);
				// This local hides the field; it holds a JSON string whose own "status" key
				// putStatus stores in the field.
				String status = jsonObject.getString("status");
				appPriceView.setText(df.format(jsonObject.getDouble("sum")/100.0)+"元");
				flag = jsonObject.getInt("button");
				putStatus(status,flag,jsonObject.getString("alert"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Enabled state and background are reset first, so an earlier disabled "sign" look does not
	 * survive a refresh. A status outside the handled cases keeps the previous labels.
	 */
	private void putStatus(String json,int flag,String alert){
		signBtn.setEnabled(true);
		signBtn.setBackgroundResource(R.drawable.left_corner);
		try {
			JSONObject jsonObject = new JSONObject(json);
			status = jsonObject.getString("status");
			if ("new".equals(status)) {
				appStateView.setText("新任务");
				signBtn.setText("下载");
			}else if("install".equals(status)){
				appStateView.setText("未完成");
				signBtn.setText("打开");
			}else if ("sign".equals(status)&&flag==0) {
				appStateView.setText("进行中");
				signBtn.setEnabled(false);
				signBtn.setBackgroundResource(R.drawable.right_corner);
				signBtn.setText("待签到");
			}else if ("sign".equals(status)&&flag==1) {
				appStateView.setText("可签到");
				signBtn.setText("签到");
			}
			// A missing sign_num counts as zero days signed.
			int sign_num = 0;
			if (jsonObject.has("sign_num")) {
				sign_num = jsonObject.getInt("sign_num");
			}
			JSONObject jObject = null;
			// sign_rule is a JSON string, so it gets its own parse into an object.
			if (jsonObject.has("sign_rule")) {
				String sign_rule = jsonObject.getString("sign_rule");
				jObject = new JSONObject(sign_rule);
			}
			// First row: the alert with the offer's own price. Next: one row per sign_rule day.
			List<Map<String, String>> list = new ArrayList<Map<String,String>>();
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("k", alert);
			maps.put("v", df.format(object.getPrice()/100.0)+"元");
			list.add(maps);
			List<String> keyList = new ArrayList<String>();
			if (jObject!=null) {
				Iterator<String> keys = jObject.keys();  
				while(keys.hasNext()){
					String key = keys.next();
					keyList.add(key);
				}
				ComparatorHistory cHistory = new ComparatorHistory();  
				// JSONObject key order is not defined, so keys are put in ComparatorHistory order
				// first.
				Collections.sort(keyList, cHistory);
				for(int i = 0; i< keyList.size(); ++i){
					String key = keyList.get(i);
					Map<String, String> map = new HashMap<String, String>();
					// For example, key "3" with value 120 becomes "第3天签到" and "1.20元".
					map.put("k", "第"+key+"天签到");
					map.put("v", df.format(jObject.getDouble(key)/100.0)+"元");
					list.add(map);
				}
			}
			StatusAdpter statusAdpter = new StatusAdpter(context, list, sign_num, status);
			listView.setAdapter(statusAdpter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Each click replaces the shared service's progress listener with one bound to this
		// screen's bar.
		DownLoadAppService service = DownLoadAppService.getInstance();
		service.setDownApkListener(new DownLoadAppService.DownApkProgressListener() {
			@Override
			public void setProgress(int progress) {
				pd_progressbar.setProgress(progress);
			}
		});
		// Status "sign" with flag 0 reaches no branch, so the disabled button has no effect.
		if ("new".equals(status)) {
			object.setState(1);
			service.init(context, object);
			if (service.downApk(service.getOffer())) {
				showloading();
			}else{
				showloadingError();
			}
		}else if("install".equals(status)){
			object.setState(1);
			openApp();
		}else if ("sign".equals(status)&& flag==1) {
			// State 5 goes with the sign-in action and 1 with download and install; openApp passes
			// the object carrying it to the service.
			object.setState(5);
			openApp();
		}
	}
	
	
	public void showloading(){
		signBtn.setText("下载中...");
		pd_progressbar.setVisibility(View.VISIBLE);
	}
	public void showloadingSuccess(){
		signBtn.setBackgroundResource(R.drawable.down_sucess);
		pd_progressbar.setBackgroundResource(R.drawable.down_sucess);
		pd_progressbar.setVisibility(View.GONE);
	}
	public void showloadingError(){
		signBtn.setBackgroundResource(R.drawable.active_down1);
	}
	
	private void openApp(){
		DownLoadAppService service = DownLoadAppService.getInstance();
		PackageManager packageManager = context.getPackageManager(); 
		// A null launch intent means no launchable package by that name is installed, and the APK
		// is downloaded instead.
		Intent intent = packageManager.getLaunchIntentForPackage(object.getPackage_name());
		// Must precede downApk or openMyApp, which both read the offer back through
		// service.getOffer().
		service.init(context, object);
		if (intent==null) {
			if (service.downApk(service.getOffer())) {
				showloading();
			}else{
				showloadingError();
			}
		}else{
			service.openMyApp(service.getOffer());
		}
	
	}
	
	public void back(View v){
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		init();
		// Each resume sends a fresh request, so the state is reloaded after returning from the
		// opened app.
		getData();
	}
	
}
