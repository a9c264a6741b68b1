/*
 * Robolectric tests that drive MainActivity's make-money tab against the test server and helpers
 * inherited from AppTestBase. makeMoneyTab signs in, records the invite-code answer, builds
 * MainActivity and switches to the tab. taskList and appList build on it and wait for the list
 * adapter. appList also opens page 1, the app-try list. The tests click rows and confirm popups,
 * then check toasts, started intents, notifications, server request counts and balances. The
 * fields ac and a are set only by makeMoneyTab, so every test reaches them through that helper
 * first.
 */
package com.garveren.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garveren.lock.activity.AppDetailActivity;
import com.garveren.lock.activity.MainActivity;
import com.garveren.lock.activity.R;
import com.garveren.lock.service.DownLoadAppService;
import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.stub.AppTestBase;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The make-money tab: its three pages, the task list of offer walls, the app-try list. */
public class MakeMoneyJobsTest extends AppTestBase {

	/**
	 * Kept as the controller, not just the activity, so a test can drive the lifecycle, as the
	 * pause and resume that reloads the profile does.
	 */
	private ActivityController<MainActivity> ac;
	private MainActivity a;

	/** MainActivity signed in, on the make-money tab. */
	private void makeMoneyTab(String mobile) {
		signIn(mobile);
		// It runs before the activity is built, so setup() already finds the answer recorded.
		RequestInterface.submitShareCode(context(), "", 0); // the invite-code prompt was answered before
		ac = Robolectric.buildActivity(MainActivity.class).setup();
		a = ac.get();
		a.findViewById(R.id.tab_make_money).performClick();
		// Gives the tab switch time to settle before any view on the tab is read.
		idle(300);
	}

	private ListView taskList() {
		makeMoneyTab("13800000001");
		ListView lv = (ListView) a.findViewById(R.id.lv);
		// The list is filled after a server reply, so this polls up to 10 s until an adapter is
		// set.
		waitFor("the task list", 10000, () -> lv.getAdapter() != null);
		return lv;
	}

