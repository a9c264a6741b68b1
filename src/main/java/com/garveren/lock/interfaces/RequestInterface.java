/*
 * Wraps the app's server calls and its local preference cache. Each request method builds a
 * parameter map with getParms, adds the stored user id and its own fields, and posts the JSON
 * through SPZService.send2Proxy under an action name. It then passes the reply to isContinue,
 * which shows toasts and returns true only for code 200. After that the method reads the reply's
 * "result" field or returns "", -1 or another failure value. The cash, share-code, reset and
 * SelfActive calls run updateInfoVersion, which stamps a new INFO_VERSION, so later getItemJCache
 * reads of saveItemJCache entries come back empty. formateHisData reshapes a history reply into
 * per-day totals and lists, and clickToJFQPage picks the ChannelAdpter for an adv code and keeps
 * it in a static field for getAdpter.
 */
package com.garveren.lock.interfaces;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garveren.lock.adapter.BeiduoAdapter;
import com.garveren.lock.adapter.ChannelAdpter;
import com.garveren.lock.adapter.DaniaoAdapter;
import com.garveren.lock.adapter.DianLeAdapter;
import com.garveren.lock.adapter.DianruAdapter;
import com.garveren.lock.adapter.GuomengAdapter;
import com.garveren.lock.adapter.MidiAdapter;
import com.garveren.lock.adapter.TestAdapter;
import com.garveren.lock.adapter.Video_YoumiAdapter;
import com.garveren.lock.adapter.WinadsAdapter;
import com.garveren.lock.adapter.YouMiAdpter;
import com.garveren.lock.adapter.ZhimengAdapter;
import com.garveren.lock.adapter.ZhongyiAdapter;
import com.dalnoria.deviceinfo.EndUser;
import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.service.ActiveService;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.util.ComparatorHistoryItems;
import com.garveren.lock.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 概　　述：请求接口类<br />
 */
@SuppressLint("SimpleDateFormat")
public class RequestInterface {
	public static final String TELVERIFYCHECK_ACTION = "TelVerifyCheck";// 绑定手机号校验
	public static final String SENDCODE_ACTION = "TelVerify";// 获取随机码
	public static final String GETUSERINFO_ACTION = "Profile";// 获取用户信息
	public static final String GETSHARECOUNT_ACTION = "ShareCount";/* 获取分享次数的分享地址 */
	public static final String GETSENDCODECOUNT_ACTION = "TelSmsSurplus";/* 获取短信验证码发送剩余次数 */
	public static final String SHARECODE_ACTION = "ShareCode";// 提交分享邀请码
	public static final String HISTORY_ACTION = "History";// 历史统计
	public static final String TASKSURPLUS_ACTION = "TaskSurplus";// 选择任务统计
	public static final String DUIBAHREF_ACTION = "DuibaHref";// 提取积分兑换
	public static final String RESETPW_ACTION = "ResetPw";// 重置密码
	public static final String CHANGESECPW_ACTION = "ChangeSecPw";// 修改密码
	public static final String SIGNLIST_ACTION = "SignList";// 签到列表
	public static final String SHAREACTIVITYRANKED_ACTION = "ShareActivityRanked";// 分享排名
	public static final String DAILYTASK_ACTION = "DailyTask";// 每日任务
	public static final String DAILYTASKAWARD_ACTION = "DailyTaskAward";// 完成每日任务
	public static final String SELFOFFER_ACTION = "SelfOffer";/*激励广告列表接口*/

	/**
	 * Last adapter chosen by clickToJFQPage. All callers share it, each call replaces it, and it
	 * stays null until the first call.
	 */
	private static ChannelAdpter adpter = null;

