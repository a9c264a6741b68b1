/*
 * Shows the user's ID with a VIP or non-VIP icon, the balance, today's income and historical
 * income, all parsed from one profile JSON string. getData takes that string from the cache under
 * "ItemJCache.userProfile". When nothing is cached, it requests "Profile" on a worker thread, and
 * the handler caches the reply and passes it to setElement. onCreateView, onResume and
 * onHiddenChanged (when shown) rerun initView, getElement and getData in that order, because
 * getData needs the service and setElement needs the text views.
 */
package com.garveren.lock.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garveren.lock.activity.BindAccountActivity;
import com.garveren.lock.activity.DailyTaskActivity;
import com.garveren.lock.activity.HistoryActivity;
import com.garveren.lock.activity.InviteFriendsActivity;
import com.garveren.lock.activity.NewestCampaignActivity;
import com.garveren.lock.activity.R;
import com.garveren.lock.base.BaseFragment;
import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.util.StringUtil;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户
 */
public class AccountFragment extends BaseFragment implements View.OnClickListener{
	
	private View view;
	private Context context;
	TextView idtext,balancetext,todayprofittext,historyprofittext;

	private SPZService service;
	
	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * creates the fragment. The worker in getData posts what=1 with the reply text, or what=1001
	 * when the reply was empty.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler(){@Override public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			String s = msg.obj.toString();
			Log.e("获取用户信息的结果", s);
			// Only a reply accepted by RequestInterface.isContinue is parsed. A missing "result"
			// key throws JSONException, which ends in the error toast.
			if(RequestInterface.isContinue(context,s)){
				try {
					JSONObject jb = new JSONObject(s);
					String ijc = jb.getString("result");
					// The profile is cached before it is shown, so the next getData (for example
					// on the next onResume) reads it from the cache instead of calling the server
					// again.
					RequestInterface.saveItemJCache(context, "ItemJCache.userProfile", ijc);
					String date = String.valueOf(new Date());
					RequestInterface.saveItemJ(context, "savedDeviceInfo", date);
					
					setElement(ijc);
				
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "服务器返回内容错误，请稍后再试或联系客服。", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 1001:
			Toast.makeText(context, "网络超时", Toast.LENGTH_LONG).show();
			break;
		}
	} };
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		//盛装Fragment的布局 
	    view = inflater.inflate(
	         R.layout.fragment_account, container, false); 
	    initView();
	    getElement();
	    getData();
	    return view;
	}
	
	private void initView(){
		service = new SPZService(context);
		view.findViewById(R.id.invite_friends).setOnClickListener(this);
		view.findViewById(R.id.new_activity).setOnClickListener(this);
		view.findViewById(R.id.every_day_task).setOnClickListener(this);
		view.findViewById(R.id.history).setOnClickListener(this);
		view.findViewById(R.id.historyimg).setOnClickListener(this);
	}
	
	private void setElement(String userInfo){
		try {
			// Nothing is shown unless both mobile and userId are stored in the service.
			if(!StringUtil.isEmpty(service.getData("mobile"))
					&&!StringUtil.isEmpty(service.getData("userId"))){
				if(StringUtil.isEmpty(userInfo)
						&&StringUtil.isEmpty(service.getData("mobile"))
						){
					startActivity(new Intent(context, BindAccountActivity.class));
				}else{
					// A missing key or a non-numeric value throws JSONException, which the catch
					// turns into a toast. Fields set before the failing key keep their new values.
					JSONObject jObject = new JSONObject(userInfo);
					// is_vip 0 selects the non-VIP icon; any other value selects the VIP icon.
					if(jObject.getInt("is_vip")==0){
						setUserId(jObject.getString("id"),false);
					}else{
						setUserId(jObject.getString("id"),true);
					}
					// "#0.00" always gives at least one integer digit and two decimals. Server
					// amounts are scaled by 0.01 first, so a balance of 1234 shows as 12.34 and 5
					// shows as 0.05.
					DecimalFormat df = new DecimalFormat("#0.00");
					String balancestr = df.format(jObject.getDouble("balance")*0.01);
					balancetext.setText(balancestr);
					
					setBalance_text(todayprofittext, jObject.getDouble("today_income")*0.01);
					setBalance_text(historyprofittext, jObject.getDouble("balance_history")*0.01);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, "获取用户信息失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void getElement(){
		idtext = (TextView)view.findViewById(R.id.idtext);
		balancetext = (TextView)view.findViewById(R.id.balancetext);
		todayprofittext = (TextView)view.findViewById(R.id.todayprofittext);
		historyprofittext = (TextView)view.findViewById(R.id.historyprofittext);
	}
	
	/**
	 * Reads the icons through context (the activity), since the Profile reply can arrive after
	 * the fragment was detached, where the fragment's own getResources throws.
	 */
	private void setUserId(String userid,boolean isVip){
		idtext.setText("ID:"+userid);
		Drawable drawableVip = null;
		if(isVip){
			 drawableVip = context.getResources().getDrawable(R.drawable.icon_vip);
		}else{
			drawableVip = context.getResources().getDrawable(R.drawable.icon_vip_no);
		}
		idtext.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableVip, null);
	}
	
	/**
	 * Renders the amount followed by "元". Only the digits get the red colour and the 60-pixel
	 * absolute size, because both spans cover [0, balancestr.length()). For 12.5 the text is
	 * "12.50元", and the spans cover its first five characters.
	 */
	private void setBalance_text(TextView text,double balance){
		DecimalFormat df = new DecimalFormat("#0.00");
		String balancestr = df.format(balance);
		SpannableStringBuilder style = new SpannableStringBuilder(balancestr+"元");
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 0,balancestr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字的颜色
		style.setSpan(new AbsoluteSizeSpan(60), 0, balancestr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(style);
	}
	
	@Override
	  public void setUserVisibleHint(boolean isVisibleToUser) {
	     super.setUserVisibleHint(isVisibleToUser);
	  }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs the full setup again on every resume: a new SPZService is created, the click
		// listeners are attached again, and the profile is re-read from the cache or fetched.
		initView();
		getElement();
		getData();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			initView();
			getElement();
			getData();
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch is gated on a userId read through RequestInterface.getItem, a different
		// lookup from the service.getData("userId") check in getData. Without a userId the tap
		// does nothing.
		switch (v.getId()) {
		case R.id.history:{
			if(!StringUtil.isEmpty(RequestInterface.getItem(context, "userId"))){
				startActivity(new Intent(context, HistoryActivity.class));
			}
			break;
		}
		case R.id.historyimg:{
			if(!StringUtil.isEmpty(RequestInterface.getItem(context, "userId"))){
				startActivity(new Intent(context, HistoryActivity.class));
			}
			break;
		}
		case R.id.new_activity:{
			if(!StringUtil.isEmpty(RequestInterface.getItem(context, "userId"))){
				startActivity(new Intent(context, NewestCampaignActivity.class));
			}
			break;
		}
		case R.id.invite_friends:{
			if(!StringUtil.isEmpty(RequestInterface.getItem(context, "userId"))){
				startActivity(new Intent(context, InviteFriendsActivity.class));
			}
			break;
		}
		case R.id.every_day_task:{
			if(!StringUtil.isEmpty(RequestInterface.getItem(context, "userId"))){
				startActivity(new Intent(context, DailyTaskActivity.class));
			}
			break;
		}
		}
	}
	
	private void getData(){
		// Without a stored userId neither the cache nor the server is consulted, and the views
		// keep their layout defaults.
		if(!StringUtil.isEmpty(service.getData("userId"))){
			String ijc = RequestInterface.getItemJCache(context, "ItemJCache.userProfile");
			if(StringUtil.isEmpty(ijc)){
				String date = String.valueOf(new Date());
				Map<String,Object> map = RequestInterface.getParms(context, service);
				map.put("user_id", service.getData("userId"));
				String savedDeviceInfo = RequestInterface.getItemJ(context, "savedDeviceInfo", service);
				// Date.toString includes hours, minutes and seconds, so device_info is left out
				// only when the stored text equals the current second's text exactly.
				if(!savedDeviceInfo.equals(date)){
					map.put("device_info", new Gson().toJson(service.getInfo()));
				}
				final String parms = new JSONObject(map).toString();
				new Thread(new Runnable() {
					public void run() {
						
						showProgressDialogInThread("正在连接服务器");
						String s = service.send2Proxy(parms,"Profile");
						Message msg = new Message();
						// An empty reply, as judged by StringUtil.isEmpty, becomes what=1001 (the
						// timeout toast); anything else becomes what=1 for parsing. The progress
						// dialog is dismissed from the worker before the message is posted, on
						// both outcomes.
						if(StringUtil.isEmpty(s)){
							msg.what = 1001;
						}else{
							msg.obj = s;
							msg.what = 1;
						}
						dismissProgressDialogInThread();
						handler.sendMessage(msg);
					}
				}).start();
			}else{
				setElement(ijc);
			}
		}
	}
	
}
