// Stand-in for the bundled ZM ad SDK's proxied Baidu ad (its source is missing from the tree): the
// action state the click screen sets, the app name, and the download stream and its length that
// the download task reads when it downloads from a stream.
package com.dalnoria.impl;

import java.io.InputStream;

import com.dalnoria.entity.ZmAd;

public class ZmBaiDuAd extends ZmAd {

	private int act;
	private InputStream downLoadStream;
	private long length;

	public void setAct(int act) {
		this.act = act;
	}

	public String getAppname() {
		return appname;
	}

	public InputStream getDownLoadStream() {
		return downLoadStream;
	}

	public long getLength() {
		return length;
	}
}