	@Test
	public void tabHeadersTurnThePagesAndTheCursorFollows() {
		makeMoneyTab("13800000001");
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpage);
		assertEquals(3, pager.getAdapter().getCount());
		TextView games = (TextView) a.findViewById(R.id.txt_imageText);
		games.performClick();
		idle(100);
		// The third header selects page 2, the last of the pager's three pages.
		assertEquals(2, pager.getCurrentItem());
		// The clicked header takes this colour, and drops back to 0xff242424 once another header
		// is clicked.
		assertEquals(0xfff44729, games.getCurrentTextColor());
		float underGames = cursorEndX();
		a.findViewById(R.id.txt_gif).performClick();
		idle(100);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(0xff242424, games.getCurrentTextColor());
		assertTrue(cursorEndX() > 0);
		// The cursor's end offset scales with the page index. For a tab width w, page 2 ends at 2w
		// and page 1 at w, so the first value is twice the second.
		assertEquals(underGames, 2 * cursorEndX(), 0.01);
	}

	/** Where the cursor's slide ends (x offset). */
	private float cursorEndX() {
		// The slide's end is not read from the view. The animation is replayed here and its final
		// transform is sampled.
		Animation slide = a.findViewById(R.id.cursor).getAnimation();
		// Initializing with 1-by-1 sizes lets any relative values resolve before getTransformation
		// is called.
		slide.initialize(1, 1, 1, 1);
		slide.setStartTime(0);
		Transformation t = new Transformation();
		// Sampling one millisecond past the duration, from a start time of 0, gives the transform
		// the slide holds once it has ended.
		slide.getTransformation(slide.getDuration() + 1, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		return m[Matrix.MTRANS_X];
	}

	/** Rows in channel order (type 2 and 9 only); after the warning each opens its own wall. */
	@Test
	public void eachChannelRowOpensItsOfferWall() {
		ListView lv = taskList();
		List<String> walls = Arrays.asList("ZMAD", "Youmi", null, "Midi", "Daniao", "Winad", "Dianle", "video", "Zhongyi", "Guomeng",
				"Beiduo", "Dianru");
		assertEquals(walls.size(), lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("智盟应用列表", text(first, R.id.title));
		Spanned count = (Spanned) ((TextView) first.findViewById(R.id.count)).getText();
		assertEquals("今日剩余：5次", count.toString());
		// In "今日剩余：5次" index 5 is the digit, so the coloured span starts exactly at the remaining
		// count.
		assertEquals(5, count.getSpanStart(count.getSpans(0, count.length(), ForegroundColorSpan.class)[0]));
		assertEquals("安装", text(lv.getAdapter().getView(11, null, lv), R.id.desc)); // a two-character task
		// The baseline, taken after the list has loaded, so only requests sent by the clicks below
		// are counted.
		int asked = server.requests("TaskSurplus").size();
		for (int i = 0; i < walls.size(); i++) {
			if (walls.get(i) == null) {
				continue;
			}
			lv.performItemClick(null, i, i);
			idle(50);
			// Each row first shows a warning popup; the wall opens only after its ok button is
			// tapped.
			popup().getContentView().findViewById(R.id.ok).performClick();
			idle(50);
			if (walls.get(i).equals("video")) {
				Intent video = Shadows.shadowOf(a).getNextStartedActivity();
				assertEquals("com.garveren.spzpart.VideoActivity", video.getComponent().getClassName());
				assertEquals(30, video.getIntExtra("price", 0));
			} else {
				assertTrue(i + ": " + latestToast(), latestToast().startsWith(walls.get(i)));
			}
		}
		// Each confirmed open sends exactly one TaskSurplus request, the video row included. That
		// is 12 rows minus the skipped one, 11 requests.
		assertEquals(asked + walls.size() - 1, server.requests("TaskSurplus").size());
	}

	/** Maintenance, no SIM, sold out (by the profile or by TaskSurplus), and "not again today". */
	@Test
	public void refusalsSurplusCheckAndNotAgainToday() {
		ListView lv = taskList();
		// The signed-in user's id, used to credit that user's wall income on the server.
		String user = a.getSharedPreferences("sp_js", 0).getString("userId", "");
		int asked = server.requests("TaskSurplus").size();
		// The maintenance row refuses at once, with no popup and no TaskSurplus request.
		lv.performItemClick(null, 2, 2);
		assertEquals("很抱歉，此列表正在维护中！", latestToast());
		TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
		// With the SIM absent the row is refused before any popup. Setting it back to ready lets
		// the same row through.
		Shadows.shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		lv.performItemClick(null, 1, 1);
		assertEquals("需要插入SIM卡才可进入", latestToast());
		Shadows.shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		lv.performItemClick(null, 1, 1);
		PopupWindow warning = popup();
		((CheckBox) warning.getContentView().findViewById(R.id.ck)).performClick();
		warning.getContentView().findViewById(R.id.ok).performClick();
		assertTrue(latestToast().startsWith("Youmi"));
		lv.performItemClick(null, 1, 1);
		assertSame(warning, popup());
		// Two requests: the confirmed open, and the second click, which goes straight to the
		// surplus check without a new warning.
		assertEquals(asked + 2, server.requests("TaskSurplus").size());

		for (int i = 0; i < 3; i++) {
			server.addWallIncome(user, 10, 5); // channel 10's three tasks of the day, done since the list loaded
		}
		lv.performItemClick(null, 3, 3);
		popup().getContentView().findViewById(R.id.ok).performClick();
		// The list still showed tasks left, so the refusal here comes from the TaskSurplus reply
		// after ok.
		assertEquals("恭喜，今日您已完成该任务列表！", latestToast());
		ac.pause().resume(); // back on the list, which reloads the profile
		// The reloaded profile now gives 0 for this row; the count text is polled until the
		// adapter shows it.
		waitFor("the new count", 10000, () -> text(lv.getAdapter().getView(3, null, lv), R.id.count).equals("今日剩余：0次"));
		lv.performItemClick(null, 3, 3);
		assertEquals("恭喜，今日您已完成该任务列表！", latestToast());
		// Only one request was added since the last check. The click at a count of 0 is refused
		// from the profile, with no popup and no request.
		assertEquals(asked + 3, server.requests("TaskSurplus").size());
	}

	/** A self offer: list, detail, download, install, open, reward after the delay; next day's sign-in. */
	@Test
	public void appTryDownloadInstallOpenRewardAndSignIn() {
		// Each test signs in with its own number, so one test's rewards and balances never reach
		// another's user.
		ListView lv = appList("13800000002");
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(Arrays.asList("示例记账", "下载安装并打开", "0.70元", "新任务"), texts(lv.getAdapter().getView(1, null, lv)));
		AppDetailActivity d = detail(lv, 1, "下载");
		ListView days = (ListView) d.findViewById(R.id.lv);
		assertEquals(Arrays.asList("第2天签到", "0.20元"), texts(days.getAdapter().getView(2, null, days)).subList(0, 2));
		String user = downloadAndInstall(d, "com.example.notebook");
		// Waits for the server's activation request and the matching reward notification. The 15 s
		// limit covers the delay before the reward.
		waitFor("the reward", 15000, () -> asked("SelfActive", user) == 1 && rewards(d) == 1);
		assertEquals(1, server.requests("SelfInstall").size());
		assertEquals(40, server.balance(user));

		// The server's date moves a day ahead so that the detail screen offers the day-2 sign-in;
		// null at the end restores the real date.
		server.setToday(LocalDate.now().plusDays(1));
		d.finish();
		AppDetailActivity next = detail(lv, 1, "签到");
		next.findViewById(R.id.signbtn).performClick();
		// rewards reads the notification service through d's context, so the count goes on from
		// the first reward, 1, to 2.
		waitFor("the sign-in reward", 10000, () -> asked("SelfActive", user) == 2 && rewards(d) == 2);
		assertEquals(50, server.balance(user));
		server.setToday(null);
	}

	/** After one app's reward, the next app installed is rewarded too. */
	@Test
	public void aSecondAppIsRewardedToo() {
		ListView lv = appList("13800000003");
		String user = downloadAndInstall(detail(lv, 1, "下载"), "com.example.notebook");
		waitFor("the first reward", 15000, () -> asked("SelfActive", user) == 1);
		// Row 0 is the other app of the two. Its own activation must follow the first one, as the
		// second SelfActive request.
		downloadAndInstall(detail(lv, 0, "下载"), "com.example.reader");
		waitFor("the second reward", 20000, () -> asked("SelfActive", user) == 2);
		assertEquals(100, server.balance(user));
	}

	/** An app that never comes to the front (the user leaves it at once) is not rewarded; the user is told after the install and after 打开. */
	@Test(timeout = 60000)
	public void anAppNeverInTheFrontIsNotRewardedAndTheUserIsTold() {
		ListView lv = appList("13800000004");
		AppDetailActivity d = detail(lv, 1, "下载");
		// The download is started by hand here, since the install below is reported through the
		// two-argument installed call with false.
		d.findViewById(R.id.signbtn).performClick();
		// started waits for an intent that matches the predicate, here the package-installer
		// intent for the downloaded file.
		started("the installer", 15000, i -> "application/vnd.android.package-archive".equals(i.getType()));
		installed("com.example.notebook", false);
		started("the app opened", 5000, i -> i.getComponent() != null && "com.example.notebook".equals(i.getComponent().getPackageName()));
		waitFor("the message", 20000, () -> "激活时间不够，请再次打开重新激活".equals(latestToast()));
		d.finish();
		AppDetailActivity again = detail(lv, 1, "打开");
		ShadowToast.reset();
		long start = System.currentTimeMillis();
		again.findViewById(R.id.signbtn).performClick();
		// Tapping 打开 must return well within 20 s, so the check after it cannot block the test.
		assertTrue(System.currentTimeMillis() - start < 20000);
		waitFor("the message again", 5000, () -> "激活时间不够，请再次打开重新激活".equals(latestToast()));
		// Neither open earned anything, so the user's balance on the server stays 0.
		assertEquals(0, server.balance(again.getSharedPreferences("sp_js", 0).getString("userId", "")));
	}

	private ListView appList(String mobile) {
		// The download service is a shared instance. It is released before each app-list test so
		// that no download or install from an earlier test carries over.
		DownLoadAppService.getInstance().release();
		makeMoneyTab(mobile);
		a.findViewById(R.id.txt_gif).performClick();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpage);
		// The pager's child at index 1 is taken as page 1, the page just selected.
		ListView lv = (ListView) pager.getChildAt(1).findViewById(R.id.lv);
		waitFor("the app list", 10000, () -> lv.getAdapter() != null);
		return lv;
	}

	/** The detail screen of this row, as the list opens it, once its button reads the action. */
	private AppDetailActivity detail(ListView lv, int row, String action) {
		lv.performItemClick(null, row, row);
		// Robolectric only records the started intent. The detail screen is built here from that
		// intent, as the system would start it.
		AppDetailActivity d = Robolectric.buildActivity(AppDetailActivity.class, Shadows.shadowOf(a).getNextStartedActivity()).setup().get();
		TextView btn = (TextView) d.findViewById(R.id.signbtn);
		// The button text shows the row's state (下载, 签到 or 打开) once the detail request has come
		// back.
		waitFor("the detail", 10000, () -> btn.getText().toString().equals(action));
		return d;
	}

	/** Taps download, lets the installer do its work and the system announce the package; returns the user. */
	private static String downloadAndInstall(AppDetailActivity d, String pkg) {
		TextView btn = (TextView) d.findViewById(R.id.signbtn);
		btn.performClick();
		// The label changes synchronously on the click, before any download work is done.
		assertEquals("下载中...", btn.getText().toString());
		// A one-element array lets the lambda keep the intent it matched, for the file check after
		// the wait.
		Intent[] installer = new Intent[1];
		waitFor("the installer", 15000, () -> (installer[0] = Shadows.shadowOf(d).getNextStartedActivity()) != null
				&& "application/vnd.android.package-archive".equals(installer[0].getType()));
		// The installer must be given a downloaded file with content, not just a path.
		assertTrue(new java.io.File(installer[0].getData().getPath()).length() > 0);
		installed(pkg);
		return d.getSharedPreferences("sp_js", 0).getString("userId", "");
	}

	private static int rewards(Context c) {
		int n = 0;
		for (Notification no : Shadows.shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			// String.valueOf turns a missing ticker into "null", so notifications without one are
			// simply not counted.
			n += "奖励通知".equals(String.valueOf(no.tickerText)) ? 1 : 0;
		}
		return n;
	}
}
