/*
 * Exercises the impression-ad job. ImpAdActivity shows ads in a BaiduView WebView, and the tests
 * call its JavaScript bridge object "sys" (BaiduView.ImpInterface) directly, the way the page's
 * script would. Each test signs in, opens ImpAdActivity against the StandInServer and waits on the
 * WebView's shadow for loaded data. The click path leads to ImpClickActivity, whose stay timer
 * pays the reward and then starts the ad screen again. Other tests check that the reward is paid
 * once, that closing the screen early causes no crash, and the fields of the ad request and the
 * rules text.
 */
package com.garveren.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garveren.lock.activity.ImpAdActivity;
import com.garveren.lock.activity.ImpClickActivity;
import com.garveren.lock.activity.ImpExplain;
import com.garveren.lock.activity.R;
import com.garveren.lock.entity.BaiduData;
import com.garveren.lock.entity.StartUser;
import com.garveren.lock.show.BaiduView;
import com.garveren.lock.stub.AppTestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

/** Job: impression ads (ImpAdActivity, BaiduView, ImpClickActivity, ImpExplain). */
public class ImpressionJobsTest extends AppTestBase {

	/** A phone has an accelerometer (BaiduData sends the sensor list). */
	@Before
	public void phoneSensor() {
		// Runs before each test builds any activity, so every request sees this sensor in its
		// list.
		shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	@Test
	public void adPageShowsProgressAClickedAdActivatesAfterItsDelaysAndReturns() throws Exception {
		String uid = signIn("13800000021");
		ImpAdActivity a = Robolectric.buildActivity(ImpAdActivity.class, new Intent(context(), ImpAdActivity.class)).setup().get();
		View root = a.findViewById(android.R.id.content);
		WebView web = find(root, BaiduView.class).findViewById(R.id.adShower);
		// Ads arrive through loadDataWithBaseURL, so a non-null last call means the first ad's
		// HTML is in the WebView.
		waitFor("the ad", 10000, () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// one impression per ImpOffer (two when the first reply beats onStart, which then starts over)
		assertTrue(texts(root).toString(), texts(root).get(0).matches("进度：[12]/5"));
		String ad = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The ad's link text carries the impression count, which must agree with the progress line
		// above.
		assertTrue(ad, ad.matches("(?s).*>广告 [12]</a>.*"));
		// Waits for the screen to replace the ad by itself, with no user action.
		waitFor("the next ad", 15000, () -> !ad.equals(shadowOf(web).getLastLoadDataWithBaseURL().data));

		// the ad's onclick: sys.click(1, landing page, the page's active data)
		BaiduView.ImpInterface sys = (BaiduView.ImpInterface) shadowOf(web).getJavascriptInterface("sys");
		Thread bridge = new Thread(sys::showAd); // the page's sys.showAd() comes on the bridge's thread
		bridge.start();
		// join() guarantees showAd has returned before the check below.
		bridge.join();
		// Right after showAd returns, nothing is loaded yet, because the load is posted to the UI
		// thread.
		assertFalse(String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(server.base() + "imp/ad.html"));
		idle(50); // the WebView loads it on the UI thread
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.base() + "imp/ad.html"));
		// a page the ad leads to gets nothing from the bridge; the app's own pages do
		shadowOf(web).getWebViewClient().onPageStarted(web, "https://www.example.com/landing.html", null);
		assertEquals("", sys.getItem("userId"));
		// about:blank counts as one of the app's own pages here, so the bridge answers again.
		shadowOf(web).getWebViewClient().onPageStarted(web, "about:blank", null);
		JSONObject device = new JSONObject(sys.deviceInfo());
		// Builds the same active data the ad's onclick passes: offer, adv and act values, the user
		// id, and the imei and app version code from deviceInfo.
		JSONObject data = new JSONObject().put("offer_id", "301").put("adv", 40004).put("act", 1)
				.put("user_id", sys.getItem("userId")).put("device_id", device.get("imei")).put("versionCode", device.get("appVersionCode"));
		sys.click(1, server.base() + "page/imp.html", data.toString());
		// click() finishes the ad screen and starts ImpClickActivity. The activeData extra is a
		// Map holding the signed-in user's id.
		assertTrue(a.isFinishing());
		Intent click = startedClass(ImpClickActivity.class);
		assertEquals(uid, ((Map<?, ?>) click.getSerializableExtra("activeData")).get("user_id"));

		ImpClickActivity c = Robolectric.buildActivity(ImpClickActivity.class, click).setup().get();
		WebView page = c.findViewById(R.id.impclick_webView);
		assertEquals(server.base() + "page/imp.html", shadowOf(page).getLastLoadedUrl());
		// Finishing the page by hand starts the stay timer that the hint toast announces.
		shadowOf(page).getWebViewClient().onPageFinished(page, server.base() + "page/imp.html");
		waitFor("the stay hint", 5000, () -> "在此页面停留8秒后即可完成任务。".equals(latestToast()));
		// After the stay, the server credits 10 and one notification is posted.
		waitFor("the reward", 15000, () -> server.balance(uid) == 10);
		waitFor("the notification", 5000,
				() -> shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).size() == 1);
		// The click screen then returns to the ad screen.
		startedClass(ImpAdActivity.class);
	}

	@Test
	public void theAdAtTheFifthImpressionAsksForTheRewardWhichPaysOnce() throws Exception {
		String uid = signIn("13800000023");
		String ad = "";
		BaiduView.ImpInterface sys = null;
		// Ad screens are opened and destroyed one after another until an ad labelled 5 appears.
		// Destroying each one keeps screens from piling up, and sys holds the bridge of the last
		// one.
		while (!ad.contains(">广告 5</a>")) { // each ad screen opened counts one impression (or two)
			ActivityController<ImpAdActivity> c = Robolectric.buildActivity(ImpAdActivity.class).setup();
			WebView web = find(c.get().findViewById(android.R.id.content), BaiduView.class).findViewById(R.id.adShower);
			waitFor("the ad", 10000, () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
			ad = shadowOf(web).getLastLoadDataWithBaseURL().data;
			sys = (BaiduView.ImpInterface) shadowOf(web).getJavascriptInterface("sys");
			c.pause().stop().destroy();
		}
		assertTrue(ad, ad.contains("sys.callApi('ImpOfferActive',JSON.stringify({user_id:sys.getItem('userId')"));
		String params = new JSONObject().put("user_id", sys.getItem("userId")).toString();
		// The first ImpOfferActive call answers 200 and pays. The second answers 400, and the
		// balance stays at 10, so the reward is paid once.
		assertEquals(200, new JSONObject(sys.callApi("ImpOfferActive", params)).getInt("code")); // what the page's script does
		assertEquals(400, new JSONObject(sys.callApi("ImpOfferActive", params)).getInt("code"));
		assertEquals(10, server.balance(uid));
	}

	@Test
	public void closingTheAdScreenBeforeTheFirstReplyCrashesNothing() {
		String uid = signIn("13800000025");
		// A one-slot array lets the handler lambda record a crash from any thread.
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			synchronized (server) { // the reply comes after the screen has closed
				// The screen is built and fully destroyed while the server's monitor is held.
				Robolectric.buildActivity(ImpAdActivity.class).setup().pause().stop().destroy();
			}
			// Then waits until the ImpOffer request was seen and no request is in flight, so its
			// reply has been handled.
			waitFor("the first reply", 10000, () -> asked("ImpOffer", uid) >= 1 && server.inFlight() == 0);
			idle(500);
		} finally {
			// The earlier handler is restored in finally, so a failing wait does not leave this
			// one installed for later tests.
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
		assertNull(String.valueOf(crash[0]), crash[0]);
	}

	@Test
	public void theAdRequestCarriesTheWifiListAndTheTimeInSeconds() {
		// Both statics are cleared so the wifi list and the user are read again in this test.
		clearStatic(BaiduData.class, "data");
		clearStatic(StartUser.class, "instance");
		List<ScanResult> aps = new ArrayList<ScanResult>();
		for (String[] ap : new String[][] { { "home", "00:11:22:33:44:55", "-50" }, { "cafe", "66:77:88:99:aa:bb", "-70" } }) {
			ScanResult r = new ScanResult();
			r.SSID = ap[0];
			r.BSSID = ap[1];
			r.level = Integer.parseInt(ap[2]);
			aps.add(r);
		}
		// Scan results are set before signIn and before the ad screen, so the first request
		// already carries them.
		shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setScanResults(aps);
		String uid = signIn("13800000024");
		Robolectric.buildActivity(ImpAdActivity.class).setup();
		waitFor("the ad request", 10000, () -> asked("ImpOffer", uid) > 0);
		// Only this user's request is taken, in case the server kept others.
		JsonObject p = server.requests("ImpOffer").stream().filter(r -> uid.equals(r.get("user_id").getAsString())).findFirst().get();
		// Each access point is written as SSID,BSSID,level, and the points are joined by
		// semicolons in scan order.
		assertEquals("home,00:11:22:33:44:55,-50;cafe,66:77:88:99:aa:bb,-70", p.get("bd2_wa").getAsString());
		// bd2_lt is in seconds and must be within 60 of now.
		assertEquals(System.currentTimeMillis() / 1000, p.get("bd2_lt").getAsLong(), 60);
	}

	@Test
	public void explanationShowsTheServersRules() {
		signIn("13800000022");
		ImpAdActivity a = Robolectric.buildActivity(ImpAdActivity.class).setup().get();
		View explain = null;
		// Scans the layout's touchables for a TextView reading "说明"; the last match wins.
		for (View v : find(a.findViewById(android.R.id.content), android.widget.LinearLayout.class).getTouchables()) {
			explain = v instanceof TextView && "说明".contentEquals(((TextView) v).getText()) ? v : explain;
		}
		explain.performClick();
		ImpExplain e = Robolectric.buildActivity(ImpExplain.class, startedClass(ImpExplain.class)).setup().get();
		TextView content = e.findViewById(R.id.tv_content);
		// The rules arrive from the server after the screen opens, so the text is polled until it
		// is non-empty.
		waitFor("the rules", 10000, () -> content.getText().length() > 0);
		assertTrue(content.getText().toString(), content.getText().toString().startsWith("1. 每展示5次广告，获得0.10元\n2. 每次展示需停留8秒\n"));
	}
}
