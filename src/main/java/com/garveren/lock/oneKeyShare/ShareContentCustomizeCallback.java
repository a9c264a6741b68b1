package com.garveren.lock.oneKeyShare;

import cn.sharesdk.framework.Platform;

/**
 * 快速分享回调接口
 *
 */
public interface ShareContentCustomizeCallback {
	/**
	 * 快速分享回调方法<br>
	 * 
	 * @param platformToShare
	 *            即将要分享的平台
	 * @param paramsToShare
	 *            分享的内容集合，通过键值对设置参数
	 */
	public void onShare(Platform platformToShare,
			Platform.ShareParams paramsToShare);
}
