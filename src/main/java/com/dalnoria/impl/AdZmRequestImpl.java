/*
 * Fetches ad slot configuration from a web API and, separately, ad content and click URLs from a
 * second ad API. The constructor reads a key and identity from app metadata. It also derives a
 * position label from where adv sits in the type array, and that label prefixes toasts and error
 * texts. requestZmAdConfig posts user and device fields, then parses the JSON reply into a
 * ZmAdConfig; on any exception it falls back to a 20-second refresh. requestGdtZmAd and
 * requestGdtClickUrl build their own parameters from device fields and return an ad object or a
 * click URL.
 */
package com.dalnoria.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garveren.lock.entity.BaiduData;
import com.garveren.lock.entity.EndUser;
import com.garveren.lock.util.HttpUtil;
import com.garveren.lock.util.PhoneUtil;
import com.garveren.lock.util.ProxyConfig;
import com.dalnoria.config.AdConfig;
import com.dalnoria.config.Constant;
import com.dalnoria.entity.ZmAd;
import com.dalnoria.entity.ZmAdConfig;
import com.dalnoria.helper.MD5Helper;
import com.dalnoria.util.LogUtil;
import com.dalnoria.util.Utils;
import com.dalnoria.zmadapi.AdZmRequestInter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class AdZmRequestImpl extends AdZmRequestInter {

	private Context context;
	private int adv;
	private String key;
	private String identity;
	private Handler textHandler;
	/**
	 * Position label set by getLocation: empty for one slot or more than three, otherwise top,
	 * middle or bottom by index.
	 */
	private String which;
	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文对象
	 * @param adv
	 *            广告类型
	 * @param type
	 *            广告平台组
	 */
	public AdZmRequestImpl(Context context, int adv, int[] type,
			Handler textHandler) {
		this.context = context;
		key = Utils.getMetaByKey(context, "ZMAD_KEY");
		identity = Utils.getMetaByKey(context, "ZMAD_IDENTITY");
		this.adv = adv;
		this.textHandler = textHandler;
		getLocation(adv, type);

	}

	/**
	 * Example: with type {5,7,9} and adv 7, count is 3 and index is 1, so which becomes the middle
	 * label. With type {5,7} and adv 5, which becomes the top label.
	 */
	private void getLocation(int adv, int[] type) {
		int count = type.length;
		int index = getIndex(adv, type);
		switch (count) {
		case 1:
			which = "";
			break;
		case 2:
			if (index == 0) {
				which = "上部";
			}
			if (index == 1) {
				which = "下部";
			}
			break;
		case 3:
			if (index == 0) {
				which = "上部";
			}
			if (index == 1) {
				which = "中部";
			}
			if (index == 2) {
				which = "下部";
			}
			break;
		default:
			which = "";
			break;
		}
	}

	/**
	 * Linear search that returns the first position of adv in type, or -1 if adv is absent.
	 */
	private int getIndex(int adv, int[] type) {
		int tmp = -1;
		for (int i = 0; i < type.length; i++) {
			if (adv == type[i]) {
				tmp = i;
				break;
			}
		}
		return tmp;
	}

	/**
	 * 向webapi请求广告
	 */
	@Override
	public ZmAdConfig requestZmAdConfig() {
		ZmAdConfig config = null;
		String url = null;
		try {
			url = sendAdRequestToService();
			config = getConfigFromService(url);
		} catch (Exception e2) {
			e2.printStackTrace();
			System.out.println("url----->" + url);
			showToast(which + "广告将于20秒后刷新");
			config = new ZmAdConfig();
			config.setFlush_time(20);
		}
		return config;
	}

	/**
	 * Toasts must show on the main thread, so the text is posted to a handler on the context's
	 * main looper; this lets callers use it from worker threads.
	 */
	private synchronized void showToast(final String string) {
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
			}
		});

	}

	private String sendAdRequestToService()
			throws UnsupportedEncodingException {
		// Adds user, device, version, token, user agent, Android ID, key, identity and slot fields
		// to the map returned by getData; that map is cast unchecked to string keys.
		BaiduData data = BaiduData.getInstance(context);
		@SuppressWarnings("unchecked")
		HashMap<String, Object> hashmap = (HashMap<String, Object>) data
				.getData();
		hashmap.put("user_id", com.garveren.lock.util.Utils.getUserId(context));
		hashmap.put("device_id",
				PhoneUtil.getDeviceId(context));
		hashmap.put("versionCode", com.garveren.lock.util.Utils
				.getVersionInfo(context).versionCode);
		hashmap.put("token_basic", HttpUtil
				.getTokenBasic(context));
		hashmap.put("bd2_ua", EndUser.getInstance(context).userAgent);
		hashmap.put("bd2_ai", HttpUtil.getAndroidID(context));
		hashmap.put("sim", 1);
		hashmap.put("key", key);
		hashmap.put("identity", identity);
		hashmap.put("device", "");
		hashmap.put("adv", adv);
		return com.dalnoria.util.HttpUtil
				.sendHTTPSRequestByMap(hashmap, ProxyConfig.PROXY_SPZ
						+ "ImpOffer", context);
	}

	private ZmAdConfig getConfigFromService(String returnString)
			throws JSONException {
		ZmAdConfig zmadconfig = new ZmAdConfig();
		if (returnString == null) {
			throw new JSONException("url为空");
		}
		JSONObject jsonobject = new JSONObject(returnString);
		int code = jsonobject.getInt("code");
		// A non-200 code passes the result text, prefixed with the bracketed label, as message
		// what 3. It is passed by calling textHandler.handleMessage directly, so the handler runs
		// on the current thread rather than being queued. A flush_time of -1 marks this outcome.
		if (code != 200) {// 错误信息
			String errorString = jsonobject.getString("result");
			String core = "[" + which + "]" + errorString;
			Message msg = textHandler.obtainMessage();
			msg.what = 3;
			msg.obj = core;
			textHandler.handleMessage(msg);
			zmadconfig.setFlush_time(-1);
		} else {// 成功，进行赋值
			JSONObject result = jsonobject.getJSONObject("result");
			// client arrives as a string. A non-numeric value throws NumberFormatException, which
			// requestZmAdConfig's catch turns into the 20-second fallback.
			int client = Integer.parseInt(result.getString("client"));
			ZmAdConfig config = new ZmAdConfig();
			int adv = result.getInt("adv");
			config.setAdv(adv);
			config.setImp_number(result.getInt("imp_number"));
			config.setImp_totle(result.getInt("imp_total"));
			config.setServer_time(result.getString("server_time"));
			config.setIsClickAble(result.getInt("clkable"));// 是否可点击
			// Example: imp_time 30 with frame_time 5 gives a flush_time of 35 when clkable is 1,
			// and 30 when clkable is 0 because frame_time is then never read.
			int flush_time = result.getInt("imp_time");
			config.setCanActive(false);
			if (result.getInt("clkable") == 1) {
				config.setCanActive(true);// 可以点击
				int frame_time = result.getInt("frame_time");
				config.setFrame_time(frame_time);
				flush_time = flush_time + frame_time;
			}
			config.setFlush_time(flush_time);
			// Maps appid to appkey, posid to appsec and posttype to apptype, and copies posw and
			// posh as the size.
			if (client == 1) {
				config.setAppkey(result.getString("appid"));
				config.setAppsec(result.getString("posid"));
				config.setApptype(result.getInt("posttype"));

				config.setWidth(result.getInt("posw"));
				config.setHeight(result.getInt("posh"));
			} else {
				// For the two adv constants tested here, an offer also gets pk and appname from
				// server_datas. Those are fields setZmAd does not fill for these adv values.
				boolean isBaiDuAdv = adv == Constant.ADV_JieKu_SPZ || adv == Constant.ADV_INMOBI;
				ZmAd zmad = setZmAd(result, adv);
				if (isBaiDuAdv) {
					ZmBaiDuAd baiduAd = (ZmBaiDuAd) zmad;
					if (baiduAd.getHas_offer() == 1) {
						JSONObject json_server_data = result
								.getJSONObject("server_datas");
						zmad.pk = json_server_data.getString("pk");
						zmad.appname=json_server_data.getString("appname");
					}
				}
				config.setZmad(zmad);
			}
			zmadconfig = config;
		}
		return zmadconfig;
	}

	private ZmAd setZmAd(JSONObject result, int adv) throws JSONException {
		// Always builds a ZmBaiDuAd whatever adv is, which is what makes the cast in
		// getConfigFromService valid. server_datas is read only when has_offer is 1.
		ZmAd zmad = new ZmBaiDuAd();
		ZmBaiDuAd baidu = (ZmBaiDuAd) zmad;
		baidu.setDay_limit(result.getInt("day_limit"));
		baidu.setDay_used(result.getInt("day_used"));
		baidu.setHas_offer(result.getInt("has_offer"));
		if (baidu.getHas_offer() == 1) {
			JSONObject json_server_data = result.getJSONObject("server_datas");
			baidu.setBaiduadid(json_server_data.getString("show_url"));
			baidu.setClick_url(json_server_data.getString("click_url"));
			int act = json_server_data.getInt("act");
			baidu.setAct(act);
			if (adv == Constant.ADV_BaiDu_SPZ) {
				baidu.setAppname(json_server_data.getString("title"));
			}
		}
		// The limits and counters below are read for every reply, so a missing key throws
		// JSONException even when there is no offer.
		baidu.setHour_limit(result.getInt("hour_limit"));
		baidu.setHour_used(result.getInt("hour_used"));
		baidu.setImp_time(result.getInt("imp_time"));
		baidu.setMinute_limit(result.getInt("minute_limit"));
		baidu.setMinute_used(result.getInt("minute_used"));
		baidu.setNext_req_interval(result.getInt("next_req_interval"));
		baidu.setOffer_url(result.getString("offer_url"));
		return zmad;
	}

	@Override
	public ZmAd requestGdtZmAd(String appid, String posid, int postype,
			int width, int height) {
		DalnoRiaAd ad = null;
		try {
			HashMap<String, Object> p = new HashMap<String, Object>();
			p.put("adposcount", "1");
			p.put("count", "1");
			p.put("posid", posid);
			p.put("posw", String.valueOf(width));
			p.put("posh", String.valueOf(height));
			p.put("charset", "utf8");
			p.put("datafmt", Constant.useGdtUi ? "html" : "json");
			JSONObject ext = new JSONObject();
			JSONObject req = new JSONObject();
			req.put("apiver", "1.4");
			req.put("appid", appid);
			req.put("c_os", "android");
			req.put("muidtype", 1);
			// The device ID is sent only as an MD5 hash, with muidtype 1.
			String muid = MD5Helper.md5(device.deviceId);
			req.put("muid", muid);
			// Connection code: 1 for Wi-Fi, 2 to 4 for 2G to 4G, else 0. The first true flag wins.
			int conn = 0;
			if (device.networkIsWifi) {
				conn = 1;
			} else if (device.networkIs2G) {
				conn = 2;
			} else if (device.networkIs3G) {
				conn = 3;
			} else if (device.networkIs4G) {
				conn = 4;
			}
			req.put("conn", conn);
			int carrier = 0;
			if (device.isChinaMobile) {
				carrier = 1;
			} else if (device.isChinaUnicom) {
				carrier = 2;
			} else if (device.isChinaTelecom) {
				carrier = 3;
			}
			req.put("carrier", carrier);
			req.put("c_w", device.deviceWidth);
			req.put("c_h", device.deviceHeight);
			req.put("c_device", device.manufacturer + " " + device.model);
			req.put("c_pkgname", device.packageName);
			req.put("postype", postype);
			req.put("c_ori", device.orientation);
			req.put("remoteip", device.ip4);
			req.put("lat", device.latitude);
			req.put("lng", device.longitude);
			req.put("coordtime", device.coordtime);
			req.put("useragent", device.userAgent);
			req.put("referer", "");
			req.put("c_osver", device.osVersion);
			req.put("screen_density", String.valueOf(device.density));
			ext.put("req", req);
			p.put("ext", ext.toString());
			String rs = HttpUtil.sendHTTPSRequestByMap(p,
					AdConfig.REQ_URL, false);
			JSONObject json = new JSONObject(rs);
			int ret = json.getInt("ret");
			int rpt = json.getInt("rpt");
			String msg = json.getString("msg");
			// A non-zero ret or rpt aborts with the message text. Like any parse error, this ends
			// in the catch and a null return.
			if (ret != 0) {
				throw new Exception("API返回出错。Code: " + ret + ", msg: " + msg);
			}
			if (rpt != 0) {
				throw new Exception("API系统异常。Code: " + rpt + ", msg: " + msg);
			}
			// Only the first ad under this posid is used, and an empty list throws and yields
			// null.
			JSONObject adJson = json.getJSONObject("data").getJSONObject(posid)
					.getJSONArray("list").getJSONObject(0);
			ad = new DalnoRiaAd(adJson);
		} catch (Exception e) {
			e.printStackTrace();
			ad = null;
		}
		return ad;
	}

	@Override
	public String requestGdtClickUrl(DalnoRiaAd ad, int down_x, int down_y,
			int up_x, int up_y) throws JSONException, ClientProtocolException,
			IOException {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("acttype", ad.acttype);
		JSONObject s = new JSONObject();
		s.put("down_x", down_x);
		s.put("down_y", down_y);
		s.put("up_x", up_x);
		s.put("up_y", up_y);
		p.put("s", s.toString());
		// The click URL is the ad's rl with acttype and s appended as query parameters; s holds
		// the touch coordinates as JSON text.
		String url = ad.rl + "&" + com.dalnoria.util.HttpUtil.httpBuildQuery(p);
		LogUtil.Log_I("ClkUrl", url);
		// For download ads the built URL is fetched, its dstlink is returned instead and its
		// clickid is stored on the ad. Network and JSON errors propagate to the caller.
		if (ad.isDownload()) {
			String rs = com.dalnoria.util.HttpUtil.httpGet(url);
			LogUtil.Log_I("requestGdtClickUrl", rs);
			JSONObject data = (new JSONObject(rs)).getJSONObject("data");
			url = data.getString("dstlink");
			ad.clickid = data.getString("clickid");
		}
		return url;
	}

}
