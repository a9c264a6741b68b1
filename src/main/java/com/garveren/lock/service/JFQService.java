/*
 * Bridges an app-offer screen running in an Activity to device, package and network services: it
 * builds offer requests from device details, posts them through a proxy, downloads and installs
 * offered APKs, and reports progress and finished installs back to the caller. Downloads are
 * tracked in downAppMap and pending installs in installAppMap, both keyed by offer id. A
 * package-added receiver registered at construction matches new packages against installAppMap and
 * posts the id to the supplied Handler. release() must be called to unregister that receiver and
 * tell running downloads to stop.
 */
package com.garveren.lock.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.garveren.lock.activity.R;
import com.garveren.lock.entity.DownLoadOneApp;
import com.dalnoria.deviceinfo.EndUser;
import com.garveren.lock.entity.InstallAppInfo;
import com.garveren.lock.localb.SingleDAO;
import com.garveren.lock.util.Constant;
import com.garveren.lock.util.HttpUtil;
import com.garveren.lock.util.LogHelper;
import com.garveren.lock.util.MD5Checksum;
import com.garveren.lock.util.PhoneManager;
import com.garveren.lock.util.ProxyConfig;
import com.garveren.lock.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JFQService {

	private Context context;
	
	private Activity activity;

	private List<String> allPackage;
	
	public Map<String,InstallAppInfo> installAppMap;
	
	private Map<String,DownLoadOneApp> downAppMap;
	
	ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	
	public String installcallback;
	
	public Handler handler;
	
	public InstallReceiver receiver;
	
	public static boolean downflag = true;
	
	public static boolean loadflag = false;

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException.
	 * Both static flags are reset here, so a new instance clears state left by an earlier one.
	 */
	public JFQService(Context context,Handler h) {
		super();
		this.context = context;
		this.activity = (Activity) context;
		this.handler = h;
        EndUser.getInstance(context).init(context);
        loadflag = false;
        DownLoadOneApp.downflag = true;
        init();
	}
	
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Order matters: the package snapshot is taken before the receiver is registered, so later
	 * installs are added by the receiver rather than by a fresh scan.
	 */
	private void init(){
        installAppMap = new HashMap<String,InstallAppInfo>();
        downAppMap = new HashMap<String,DownLoadOneApp>();
		allPackage = selectAllPackage();	
        registerInstallReceiver();
        downflag = true;
		SingleDAO.getinstance().init(context);
	}
	
	public void loadSuccess(){
		loadflag = true;
		Log_D("load HTML success!");
	}
	
	/**
	 * The entry is stored before the file check, so the receiver can still match the package even
	 * if the APK is missing and only a log line results. The id must parse as an int, because the
	 * receiver turns it into the message code.
	 */
	public void installApp(String id,String packagename,String downloadurl){
		InstallAppInfo appinfo = new InstallAppInfo(id,packagename,downloadurl);
		installAppMap.put(id, appinfo);
		String filepath = Constant.StorageLocation_APK + getAPPName(id, downloadurl) +".apk";
		File file = new File(filepath);
		if(!file.exists()){
			Log_D("download file "+file+" is not exist");
		}else{
			Utils.installOneApp(context, file);
		}
	}
	
	/**
	 * Returns -1 for an unknown id. An entry is dropped once it reports 100 or -1, so a poll
	 * sequence such as 40, 100 is followed by -1 on the next call.
	 */
	public int selectOneAppProgress(String id){
		int progress;
		DownLoadOneApp down = downAppMap.get(id);
		if(down == null){
			progress = -1;
		}else{
			progress = down.getProgress();
			if(progress == 100 || progress == -1){
				downAppMap.remove(id);
			}
		}
		return progress;
	}
	
	/**
	 * Replaces any earlier tracker for the same id, and the file name is derived from the URL
	 * alone.
	 */
	public boolean startDownOneApp(String id,String downloadurl){
		String outfilepath = Constant.StorageLocation_APK;
		String AppName = getAPPName(id, downloadurl);
		DownLoadOneApp downoneapp = new DownLoadOneApp(context,id,outfilepath,AppName,downloadurl);
		downAppMap.put(id, downoneapp);
		return downoneapp.startdownfile();
	}
	
	public void send2SST(String date){
		String time = TimeCounter.gettimestamp(new Date());
		date.replace("utf-8", time);
	}
	
	/**
	 * Only actions "2" and "3" get a token, built from server_time, mac and device_id. A parse
	 * failure leaves params as passed.
	 */
	@Deprecated
	public String send2ProxyWithToken(String params){
		JSONObject pamas = null;
		try {
			pamas = new JSONObject(params);
			String action = pamas.getString("action");
			if(action.equals("2") | action.equals("3")){
				String server_time = pamas.getString("server_time");
				String deviceid = pamas.getString("device_id");
				String mac = pamas.getString("mac");
				String token = MD5Checksum.generateToken(server_time, mac, deviceid);
				pamas.put("token", token);
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(pamas != null){
			params = pamas.toString();
		}
		JSONObject postjson = new JSONObject();
		// If params is not valid JSON the "api" key is never set and the body is just an empty
		// object.
		try {
			postjson.put("api", new JSONObject(params));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpEntity em = null;
		try {
			em = HttpUtil.getHttpEntity(postjson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Wraps params under "api" and posts them to the app-list proxy endpoint. Any failure,
	 * including a bad response, yields an empty string rather than null.
	 */
	public String send2ProxyGetOffer(String params){
		JSONObject postjson = new JSONObject();
		try {
			postjson.put("api", new JSONObject(params));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpEntity em = null;
		try {
			em = HttpUtil.getHttpEntity(postjson.toString());
			return HttpUtil.sendSST2Proxy(em, ProxyConfig.PROXY_APPLIST);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Builds the first-page offer query: action 1, tj offers, starting at 0 with up to 30 entries,
	 * filled from the device snapshot.
	 */
	public JSONObject getSendParams() throws JSONException{
		JSONObject params = new JSONObject();
        // init ran in the constructor, on the UI thread
        EndUser enduser = EndUser.getInstance(context);
        params.put("action", 1);
        params.put("app_id", enduser.appid);
        params.put("device_id", enduser.imei);
        params.put("sao", "1");
        params.put("offer_type", "tj");
        params.put("start", "0");
        params.put("limit", "30");
        params.put("channelid", enduser.channel);
        params.put("offer_id", "");
        params.put("credit", "");
        params.put("sdk_ver", "");
        params.put("count", 0);
        params.put("tp", enduser.devicetype);
        params.put("brd", enduser.manufacturer);
        params.put("os", enduser.osName);
        params.put("bdr", enduser.osVer);
        
        params.put("sw", String.valueOf(enduser.screenWidth));
        params.put("sh", String.valueOf(enduser.screenHeight));
        params.put("sn", enduser.imei);
        // GMS phones get a zero network id, so cid 1234 and lac 56 give "1234_56_0". Other types
        // append the real network id.
        if(enduser.phonetype.equals("GMS")){
            params.put("cid", enduser.cid+"_"+enduser.lac+"_0");	
        }else{
        	params.put("cid", enduser.cid+"_"+enduser.lac+"_"+enduser.networkid);
        }
        params.put("nop",enduser.simOper);
        // Location is packed as timestamp_lat_longi and Wi-Fi as bssid_strength, each joined with
        // underscores.
        params.put("g", enduser.timestamp+"_"+enduser.lat+"_"+enduser.longi);
        params.put("wi", enduser.bssid+"_"+enduser.wifistre);
        params.put("ip", enduser.ip);
        params.put("swi", String.valueOf(enduser.wifi));
        params.put("tab", enduser.isTablet);
        params.put("udid", "");
        params.put("jdfa", "");
        params.put("jb", "");
        params.put("pk", "");
        params.put("mac", enduser.macAddress);
        return params;
	}

	/**
	 * Joins the package snapshot with commas and trims the trailing one, so [a, b] becomes "a,b".
	 */
	public String getAllPackageStr(){
		StringBuilder sb = new StringBuilder();
		for(String packagename :allPackage){
			sb.append(packagename+",");
		}
		return sb.substring(0, sb.length()-1);
	}

	/**
	 * Input is a JSON array of objects with package_name and url. Given two apps where only the
	 * first APK is on disk, the result is "com.a". Any parse error returns an empty string.
	 */
	public String theListisDownload(String json){
		StringBuilder sb = new StringBuilder();
		try {
			JSONArray apps = new JSONArray(json);
			for(int i = 0; i < apps.length(); i++){
				JSONObject app = apps.getJSONObject(i);
				String packagename = app.getString("package_name");
				String url = app.getString("url");
				boolean result =  isDownload(packagename,url);
				if(result){
					sb.append(packagename+",");
				}
			}
			if(sb.toString().endsWith(",")){
				return sb.toString().substring(0, sb.length()-1);
			}else{
				return "";
			}
		} catch (Exception e) {
			Log_E("");
			return "";
		}
		
	}
	
	/**
	 * The packageName argument does not affect the path, because getAPPName hashes only the URL.
	 */
	public boolean isDownload(String packageName,String url){
		String AppName = getAPPName(packageName, url);
		String filepath = Constant.StorageLocation_APK + AppName+".apk";
		File file = new File(filepath);
		return file.exists();
	}
	
	/**
	 * Checks the startup snapshot plus packages added since then. Removals are not tracked, so an
	 * uninstalled app still counts.
	 */
	public boolean isInstall(String packagename){
		return allPackage.contains(packagename);
	}
	
	/**
	 * Returns null, not an empty string, when the request throws.
	 */
	public String request(String url){
		String str = null;
		try {
			str = HttpUtil.sendRequest(url);
		} catch (Exception e) {
			Log_E("request occur error!");
		}
		return str;
	}
	
	/**
	 * True only if a process with exactly this name is currently at foreground importance. Empty
	 * or null names return false at once.
	 */
	public boolean isOpen(String packagename){
		boolean result = false;
		if(packagename==null || packagename.equals("")){
			return result;
		}
		ActivityManager am = PhoneManager.getActivityManager(context);
		List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		for(ActivityManager.RunningAppProcessInfo runinfo:infos){
			String pn = runinfo.processName;
			if(pn.equals(packagename)){
				if(runinfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Tracked downloads leave the map only when polled at 100 or -1, so the confirmation dialog
	 * appears while any unpolled tracker remains. The "no" button just closes the dialog.
	 */
	public void back(){
		if(downAppMap.keySet().size()>0){
			new AlertDialog.Builder(context).setTitle("返回确认")
			.setMessage("返回后正在下载的任务将会丢失!\n确定退出？")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Activity activity = (Activity) context;
					activity.finish();
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}else{
			Activity activity = (Activity) context;
			activity.finish();
		}
	}
	
	//获取所有的包名
	private List<String> selectAllPackage(){
		List<String> names = new ArrayList<String>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(0);  
		int i = packs.size();
		for (int j = 0; j < i; j++) {  
			PackageInfo p = packs.get(j);  
			names.add(p.packageName);
		}
		Log_D("at first select all package and package's size is:"+i);
		return names;
	}
	
    // 将enduser转换为json名值对形式
	private String endUserToJson(EndUser enduser) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("devicetype", enduser.devicetype);
		map.put("manufacturer", enduser.manufacturer);
		map.put("osName", enduser.osName);
		map.put("osVer", enduser.osVer);
		map.put("screenWidth", enduser.screenWidth);
		map.put("screenHeight", enduser.screenHeight);
		map.put("imei", enduser.imei);
		map.put("phoneType", enduser.phonetype);
		map.put("cid", enduser.cid);
		map.put("lac", enduser.lac);
		map.put("networkid", enduser.networkid);
		map.put("simOper", enduser.simOper);
		map.put("timestamp", enduser.timestamp);
		map.put("longi", enduser.longi);
		map.put("lat", enduser.lat);
		map.put("macAddress", enduser.macAddress);
		map.put("wifistre", enduser.wifistre);
		map.put("ip", enduser.ip);
		map.put("wifi", enduser.wifi);
		map.put("isTablet", enduser.isTablet);
		map.put("packageName", enduser.packageName);
		map.put("typeDev", enduser.typeDev);
		map.put("orientation", enduser.orientation);
		map.put("retry_times",enduser.retry_times);
		map.put("isInitilized", enduser.isInitilized);
		map.put("sesstionid", enduser.sesstionid);
		map.put("offerType", enduser.offerType);
		map.put("sdkVersion", "");
		map.put("channelid", "");
		map.put("appVersionCode", enduser.appVersionCode);
		map.put("deviceSoftwareVer", enduser.deviceSoftwareVer);
		map.put("countrycode", enduser.countrycode);
		map.put("phoneNumber", enduser.phoneNumber);
		map.put("bssid", enduser.bssid);
		map.put("netType", enduser.netType);
		map.put("appid", enduser.appid);
		map.put("networkEnable", enduser.networkEnable);
		map.put("channel", enduser.channel);
		JSONObject jsonObject = new JSONObject(map);	
		return jsonObject.toString();
	}
	
	private class InstallReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// The data string has the form "package:<name>", and the 8-character scheme prefix
				// is cut off, so "package:com.a" gives "com.a".
				String packName = intent.getDataString().substring(8);
				allPackage.add(packName);	
				for(InstallAppInfo appinfo:installAppMap.values()){
					if(appinfo.getPackageName().equals(packName)){
						// Removing from the map during the loop is only allowed because the loop
						// breaks right after. Continuing to iterate would throw
						// ConcurrentModificationException.
						installAppMap.remove(appinfo.getId());
						String id_string = appinfo.getId();
						int id = Integer.parseInt(id_string);
						Message msg = new Message();
						// The message code is the numeric offer id, so the Handler learns which
						// offer finished installing.
						msg.what = id;
						handler.sendMessage(msg);
						break;
					}
				}	
			}
		}	
	}
	
	public void registerInstallReceiver(){
		receiver = new InstallReceiver();
		// A data scheme of "package" is required, because package-added broadcasts carry a
		// package: URI and would not match a filter without it.
		IntentFilter updateIntent = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		updateIntent.addDataScheme("package");
		context.registerReceiver(receiver, updateIntent);
		Log_D("注册安装package监听");
	}
	
	/**
	 * Calling this twice, or without a registered receiver, makes unregisterReceiver throw
	 * IllegalArgumentException. Clearing the static flag signals running DownLoadOneApp tasks to
	 * stop.
	 */
	public void release() {
		context.unregisterReceiver(receiver);
		Log_D("取消安装package监听");
		DownLoadOneApp.downflag = false;
	}
	
	//使用Toast输出信息
	public void showToast(String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The APK file name is the checksum of the download URL. If hashing fails the name is empty,
	 * so every failed URL maps to the same ".apk" path.
	 */
	private String getAPPName(String packageName,String downloadurl){
        String MD5URL="";
        try {
			MD5URL = MD5Checksum.getChecksum4String(downloadurl);
		} catch (Exception e) {
			Log_E("occur error in get MD5 name");
			e.printStackTrace();
		}
		return MD5URL;
	}
	
	public String getOffer(){
		return null;
	}
	
	/**
	 * Builds the reward notification body and colours only the amount. With num "5", the span
	 * covers index 8 to 9, just after the eight-character prefix.
	 */
	public static RemoteViews getRemoteViews(String num,String total){
		RemoteViews contentView = new RemoteViews("com.bpo.lock.activity",
				R.layout.noti);
		contentView.setImageViewResource(R.id.image,
				R.drawable.money);
		String frontStr = "恭喜!您获得奖励";
		String middleStr = "元";
		String wholeStr = frontStr + num + middleStr;
		SpannableStringBuilder builder = new SpannableStringBuilder(wholeStr);
		builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4e00")),
				frontStr.length(), frontStr.length() + num.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		contentView.setTextViewText(R.id.title, builder);
		contentView.setTextViewText(R.id.text, "今日累积获得" + total + "元。");
		return contentView;
	}
	
	private void Log_D(String out){
		LogHelper.Log_D(this.getClass().getSimpleName(), out);
	}
	
	private void Log_E(String out){
		LogHelper.Log_E(this.getClass().getSimpleName(), out);
	}

}
