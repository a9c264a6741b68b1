/*
 * Drives the games page of the make-money tab under Robolectric against the StandInServer that
 * AppTestBase provides. Each test first builds a signed-in MainActivity on that page with
 * gamesPage, then taps a tile and follows the Intent it starts. The plugin tests watch dialogs and
 * installer Intents started on the application, and register a PackageInfo so that a later tap
 * launches the plugin instead of offering the download. The lottery tests drive LotteryActivity
 * with a shadow accelerometer or with touches on the RubblerShow cover, then check the balance
 * both on screen and on the server. A seed set on the server before a shake or a purchase picks
 * that draw's outcome, so it must be set before the action it steers.
 */
package com.garveren.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garveren.lock.activity.LotteryActivity;
import com.garveren.lock.activity.MainActivity;
import com.garveren.lock.activity.R;
import com.garveren.lock.activity.ShakeExplain;
import com.garveren.lock.service.PartService;
import com.garveren.lock.show.lottery.lotterypart.RubblerShow;
import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.stub.AppTestBase;
import com.garveren.lock.stub.StandInServer;
import com.garveren.lock.util.ProxyConfig;
import com.garveren.spzpart.ImpVertwoActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** The games page of the make-money tab: plugin game, game 2, shake draw, scratch card. */
public class GamesJobsTest extends AppTestBase {

	/**
	 * Main screen built by gamesPage. open() and every tile click go through it, so gamesPage must
	 * run first in each test that uses them.
	 */
	private MainActivity a;
	/**
	 * Id that signIn returned. Tests compare it with the plugin's userInfo extra and with the
	 * server's balances.
	 */
	private String user;

