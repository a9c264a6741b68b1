/*
 * Builds the common request parameters from the user id, device id, app version code and basic
 * token; each call returns a new HashMap, so a caller can add its own keys without affecting
 * others.
 */
package com.garveren.lock.comm;

import android.content.Context;

import com.garveren.lock.util.HttpUtil;
import com.garveren.lock.util.PhoneUtil;
import com.garveren.lock.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class Comment {

	/**
	 * 请求的基本参数：user_id、device_id、versionCode、token_basic。返回新的Map，调用者可继续添加
	 */
	public static Map<String, Object> getParams(Context context) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", Utils.getUserId(context));
		map.put("device_id", PhoneUtil.getDeviceId(context));
		map.put("versionCode", Utils.getVersionInfo(context).versionCode);
		map.put("token_basic", HttpUtil.getTokenBasic(context));
		return map;
	}
}
