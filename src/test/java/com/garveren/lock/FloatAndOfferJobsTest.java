/*
 * Robolectric tests of the floating button run by SuspensionService, the offer landing
 * ActiveActivity with its page kinds (banner, text banner, register, download, self offer, offer
 * wall, recommended apps) and the offer screen ActiveAppActivity. Before each test the app's
 * cached singletons are cleared, so each one is built again on the current test's context. Offers
 * come from lockOffer in the base class, and landing() opens ActiveActivity with one, as a tap on
 * the floating button does. Rewards are checked as cent balances and request counts on the server,
 * while downloads and launches are checked through the intents the app starts.
 */
package com.garveren.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garveren.lock.activity.ActiveActivity;
import com.garveren.lock.activity.ActiveAppActivity;
import com.garveren.lock.activity.ImpAdActivity;
import com.garveren.lock.activity.OpenWebActivity;
import com.garveren.lock.activity.R;
import com.garveren.lock.activity.SuspensionService;
import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.interfaces.ActivtInterface;
import com.garveren.lock.service.ActiveService;
import com.garveren.lock.service.DownLoadAppService;
import com.garveren.lock.service.LockService;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.show.floatview.FloatView;
import com.garveren.lock.stub.AppTestBase;
import com.garveren.lock.util.Constant;
import com.garveren.lock.util.MD5Checksum;
import com.garveren.lock.util.ProxyConfig;

import java.io.File;
import java.util.Collections;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs: the floating button, the offer landing ActiveActivity with its pages, and the offer screen ActiveAppActivity. */
public class FloatAndOfferJobsTest extends AppTestBase {

	/** The app's singletons keep the context of the test that made them. */
	@Before
	public void freshSingletons() {
		// clearStatic sets each named static field to null, so the next getter call makes a new
		// instance.
		clearStatic(LockService.class, "lockService");
		clearStatic(ActiveService.class, "service");
		clearStatic(DownLoadAppService.class, "service");
		clearStatic(FloatView.class, "floatView");
	}

	/** The next lock offer of this id. */
	static OfferObject offer(String id) {
		// Tests also call it for its effect: after it, the floating button shows the offer held by
		// the app.
		return lockOffer(o -> id.equals(o.getId()));
	}

	/** ActiveActivity opened with the offer, as the floating button's tap opens it. */
	static ActiveActivity landing(String id) {
		// The offer goes in as a Serializable extra named offer, the key the floating button's tap
		// uses.
		Intent i = new Intent(context(), ActiveActivity.class).putExtra("offer", offer(id));
		return Robolectric.buildActivity(ActiveActivity.class, i).setup().get();
	}