	/** MainActivity of a signed-in user with this balance (cents), on the games page. */
	private void gamesPage(String mobile, int cents) throws Exception {
		// This runs before signIn and before the activity is built, so the new screen cannot pick
		// up a service left over from an earlier test.
		clearStatic(PartService.class, "service"); // a new process: no plugin service yet
		user = signIn(mobile);
		RequestInterface.submitShareCode(context(), "", 0); // the invite-code prompt was answered before
		// With 0 no income record is added. The scratch-card test relies on this to start from a
		// shown balance of 0.
		if (cents > 0) {
			server.addIncome(user, cents, "奖励");
		}
		// setup() takes the activity through create, start and resume, so the tab views exist
		// before the clicks below.
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.tab_make_money).performClick();
		// Lets the tab switch run before the games entry is looked up. The same is done after the
		// next click so the tiles are present for the caller.
		idle(100);
		a.findViewById(R.id.txt_imageText).performClick();
		idle(100);
	}

	/** Taps a game tile and opens the screen it starts. */
	private <T extends Activity> T open(int tile, Class<T> screen) {
		// getNextStartedActivity removes the Intent it returns, so each call takes one queued
		// start. The screen is then built from that same Intent so its extras reach it.
		a.findViewById(tile).performClick();
		Intent i = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	@Test
	public void pluginGameIsDownloadedThenOpened() throws Exception {
		gamesPage("13700000001", 0);
		// No plugin is installed yet, so this first tap leads to the download dialog. The wait
		// also needs a dialog_title view, so a different dialog that happens to be showing does
		// not satisfy it.
		a.findViewById(R.id.game1).performClick();
		waitFor("the plugin dialog", 10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("游戏插件", text(d.getWindow().getDecorView(), R.id.dialog_title));
		// Confirming starts the download. The installer Intent is started on the application
		// context, which is why the application's shadow is polled and not the activity's.
		d.findViewById(R.id.dialog_confirm).performClick();
		// The lambda can only capture effectively final locals, so it stores the Intent in a
		// one-slot array. The Intent must be kept on the poll that finds it, because
		// getNextStartedActivity removes it from the queue.
		Intent[] installer = new Intent[1];
		waitFor("the installer", 15000, () -> (installer[0] = Shadows.shadowOf(a.getApplication()).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		// The APK file the Intent points at must exist and be non-empty, so the download finished
		// before the hand-off.
		assertTrue(new java.io.File(installer[0].getData().getPath()).length() > 0);

		// Registering this package with the shadow PackageManager makes the next tap find the
		// plugin installed. The tap then starts the plugin's activity instead of the download
		// dialog.
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.garveren.spzpart";
		plugin.versionCode = 3;
		plugin.applicationInfo = new ApplicationInfo();
		plugin.applicationInfo.packageName = plugin.packageName;
		Shadows.shadowOf(a.getPackageManager()).installPackage(plugin);
		a.findViewById(R.id.game1).performClick();
		Intent[] game = new Intent[1];
		waitFor("the plugin game", 10000, () -> (game[0] = Shadows.shadowOf(a.getApplication()).getNextStartedActivity()) != null);
		assertEquals("com.garveren.spzpart/com.garveren.spzpart.ImpVertwoActivity", game[0].getComponent().flattenToString());
		// The plugin receives the signed-in user's id inside a bundle extra named userInfo.
		assertEquals(user, game[0].getBundleExtra("userInfo").getString("user_id"));
	}

	/** A plugin download that fails (the network is down) is taken again and installed once. */
	@Test
	public void aFailedPluginDownloadIsTakenAgainAndInstalledOnce() throws Exception {
		gamesPage("13700000002", 0);
		a.findViewById(R.id.game1).performClick();
		waitFor("the plugin dialog", 10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog first = ShadowDialog.getLatestDialog();
		// With the server stopped before confirming, the download that the click starts cannot
		// succeed.
		server.stop();
		first.findViewById(R.id.dialog_confirm).performClick();
		// Leaves time for the failed download to end before the network comes back.
		idle(3000);
		server = StandInServer.start(); // the network is back
		// Aims the app at the restarted server; the same number then signs in again against it.
		StandInServer.pointAppAt(server);
		signIn("13700000002");
		a.findViewById(R.id.game1).performClick();
		// The condition rejects the first dialog object, so it passes only once this tap has shown
		// a new one.
		waitFor("the plugin dialog again", 10000, () -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		started("the installer", 15000, i -> "application/vnd.android.package-archive".equals(i.getType()));
		// After three more seconds no further screen may be queued. This shows the earlier failed
		// attempt did not also hand an APK to the installer.
		idle(3000);
		assertNull(Shadows.shadowOf(a.getApplication()).getNextStartedActivity());
	}

	@Test
	public void secondGameOpensItsPage() throws Exception {
		gamesPage("13700000002", 0);
		// game2 starts ImpVertwoActivity directly. Its page lives in a WebView held as the first
		// child of layout_parent.
		ImpVertwoActivity g = open(R.id.game2, ImpVertwoActivity.class);
		WebView web = (WebView) ((ViewGroup) g.findViewById(R.id.layout_parent)).getChildAt(0);
		assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().startsWith("http"));
	}

	@Test
	public void shakeDrawsAPrizeThatIsConfirmed() throws Exception {
		gamesPage("13700000003", 100);
		SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added before LotteryActivity opens, so the event sent below has a listener
		// registered on this sensor to reach.
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Shadows.shadowOf(sm).addSensor(acc);
		LotteryActivity shake = open(R.id.yao, LotteryActivity.class);
		View root = shake.getWindow().getDecorView();
		assertEquals("余额 100积分", text(root, R.id.shake_num));
		server.setSeed(3); // the draw picks 20
		// An x-axis reading of 20 counts as a shake. The next test sends the same reading with a
		// balance of 10 and is refused.
		Shadows.shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 20, 0, 0 }).build());
		List<com.google.gson.JsonObject> draws = server.requests("ErniePrize");
		// The newest ErniePrize request carries type 2.
		assertEquals("2", draws.get(draws.size() - 1).get("type").getAsString());
		// The shown balance drops from 100 to 80 as soon as the draw is made, before the prize is
		// claimed.
		assertEquals("余额 80积分", text(root, R.id.shake_num));
		Dialog prize = ShadowDialog.getLatestDialog();
		assertTrue(prize.isShowing());
		prize.findViewById(R.id.prizedialog_btgetmoney).performClick();
		assertEquals("恭喜您获取奖金", latestToast());
		assertFalse(prize.isShowing());
		// Claiming the prize brings the shown balance back to 100, and the server's balance
		// agrees.
		assertEquals("余额 100积分", text(root, R.id.shake_num));
		assertEquals(100, server.balance(user));
		// The rules button opens ShakeExplain, whose content must not be empty.
		shake.findViewById(R.id.shake_bt_explain).performClick();
		Intent rules = Shadows.shadowOf(shake).getNextStartedActivity();
		assertEquals(ShakeExplain.class.getName(), rules.getComponent().getClassName());
		Activity explain = Robolectric.buildActivity(ShakeExplain.class, rules).setup().get();
		assertTrue(text(explain.getWindow().getDecorView(), R.id.shakeexplain_content).length() > 0);
		open(R.id.yao, LotteryActivity.class); // the next visit confirms the prize's token
		// Exactly one confirmation is sent for the stored token.
		assertEquals(1, server.requests("ErnieConfirm").size());
	}

	@Test
	public void shakeUnderTwentySendsNoDrawAndOpensOffline() throws Exception {
		gamesPage("13700000005", 10);
		SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Shadows.shadowOf(sm).addSensor(acc);
		LotteryActivity shake = open(R.id.yao, LotteryActivity.class);
		assertEquals("余额 10积分", text(shake, R.id.shake_num));
		// The same reading as in the prize test is refused at a balance of 10. No ErniePrize
		// request is sent, so the refusal is made before any request.
		Shadows.shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 20, 0, 0 }).build());
		assertEquals("您的余额不足！", latestToast());
		assertEquals(0, asked("ErniePrize", user));

		context().getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString("token", "t1").commit(); // a prize not yet confirmed
		ProxyConfig.PROXY_SPZ = "http://127.0.0.1:1/"; // the network is down
		LotteryActivity offline = open(R.id.yao, LotteryActivity.class);
		// Restored right after the screen is built, so only that screen's requests went to the
		// unreachable address.
		StandInServer.pointAppAt(server);
		// With the server unreachable, the balance view stays hidden.
		assertEquals(View.INVISIBLE, offline.findViewById(R.id.shake_num).getVisibility());
		// The unconfirmed token survives, because no confirmation could reach the server.
		assertEquals("t1", context().getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", null));
	}

	@Test
	public void scratchCardsWinLoseAndNeedTheBalance() throws Exception {
		gamesPage("13700000004", 0);
		server.setSeed(2); // the free first card loses
		LotteryActivity first = open(R.id.gua, LotteryActivity.class);
		assertEquals("余额 0积分", text(first.getWindow().getDecorView(), R.id.lotter_account));
		assertEquals("刮刮乐", text(first.getWindow().getDecorView(), R.id.titletext));
		// The purchase goes ahead at a balance of 0, so this first card is free.
		buyAndScratch(first);
		// A losing card shows one of these messages, and which one varies. So the test checks
		// membership and prints the actual toast if none matches.
		List<String> lose = java.util.Arrays.asList("很遗憾，这次没有中奖，表灰心，再来试试！", "我擦，再来一张…", "这么低的不中奖概率都被你赶上了，抓紧去洗洗手再来刮奖！",
				"大奖尚未到手，同志仍需努力！", "再刮一张，感觉就要中大奖了…");
		assertTrue(latestToast(), lose.contains(latestToast()));
		assertEquals("余额 0积分", text(first.getWindow().getDecorView(), R.id.lotter_account));
		// A lost free card leaves both the shown and the server balance at 0.
		assertEquals(0, server.balance(user));

		LotteryActivity second = open(R.id.gua, LotteryActivity.class);
		// The second card at a balance of 0 is refused. No cover is added, so there is nothing to
		// scratch.
		find(second.getWindow().getDecorView(), "点击来一张").performClick();
		waitFor("the refusal", 10000, () -> "余额不足，不能抽奖".equals(latestToast()));
		assertNull(find(second.getWindow().getDecorView(), RubblerShow.class));

		// With 100 added and a win of 10, both balances end at 90, so buying and winning together
		// take 10 off the 100.
		server.addIncome(user, 100, "奖励");
		server.setSeed(5); // this card wins 10
		LotteryActivity third = open(R.id.gua, LotteryActivity.class);
		buyAndScratch(third);
		assertEquals("恭喜您获得10积分！", latestToast());
		assertEquals("余额 90积分", text(third.getWindow().getDecorView(), R.id.lotter_account));
		assertEquals(90, server.balance(user));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only warns with a toast. The second press within the activity's
		// window finishes it.
		third.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("您的彩票刮了吗？！确认好了再点一次返回就好。", latestToast());
		assertFalse(third.isFinishing());
		third.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(third.isFinishing());
	}

	@Test
	public void scratchCardRefusedWithoutAPhoneAsksOneDraw() {
		// No signIn here, so the request is made with an empty user id. The type extra 4 is the
		// one this screen is opened with for the scratch card.
		LotteryActivity s = Robolectric.buildActivity(LotteryActivity.class,
				new Intent(context(), LotteryActivity.class).putExtra("type", 4)).setup().get(); // no phone bound yet
		find(s.getWindow().getDecorView(), "点击来一张").performClick();
		// Waits until no server request is in flight and the progress dialog has closed, so the
		// count below is final.
		waitFor("the reply", 10000, () -> server.inFlight() == 0 && !ShadowDialog.getLatestDialog().isShowing());
		idle(500);
		assertEquals(1, asked("ErniePrize", ""));
	}

	/** Buys a card and scratches its cover off, row by row, until the card settles. */
	private void buyAndScratch(LotteryActivity screen) {
		// The cover sits in the decor view, so every lookup below searches from there.
		View root = screen.getWindow().getDecorView();
		find(root, "点击来一张").performClick();
		// Checked before any idling, so the progress dialog must already be showing when the click
		// returns.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()); // asked off the UI thread
		waitFor("the card", 10000, () -> find(root, RubblerShow.class) != null);
		RubblerShow cover = find(root, RubblerShow.class);
		// Sweeps horizontal strokes every 20 px down the cover: down at the left edge, a move
		// across the full width, then up. It stops early once the cover view has left the tree.
		for (int y = 0; y < cover.getHeight() && find(root, RubblerShow.class) != null; y += 20) {
			touch(cover, MotionEvent.ACTION_DOWN, 0, y);
			touch(cover, MotionEvent.ACTION_MOVE, cover.getWidth(), y);
			touch(cover, MotionEvent.ACTION_UP, cover.getWidth(), y);
			idle(10);
		}
		// If the cover is still present after the last row, the card never settled and the test
		// fails here.
		assertTrue(find(root, RubblerShow.class) == null);
	}

	/**
	 * Uses the same uptime for down time and event time, with no meta state. The event is recycled
	 * after dispatch, since the view handles it synchronously.
	 */
	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Depth-first search in child order for the first TextView whose text equals the given text
	 * exactly. isShown() skips views that are hidden or sit under a hidden ancestor. Returns null
	 * when nothing matches, and the loop condition stops at views that are not ViewGroups.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown())
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}
}
