/*
 * Keeps share text given to setShareContent and opens the system chooser with a plain-text
 * ACTION_SEND built from it; setShareContent must run before shareViewShow or the fields stay
 * null.
 */
package com.garveren.lock.umengshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garveren.lock.service.SPZService;

/**
 * 分享：设置分享内容并打开分享面板（系统的分享选择器）
 */
public class ShareConfigService {

	private Context context;
	private String content;
	private String title;
	private String url;

	public ShareConfigService(Context context, SPZService service) {
		this.context = context;
	}

	public void setShareContent(String img, String content, String title, String url) {
		this.content = content;
		this.title = title;
		this.url = url;
	}

	public void shareViewShow() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		// Text and link are joined with a space; fields that were never set concatenate as the
		// word "null".
		send.putExtra(Intent.EXTRA_TEXT, content + " " + url);
		Intent chooser = Intent.createChooser(send, title);
		// Starting an Activity from a non-Activity Context needs FLAG_ACTIVITY_NEW_TASK, otherwise
		// startActivity throws.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
