/*
 * Shows one offer's task screen and drives its single action button. On each resume the views are
 * bound again and the offer is fetched with RequestInterface.getAppActive. The reply becomes an
 * OfferObject, and its nested status JSON is turned by putStatus into a state label, a button
 * label and a reward list. The status and button flag stored there decide what onClick does: start
 * a download through the shared DownLoadAppService, or call openApp, which downloads instead when
 * no launch intent exists.
 */
package com.garveren.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garveren.lock.adapter.StatusAdpter;
import com.garveren.lock.base.BaseActivity;
import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.service.DownLoadAppService;
import com.garveren.lock.util.ComparatorHistory;
import com.garveren.lock.util.IconDownLoad;
import com.garveren.lock.util.JsonUtil;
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

public class ActiveAppActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private IconDownLoad iconDownLoad;
	private ImageView iconView;
	private TextView appNameView,appPriceView,appDescView,appStateView,signBtn;
	private ListView listView;
	/**
	 * Set by putStatus from the nested status JSON; onClick branches on it, and while it is still
	 * null no branch runs.
	 */
	private String status;
	private OfferObject object;
	/**
	 * Server "button" value; with status "sign", 1 makes the button usable and 0 disables it.
	 */
	private int flag;
	private ProgressBar pd_progressbar;
	/**
	 * Formats amounts that arrive in hundredths: 1250/100.0 gives "12.50", and one integer digit
	 * is always kept, so 5 gives "0.05".
	 */
	DecimalFormat df = new DecimalFormat("#####0.00");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_active);
	}
	
	/**
	 * Called from onResume, so the views are looked up again and the progress bar hidden on every
	 * resume.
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
	 * The request runs on the calling thread, which is the main thread via onResume. An empty
	 * response leaves the views as they were; a JSONException part way through leaves them partly
	 * filled.
	 */
	private void getDataPutView() {
		String rString = RequestInterface.getAppActive(context);
		Log.e("111","res----"+rString);
		if (!StringUtil.isEmpty(rString)) {
			try {
				Log.e("getDataPutView", rString);
				object = JsonUtil.jsonToOfferInfoList(context, rString);
				appNameView.setText(object.getTitle());
				appDescView.setText(object.getDescription());
				iconDownLoad.startDownLoadImg(iconView, object.getIcon(), 1);
				// The same response is parsed a second time for fields that the OfferObject does
				// not expose.
				JSONObject jsonObject = new JSONObject(rString).getJSONObject("offerlist");
				
				// This local hides the field. Its value is itself a JSON string, and putStatus
				// reads that string's own "status" key into the field.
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
	 * Enabled state and background are reset first, so a refresh on resume doesn't keep the
	 * disabled look of an earlier "sign" with flag 0. A status outside the four handled cases
	 * keeps the previous labels.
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
			// A missing sign_num counts as zero days signed; the adapter receives it together with
			// status.
			int sign_num = 0;
			if (jsonObject.has("sign_num")) {
				sign_num = jsonObject.getInt("sign_num");
			}
			JSONObject jObject = null;
			if (jsonObject.has("sign_rule")) {
				// sign_rule is a JSON string rather than a nested object, hence the second parse.
				String sign_rule = jsonObject.getString("sign_rule");
				jObject = new JSONObject(sign_rule);
			}
			
			// Row list: the alert with the offer's own price comes first, then one row per
			// sign_rule day.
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
				// before rows are built.
				Collections.sort(keyList, cHistory);
				for(int i = 0; i< keyList.size(); ++i){
					String key = keyList.get(i);
					Map<String, String> map = new HashMap<String, String>();
					// For example, key "2" with value 50 becomes "第2天签到" and "0.50元".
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
		// The service is a shared instance; each click replaces its progress listener with one
		// bound to this screen's bar.
		DownLoadAppService service = DownLoadAppService.getInstance();
		service.setDownApkListener(new DownLoadAppService.DownApkProgressListener() {
			@Override
			public void setProgress(int progress) {
				pd_progressbar.setProgress(progress);
			}
		});
		// Status "sign" with flag 0 matches no branch, so a click then does nothing beyond setting
		// the listener.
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
			// State 5 goes with the sign-in action and 1 with the download and install path;
			// openApp hands the object carrying it to the service.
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
	
	/**
	 * A null launch intent means no launchable package by that name is installed, so the APK is
	 * downloaded instead of opened.
	 */
	private void openApp(){
		DownLoadAppService service = DownLoadAppService.getInstance();
		PackageManager packageManager = context.getPackageManager(); 
		Intent intent = packageManager.getLaunchIntentForPackage(object.getPackage_name());
		// init has to come before downApk or openMyApp, because both take the offer back from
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
	protected void onDestroy() {
		// The shared service lets go of this screen's progress listener.
		DownLoadAppService.getInstance().setDownApkListener(null);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both run on every resume, so coming back from the opened app reloads the task state.
		init();
		getDataPutView();
	}
	
}