	/**
	 * Gives the drawable resource id the background was made from, so icon states can be compared
	 * by id.
	 */
	static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * Down at (100, 100) and up 10 ms later moved by dx. Tests use 200 for a drag that fetches an
	 * offer and 0 for a tap.
	 */
	static void touch(View v, int dx) {
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100 + dx, 100, 0));
	}

	@Test
	public void floatingButtonShowsTheOfferKindATapOpensItADragFetchesAnother() {
		signIn("13800000011");
		// Setting FW to 1 starts SuspensionService, and the service is then created from that same
		// intent without being started.
		new SPZService(Robolectric.setupActivity(Activity.class)).setConfig("FW", "1");
		Intent s = shadowOf(context()).getNextStartedService();
		assertEquals(SuspensionService.class.getName(), s.getComponent().getClassName());
		SuspensionService service = Robolectric.buildService(SuspensionService.class, s).create().get();
		FloatView fv = FloatView.getFloatView(service);

		// A drag fetches an offer. Offer 101, a page to browse, gives the first icon.
		touch(fv, 200);
		waitFor("an offer", 10000, () -> LockService.getLockService(context()).getOfferobject() != null);
		idle(50);
		assertEquals(R.drawable.float_view_one, bg(fv)); // 101: a page to browse
		// A tap opens ActiveActivity with offer 101, drops the offer the app held and shows the
		// empty icon.
		touch(fv, 0);
		Intent open = startedClass(ActiveActivity.class);
		assertEquals("101", ((OfferObject) open.getSerializableExtra("offer")).getId());
		assertNull(LockService.getLockService(context()).getOfferobject());
		assertEquals(R.drawable.float_view_null, bg(fv));

		touch(fv, 200);
		waitFor("an offer", 10000, () -> LockService.getLockService(context()).getOfferobject() != null);
		idle(50);
		assertEquals(R.drawable.float_view_one, bg(fv)); // 102
		// Offer 106 keeps the same icon, and a tap on it opens ImpAdActivity instead.
		offer("106");
		idle(50);
		assertEquals(R.drawable.float_view_one, bg(fv));
		touch(fv, 0);
		startedClass(ImpAdActivity.class); // adv 40004: impression ads

		// With the offer address pointed at an endpoint with no offers, a drag leaves the no-offer
		// icon, and a tap only shows the prompt to drag again.
		ProxyConfig.PROXY_SPZ_OFFER = server.base() + "offer/None"; // the offer server has nothing
		touch(fv, 200);
		waitFor("the no-offer icon", 10000, () -> bg(fv) == R.drawable.float_view);
		touch(fv, 0);
		assertEquals("暂无广告，请拖动图标进行获取！", latestToast());
	}

	@Test
	public void offerScreenDownloadsInstallsOpensRewardsAndSignsIn() {
		String uid = signIn("13800000013");
		offer("501"); // the lock screen showed the self offer 501 (the lock offer 105), then the left swipe opens the offer screen
		ActivityController<ActiveAppActivity> c = Robolectric.buildActivity(ActiveAppActivity.class).setup();
		View root = c.get().findViewById(android.R.id.content);
		// The screen lists the self offer's name, reward, tag and download label.
		assertTrue(texts(root).toString(), texts(root).containsAll(List.of("示例阅读", "1.30元", "新任务", "下载")));
		ListAdapter rows = ((ListView) c.get().findViewById(R.id.lv)).getAdapter();
		// A TreeMap sorts the keys, so the row prints as k then v whatever map the adapter
		// returns. Row 3 is the third day's sign-in at 0.30元.
		assertEquals("{k=第3天签到, v=0.30元}", new TreeMap<>((Map<?, ?>) rows.getItem(3)).toString());
		TextView button = (TextView) c.get().findViewById(R.id.signbtn);
		// The click starts the download, and the label changes to downloading at once.
		button.performClick();
		assertEquals("下载中...", button.getText().toString());
		// The installer is the started ACTION_VIEW intent, pointing at the downloaded package.
		Intent install = started("the installer", 10000, i -> Intent.ACTION_VIEW.equals(i.getAction()));
		assertTrue(install.getDataString().endsWith("com.example.reader.apk"));
		// installed() reports the package as added. That pays 60 cents, through one SelfInstall
		// request.
		installed("com.example.reader");
		waitFor("the reward", 20000, () -> server.balance(uid) == 60);
		assertEquals(1, asked("SelfInstall", uid));

		// Pause and resume reload the rows: on install day the task is in progress, sign-in is
		// pending and the button is off.
		c.pause().resume();
		assertTrue(texts(root).containsAll(List.of("进行中", "待签到")));
		assertFalse(button.isEnabled());
		// On the next server day sign-in opens. The first day's sign-in adds 20 cents, so the
		// balance goes from 60 to 80.
		server.setToday(LocalDate.now().plusDays(1));
		c.pause().resume();
		assertTrue(texts(root).containsAll(List.of("可签到", "签到")));
		button.performClick();
		waitFor("the first day's sign-in", 15000, () -> server.balance(uid) == 80);
	}

	/** OpenWebActivity as the banner's tap opens it, shown on top (its timer checks that). */
	static OpenWebActivity openWeb(Intent i) {
		// The shadow ActivityManager reports OpenWebActivity as the top activity of the running
		// task.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(context(), OpenWebActivity.class);
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		return Robolectric.buildActivity(OpenWebActivity.class, i).setup().get();
	}

	@Test
	public void bannerPageOpensTheOfferPageWhichActivatesAfterItsDelayOnce() {
		String uid = signIn("13800000014");
		ActiveActivity a = landing("101");
		View root = a.findViewById(android.R.id.content);
		assertTrue(texts(root).toString(), texts(root).containsAll(List.of("赚取奖金须知", "活动页面", "点击获取现金", "￥ 0.1", "精品推荐")));
		// Opening the landing sends exactly one TaskSurplus request for this user.
		waitFor("the surplus count", 5000, () -> asked("TaskSurplus", uid) == 1);
		View card = a.findViewById(R.id.offerlayout);
		// The click is repeated until the landing finishes, since it only goes on to the offer
		// page once the banner image is there.
		waitFor("the banner image", 10000, () -> {
			card.performClick();
			return a.isFinishing();
		});
		Intent page = startedClass(OpenWebActivity.class);
		openWeb(page);
		// The first visit activates the offer after its delay and pays 10 cents.
		waitFor("the activation", 15000, () -> server.balance(uid) == 10);
		// The same intent again makes a second Active request. The server refuses it with the
		// already-done toast and the balance stays 10, with a single notification in all.
		openWeb(page); // the same offer again
		waitFor("the second activation", 15000, () -> asked("Active", uid) == 2);
		idle(100);
		assertEquals("该任务已完成，不能重复获得奖励", latestToast());
		assertEquals(10, server.balance(uid));
		assertEquals(1, shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void textBannerActivatesOnTheFirstRedirectWithTheOffersPageBelowAndTheClickPageShowsItsTask() {
		String uid = signIn("13800000015");
		ActiveActivity a = landing("102");
		// Under the text banner, the landing's lower container loads the offer's own page.
		WebView below = find(a.findViewById(R.id.tjcontainer), WebView.class);
		assertEquals(server.base() + "page/102.html", shadowOf(below).getLastLoadedUrl());
		View card = a.findViewById(R.id.offerlayout);
		waitFor("the banner icon", 10000, () -> {
			card.performClick();
			return a.isFinishing();
		});
		OpenWebActivity web = openWeb(startedClass(OpenWebActivity.class));
		WebView page = find(web.findViewById(android.R.id.content), WebView.class);
		assertEquals(server.base() + "page/102.html", shadowOf(page).getLastLoadedUrl());
		// A redirect passed to the page's WebViewClient activates the offer at once and pays 8
		// cents.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.base() + "page/read.html");
		assertEquals(8, server.balance(uid));

		// Offer 104's landing shows its task price.
		ActiveActivity click = landing("104");
		assertTrue(texts(click.findViewById(android.R.id.content)).contains("￥0.80"));
	}

	@Test
	public void registerOfferShowsTheRegisterIconAndItsScriptActivatesOnce() {
		String uid = signIn("13800000012");
		// Register offer 111 gives the floating button the register icon.
		offer("111");
		FloatView fv = FloatView.getFloatView(Robolectric.buildService(SuspensionService.class).create().get());
		assertEquals(R.drawable.float_view_register, bg(fv));
		ActiveActivity a = landing("111");
		View card = a.findViewById(R.id.offerlayout);
		waitFor("the banner icon", 10000, () -> {
			card.performClick();
			return a.isFinishing();
		});
		WebView page = find(openWeb(startedClass(OpenWebActivity.class)).findViewById(android.R.id.content), WebView.class);
		// When a page finishes loading, a javascript url is loaded that calls sys.activeOffer only
		// when the path is /page/read.html.
		shadowOf(page).getWebViewClient().onPageFinished(page, server.base() + "page/read.html");
		assertEquals("javascript:if(location.pathname=='/page/read.html'){sys.activeOffer();}", shadowOf(page).getLastLoadedUrl());
		ActivtInterface sys = (ActivtInterface) shadowOf(page).getJavascriptInterface("sys");
		// The same server under the hostname localhost counts as another host, so a call made
		// there pays nothing.
		shadowOf(page).getWebViewClient().onPageStarted(page, server.base().replace("127.0.0.1", "localhost") + "page/read.html", null);
		sys.activeOffer(); // a page of another host, where the offer page led
		assertEquals(0, server.balance(uid));
		// On the offer's host, two calls pay 50 cents once.
		shadowOf(page).getWebViewClient().onPageStarted(page, server.base() + "page/read.html", null);
		sys.activeOffer(); // what the script does each time that page loads
		sys.activeOffer();
		assertEquals(50, server.balance(uid));
	}

	@Test
	public void downloadPageDownloadsInstallsAndRewardsAfterTheAppWasOpen() {
		String uid = signIn("13800000016");
		ActiveActivity a = landing("103");
		View root = a.findViewById(android.R.id.content);
		// The download landing shows the app name, its size with the reward and the four steps.
		assertTrue(texts(root).toString(), texts(root).containsAll(List.of("下载获取现金", "示例天气", "2.00M|下载安装打开赚1.50元", "1.下载应用；\n2.安装应用；\n3.安装完成后立即打开，并使用至少10秒；\n4.待出现获取现金的提示后即可;")));
		a.findViewById(R.id.install_btn).performClick();
		Intent install = started("the installer", 10000, i -> Intent.ACTION_VIEW.equals(i.getAction()));
		assertTrue(install.getDataString().endsWith("com.example.weather.apk"));
		installed("com.example.weather");
		// After install the app is launched by component. The 150-cent reward follows only after
		// that, in line with the steps that ask for the app to be opened.
		started("the app opened", 5000, i -> i.getComponent() != null && "com.example.weather".equals(i.getComponent().getPackageName()));
		waitFor("the reward", 20000, () -> server.balance(uid) == 150);
	}

	@Test
	public void selfOfferFromTheFloatingButtonIsCreditedOnceAfterInstallAndOpen() {
		String uid = signIn("13800000010");
		ActiveActivity a = landing("501"); // the lock offer 105 stands for the self offer 501
		a.findViewById(R.id.install_btn).performClick();
		started("the installer", 10000, i -> Intent.ACTION_VIEW.equals(i.getAction()));
		installed("com.example.reader");
		waitFor("the reward", 20000, () -> server.balance(uid) == 60);
		// The self offer is credited through one Active request.
		assertEquals(1, asked("Active", uid));
	}

	@Test
	public void offerWallPageEntersTheWallShowsTodaysIncomeAndSwitchesWall() throws Exception {
		String uid = signIn("13800000017");
		ActiveActivity a = landing("109");
		View root = a.findViewById(android.R.id.content);
		// The offer wall landing shows its list name and the count of installs left today.
		assertTrue(texts(root).toString(), texts(root).containsAll(List.of("安装应用赚现金", "应用列表12", "今日还可安装", "3")));
		a.findViewById(R.id.jfq_inapp).performClick();
		// The negative button of the dialog continues into the wall, which reports it is not part
		// of this build.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 继续完成任务
		idle(50);
		assertEquals("Winad offer wall: not part of this build", latestToast());
		a.findViewById(R.id.jfq_search).performClick();
		assertEquals("Winad offer wall: not part of this build", latestToast()); // the query leaves the UI thread free
		// Today's income is fetched off the UI thread, so its no-income toast comes after the
		// click returns.
		waitFor("today's income", 5000, () -> "亲，请多加努力！暂无收益！".equals(latestToast()));
		a.findViewById(R.id.jfq_search).performClick();
		idle(50);
		// A second search inside the wait period is refused with the seconds left. The regex takes
		// 19 or 20 because time passes between the two clicks.
		assertTrue(latestToast(), latestToast().matches("请您等待(19|20)秒后再试试吧"));
		a.findViewById(R.id.jfq_noadds).performClick();
		idle(50);
		// A thread takes the server's lock and holds it for a second. The latch makes sure the
		// lock is held before the confirm click, so the switch's reply is delayed.
		CountDownLatch held = new CountDownLatch(1);
		new Thread(() -> {
			synchronized (server) { // the switch's reply is held back a second
				held.countDown();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}).start();
		held.await();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 确定
		// Idling the main looper runs the dialog's click. The activity is still open while the
		// reply is held.
		shadowOf(Looper.getMainLooper()).idle(); // the dialog runs its click
		assertFalse(a.isFinishing()); // the switch leaves the UI thread free
		waitFor("the switch", 5000, () -> "您已经成功切换任务列表！".equals(latestToast()));
		// Exactly one BlockAdv request is sent, for wall 12, and the landing finishes after the
		// success toast.
		assertEquals(1, asked("BlockAdv", uid));
		assertEquals(12, server.requests("BlockAdv").get(0).get("adv").getAsInt());
		assertTrue(a.isFinishing());
	}

	@Test
	public void recommendedAppsAndTheSecurityAppDownloadInstallAndOpen() throws Exception {
		signIn("13800000018");
		// A regular file named blocked is made in the package folder, and the folder is pointed
		// beneath it so no directory can be made there. The finally block puts the path back.
		String apkFolder = Constant.StorageLocation_APK;
		new File(apkFolder).mkdirs();
		File blocked = new File(apkFolder, "blocked");
		assertTrue(blocked.createNewFile());
		Constant.StorageLocation_APK = blocked.getPath() + "/apk/"; // no folder can be made there: no download starts
		try {
			ActiveActivity first = landing("101");
			ListView rows = find(first.findViewById(R.id.tjcontainer), ListView.class);
			waitFor("the recommended apps", 10000, () -> rows.getAdapter() != null);
			Button noFolder = (Button) rows.getAdapter().getView(0, null, rows).findViewById(R.id.button1);
			noFolder.performClick();
			// With no folder, the row's button must become clickable again so the user can retry.
			waitFor("the button to try again without a folder", 5000, noFolder::isClickable);
			first.findViewById(R.id.desc_download).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The security app's download fails the same way, closing its dialog with a failure
			// toast.
			waitFor("the download dialog to close", 5000, () -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("下载失败", latestToast());
		} finally {
			Constant.StorageLocation_APK = apkFolder;
		}
		ActiveActivity a = landing("101");
		ListView list = find(a.findViewById(R.id.tjcontainer), ListView.class);
		waitFor("the recommended apps", 10000, () -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertTrue(texts(row).toString(), texts(row).containsAll(List.of("示例地图导航出", "出行导航好帮手")));
		Button b = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.button1);
		// Packages are saved under the MD5 of their url plus .apk. A directory at that path makes
		// the save fail, and deleting it lets the retry succeed.
		File apk = new File(Constant.StorageLocation_APK, MD5Checksum.getChecksum4String(server.base() + "apk/701.apk") + ".apk");
		assertTrue(apk.mkdirs()); // the package can't be saved there: the download fails
		b.performClick();
		idle(1500);
		waitFor("the button to try again", 5000, b::isClickable);
		assertTrue(apk.delete());
		b.performClick();
		// After the download the same button opens the installer, and after install it opens the
		// app.
		waitFor("the download", 10000, () -> "下完啦！！".equals(latestToast()));
		b.performClick();
		Intent install = started("the installer", 5000, i -> Intent.ACTION_VIEW.equals(i.getAction()));
		assertTrue(install.getDataString().endsWith(".apk"));
		installed("com.example.camera");
		b.performClick();
		started("the app opened", 5000, i -> i.getComponent() != null && "com.example.camera".equals(i.getComponent().getPackageName()));

		// Confirming the dialog downloads the security app and opens its installer. A second
		// confirm on the same screen must do so again.
		a.findViewById(R.id.desc_download).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(50);
		Intent security = started("the security app's installer", 10000, i -> Intent.ACTION_VIEW.equals(i.getAction()));
		assertTrue(security.getDataString().endsWith("/360.apk"));
		a.findViewById(R.id.desc_download).performClick(); // a second download in the same screen
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		started("the security app's installer again", 10000, i -> Intent.ACTION_VIEW.equals(i.getAction()));
	}
}
