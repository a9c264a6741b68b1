// Stand-in for the bundled offer-wall SDK's download task (its source is missing from the tree):
// downloads an offer's .apk into the app's external files folder and opens the installer.
package com.renvadex.ads;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.renvadex.ads.util.AdsLog;

public class DownloadTask2 extends AsyncTask<String, Integer, File> {

	private final Context context;

	public DownloadTask2(Context context) {
		this.context = context;
	}

	@Override
	protected File doInBackground(String... urls) {
		String url = urls[0];
		File file = new File(context.getExternalFilesDir(null),
				url.substring(url.lastIndexOf('/') + 1));
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream input = connection.getInputStream();
			OutputStream output = new FileOutputStream(file);
			byte[] data = new byte[4096];
			int count;
			while ((count = input.read(data)) != -1) {
				if (isCancelled()) {
					break;
				}
				output.write(data, 0, count);
			}
			output.close();
			input.close();
			return isCancelled() ? null : file;
		} catch (Exception e) {
			AdsLog.error("", "download " + url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(File file) {
		if (file == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
