/*
 * Asks a server whether a plugin package needs updating, then either launches that plugin or
 * offers to download it. start sends version, user, device and installed-plugin details from a
 * background thread, stores the reply in paramas and passes act and where to show on the main
 * thread. When act is 0 the plugin is opened with enterPart; when act is 1 an update dialog is
 * shown (where is Main) or MainActivity is opened with showUpdate. Confirming the dialog runs
 * downLoad and then updateProgress, which polls the download, refreshes one notification and hands
 * the finished APK to Utils.installOneApp.
 */
package com.garveren.lock.service;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.garveren.lock.activity.MainActivity;
import com.garveren.lock.activity.R;
import com.garveren.lock.entity.DownLoadOneApp;
import com.garveren.lock.entity.PartParamas;
import com.garveren.lock.util.Constant;
import com.garveren.lock.util.HttpUtil;
import com.garveren.lock.util.MD5Checksum;
import com.garveren.lock.util.PhoneManager;
import com.garveren.lock.util.PhoneUtil;
import com.garveren.lock.util.ProxyConfig;
import com.garveren.lock.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 插件更新或者打开插件
 * */
public class PartService {
	/**
	 * Single shared instance; it keeps the Context from the first getInstance call, and later
	 * calls return it unchanged whatever context they pass.
	 */
	private static PartService service;
	/**
	 * Main and Other are the values of where in start; show treats any value other than Main like
	 * Other.
	 */
	public static final int Main=0;
	public static final int Other=1;
	private PartParamas paramas;
	private Context context;
	private Dialog updateDialog;
	private TextView tv_content,tv_title;
	private Button btCancle,btConfirm;
	
	private DownLoadOneApp down;
	private NotificationManager mNotificationManager;
	private Notification noti;
	/**
	 * One fixed id, so each progress update replaces the same notification instead of adding a new
	 * one.
	 */
	private int NOTIFICATIONS_ID_DOWN = 101;
	
	private String gameUrl="";
	/**
	 * Set by downLoad and cleared by updateProgress on completion or error; showDialog checks it
	 * to refuse a second dialog during a download.
	 */
	private boolean isDownloading = false;
	
	
	private PartService(Context context){
		this.context=context;
		paramas=new PartParamas();
	}
	
	public static PartService getInstance(Context context){
		if(service==null){
			synchronized(PartService.class){
				if(service==null)
					service=new PartService(context);
			}
		}
		return service;
	}

