/*
 * Keeps one process-wide current offer for the lock screen and the floating window. startGetOffer
 * runs getOffer on a new thread, stores the result only when it is non-null and broadcasts success
 * or failure. notiUseOffer clears the stored offer and broadcasts that it was used. The running
 * flag keeps at most one fetch in flight at a time.
 */
package com.garveren.lock.service;

import android.content.Context;
import android.content.Intent;

import com.garveren.lock.comm.Comment;
import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.util.HttpUtil;
import com.garveren.lock.util.JsonUtil;
import com.garveren.lock.util.LogHelper;
import com.garveren.lock.util.ProxyConfig;
import com.garveren.lock.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 锁屏与悬浮窗当前的offer：从offer服务器获取，获取到后广播"spz_getoffer"，失败广播"faile_getoffer"，
 * 使用后广播"spz_useroffer"
 */
public class LockService {
	private static LockService lockService;
	private Context context;
	/**
	 * A failed fetch leaves the previous offer in place, because only a non-null result replaces
	 * it.
	 */
	private OfferObject offerobject;
	private volatile boolean running = false;

	private LockService(Context context) {
		// Keeps the application Context so the singleton holds no Activity; the first caller's
		// Context is the one used.
		this.context = context.getApplicationContext();
	}

	public static synchronized LockService getLockService(Context context) {
		if (lockService == null) {
			lockService = new LockService(context);
		}
		return lockService;
	}

	public OfferObject getOfferobject() {
		return offerobject;
	}

	/**
	 * 后台获取下一个offer，正在获取时不重复请求
	 * 
	 * @param time 发起请求的时间
	 */
	public synchronized void startGetOffer(final long time) {
		// The synchronized check-and-set means concurrent callers start at most one thread;
		// running is volatile because the worker thread resets it.
		if (running) {
			return;
		}
		running = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// time is only written to the log.
				Log_I("startGetOffer:" + time);
				OfferObject offer = getOffer();
				if (offer != null) {
					offerobject = offer;
				}
				// Reset before the broadcast, so a receiver reacting to it can start the next
				// fetch.
				running = false;
				context.sendBroadcast(new Intent(offer != null ? "spz_getoffer" : "faile_getoffer"));
			}
		}).start();
	}

	/**
	 * offer已被使用
	 */
	public void notiUseOffer() {
		offerobject = null;
		context.sendBroadcast(new Intent("spz_useroffer"));
	}

	private OfferObject getOffer() {
		// Base parameters come from Comment.getParams, plus the channel from the UMENG_CHANNEL
		// meta-data and two fixed flags.
		Map<String, Object> map = Comment.getParams(context);
		map.put("channel", Utils.getMetaByKey(context, "UMENG_CHANNEL"));
		map.put("server", "1");
		map.put("active_type", "1");
		String data = HttpUtil.sendHTTPSRequestByMap(map, ProxyConfig.PROXY_SPZ_OFFER, context, false, true);
		if (data == null) {
			return null;
		}
		OfferObject offer = null;
		try {
			JSONObject obj = new JSONObject(data);
			// Any code other than 200 is logged and yields null; a JSONException thrown after
			// offer was built returns that partly filled offer, with haveAd not set.
			if (obj.getInt("code") != 200) {
				Log_I("offer code:" + obj.getInt("code"));
				return null;
			}
			String result = obj.getString("result");
			offer = JsonUtil.jsonToOfferInfoList(context, result);
			if (offer != null) {
				// JsonUtil leaves out what the offer pages read besides the basic fields
				JSONObject list = new JSONObject(result).getJSONObject("offerlist");
				// The opt getters fall back to 0, false, "" or a null array instead of throwing.
				offer.setSum(list.optInt("sum"));
				offer.setImp_callback_urls(toList(list.optJSONArray("imp_callback_urls")));
				offer.setClk_allback_urls(toList(list.optJSONArray("clk_allback_urls")));
				offer.setBottom_ad_type(list.optInt("bottom_ad_type"));
				offer.setFree_adv_offer_count(list.optInt("free_adv_offer_count"));
				offer.setIs_free(list.optBoolean("is_free"));
				offer.setApp_desc(list.optString("app_desc"));
				offer.setFrom(list.optString("from"));
				offer.setHtml(list.optString("html"));
				offer.setScript(list.optString("script"));
				offer.setToken(list.optString("token"));
				offer.setServer_time(list.optString("server_time"));
				offer.setHaveAd(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return offer;
	}

	/**
	 * A null array gives an empty list; each element is turned into text with optString.
	 */
	private List<String> toList(JSONArray array) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	void Log_I(String log) {
		LogHelper.Log_I(getClass().getSimpleName(), log);
	}
}
