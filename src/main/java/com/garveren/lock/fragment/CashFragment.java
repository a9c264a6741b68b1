/*
 * Shows the user's balance and a fixed list of four withdrawal options, each opening its own
 * screen. The balance comes from the cached profile under "ItemJCache.userProfile". When that
 * cache is empty, a "Profile" request runs on a worker thread, and the handler caches the reply
 * and passes it to setElement. initView finds the views and then calls getData, both on creation
 * and on every resume, so setElement rebuilds the option list each time.
 */
package com.garveren.lock.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garveren.lock.activity.CashType1Activity;
import com.garveren.lock.activity.CashType2Activity;
import com.garveren.lock.activity.CashType3Activity;
import com.garveren.lock.activity.CashType5Activity;
import com.garveren.lock.activity.R;
import com.garveren.lock.base.BaseFragment;
import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CashFragment extends BaseFragment implements View.OnClickListener{
	
	View view;
	Context context;
	ListView selectlist;
	TextView balancetext;
	private SPZService spzService;
	
	/**
	 * what=1 is parsed, cached, and stamped with the current Date text under "savedDeviceInfo".
	 * what=1001 shows the timeout toast.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler(){@Override public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			String s = msg.obj.toString();
			Log.e("获取用户信息的结果", s);
			if(RequestInterface.isContinue(context,s)){
				try {
					JSONObject jb = new JSONObject(s);
					String ijc = jb.getString("result");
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
		spzService = new SPZService(context);
		//盛装Fragment的布局 
	    view = inflater.inflate(
	         R.layout.fragment_cash, container, false); 
	    initView();
	    return view;
	}
	
	private void initView(){
		getElement();
		getData();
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
		initView();
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * No userId check is made here; the request is sent with whatever spzService returns for
	 * "userId".
	 */
	private void getData(){
		String ijc = RequestInterface.getItemJCache(context, "ItemJCache.userProfile");
		if(StringUtil.isEmpty(ijc)){
			String date = String.valueOf(new Date());
			Map<String,Object> map = RequestInterface.getParms(context, spzService);
			map.put("user_id", spzService.getData("userId"));
			String savedDeviceInfo = RequestInterface.getItemJ(context, "savedDeviceInfo", spzService);
			// Date.toString includes the time to the second, so device_info is omitted only when
			// the stored stamp matches the current second's text.
			if(!savedDeviceInfo.equals(date)){
				map.put("device_info", new Gson().toJson(spzService.getInfo()));
			}
			final String parms = new JSONObject(map).toString();
			new Thread(new Runnable() {
				public void run() {
					showProgressDialogInThread("正在连接服务器");
					String s = spzService.send2Proxy(parms,"Profile");
					Message msg = new Message();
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
	
	private void setElement(String userStr){
		// A JSON error only leaves the balance unchanged; the option list below is still built.
		try {
			JSONObject jObject = new JSONObject(userStr);
			DecimalFormat df = new DecimalFormat("#0.00");
			// The stored balance is scaled by 0.01 and shown with two decimals, so 2050 displays
			// as 20.50.
			balancetext.setText(df.format(jObject.getDouble("balance")*0.01));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The order of these four maps fixes the list positions that the click switch below maps
		// to screens.
		List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
		
		Map<String,Object> map1=new HashMap<String,Object>();
		map1.put("icon", R.drawable.icon_qq);
		map1.put("name", "Q币");
		map1.put("desc", "最低额度：10元");
		Map<String,Object> map2=new HashMap<String,Object>();
		map2.put("icon", R.drawable.icon_moblie);
		map2.put("name", "话费");
		map2.put("desc", "最低额度：10元");
		Map<String,Object> map3=new HashMap<String,Object>();
		map3.put("icon", R.drawable.icon_zhifubao);
		map3.put("name", "支付宝卡");
		map3.put("desc", "最低额度：10元");
		Map<String,Object> map4=new HashMap<String,Object>();
		map4.put("icon", R.drawable.icon_shop);
		map4.put("name", "积分商城");
		map4.put("desc", "最低额度：20元");
		
		data.add(map1);
		data.add(map2);
		data.add(map3);
		data.add(map4);
		
		SimpleAdapter adapter=new SimpleAdapter(context, data, R.layout.item_cash, new String[]{"icon","name","desc"},new int[]{R.id.icon,R.id.nametext,R.id.desctext});
		// For an ImageView bound to an Integer, the value is used as a background drawable
		// resource, and returning true stops the default binding. For the two text fields, false
		// lets SimpleAdapter set the text itself.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
		    public boolean setViewValue(View view, Object data,String textRepresentation) {
		        if((view instanceof ImageView) & (data instanceof Integer)) {
		            ImageView iv = (ImageView)view;
		            iv.setBackgroundResource((Integer)data);
		            return true;
		        }
		        return false;
		    }
		});
		selectlist.setAdapter(adapter);
		// ColorDrawable(0) is fully transparent, so the row dividers are hidden.
		selectlist.setDivider(new ColorDrawable(0));  
		selectlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions 0 to 3 open CashType1, CashType2, CashType3 and CashType5
				// respectively; any other position does nothing.
				switch (position) {
				case 0:
					startActivity(new Intent(context, CashType1Activity.class));
					break;
				case 1:
					startActivity(new Intent(context, CashType2Activity.class));
					break;
				case 2:
					startActivity(new Intent(context, CashType3Activity.class));
					break;
				case 3:
					startActivity(new Intent(context, CashType5Activity.class));
					break;
				}
			}
		});
	}
	
	/**
	 * Must run before getData, because a cached profile calls setElement immediately, and
	 * setElement writes to balancetext and selectlist.
	 */
	private void getElement(){
		balancetext = (TextView)view.findViewById(R.id.balancetext);
		selectlist = (ListView)view.findViewById(R.id.selectlist);
	}
}
