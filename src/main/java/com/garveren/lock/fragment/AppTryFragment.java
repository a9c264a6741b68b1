/*
 * Lists recommended app offers and opens an offer's detail screen when a row is tapped. Each
 * onResume starts a worker thread that requests "SelfOffer?" under ProxyConfig.PROXY_SPZ. The
 * handler rebuilds appList from the reply's result.offerlist array, then creates the adapter on
 * the first load or notifies it on later loads. A tapped row passes its offer's id and sk to
 * AppDetailActivity.
 */
package com.garveren.lock.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.garveren.lock.activity.AppDetailActivity;
import com.garveren.lock.activity.R;
import com.garveren.lock.adapter.AppTryAdapter;
import com.garveren.lock.base.BaseFragment;
import com.garveren.lock.comm.Comment;
import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.util.HttpUtil;
import com.garveren.lock.util.ProxyConfig;
import com.garveren.lock.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件推荐：获取软件列表，点击进入软件详情
 */
public class AppTryFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    static String TAG = "AppTryFragment";
    
    private View view;
    private Context context;
    private List<Map<String,Object>> appList=new ArrayList<Map<String,Object>>();
    private AppTryAdapter appAdapter;
    private ListView appListview;
	
	/**
	 * what=1 carries the reply text and is parsed only when RequestInterface.isContinue accepts
	 * it. what=1001 means the reply was empty.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler(){@Override public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			String res = msg.obj.toString();
			if(RequestInterface.isContinue(res)){
				putDataToList(res);
				changeAppListAdapter();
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
	         R.layout.fragment_app_try, container, false); 
	    initView();
	    return view;
	}
	
    public void initView(){
    	appListview=(ListView) view.findViewById(R.id.lv);
    	appListview.setOnItemClickListener(this);
	}
	
	@Override
	  public void setUserVisibleHint(boolean isVisibleToUser) {
	     super.setUserVisibleHint(isVisibleToUser);
	  }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void getData(){
		// Parameters are built by Comment.getParams on the calling thread; the map is final so the
		// worker can read it.
		final Map<String ,Object> map= Comment.getParams(context);
		new Thread(new Runnable() {
			public void run() {
				showProgressDialogInThread("正在连接服务器");
				String response = HttpUtil.sendActiveRequest(map,ProxyConfig.PROXY_SPZ+"SelfOffer?",true,false,context);
				
				Message msg = new Message();
				// An empty reply becomes the timeout message 1001. The dialog is dismissed before
				// the message is posted in either case.
				if(StringUtil.isEmpty(response)){
					msg.what = 1001;
				}else{
					msg.obj = response;
					msg.what = 1;
				}
				dismissProgressDialogInThread();
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private void putDataToList(String result){
		Log.e("111", "result="+result);
		if(!StringUtil.isEmpty(result)){
			try {
				// The list is cleared before parsing. If an item throws JSONException (a missing
				// key, or a non-integer for a getInt field), the list keeps only the items added
				// before it, and the exception is only logged.
				appList.clear();
				JSONObject json = new JSONObject(result);
				JSONObject resultjson = json.getJSONObject("result");
				JSONArray offerListJson=resultjson.getJSONArray("offerlist");
				for(int i=0;i<offerListJson.length();i++){
					// Each offer becomes one map: numeric fields are read through getInt, and the
					// rest are stored as the raw values returned by get.
					JSONObject jsonItem = (JSONObject) offerListJson.get(i);
					Map<String,Object> map=new HashMap<String,Object>();
					map.put("id",jsonItem.getInt("id"));
					map.put("price",jsonItem.getInt("price"));
					map.put("active_delay",jsonItem.getInt("active_delay"));
					map.put("act",jsonItem.getInt("act"));
					map.put("size",jsonItem.getInt("size"));
					map.put("sk",jsonItem.get("sk"));
					map.put("icon",jsonItem.get("icon"));
					map.put("title",jsonItem.get("title"));
					map.put("token",jsonItem.get("token"));
					map.put("status",jsonItem.get("status"));
					map.put("alert",jsonItem.get("alert"));
					map.put("button",jsonItem.getInt("button"));
					map.put("sum",jsonItem.getInt("sum"));
					map.put("package_name",jsonItem.get("package_name"));
					appList.add(map);
				}
			} catch (JSONException e1) {
				Log.e(TAG, "JosnException:"+e1.getMessage());
				e1.printStackTrace();
			}
		}
	}
	//更新自荐列表
	public void changeAppListAdapter(){
		// The adapter is created on the first successful load; later loads refill appList and only
		// notify the adapter.
		if(appAdapter==null){
			appAdapter=new AppTryAdapter(context, appList);
        	appListview.setAdapter(appAdapter);
		}else{
			appAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The list is fetched again on every resume, not just once on creation.
		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent appDetail = new Intent(context, AppDetailActivity.class);
		// position indexes appList directly, so it follows the order putDataToList built. A JSON
		// null stored for sk becomes the text "null" through toString.
		appDetail.putExtra("offer_id", appList.get(position).get("id").toString());
		appDetail.putExtra("sk", appList.get(position).get("sk").toString());
	    context.startActivity(appDetail);
	}
}
