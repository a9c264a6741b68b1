/*
 * Receives the lifecycle callbacks of an ad loader (request, show, activate, download, end and
 * release) and turns them into UI feedback and HTTPS reports. When an ad is shown, it records
 * whether an offer exists, posts an "n/total" progress message to the supplied Handler, and sends
 * impression tracking for the DalnoRiaAd types. If the ad is clickable, it also starts a countdown
 * that later reports the showing and opens a prompt dialog. Activation either hands the collected
 * report data to ImpClickActivity or posts it to the "Active" endpoint, then shows reward notices
 * and launches the installed package. Network work runs on new threads, while toasts and the
 * dialog are posted to the main looper. The fields hasOffer, which, dialog and r are shared across
 * callbacks, so startShowAd must run before showAdSuccess for the dialog decision to hold.
 */
package com.dalnoria.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.Toast;

import com.garveren.lock.activity.ImpAdActivity;
import com.garveren.lock.activity.ImpClickActivity;
import com.garveren.lock.util.HttpUtil;
import com.garveren.lock.util.PhoneUtil;
import com.garveren.lock.util.ProxyConfig;
import com.garveren.lock.util.Utils;
import com.dalnoria.config.AdConfig;
import com.dalnoria.config.Constant;
import com.dalnoria.entity.ZmAd;
import com.dalnoria.entity.ZmAdConfig;
import com.dalnoria.util.LogUtil;
import com.dalnoria.zmadapi.ZmAdSystemListen;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * 用于实现广告各个过程的数据反馈
 *
 */
public class AdZmSystemListenImpl implements ZmAdSystemListen {

	/**
	 * Tracking ids for GDTlogToGdt: 1001 selects the impression request, while 5, 6 and 7 are also
	 * the downloadState values matched in reportDownLoadState and are sent as "actionid".
	 */
	private static final int Gdt_GDT_Imp_Id = 1001;
	private static final int Gdt_GDT_download_start_Id = 5;
	private static final int Gdt_GDT_install_finish_Id = 6;
	private static final int Gdt_GDT_download_finish_Id = 7;

	private static final int Web_GDT_request_Id = 101;
	private static final int Web_GDT_impression_Id = 102;
	private static final int Web_GDT_click_open_Id = 103;
	private static final int Web_GDT_click_download_Id = 104;

	private static final int Web_GDT_download_start_Id = 201;
	private static final int Web_GDT_download_finish_Id = 202;
	private static final int Web_GDT_install_finish_Id = 203;
	/**
	 * r and setDialog cast this context to Activity, so those paths need an Activity context.
	 */
	private Context context;
	/**
	 * Receives progress messages from setTextProgress with what 0 and a String obj.
	 */
	private Handler h;

	/**
	 * Holds the last prompt built by setDialog so that release can cancel it.
	 */
	private AlertDialog dialog = null;

	// 弹窗
	private AlertDialog.Builder ab = null;
	private String tag = getClass().getSimpleName();
	/**
	 * Position label set once in the constructor; it is used in the no-ads toast and is
	 * highlighted in red in the dialog text.
	 */
	private String which;

	/**
	 * Written by startShowAd and read by showAdSuccess; it keeps its previous value for any adv
	 * that startShowAd does not match.
	 */
	private boolean hasOffer = false;

	/***
	 * 数据反馈实现类
	 * 
	 * @param context
	 * @param handler
	 * @param adId
	 *            当前加载的广告类型
	 * @param ids
	 *            所有的广告类型
	 */
	public AdZmSystemListenImpl(Context context, Handler handler, int adId,
			int[] ids) {
		this.h = handler;
		this.context = context;
		// Derives which from the position of adId inside ids.
		getLocation(adId, ids);
	}