	/**
	 * game is kept in gameUrl for enterPart; the context argument is only forwarded to show to
	 * choose which dialog to build, while requests use the stored context.
	 */
	public void start(final int where,String game,final Context context,final WebView wb){
		gameUrl = game;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("versionCode", Utils.getVersionInfo(PartService.this.context).versionCode);
				data.put("user_id", Utils.getUserId(PartService.this.context));
				data.put("device_id",PhoneUtil.getDeviceId(PartService.this.context));
				data.put("token_basic", HttpUtil.getTokenBasic(PartService.this.context));
				data.put("device_sim", PhoneUtil.getSimState(PartService.this.context));
				// JSON map of installed plugin package names to version codes, built by
				// getPartsInfo.
				data.put("partsInfo", getPartsInfo());
				
				String returnStr = HttpUtil.sendHTTPSRequestByMap(data, ProxyConfig.PROXY_SPZ+"VersionPlugin",
						PartService.this.context, false, true);
				try {
					// The page's loading indicator is hidden before the reply is checked, so it is
					// also hidden on a null reply or a parse error.
					if(wb!=null){
						new Handler(PartService.this.context.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								wb.loadUrl("javascript:app.hideLoading();");
							}
						});
					}
					// A null reply is treated as a network failure and only a toast is shown.
					if(returnStr==null){
						showToast("网络出错...请重新尝试");
					}else{
						// The reply must hold a result object with all six keys; any missing key
						// throws JSONException, which is printed and nothing is shown.
						JSONObject result = new JSONObject(returnStr).getJSONObject("result");
						int act = result.getInt("act");
						String packagename = result.getString("packagename");
						String download_url = result.getString("download_url");
						String title = result.getString("title");
						String desc = result.getString("desc");
						String size = result.getString("size");
						
						paramas.setAct(act);
						paramas.setDesc(desc);
						paramas.setDownUrl(download_url);
						paramas.setTitle(title);
						paramas.setSize(size);
						paramas.setPartName(packagename);
						show(act,where,context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	
	/**
	 * Runs on the main looper because it touches dialogs and starts activities. Example:
	 * where=Main, code=1, context=null builds the dialog on the stored context; any code other
	 * than 0 or 1 does nothing.
	 */
	private void show(final int code,final int where,final Context context){
		Handler mainHandle = new Handler(PartService.this.context.getMainLooper());
		mainHandle.post(new Runnable() {
			
			@Override
			public void run() {
				if(where==Main){
					if(code==0){
						enterPart();
					}else if(code==1){
						if(context==null)
							initDialog();
						else
							initOutDialog(context);
						showDialog();
					}
				}else{
					if(code==0){
						enterPart();
					}else if(code==1){
						toMainActivity();
					}
				}
			}
		});
	}
	
	public void showDialog(){
		// Shows only an existing dialog that is not already visible; during a download a toast is
		// shown instead.
		if(updateDialog!=null&&!updateDialog.isShowing()){
			if(isDownloading){
				showToast("正在下载，请稍后");
			}else{
				updateDialog.show();		
			}
		}else{
			Log.e("PartService", "或对象不存在或对话框已经显示");
		}
	}
	
	
	/**
	 * Builds the dialog on the caller's context. Each ';'-separated part of the description gets
	 * its own line, then the size is appended: desc "Fix A;Fix B" with size "2MB" gives "Fix
	 * A\nFix B\n2MB".
	 */
	public void initOutDialog(Context context){
		updateDialog = new Dialog(context,R.style.MyDialog);
		updateDialog.setContentView(R.layout.part_dialog);
		
		tv_title=(TextView) updateDialog.findViewById(R.id.dialog_title);
		tv_content=(TextView) updateDialog.findViewById(R.id.dialog_content);
		btCancle=(Button) updateDialog.findViewById(R.id.dialog_cancle);
		btConfirm=(Button) updateDialog.findViewById(R.id.dialog_confirm);
		
		tv_title.setText(paramas.getTitle());
		
		String desc="";
		String[] split = paramas.getDesc().split(";");
		for(String s:split){
			desc+=s+"\n";
		}
		desc+=paramas.getSize();
		
		tv_content.setText(desc);
		btCancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(updateDialog!=null){
					if(updateDialog.isShowing())
						updateDialog.cancel();
				}
			}
		});
		
		btConfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(updateDialog!=null){
					if(updateDialog.isShowing()){
						// downLoad must run before updateProgress, because it creates down and
						// noti, which the polling thread reads.
						downLoad();
						updateProgress();
						updateDialog.cancel();
					}
				}
			}
		});
		
	}
	
	
	/**
	 * Same dialog as initOutDialog, but built on the context stored in the singleton.
	 */
	private void initDialog(){
		updateDialog = new Dialog(context,R.style.MyDialog);
		updateDialog.setContentView(R.layout.part_dialog);
		
		tv_title=(TextView) updateDialog.findViewById(R.id.dialog_title);
		tv_content=(TextView) updateDialog.findViewById(R.id.dialog_content);
		btCancle=(Button) updateDialog.findViewById(R.id.dialog_cancle);
		btConfirm=(Button) updateDialog.findViewById(R.id.dialog_confirm);
		
		tv_title.setText(paramas.getTitle());
		
		String desc="";
		String[] split = paramas.getDesc().split(";");
		for(String s:split){
			desc+=s+"\n";
		}
		desc+=paramas.getSize();
		
		tv_content.setText(desc);
		btCancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(updateDialog!=null){
					if(updateDialog.isShowing())
						updateDialog.cancel();
				}
			}
		});
		
		btConfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(updateDialog!=null){
					if(updateDialog.isShowing()){
						downLoad();
						updateProgress();
						updateDialog.cancel();
					}
				}
			}
		});
		
	}
	
	private void toMainActivity(){
		Intent in=new Intent(context,MainActivity.class);
		// NEW_TASK lets the activity start from a context that may not be an Activity.
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		in.putExtra("showUpdate", true);
		context.startActivity(in);
	}
	
	/**
	 * Does nothing when the server gave no package name; otherwise passes identifiers, the game
	 * URL and the stored ring setting (default "1") to the plugin.
	 */
	private void enterPart(){
		String partName = paramas.getPartName();
		if(partName!=null&&!partName.equals("")){
			Bundle data = new Bundle();
			data.putBoolean("isDebug", ProxyConfig.isDebug);
			data.putInt("versionCode", Utils.getVersionInfo(context).versionCode);
			data.putString("user_id", Utils.getUserId(context));
			data.putString("device_id", PhoneUtil.getDeviceId(context));
			data.putString("token_basic", HttpUtil.getTokenBasic(context));
			data.putInt("config", 3);
			data.putInt("device_sim", PhoneUtil.getSimState(context));
			data.putString("game_url", gameUrl);
			String isRing = context.getSharedPreferences("sp_js", Context.MODE_PRIVATE).getString("ring", "1");
			data.putString("isRing", isRing);
			Utils.startPartImpVerwoActivity(context,paramas.getPartName(),data);
		}
	}
	
	
	
	
	/**
	 * Collects non-system packages whose name starts with com.garveren, mapping each name to its
	 * versionCode as a string; with none installed the result is "{}".
	 */
	private String getPartsInfo(){
		List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
		Map<String, String> data = new HashMap<String, String>();
		for (int i = 0; i < installedPackages.size(); i++) {
			PackageInfo info = installedPackages.get(i);
			// The masked flag is 0 for apps without FLAG_SYSTEM, so only user-installed packages
			// pass.
			if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				if(info.packageName.startsWith("com.garveren")){
					int code = info.versionCode;
					data.put(info.packageName, String.valueOf(code));
				}
				
			}
		}
		JSONObject json=new JSONObject(data);
		return json.toString();
	}
	
	private void downLoad(){
		// The local file name is the checksum of the package name, and updateProgress later
		// rebuilds the path from getApkname.
		down =new DownLoadOneApp(context,
				paramas.getPartName(), Constant.StorageLocation_APK, 
				MD5Checksum.getChecksum4String(paramas.getPartName()), paramas.getDownUrl());
		// A failed start sets progress to -1 so the polling thread reports an error on its first
		// check.
		if(!down.startdownfile())
			down.progress = -1;
		isDownloading = true;
		showNoti_Download("正在下载锁屏赚插件");
	}
	
	private void showToast(final String text){
		// Posting to the main looper lets background threads such as the request thread in start
		// show toasts.
		Handler mainHandle = new Handler(context.getMainLooper());
		mainHandle.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	
	private void showNoti_Download(String title) {
		// 定义Notification的各种属性
		mNotificationManager = PhoneManager.getNotificationManager(context);
		// A new notification is created on each download, with a custom view that starts at 0%.
		noti = new Notification(R.drawable.showicon, "下载通知",
				System.currentTimeMillis());
		Intent intent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		noti.contentView = getRemoteViews_DownLoad(title);
		noti.contentIntent = contentIntent;
		mNotificationManager.notify(NOTIFICATIONS_ID_DOWN, noti);
	}

	/** 使用自定义RemoteViews */
	private RemoteViews getRemoteViews_DownLoad(String title) {
		String pkgName = context.getPackageName();
		RemoteViews contentView = new RemoteViews(pkgName,
				R.layout.noti_downapp);
		contentView.setImageViewResource(R.id.image, R.drawable.showicon);
		contentView.setTextViewText(R.id.title, title);
		contentView.setTextViewText(R.id.text, "下载进度0%");
		return contentView;
	}
	
	/**
	 * Polls every second until progress reaches 100. A negative value shows an error, clears
	 * isDownloading and ends the thread without installing; at 100 the APK at StorageLocation_APK
	 * plus apkname plus ".apk" is installed.
	 */
	private void updateProgress(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// If progress is already 100 the loop is skipped and installation starts at once.
				while(down.getProgress()<100){
					try {
						Thread.sleep(1000);
						int progress = down.getProgress();
						String showText="";
						if(progress>=0){
							showText="下载进度"+progress+"%";
						}else{
							isDownloading=false;
							showText="下载出错，请重新下载";
						}
						// Changes the text in the same RemoteViews and notifies again under the
						// same id so the shown notification is updated.
						noti.contentView.setTextViewText(R.id.text, showText);
						mNotificationManager.notify(NOTIFICATIONS_ID_DOWN,
								noti); // 对应ID
						if(progress<0)
							return;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				isDownloading=false;
				String downPkg = Constant.StorageLocation_APK + down.getApkname()+".apk";
				Utils.installOneApp(context, new File(downPkg));
			}
		}).start();
	}
	
}