	/**
	 * 概　　述：获取用户信息，获取成功后缓存在ItemJCache.userProfile中</br>
	 *
	 * @throws JSONException
	 */
	public static String getUserProfile(Context context, String userId)
			throws JSONException {
		// Reads the profile from the versioned cache. It comes back empty when nothing is stored
		// or when INFO_VERSION has changed since it was saved, and only then is the server asked.
		String result = RequestInterface.getItemJCache(context,
				"ItemJCache.userProfile");
		// 判断是否已经获取过用户信息
		if (StringUtil.isEmpty(result)) {
			// The current time as text. It is stored as savedDeviceInfo after a good reply and
			// compared below to decide whether to send the full device info.
			String device_info = String.valueOf(new Date());
			Map<String, Object> map = RequestInterface.getParms(context,
					new SPZService(context));
			map.put("user_id", userId);
			// getItemJ never returns null, so the equals call below cannot throw on a missing
			// value.
			String savedDeviceInfo = RequestInterface.getItemJ(context,
					"savedDeviceInfo", new SPZService(context));
			// When the stored value differs from the time taken above, the device info from
			// SPZService.getInfo is added under device_info as a JSON string.
			if (!savedDeviceInfo.equals(device_info)) {
				JSONObject jInfo = new JSONObject(new SPZService(context)
						.getInfo());
				map.put("device_info", jInfo.toString());
			}
			JSONObject jo = new JSONObject(map);
			Log.e("获取用户信息的参数", jo.toString());
			Log.e("获取用户信息的action", GETUSERINFO_ACTION);
			String data = new SPZService(context).send2Proxy(jo.toString(),
					GETUSERINFO_ACTION);
			// On a failed reply isContinue has already shown a toast, and result keeps the empty
			// value read from the cache, so the caller gets that.
			if (isContinue(context, data)) {
				try {
					JSONObject obj = new JSONObject(data);
					result = obj.getString("result");
					// Only the "result" part is cached, wrapped with the current INFO_VERSION. The
					// next call returns it without a request until updateInfoVersion runs.
					saveItemJCache(context, "ItemJCache.userProfile", result);
					saveItemJ(context, "savedDeviceInfo", device_info);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context,
							"服务器返回内容错误，请稍后再试或联系客服。",
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Log.e("用户信息userProfile的值", result);
		}
		return result;
	}

	/**
	 * 概　　述：获取分享排名</br>
	 */
	public static String ShareActivityRanked(Context context, int share_app) {
		// Sends share_app with the stored user id and returns the reply's result text, or "" on
		// any failure.
		Map<String, Object> map = RequestInterface.getParms(context,
				new SPZService(context));
		map.put("user_id", new SPZService(context).getData("userId"));
		map.put("share_app", share_app);
		JSONObject jo = new JSONObject(map);
		Log.e("分享排名的参数", jo.toString());
		Log.e("分享排名的action", SHAREACTIVITYRANKED_ACTION);
		String data = new SPZService(context).send2Proxy(jo.toString(),
				SHAREACTIVITYRANKED_ACTION);
		if (isContinue(context, data)) {
			try {
				JSONObject obj = new JSONObject(data);
				return obj.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context,
						"服务器返回内容错误，请稍后再试或联系客服。",
						Toast.LENGTH_SHORT).show();
			}
		}
		return "";
	}

	/**
	 * 概　　述：整理历史数据 <br>
	 *
	 * @param serviceJson
	 * @return 包含items、income、request、incomeGame、requestGame的JSON字符串
	 * @throws JSONException
	 */
	public static String formateHisData(String serviceJson) throws JSONException {
		// Empty input returns "" without parsing. Otherwise the reply must hold "income" and
		// "request" arrays, and a missing field throws JSONException to the caller.
		if (StringUtil.isEmpty(serviceJson))
			return "";

		// Every income and request record goes into this one flat list, tagged by type, then
		// sorted and grouped by day below.
		List<Map<String, Object>> item = new ArrayList<Map<String, Object>>();

		Map<String, Object> incomes = new HashMap<String, Object>();// 收入（按天统计）
		Map<String, Object> incomeGame = new HashMap<String, Object>();// 游戏收入（按天统计）
		Map<String, Object> requests = new HashMap<String, Object>();// 支出（按天统计）
		Map<String, Object> requestGame = new HashMap<String, Object>();// 游戏兑换（按天统计）

		String info = new JSONObject(serviceJson).getString("income");
		JSONArray ja1 = new JSONArray(info);

		// Each record also adds its price to its day's total. For example, two income records on
		// one day priced 1.5 and 2.0 leave incomes[day] = 3.5, and if their title is 游戏 the same
		// sum goes to incomeGame.
		for (int count = 0; count < ja1.length(); count++) {
			JSONObject jb1 = ja1.getJSONObject(count);
			Map<String, Object> map1 = new HashMap<String, Object>();

			map1.put("id", jb1.getString("id"));
			map1.put("offer_id", jb1.getString("offer_id"));
			map1.put("act", jb1.getString("act"));
			map1.put("adv", jb1.getString("adv"));
			map1.put("sid", jb1.getString("sid"));
			map1.put("create_time", jb1.getString("create_time"));
			map1.put("act_name", jb1.getString("act_name"));
			map1.put("title", jb1.getString("title"));
			map1.put("type", "income");
			map1.put("money", jb1.getDouble("price"));
			// The day key is the first ten characters of create_time. A create_time shorter than
			// ten characters throws StringIndexOutOfBoundsException.
			map1.put("date", jb1.getString("create_time").substring(0, 10));
			item.add(map1);

			if (!incomes.containsKey(jb1.getString("create_time").substring(0,
					10)))
				incomes.put(jb1.getString("create_time").substring(0, 10),
						jb1.getDouble("price"));
			else {
				// Income totals are stored as Double, so this cast holds only because every put
				// into incomes uses getDouble.
				double monCur = (Double) incomes.get(jb1.getString(
						"create_time").substring(0, 10));
				incomes.put(
						jb1.getString("create_time").substring(0, 10),
						monCur
								+ (jb1.getDouble("price")));

			}

			if ("游戏".equals(jb1.getString("title"))) {
				if (!incomeGame.containsKey(jb1.getString("create_time")
						.substring(0, 10)))
					incomeGame.put(jb1.getString("create_time").substring(0, 10), jb1.getDouble("price"));
				else {
					double monCur = (Double) incomeGame.get(jb1.getString(
							"create_time").substring(0, 10));
					incomeGame.put(jb1.getString("create_time").substring(0, 10), monCur + (jb1.getDouble("price")));
				}
			}
		}


        /*处理支出记录*/
		String info1 = new JSONObject(serviceJson).getString("request");
		// Requests mirror the income loop but read money with getInt, so the request totals are
		// Integer while the income totals are Double.
		JSONArray ja2 = new JSONArray(info1);
		for (int count = 0; count < ja2.length(); count++) {
			JSONObject jb2 = ja2.getJSONObject(count);
			Map<String, Object> map2 = new HashMap<String, Object>();

			map2.put("id", jb2.getString("id"));
			map2.put("type_id", jb2.getString("type_id"));
			map2.put("info", jb2.getString("info"));
			map2.put("status", jb2.getString("status"));
			map2.put("status_output", jb2.getString("status_output"));
			map2.put("create_time", jb2.getString("create_time"));
			map2.put("act_name", jb2.getString("act_name"));
			map2.put("title", jb2.getString("title"));
			map2.put("type", "request");
			map2.put("money", jb2.getInt("money"));
			map2.put("date", jb2.getString("create_time").substring(0, 10));
			item.add(map2);
			if (!requests.containsKey(jb2.getString("create_time").substring(0,
					10)))
				requests.put(jb2.getString("create_time").substring(0, 10),
						jb2.getInt("money"));
			else {
				// The Integer cast matches the getInt puts. For example, requests of 10 and 20 on
				// one day give requests[day] = 30.
				int monCur = (Integer) requests.get(jb2.getString("create_time")
						.substring(0, 10));
				requests.put(jb2.getString("create_time").substring(0, 10),
						monCur + (jb2.getInt("money")));
			}
			if ("游戏".equals(jb2.getString("title"))) {
				if (!requestGame.containsKey(jb2.getString("create_time")
						.substring(0, 10)))
					requestGame.put(jb2.getString("create_time").substring(0,
							10), jb2.getInt("money"));
				else {
					int monCur = (Integer) requestGame.get(jb2.getString(
							"create_time").substring(0, 10));
					requestGame.put(jb2.getString("create_time").substring(0,
									10),
							monCur + (jb2.getInt("money")));
				}
			}
		}
		// Ordering comes from ComparatorHistoryItems. The loop below walks the sorted list from
		// the end, so each day's list holds its records in the reverse of the comparator's order.
		ComparatorHistoryItems cHistory = new ComparatorHistoryItems();
		Collections.sort(item, cHistory);

		Map<String, Object> objMap = new HashMap<String, Object>();
		for (int count = item.size() - 1; count >= 0; count--) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> mm = item.get(count);
			String date = mm.get("date").toString();
			// The first record of a day starts a new list, and later ones append to that day's
			// existing list. Putting the same list reference back changes nothing.
			if (!objMap.containsKey(date)) {
				list.add(mm);
				objMap.put(date, list);
			} else {
				List<Map<String, Object>> objList = (List<Map<String, Object>>) objMap
						.get(date);
				objList.add(mm);
				objMap.put(date, objList);
			}
		}

		// Gson serializes the nested maps into one object: items keyed by day, plus the four
		// per-day total maps.
		Map<String, Object> re = new HashMap<String, Object>();
		re.put("items", objMap);
		re.put("income", incomes);
		re.put("request", requests);
		re.put("incomeGame", incomeGame);
		re.put("requestGame", requestGame);

		Gson gson = new Gson();
		return gson.toJson(re);
	}

