/*
 * Downloads one file on a background thread and reports its state through progress, which other
 * threads poll. The value is 0 to 99 while bytes arrive and 100 when done. It is -1 on a non-200
 * response, on any exception, or when the static downflag, shared by every instance, stops the
 * transfer. The file is written as apkname plus ".apk" inside outfilepath.
 */
package com.garveren.lock.entity;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载一个apk到 outfilepath + apkname + ".apk"，进度 0-100，失败为 -1
 */
public class DownLoadOneApp {

	// 置为 false 时正在进行的下载停止
	public static boolean downflag = true;

	public int progress = 0;
	private String outfilepath;
	private String apkname;
	private String url;

	public DownLoadOneApp(Context context, String packageName, String outfilepath, String apkname, String url) {
		this.outfilepath = outfilepath;
		this.apkname = apkname;
		this.url = url;
	}

	/**
	 * 开启下载线程，地址为空或目录无法创建时返回 false
	 */
	public boolean startdownfile() {
		File dir = new File(outfilepath);
		// mkdirs runs only when the directory is missing, and failing to create it fails the call
		// before any thread starts.
		if (url == null || url.length() == 0 || (!dir.exists() && !dir.mkdirs())) {
			return false;
		}
		progress = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}).start();
		return true;
	}

	private void download() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			if (conn.getResponseCode() != 200) {
				progress = -1;
				return;
			}
			// -1 when the server sends no length; progress then stays 0 until the download
			// finishes.
			long total = conn.getContentLength();
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(new File(outfilepath, apkname + ".apk"));
			byte[] buf = new byte[8192];
			long done = 0;
			int len;
			while ((len = is.read(buf)) != -1) {
				// Checked once per chunk, so a stop takes effect after the current read returns,
				// and the partial file stays on disk.
				if (!downflag) {
					os.close();
					is.close();
					progress = -1;
					return;
				}
				os.write(buf, 0, len);
				done += len;
				if (total > 0) {
					// Capped at 99 so that 100 means the stream has ended; e.g. 4096 of 8192 bytes
					// gives 50.
					progress = (int) Math.min(99, done * 100 / total);
				}
			}
			os.close();
			is.close();
			progress = 100;
		} catch (Exception e) {
			e.printStackTrace();
			progress = -1;
		}
	}

	public int getProgress() {
		return progress;
	}

	public String getOutfilepath() {
		return outfilepath;
	}

	public String getApkname() {
		return apkname;
	}
}
