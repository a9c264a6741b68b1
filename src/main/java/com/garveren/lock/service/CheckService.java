/*
 * Runs the launch screen's version check for the Activity it wraps. init must run before the other
 * methods, because it builds the SPZService that getWebApkVersion and goToMainActivity read.
 * getWebApkVersion posts the device and version to the proxy and parses an UpdateInfo. startUpdate
 * shows a dialog, starts the download and polls its progress every second on the calling thread
 * until it installs or fails. goToMainActivity either shows the first-start guide or opens
 * MainActivity.
 */
package com.garveren.lock.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garveren.lock.activity.MainActivity;
import com.garveren.lock.activity.R;
import com.garveren.lock.entity.DownLoadOneApp;
import com.garveren.lock.entity.UpdateInfo;
import com.garveren.lock.show.FirstStartPage;
import com.garveren.lock.util.Constant;
import com.garveren.lock.util.PhoneUtil;
import com.garveren.lock.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页的版本检查：向服务器查询最新版本，有新版本时下载并安装，否则进入主界面
 */
public class CheckService {
	private Activity activity;
	private SPZService spzService;
	/**
	 * The running download, read by the polling Runnable in startUpdate.
	 */
	private DownLoadOneApp down;

	/**
	 * 在Activity的字段初始化时构造，此时还不能使用Context
	 */
	public CheckService(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Must be called before getWebApkVersion or goToMainActivity, which both dereference
	 * spzService; it always returns true.
	 */
	public boolean init() {
		spzService = new SPZService(activity);
		return true;
	}

	/**
	 * 查询服务器上的最新版本，失败时返回null
	 */
	public UpdateInfo getWebApkVersion(int versionCode, String channel) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", spzService.getData("userId"));
		map.put("device_id", PhoneUtil.getDeviceId(activity));
		map.put("versionCode", versionCode);
		map.put("channel", channel);
		String data = spzService.send2Proxy(new JSONObject(map).toString(), "CheckVersion");
		if (data == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(data);
			if (obj.getInt("code") != 200) {
				return null;
			}
			// result arrives as a JSON string inside the JSON, so it is parsed a second time; a
			// missing or mistyped key throws JSONException and ends in null, the same as a proxy
			// failure or a non-200 code.
			JSONObject result = new JSONObject(obj.getString("result"));
			UpdateInfo info = new UpdateInfo();
			info.setVersionCode(result.getInt("versionCode"));
			info.setVersionName(result.getString("versionName"));
			info.setUrl(result.getString("url"));
			info.setDesc(result.getString("desc"));
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 显示更新对话框并下载新版本，下载完成后交给系统安装；取消则进入主界面
	 */
	public void startUpdate(UpdateInfo info) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.updateview);
		// Back cannot close the dialog, so it goes away only through the cancel button or a
		// finished download; a failure message stays on screen.
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.newversion)).setText("发现新版本：" + info.getVersionName());
		((TextView) dialog.findViewById(R.id.newcontent)).setText(info.getDesc());
		final TextView title = (TextView) dialog.findViewById(R.id.update_title);
		dialog.findViewById(R.id.canel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the static flag set before the download, then continues with the
				// installed app's own version code.
				DownLoadOneApp.downflag = false;
				dialog.dismiss();
				goToMainActivity(Utils.getVersionInfo(activity).versionCode);
			}
		});
		dialog.show();

		// downflag is static, so every DownLoadOneApp shares it.
		DownLoadOneApp.downflag = true;
		down = new DownLoadOneApp(activity, activity.getPackageName(), Constant.StorageLocation_APK,
				"update" + info.getVersionCode(), info.getUrl());
		if (!down.startdownfile()) {
			title.setText("下载失败");
			return;
		}
		// The Handler binds to the calling thread's Looper, so startUpdate has to run on the main
		// thread for the polls to update the TextView.
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				int progress = down.getProgress();
				// -1 stops polling with a failure text; 100 dismisses, hands the file to the
				// installer and finishes the Activity; any other value shows the percentage and
				// polls again after 1000 ms.
				if (progress == -1) {
					title.setText("下载失败");
				} else if (progress == 100) {
					dialog.dismiss();
					Utils.installOneApp(activity, new File(down.getOutfilepath(), down.getApkname() + ".apk"));
					activity.finish();
				} else {
					title.setText("正在下载：" + progress + "%");
					handler.postDelayed(this, 1000);
				}
			}
		});
	}

	/**
	 * 本版本第一次启动时在启动页上显示引导页（滑过最后一页进入主界面），否则进入主界面并关闭启动页
	 */
	public void goToMainActivity(int version) {
		// Compares as strings with the stored value; when nothing is stored or the value differs,
		// e.g. stored "11" against version 12, it saves "12" and shows the guide in this Activity
		// instead of finishing it.
		if (!String.valueOf(version).equals(spzService.getData("firstStartVersion"))) {
			SPZService.saveData("firstStartVersion", String.valueOf(version));
			activity.setContentView(new FirstStartPage(activity));
			return;
		}
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
