/*
 * Shows the lock-screen settings: four checkboxes mirrored to SPZService config keys LOCK,
 * VIBRATE, RING and AS as "1" or "0", a version label, and buttons that open SetPwdActivity and
 * HelpActivity. onCreateView runs initView, which creates the service and attaches listeners, and
 * then putView, which restores the saved state. The listeners are already attached when putView
 * calls setChecked(true), so each restore fires onCheckedChanged and writes "1" back for that key.
 */
package com.garveren.lock.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garveren.lock.activity.HelpActivity;
import com.garveren.lock.activity.MainActivity;
import com.garveren.lock.activity.R;
import com.garveren.lock.activity.SetPwdActivity;
import com.garveren.lock.service.SPZService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 锁屏设置Fragment
 */
public class SettingFragment extends Fragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	private View view;
	private Context context;
	private SPZService service;
	private CheckBox LOCKBox,VIBRATEBox,RINGBox,ASBox;
	private TextView appVersionView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	context = getActivity();
        view = inflater.inflate(R.layout.fragment_setting, container, false);
        initView();
        putView();
        return view;
    }
    

    
    private void initView(){
    	// The cast requires the hosting activity to be MainActivity.
    	service = new SPZService((MainActivity)context);
		LOCKBox = (CheckBox)view.findViewById(R.id.LOCK);
		LOCKBox.setOnCheckedChangeListener(this);
		VIBRATEBox = (CheckBox)view.findViewById(R.id.VIBRATE);
		VIBRATEBox.setOnCheckedChangeListener(this);
		RINGBox = (CheckBox)view.findViewById(R.id.RING);
		RINGBox.setOnCheckedChangeListener(this);
		ASBox = (CheckBox)view.findViewById(R.id.AS);
		ASBox.setOnCheckedChangeListener(this);
		appVersionView = (TextView)view.findViewById(R.id.appVersion);
		view.findViewById(R.id.setpwd).setOnClickListener(this);
		view.findViewById(R.id.help).setOnClickListener(this);
    }
    
    // 按已保存的配置回显开关状态和版本号
    private void putView(){
    	// Any value other than "1", including null, leaves the box unchecked. The call order puts
    	// "1" on the left, so a null config cannot throw here.
    	if ("1".equals(service.getConfig("LOCK"))){
    		LOCKBox.setChecked(true);
    	}
    	if ("1".equals(service.getConfig("VIBRATE"))){
    		VIBRATEBox.setChecked(true);
    	}
    	if ("1".equals(service.getConfig("RING"))){
    		RINGBox.setChecked(true);
    	}
    	if ("1".equals(service.getConfig("AS"))){
    		ASBox.setChecked(true);
    	}
    	// getInfo is expected to return JSON. If parsing fails or appVersion is missing, a
    	// JSONException shows a toast and the label stays unchanged.
    	String info = service.getInfo();
    	try {
			JSONObject infObject = new JSONObject(info);
			appVersionView.setText(infObject.getString("appVersion"));
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, "appVersion解析失败",Toast.LENGTH_SHORT).show();
		}
    	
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
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.setpwd:
			startActivity(new Intent(context, SetPwdActivity.class));
			break;
		case R.id.help:
			startActivity(new Intent(context, HelpActivity.class));
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Dispatches on the checkbox id. Any other id is ignored.
		switch(buttonView.getId()){
		case R.id.LOCK:
			if(isChecked){
				// Checked is stored as "1" and unchecked as "0", which is the format putView reads
				// back.
				service.setConfig("LOCK", "1");
			}else{
				service.setConfig("LOCK", "0");
			}
			break;
		case R.id.VIBRATE:
			if(isChecked){
				service.setConfig("VIBRATE", "1");
			}else{
				service.setConfig("VIBRATE", "0");
			}
			break;
		case R.id.RING:
			if(isChecked){
				service.setConfig("RING", "1");
			}else{
				service.setConfig("RING", "0");
			}
			break;
		case R.id.AS:
			if(isChecked){
				service.setConfig("AS", "1");
			}else{
				service.setConfig("AS", "0");
			}
			break;
		}
		
	}
	
}