	/***
	 * 根据当前广告的adId和所有的广告adId数组，设置弹窗提示信息
	 * 
	 * @param adId
	 *            当前广告的adID
	 * @param ids
	 *            所有的广告的adID
	 */
	private void getLocation(int adId, int[] ids) {
		// Example: ids {7, 9, 11} and adId 9 give length 3 and index 1, so which becomes the
		// middle label. With two ids, index 0 is upper and 1 is lower. One id, or more than three,
		// gives the empty string. If adId is absent, index is -1, no branch matches for 2 or 3
		// ids, and which stays null.
		int length = ids.length;
		int index = getIndex(adId, ids);
		switch (length) {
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

	/***
	 * 在所有的广告中循环知道当前广告
	 * 
	 * @param adId
	 *            当前广告
	 * @param ids
	 *            所有的广告
	 * @return 前广告在位置
	 */
	private int getIndex(int adId, int[] ids) {
		// Returns the first matching position, so duplicate ids resolve to the earliest one; -1
		// means adId is not in ids.
		int index = -1;
		for (int i = 0; i < ids.length; i++) {
			if (adId == ids[i]) {
				index = i;
				break;
			}
		}
		return index;
	}

	// 请求广告
	@Override
	public void startRequestAd() {

		LogUtil.Log_I("startRequestAd");
	}

	// 展示广告
	@Override
	public void startShowAd(ZmAdConfig config) {
		LogUtil.Log_I("startShowAd");
		// For ADV_GDT_SPZ an offer exists when html_snippet is non-null; for the three grouped
		// types, when has_offer equals 1. Other adv values, including ADV_GDT and ADV_BaiDu, leave
		// hasOffer unchanged (false at first), so the no-ads toast appears.
		int Adv = config.getAdv();
		switch (Adv) {

		case Constant.ADV_GDT_SPZ:
			DalnoRiaAd gdTAd = (DalnoRiaAd) config.getZmad();
			this.hasOffer = gdTAd.html_snippet == null ? false : true;
			break;
		case Constant.ADV_BaiDu_SPZ:
		case Constant.ADV_JieKu_SPZ:
		case Constant.ADV_INMOBI:
			ZmBaiDuAd zmBaiDuAd = (ZmBaiDuAd) config.getZmad();
			this.hasOffer = zmBaiDuAd.getHas_offer() == 1 ? true : false;
			break;
		default:
			break;
		}
		if (!this.hasOffer) {
			showToast(this.which + "没广告了.....");
		}
	}

	/***
	 * 设置进度信息，发送给广告上层，传递给用户UI层
	 * 
	 * @param config配置
	 */
	private void setTextProgress(ZmAdConfig config) {
		// Example: imp_number 3 and imp_totle 10 give obj "3/10 ", with a trailing space.
		int imp_number = config.getImp_number();
		int imp_totle = config.getImp_totle();
		Message obtainMessage = this.h.obtainMessage();
		obtainMessage.what = 0;
		obtainMessage.obj = imp_number + "/" + imp_totle + " ";
		h.sendMessage(obtainMessage);
	}

	/***
	 * 广告开始激活前报
	 */
	@Override
	public boolean startActiveAd(ZmAdConfig config) {
		// Returns true only when activation was started here: for DalnoRiaAd types when isDownload
		// is false, and for ZmBaiDuAd types when act is 1. Activation runs on its own thread, so
		// true does not mean it succeeded.
		boolean flag = false;
		LogUtil.Log_I("startActiveAd");
		int Adv = config.getAdv();
		switch (Adv) {

		case Constant.ADV_GDT_SPZ:
		case Constant.ADV_GDT:
			DalnoRiaAd dalnoRiaAd = (DalnoRiaAd) config.getZmad();
			// Download ads are activated later, when reportDownLoadState receives the
			// install-finish state.
			if (dalnoRiaAd.isDownload) {
				flag = false;
			} else {
				flag = true;
				clickAdActive(config);
			}
			break;
		case Constant.ADV_BaiDu_SPZ:
		case Constant.ADV_BaiDu:
		case Constant.ADV_JieKu_SPZ:
		case Constant.ADV_INMOBI:
			ZmBaiDuAd zmBaiDuAd = (ZmBaiDuAd) config.getZmad();
			int act = zmBaiDuAd.getAct();
			if (act == 1) {
				flag = true;
				clickAdActive(config);
			} else {
				flag = false;
			}
			break;
		default:
			flag = false;
		}
		return flag;
	}

	@Override
	public void requestAdFail(ZmAdConfig config) {
		LogUtil.Log_I("requestAdFail");
	}

	@Override
	public void showAdFail(ZmAdConfig config) {
		LogUtil.Log_I("showAdFail");
	}

	@Override
	public void activeAdFail(ZmAdConfig config) {
		LogUtil.Log_I("activeAdFail");
	}

	@Override
	public void requestAdSuccess(ZmAdConfig config) {
		LogUtil.Log_I("requestAdSuccess");
	}

	/***
	 * 广告展示成功时上报
	 */
	@Override
	public void showAdSuccess(ZmAdConfig config) {
		LogUtil.Log_I("showAdSuccess");
		// Only the two DalnoRiaAd types send impression tracking (id 1001).
		int Adv = config.getAdv();
		switch (Adv) {

		case Constant.ADV_GDT_SPZ:
		case Constant.ADV_GDT:
			GDTlogToGdt(Gdt_GDT_Imp_Id, config);
			break;

		default:
			break;
		}
		// 显示进度信息
		setTextProgress(config);

		// 可以点击有数据则显示任务提示框
		if (config.getIsClickAble() == 1) {
			// The prompt needs both a clickable ad and the hasOffer value recorded by the earlier
			// startShowAd.
			if (this.hasOffer) {
				setDialog(config);
			}
		}
	}

	/***
	 * 展示广告成功后向服务器上传扣费、获取返回结果
	 * 
	 * @param config配置
	 */
	private void showAdActive(final ZmAdConfig config) {

		// The request is blocking HTTPS work, so it runs on a new thread; showToast posts back to
		// the main looper.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (config.getZmad() == null) {

					LogUtil.Log_E("生成广告出现问题...");
					return;
				}

				String UserId = Utils.getUserId(context);
				String deviceId = PhoneUtil.getDeviceId(context);
				String token_basic = HttpUtil.getTokenBasic(context);
				int versionCode = Utils.getVersionInfo(context).versionCode;

				String offer_id = null;
				String act = null;

				int Adv = config.getAdv();
				String server_time = config.getServer_time();
				// Every adv other than 40002 and 13 is cast to ZmBaiDuAd, so the ad object must be
				// of that type.
				if (Adv == Constant.ADV_GDT_SPZ || Adv == Constant.ADV_GDT) {
					DalnoRiaAd dalnoRiaAd = (DalnoRiaAd) config.getZmad();
					act = dalnoRiaAd.acttype;
					offer_id = dalnoRiaAd.viewid;
				} else {
					ZmBaiDuAd zmBaiDuAd = (ZmBaiDuAd) config.getZmad();
					act = String.valueOf(zmBaiDuAd.getAct());
					offer_id = zmBaiDuAd.getBaiduadid();
				}

				Map<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("user_id", UserId);
				hashMap.put("device_id", deviceId);
				hashMap.put("token_basic", token_basic);
				hashMap.put("versionCode", versionCode);
				hashMap.put("adv", Adv);
				hashMap.put("act", act);
				hashMap.put("server_time", server_time);

				// The ad id goes out under "show_url" here, while by180Active sends the same value
				// as "offer_id".
				hashMap.put("show_url", offer_id);
				try {

					String sendHTTPSRequestByMap = com.dalnoria.util.HttpUtil
							.sendHTTPSRequestByMap(hashMap,
									ProxyConfig.PROXY_SPZ + "ImpOfferActive",
									context);

					// A null response is treated as a network failure and shown as a toast.
					if (sendHTTPSRequestByMap == null) {
						LogUtil.Log_I("返回信息为空！！");
						showToast("网络异常");
					} else {

						JSONObject jsonObject = new JSONObject(
								sendHTTPSRequestByMap);
						JSONObject result = jsonObject
								.getJSONObject("result");
						// Any non-zero "active" shows a reward notice with the server's price and
						// style. A missing key throws JSONException, which is printed and
						// swallowed.
						int active = result.getInt("active");
						if (active != 0) {

							Utils.showNoti_Reward(
									result.getString("notice_price"),
									result.getString("notice_style"),
									context);

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
		}).start();

	}

	/***
	 * 激活任务后上报，结果上报
	 */
	@Override
	public void activeAdSuccess(ZmAdConfig config) {
		LogUtil.Log_I("activeAdSuccess");
		int Adv = config.getAdv();
		switch (Adv) {

		default:
			break;
		}
	}

	/***
	 * 下载状态
	 */
	@Override
	public void reportDownLoadState(int downloadState, ZmAdConfig config) {
		LogUtil.Log_I("reportDownLoadState,action:" + downloadState);

		int Adv = config.getAdv();
		// States 5, 6 and 7 are forwarded to tracking only for ADV_GDT_SPZ. State 6 (install
		// finish) also triggers activation for every adv. Other states are only logged.
		switch (downloadState) {
		case Gdt_GDT_download_start_Id:
			if (Adv == Constant.ADV_GDT_SPZ) {
				GDTlogToGdt(downloadState, config);
			}
			break;
		case Gdt_GDT_install_finish_Id:
			if (Adv == Constant.ADV_GDT_SPZ) {
				GDTlogToGdt(downloadState, config);
			}
			// 安装激活
			clickAdActive(config);
			break;
		case Gdt_GDT_download_finish_Id:
			if (Adv == Constant.ADV_GDT_SPZ) {
				GDTlogToGdt(downloadState, config);
			}
			break;
		}

	}

	/***
	 * 点击准备激活
	 * 
	 * @param config
	 *            配置
	 */
	private void clickAdActive(final ZmAdConfig config) {
		// by180Active performs blocking HTTPS, so it runs off the calling thread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				// A fresh map is built for each activation, so no fields from earlier reports
				// carry over.
				HashMap<String, Object> activeData = new HashMap<String, Object>();

				by180Active(config, activeData);
			}

		}).start();
	}

	/***
	 * 组装激活数据，可点击时跳转点击页或向服务器上报激活
	 * 
	 * @param config
	 * @param activeData
	 */
	private void by180Active(final ZmAdConfig config,
			HashMap<String, Object> activeData) {
		// Fills the common report fields first. For clickable ads it then either forwards the map
		// to ImpClickActivity or posts it itself. For non-clickable ads the map is built but
		// nothing is sent.
		String offer_id = "";
		String act = "";
		String click_url = "";

		int Adv = config.getAdv();
		String UserId = Utils.getUserId(context);
		String deviceId = PhoneUtil.getDeviceId(context);
		String token_basic = HttpUtil.getTokenBasic(context);
		int versionCode = Utils.getVersionInfo(context).versionCode;
		String server_time = config.getServer_time();
		if (Adv == Constant.ADV_GDT_SPZ || Adv == Constant.ADV_GDT) {
			DalnoRiaAd dalnoRiaAd = (DalnoRiaAd) config.getZmad();
			act = dalnoRiaAd.acttype;

			// For 40002 and 13 the act sent is flipped: "1" becomes "2", any other value becomes "1".
			if (act.equals("1")) {
				act = "2";
			} else {
				act = "1";
			}

			offer_id = dalnoRiaAd.viewid;
		} else {
			ZmBaiDuAd zmBaiDuAd = (ZmBaiDuAd) config.getZmad();
			act = String.valueOf(zmBaiDuAd.getAct());
			offer_id = zmBaiDuAd.getBaiduadid();
		}
		activeData.put("user_id", UserId);
		activeData.put("device_id", deviceId);
		activeData.put("token_basic", token_basic);
		activeData.put("versionCode", versionCode);
		activeData.put("adv", Adv);
		activeData.put("act", act);
		activeData.put("server_time", server_time);
		activeData.put("offer_id", offer_id);

		if (config.getIsClickAble() == 1) {
			Intent in = new Intent();
			in.setClass(context, ImpClickActivity.class);
			switch (Adv) {

			// ADV_GDT_SPZ with acttype "0", and ADV_BaiDu_SPZ or ADV_JieKu_SPZ with act other than
			// 2, open ImpClickActivity with url and activeData and return without posting. HashMap
			// is Serializable, so it fits in the extra. All other cases fall through to the direct
			// report below.
			case Constant.ADV_GDT_SPZ:
				DalnoRiaAd dalnoRiaAd = (DalnoRiaAd) config.getZmad();
				click_url = dalnoRiaAd.getDownloadurl();
				if (dalnoRiaAd.acttype.equals("0")) {
					in.putExtra("url", click_url);
					in.putExtra("activeData", activeData);
					context.startActivity(in);
					return;
				}
				break;
			case Constant.ADV_BaiDu_SPZ:
			case Constant.ADV_JieKu_SPZ:
				ZmBaiDuAd zmBaiDuAd = (ZmBaiDuAd) config.getZmad();
				if (zmBaiDuAd.getAct() != 2) {
					click_url = zmBaiDuAd.getClick_url();
					in.putExtra("url", click_url);
					in.putExtra("activeData", activeData);
					context.startActivity(in);
					return;
				}
				break;
			default:
				break;
			}
			try {
				ZmAd zmad = config.getZmad();
				String packageName = zmad.appname;
				// When appname is empty, the ad id is sent as appname and no "pk" is added;
				// otherwise "pk" is added and appname is kept.
				if (packageName == null || packageName.equals("")) {

					if (Adv == Constant.ADV_GDT_SPZ || Adv == Constant.ADV_GDT) {
						DalnoRiaAd dalnoRiaAd1 = (DalnoRiaAd) zmad;
						packageName = dalnoRiaAd1.viewid;
					} else {
						ZmBaiDuAd zmBaiDuAd = (ZmBaiDuAd) zmad;
						packageName = zmBaiDuAd.getBaiduadid();
					}
				} else {
					activeData.put("pk", config.getZmad().pk);

				}
				activeData.put("appname", packageName);
				String sendHTTPSRequestByMap = com.dalnoria.util.HttpUtil
						.sendHTTPSRequestByMap(activeData,
								ProxyConfig.PROXY_SPZ + "Active", context);
				// getReturnStatus maps a null, empty or unparsable reply to 500. Any non-200
				// status shows a toast: the network message for null, otherwise the server's
				// "result" text.
				int statue = getReturnStatus(sendHTTPSRequestByMap);
				if (statue != 200) {
					String failString = sendHTTPSRequestByMap == null ? "网络异常"
							: getFailString(sendHTTPSRequestByMap);
					showToast(failString);
				} else {
					// ADV_INMOBI gets two notices, "0.10" and then "0.15"; every other adv gets
					// only "0.15".
					if (Adv == Constant.ADV_INMOBI) {
						Utils.showNoti_Reward("0.10", "1", context);
					}
					Utils.showNoti_Reward("0.15", "1", context);
					String pk = config.getZmad().pk;
					// Launches pk only if isInstalled finds it; the boolean result is ignored.
					openApp(pk);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * 判断程序是否有安装
	 * 
	 * @param pagageName
	 *            程序包名
	 * @return 安装状态
	 */
	private boolean isInstalled(String pagageName) {
		// Scans every installed package (flags 0) and stops at the first exact name match; a null
		// name never matches.
		boolean flag = false;
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> installedPackages = packageManager
				.getInstalledPackages(0);

		for (int i = 0; i < installedPackages.size(); i++) {
			PackageInfo packageInfo = installedPackages.get(i);
			if (packageInfo.packageName.equals(pagageName)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/***
	 * 通过包名打开应用程序
	 * 
	 * @param packageName
	 *            包名
	 * @return 启动状态
	 */
	private boolean openApp(String packageName) {
		boolean flag = false;
		flag = isInstalled(packageName);
		if (flag) {
			PackageManager packageManager = context.getPackageManager();
			Intent launchIntentForPackage = packageManager
					.getLaunchIntentForPackage(packageName);
			context.startActivity(launchIntentForPackage);
			flag = true;
		}
		return flag;
	}

	/***
	 * 展示任务提示框
	 * 
	 * @param config
	 *            配置
	 */
	private void setDialog(final ZmAdConfig config) {
		Log.e(tag, "进入Dialog");
		// A Handler built without arguments binds to the calling thread's Looper, so setDialog
		// must run on a thread that has one. This handler carries r, the delayed finish.
		final Handler handler = new Handler();
		new Thread(new Runnable() {

			@Override
			public void run() {
				int i = 0;
				// Polls ImpAdActivity.activeFlag once per second. Example: flush_time 30 and
				// frame_time 10 wait 20 seconds, then post the report and dialog. If the flag
				// turns false first, the loop exits with no report and no dialog.
				while (ImpAdActivity.activeFlag) {
					int time = config.getFlush_time() - config.getFrame_time();
					if (time > i) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						i++;
					} else {

						// 切换到主线程
						Handler m = new Handler(context.getMainLooper());
						m.post(new Runnable() {
							@Override
							public void run() {
								showAdActive(config);
								Log.e(tag, "结束展示激活");
								ab = new AlertDialog.Builder(context);
								ab.setTitle("提示：");
								String text = "点击" + which + "广告进行下载或浏览获取高额奖励";
								// Example: which "上部" sits after the two-character prefix, so
								// indexOf is 2 and the red span covers two characters. An empty
								// which gives a zero-length span at 0.
								int indexOf = text.indexOf(which);
								SpannableStringBuilder spBuilder = new SpannableStringBuilder(
										text);
								spBuilder.setSpan(new ForegroundColorSpan(
										Color.parseColor("#ff0000")), indexOf,
										indexOf + which.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								ab.setMessage(spBuilder);

								ab.setPositiveButton("关闭",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialogInterface, int button) {
												LogUtil.Log_I("取消延时消除对话框。。。。");
												// Closing the dialog removes r, so the activity is
												// no longer finished automatically.
												handler.removeCallbacks(r);
											}
										});
								dialog = ab.create();
								dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(
											DialogInterface dialogInterface) {
										handler.removeCallbacks(r);
									}
								});
								// The dialog is shown only when the activity is not finishing, the
								// dialog is not already showing, and ImpAdActivity.isFinished is
								// true.
								if (!((Activity) context).isFinishing()) {
									if (!dialog.isShowing()) {
										if (ImpAdActivity.isFinished) {
											dialog.show();
										}
									}
								}
							}
						});
						// Stops polling after one dialog has been posted.
						break;
					}
				}
			}
		}).start();
		// Example: flush_time 30 schedules r after 30000 ms from this call, independent of the
		// countdown thread. The activity then finishes unless the close button or a cancel has
		// removed r.
		handler.postDelayed(r, config.getFlush_time() * 1000);
	}

	/***
	 * 广告结束时，仍处于激活状态则上报展示激活
	 * 
	 * @param config
	 */
	@Override
	public void endAd(ZmAdConfig config) {
		LogUtil.Log_I("endAd");

		// Every listed adv reports the showing only while ImpAdActivity.activeFlag is still true;
		// other adv values do nothing.
		int Adv = config.getAdv();
		switch (Adv) {

		case Constant.ADV_GDT_SPZ:
		case Constant.ADV_GDT:
			if (ImpAdActivity.activeFlag)
				showAdActive(config);
			break;
		case Constant.ADV_BaiDu_SPZ:
		case Constant.ADV_BaiDu:
		case Constant.ADV_JieKu_SPZ:
		case Constant.ADV_INMOBI:
			if (ImpAdActivity.activeFlag)
				showAdActive(config);
			break;
		default:
			break;
		}
	}

	/***
	 * 控制ImpAdActivity结束
	 */
	Runnable r = new Runnable() {
		// Finishes the context as an Activity. setDialog schedules it, and the dialog's close and
		// cancel listeners remove it.
		@Override
		public void run() {
			((Activity) context).finish();
		}
	};

	/****
	 * 展示Toast
	 * 
	 * @param msg
	 */
	private void showToast(final String msg) {

		// Posting to the main looper lets worker threads call showToast.
		Handler m = new Handler(context.getMainLooper());
		m.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

			}
		});
	}

	/****
	 * 获取激活返回错误信息
	 * 
	 * @param string
	 *            JSON字符串
	 * @return 返回错误信息
	 */
	private String getFailString(String string) {
		// Returns the "result" string, or null when the text is not JSON or lacks "result".
		String string2 = null;
		try {
			JSONObject jsonObject = new JSONObject(string);
			string2 = jsonObject.getString("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return string2;
	}

	/****
	 * 获取激活返回状态数字
	 * 
	 * @param string
	 *            JSON字符串
	 * @return 返回状态
	 */
	private int getReturnStatus(String string) {
		// Example: '{"code":200}' gives 200, while a missing "code" or malformed text leaves 500.
		int status = 500;
		if (string == null || string.equals("")) {
			return status;
		}
		try {
			JSONObject jsonObject = new JSONObject(string);
			status = jsonObject.getInt("code");
		} catch (JSONException e) {
			LogUtil.Log_E("json解析出错...");
		}
		return status;
	}

	/**
	 * Sends tracking for a DalnoRiaAd on a new thread. Id 1001 posts count "1" and viewid0 to
	 * IMP_TRACKING_URL, expecting 204, and returns early. Ids 5, 6 and 7 add actionid plus
	 * targettype "6", targetid and clickid, and post to DL_TRACKING_URL expecting 200. Any other
	 * id reaches the same path without actionid, and every exception, including a failed cast, is
	 * swallowed.
	 */
	private void GDTlogToGdt(final int i, final ZmAdConfig config) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DalnoRiaAd gDTAd = (DalnoRiaAd) config.getZmad();
					HashMap<String, Object> postData = new HashMap<String, Object>();
					switch (i) {
					case Gdt_GDT_download_start_Id:
						postData.put("actionid", String.valueOf(i));
						break;
					case Gdt_GDT_install_finish_Id:
						postData.put("actionid", String.valueOf(i));
						break;
					case Gdt_GDT_download_finish_Id:
						postData.put("actionid", String.valueOf(i));
						break;
					case Gdt_GDT_Imp_Id:
						postData.put("count", "1");
						postData.put("viewid0", gDTAd.viewid);

						boolean returnStatus = com.dalnoria.util.HttpUtil.sendRequsetForTrueCode(
								postData, AdConfig.IMP_TRACKING_URL, 204);
						LogUtil.Log_E("" + returnStatus);
						return;
					default:
						break;
					}
					postData.put("targettype", "6");
					postData.put("targetid", gDTAd.targetid);

					postData.put("clickid", gDTAd.clickid);
					boolean returnStatus = com.dalnoria.util.HttpUtil.sendRequsetForTrueCode(
							postData, AdConfig.DL_TRACKING_URL, 200);
					LogUtil.Log_I("activeAdSuccess", "returnStatus:"
							+ returnStatus);
				} catch (Exception e) {

				}
			}
		}).start();

	}

	// 释放广告
	@Override
	public void release() {
		LogUtil.Log_I("结束注册......");
		// cancel also fires the OnCancelListener set in setDialog, which removes the pending
		// finish in r.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		}

	}
}