	/**
	 * 概　　述：选择任务统计</br>
	 *
	 * @return 失败时返回-1
	 */
	public static int checkTaskList(Context context, String adv) {

		// Returns the server's integer result for the given adv, or -1 when the request fails or
		// the reply cannot be read.
		Map<String, Object> map = RequestInterface.getParms(context,
				new SPZService(context));
		map.put("user_id", new SPZService(context).getData("userId"));
		map.put("adv", adv);
		JSONObject jo = new JSONObject(map);
		Log.e("选择任务的参数", jo.toString());
		Log.e("选择任务的action", TASKSURPLUS_ACTION);
		String data = new SPZService(context).send2Proxy(jo.toString(),
				TASKSURPLUS_ACTION);
		if (isContinue(context, data)) {
			try {
				JSONObject obj = new JSONObject(data);
				return obj.getInt("result");
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context,
						"服务器返回内容错误，请稍后再试或联系客服。",
						Toast.LENGTH_SHORT).show();
			}
		}
		return -1;
	}

	/**
	 * 概　　述：提取积分兑换 <br>
	 */
	public static String cashDuibaHref(Context context, int typeId, String secPw) {
		// Sends the stored user id, the type id and the secondary password, and returns the
		// reply's result text, or "" on failure.
		Map<String, Object> map = RequestInterface.getParms(context,
				new SPZService(context));
		map.put("user_id", new SPZService(context).getData("userId"));
		map.put("type_id", typeId);
		map.put("sec_password", secPw);
		JSONObject jo = new JSONObject(map);
		// 日志中不输出密码
		Map<String, Object> logMap = new HashMap<String, Object>(map);
		logMap.remove("sec_password");
		Log.e("DuibaHref的参数", new JSONObject(logMap).toString());
		Log.e("DuibaHref的action", DUIBAHREF_ACTION);
		String data = new SPZService(context).send2Proxy(jo.toString(),
				DUIBAHREF_ACTION);
		if (isContinue(context, data)) {
			try {
				// A new INFO_VERSION is stored before the reply is parsed, so the cached profile
				// is dropped even if reading result then fails.
				RequestInterface.updateInfoVersion(context);
				JSONObject obj = new JSONObject(data);
				return obj.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context,
						"服务器返回内容错误，请稍后再试或联系客服。",
						Toast.LENGTH_SHORT).show();
			}
		}
		return "";
	}

	/**
	 * 概　　述：提交提现申请(非Duiba) <br>
	 *
	 * @param typeId
	 * @param secPw
	 * @param account
	 * @param money 以元为单位，提交时乘以100
	 */
	public static String CashRequest(Context context, int typeId,
			String secPw, String account, int money) {
		Map<String, Object> map = RequestInterface.getParms(context,
				new SPZService(context));
		map.put("user_id", new SPZService(context).getData("userId"));
		map.put("type_id", typeId);
		map.put("sec_password", secPw);
		map.put("info", account);
		// Money goes out multiplied by 100, so 5 becomes 500. The product has to fit in an int, so
		// inputs above 21474836 wrap.
		map.put("money", money * 100);
		JSONObject jo = new JSONObject(map);
		// 日志中不输出密码
		Map<String, Object> logMap = new HashMap<String, Object>(map);
		logMap.remove("sec_password");
		Log.e("CashRequest的参数", new JSONObject(logMap).toString());
		Log.e("CashRequest的action", "CashRequest");
		String data = new SPZService(context).send2Proxy(jo.toString(),
				"CashRequest");
		if (isContinue(context, data)) {
			try {
				RequestInterface.updateInfoVersion(context);
				JSONObject obj = new JSONObject(data);
				return obj.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context,
						"服务器返回内容错误，请稍后再试或联系客服。",
						Toast.LENGTH_SHORT).show();
			}
		}
		return "";
	}

	/**
	 * 概　　述：提交分享邀请码 <br>
	 *
	 * @param code
	 * @param fill
	 */
	public static String submitShareCode(Context context, String code, int fill) {
		Map<String, Object> map = RequestInterface.getParms(context,
				new SPZService(context));
		map.put("user_id", new SPZService(context).getData("userId"));
		map.put("share_code", code);
		map.put("fill", fill);
		JSONObject jo = new JSONObject(map);
		Log.e("分享邀请码的参数", jo.toString());
		Log.e("分享邀请码的action", SHARECODE_ACTION);
		String data = new SPZService(context).send2Proxy(jo.toString(),
				SHARECODE_ACTION);
		if (isContinue(context, data)) {
			try {
				// INFO_VERSION is updated both before and after reading the result. Each update
				// stores the current time, so the cache is invalid either way.
				RequestInterface.updateInfoVersion(context);
				JSONObject obj = new JSONObject(data);
				String result = obj.getString("result");
				RequestInterface.updateInfoVersion(context);
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context,
						"服务器返回内容错误，请稍后再试或联系客服。",
						Toast.LENGTH_SHORT).show();
			}
		}
		return "";
	}

	/**
	 * 概　　述：重置密码，成功返回0，失败返回-1<br>
	 */
	public static int ResetPw(Context context, String code) {
		// The reply body is not read. Success is decided by isContinue alone, giving 0 after
		// INFO_VERSION is renewed, or -1 otherwise.
		Map<String, Object> map = RequestInterface.getParms(context,
				new SPZService(context));
		map.put("user_id", new SPZService(context).getData("userId"));
		map.put("scode", code);
		JSONObject jo = new JSONObject(map);
		Log.e("重置密码的参数", jo.toString());
		Log.e("重置密码的action", RESETPW_ACTION);
		String data = new SPZService(context).send2Proxy(jo.toString(),
				RESETPW_ACTION);
		if (isContinue(context, data)) {
			try {
				RequestInterface.updateInfoVersion(context);
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context,
						"服务器返回内容错误，请稍后再试或联系客服。",
						Toast.LENGTH_SHORT).show();
			}
		}
		return -1;
	}

	/**
	 * 概　　述：提交提现申请，typeId为5且money为0时走Duiba兑换 <br>
	 *
	 * @param typeId
	 * @param account
	 * @param secPw
	 * @param money
	 */
	public static String submitCashRequest(Context context, int typeId,
			String account, String secPw, int money) {
		// Type 5 with zero money goes to cashDuibaHref and drops the account. For example, type 5
		// with money 0 takes that path, while type 5 with money 10 goes to CashRequest, which
		// sends 1000.
		if (typeId == 5 && money == 0)
			return RequestInterface.cashDuibaHref(context, typeId, secPw);
		else
			return RequestInterface.CashRequest(context, typeId, secPw,
					account, money);
	}

	/**
	 * 概　　述：获取app或者视频详细信息 <br>
	 */
	public static String getAppActive(Context context) {
		// Requests the Offer action with server and active_type both fixed to "1", and returns the
		// result text or "".
		Map<String, Object> map = RequestInterface.getParms(context,
				new SPZService(context));
		map.put("user_id", new SPZService(context).getData("userId"));
		map.put("server", "1");
		map.put("active_type", "1");
		JSONObject jo = new JSONObject(map);
		Log.e("获取app详细的参数", jo.toString());
		Log.e("获取app详细的action", "Offer");
		String data = new SPZService(context).send2Proxy(jo.toString(), "Offer");
		if (isContinue(context, data)) {
			try {
				JSONObject obj = new JSONObject(data);
				return obj.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context,
						"服务器返回内容错误，请稍后再试或联系客服。",
						Toast.LENGTH_SHORT).show();
			}
		}
		return "";
	}

	/**
	 * 概　　述：自传广告安装提交 <br>
	 */
	public static String SelfInstall(Context context, String offer_id) {
		// Sends the offer id with active_type "1" under the SelfInstall action, and returns the
		// result text or "".
		Map<String, Object> map = RequestInterface.getParms(context,
				new SPZService(context));
		map.put("user_id", new SPZService(context).getData("userId"));
		map.put("server", "1");
		map.put("offer_id", offer_id);
		map.put("active_type", "1");
		JSONObject jo = new JSONObject(map);
		Log.e("安装提交的参数", jo.toString());
		Log.e("安装提交的action", "SelfDetail");
		String data = new SPZService(context).send2Proxy(jo.toString(),
				"SelfInstall");
		if (isContinue(context, data)) {
			try {
				JSONObject obj = new JSONObject(data);
				return obj.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context,
						"服务器返回内容错误，请稍后再试或联系客服。",
						Toast.LENGTH_SHORT).show();
			}
		}
		return "";
	}

	/**
	 * 概　　述：自传app打开或者激活，成功返回1，失败返回-1 <br>
	 *
	 * @param type 作为active_type提交
	 */
	public static int SelfActive(Context context, String offer_id, String sk,
			int type) {
		// Unlike SelfInstall, active_type comes from type as an int. Success needs only a code 200
		// reply, after which INFO_VERSION is refreshed and 1 is returned.
		Map<String, Object> map = RequestInterface.getParms(context,
				new SPZService(context));
		map.put("user_id", new SPZService(context).getData("userId"));
		map.put("server", "1");
		map.put("offer_id", offer_id);
		map.put("sk", sk);
		map.put("active_type", type);
		JSONObject jo = new JSONObject(map);
		Log.e("安装提交的参数", jo.toString());
		Log.e("安装提交的action", "SelfActive");
		String data = new SPZService(context).send2Proxy(jo.toString(),
				"SelfActive");
		if (isContinue(context, data)) {
			RequestInterface.updateInfoVersion(context);
			return 1;
		}
		return -1;
	}

	/**
	 * 概　　述：永久保存 <br>
	 */
	public static void saveItemJ(Context context, String item, String json) {
		// Writes the value as given through the static SPZService.saveData; context is not used.
		SPZService.saveData(item, json);
	}

	/**
	 * 概　　述：缓存区保存，附带当前INFO_VERSION <br>
	 */
	public static void saveItemJCache(Context context, String item, String json) {
		// The stored value is a JSON object holding the current INFO_VERSION and the data, which
		// getItemJCache compares against later.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("INFO_VERSION",
				new SPZService(context).getData("INFO_VERSION"));
		map.put("data", json);
		SPZService.saveData(item, new JSONObject(map).toString());
	}

	/**
	 * 概　　述：读取永久保存的JSON值，无效时返回空串 <br>
	 */
	public static String getItemJ(Context context, String item, SPZService spz) {
		// Stored text is returned only if it parses as a JSON object, and then in JSONObject's
		// serialization. An empty, missing or non-object value gives "".
		String data = spz.getData(item);
		if (!StringUtil.isEmpty(data))
			try {
				return new JSONObject(data).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return "";
	}

	/**
	 * 概　　述：获取item值 <br>
	 */
	public static String getItem(Context context, String item) {
		// Returns the raw stored string, with an empty value mapped to "".
		String data = new SPZService(context).getData(item);
		return StringUtil.isEmpty(data) ? "" : data;
	}

	/**
	 * 概　　述：获取缓存的item值，INFO_VERSION不一致时返回空串 <br>
	 */
	public static String getItemJCache(Context context, String item) {
		// Reads the wrapper written by saveItemJCache. The data comes back only when its
		// INFO_VERSION equals the one stored now; a mismatch, a missing key or bad JSON gives "".
		String data = new SPZService(context).getData(item);
		if (!StringUtil.isEmpty(data))
			try {
				String vString = new JSONObject(data).getString("INFO_VERSION");
				String sysV = new SPZService(context).getData("INFO_VERSION");
				if (vString.equals(sysV)) {
					return new JSONObject(data).getString("data");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return "";
	}

	/**
	 * 概　　述：获取缓存的item值，INFO_VERSION不一致时返回空串 <br>
	 */
	public static String getItemJCache(Context context, String item,
			SPZService spz) {
		// Same check as the other overload, but both values are read through the SPZService the
		// caller passes in.
		String data = spz.getData(item);
		if (!StringUtil.isEmpty(data))
			try {
				String vString = new JSONObject(data).getString("INFO_VERSION");
				String sysV = spz.getData("INFO_VERSION");
				if (vString.equals(sysV)) {
					return new JSONObject(data).getString("data");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return "";
	}

	/**
	 * Checks a server reply and shows feedback, returning true only for code 200. An empty reply
	 * shows a network toast, code 565 clears the sp_js preferences, and any other code shows the
	 * msg field nested inside result.
	 */
	public static boolean isContinue(Context context, String data) {
		String msg = "";
		boolean isOk = false;
		String result = "";
		if (StringUtil.isEmpty(data)) {
			Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
			return isOk;
		}

		try {
			JSONObject obj = new JSONObject(data);


			// getInt throws if code is missing or not numeric, which lands in the catch below.
			if (obj.getInt("code") == 200)
				isOk = true;
			else if(obj.getInt("code") == 565){
				// Code 565 wipes every entry in the sp_js preference file and returns false
				// without a toast.
				SharedPreferences sp = context.getSharedPreferences(
						"sp_js", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
			}else {
				// result is assigned before msg is parsed. So if msg is missing, the catch below
				// shows the raw result text; if result itself is missing, the toast text is empty.
				result = obj.getString("result");
				msg = new JSONObject(result).getString("msg");
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
		}

		return isOk;
	}

	/**
	 * 概　　述：获取data是否继续执行 <br>
	 *
	 * @param data
	 * @return
	 */
	public static boolean isContinue(String data) {
		// Quiet variant: true only for a parsable reply with code 200, with no toasts and no
		// preference changes.
		if (StringUtil.isEmpty(data))
			return false;
		try {
			JSONObject obj = new JSONObject(data);
			if (obj.getInt("code") == 200)
				return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 概　　述：获取基本参数 <br>
	 */
	public static Map<String, Object> getParms(Context context,
			SPZService spzService) {
		// Base fields for the requests: device_id from the EndUser imei, versionCode and channel.
		// Callers add user_id and their own fields on top.
		Map<String, Object> map = new HashMap<String, Object>();
		EndUser endUser = spzService.getEndUser();
		map.put("device_id", endUser.imei);
		map.put("versionCode", endUser.appVersionCode);
		map.put("channel", endUser.channel);
		return map;
	}

	public static void updateInfoVersion(Context context) {
		// Stores the current time in milliseconds as INFO_VERSION. Cache entries keep the version
		// they were saved with, so each getItemJCache read after this returns "" until that item
		// is saved again.
		Date d = new Date();
		saveItemJ(context, "INFO_VERSION", String.valueOf((d.getTime())));
	}

	public static void clickToJFQPage(Context context, String adv, int yMoney) {

		OfferObject offer = new OfferObject();
		// Integer.parseInt throws NumberFormatException for a non-numeric adv, before any adapter
		// is set.
		int adv_int = Integer.parseInt(adv);
		offer.setAdv(adv_int);
		// The shared ActiveService is given the offer before an adapter is built for it.
		ActiveService activeService = ActiveService.getInstance();
		activeService.init(context, offer);
		if (offer != null) {
			// Each listed adv code maps to one ChannelAdpter subclass. Only code 21 also copies
			// yMoney into the offer price first.
			switch (offer.getAdv()) {
				case 25:
					adpter = new DianruAdapter(context, offer);
					break;
				case 23:
					adpter = new GuomengAdapter(context, offer);
					break;
				case 3:
					adpter = new ZhimengAdapter(context, offer);
					break;
				case 6:
					adpter = new YouMiAdpter(context, offer);
					break;
				case 10:
					adpter = new MidiAdapter(context, offer);
					break;
				case 11:
					adpter = new DaniaoAdapter(context, offer);
					break;
				case 12:
					adpter = new WinadsAdapter(context, offer);
					break;
				case 16:
					adpter = new DianLeAdapter(context, offer);
					break;
				case 22:
					adpter = new ZhongyiAdapter(context, offer);
					break;
				case 21:
					offer.setPrice(yMoney);
					adpter = new Video_YoumiAdapter(context, offer);
					break;
				case 24:
					adpter = new BeiduoAdapter(context, offer);
					break;
				default:
					// Unknown codes still get a TestAdapter, report the bad code to the analytics
					// error log, show a toast and finish the screen. The cast needs context to be
					// an Activity, otherwise it throws ClassCastException.
					adpter = new TestAdapter(context, offer);
					MobclickAgent.reportError(context,
							"Adv参数不合法：" + offer.getAdv());
					Toast.makeText(context,
							"服务器传输参数错误！",
							Toast.LENGTH_LONG).show();
					((Activity) context).finish();
					break;
			}
		}

		// goin runs on whichever adapter the switch chose, including the fallback for unknown
		// codes.
		adpter.goin(context);

	}

	/**
	 * Returns the adapter from the latest clickToJFQPage call, or null if it has not run.
	 */
	public static ChannelAdpter getAdpter() {
		return adpter;
	}
}
