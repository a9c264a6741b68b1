/*
 * Covers launch (CheckActivity) and the main screen (MainActivity). launch() runs CheckActivity's
 * AsyncTasks on real threads and aims the app at the server just before each task starts, then
 * waits until the screen hands over or shows its first-start guide. openMain builds MainActivity
 * and gives it window focus, and shown() reports the fragment that is not hidden. The tests cover
 * the guide, the update download, tab switching, the bind-phone prompt, the daily open report, the
 * share-code popup and double-back exit. Launch tests that follow one another share the same app
 * state, so a second launch sees what the first one stored.
 */
package com.garveren.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garveren.lock.activity.BindAccountActivity;
import com.garveren.lock.activity.CheckActivity;
import com.garveren.lock.activity.MainActivity;
import com.garveren.lock.activity.R;
import com.garveren.lock.fragment.AccountFragment;
import com.garveren.lock.fragment.SettingFragment;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.stub.AppTestBase;
import com.garveren.lock.stub.StandInServer;
import com.garveren.lock.util.Utils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs: launch (CheckActivity, CheckService) and the main screen (MainActivity, FragmentFactory). */
public class LaunchAndMainJobsTest extends AppTestBase {

	/**
	 * Opens CheckActivity as the launcher does; its check runs once it has set ProxyConfig, pointed at the
	 * stand-in. Returns once it hands over or shows the first-start guide.
	 */
	private CheckActivity launch() {
		// Each task gets pointAppAt immediately before its thread starts, after CheckActivity has
		// done its own setup, so the task sends its requests to the server.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			StandInServer.pointAppAt(server);
			new Thread(r).start();
		});
		CheckActivity a = Robolectric.buildActivity(CheckActivity.class).setup().get();
		// Allows 30 s for the check and any download. The screen either finishes or shows the
		// guide image.
		waitFor("the launch screen to hand over", 30000, () -> a.isFinishing() || a.findViewById(R.id.imgshow) != null);
		return a;
	}

	private static MainActivity openMain() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Gives the window focus the way a shown window gets it. The popups checked in the tests
		// are looked for after this.
		c.windowFocusChanged(true);
		return c.get();
	}

	private static Fragment shown(MainActivity a) {
		// Returns the first non-hidden fragment in the manager's list, which is the current tab
		// since the others are hidden. Returns null if every fragment is hidden.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void theFirstLaunchShowsTheGuideUntilItsLastPageAndALaterLaunchOpensTheMainScreen() {
		// The latest version equals the installed one, so no update is offered.
		server.setLatestVersion(Utils.getVersionInfo(context()).versionCode, "1.0");
		CheckActivity a = launch();
		ViewFlipper pages = guide(a);
		assertEquals(3, pages.getChildCount());
		// Three flings step through pages 0, 1 and 2. The screen stays open until the fling on the
		// last page, which finishes it and starts MainActivity.
		for (int page = 0; page < 3; page++) {
			assertEquals(page, pages.getDisplayedChild());
			assertFalse(a.isFinishing());
			flingLeft(pages);
		}
		assertTrue(a.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// A second launch skips the guide and goes straight to the main screen.
		CheckActivity b = launch();
		assertTrue(b.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		// Each launch checks the version once, so two launches send two checks.
		assertEquals(2, server.requests("CheckVersion").size());
	}

	@Test
	public void launchDownloadsANewerVersionAndHandsItToTheInstaller() {
		// A version one higher makes the launch download the APK and hand it to the installer.
		server.setLatestVersion(Utils.getVersionInfo(context()).versionCode + 1, "2.0");
		CheckActivity a = launch();
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本：2.0", ((TextView) update.findViewById(R.id.newversion)).getText().toString());
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void tabsSwitchAndKeepTheirFragments() {
		signIn("13800000001");
		MainActivity a = openMain();
		idle(200);
		Fragment account = shown(a);
		assertTrue(account instanceof AccountFragment);
		a.findViewById(R.id.tab_set).performClick();
		idle(200);
		assertTrue(shown(a) instanceof SettingFragment);
		// The earlier tab's fragment stays added but hidden rather than being removed.
		assertTrue(account.isAdded() && account.isHidden());
		a.findViewById(R.id.tab_make_money).performClick();
		idle(200);
		a.findViewById(R.id.tab_withdraw).performClick();
		idle(200);
		// After all four tabs have been visited, each fragment exists once. The account tab then
		// shows the same instance as before.
		assertEquals(4, a.getSupportFragmentManager().getFragments().size());
		a.findViewById(R.id.tab_account).performClick();
		idle(200);
		assertSame(account, shown(a));
	}

	@Test
	public void withoutABoundPhoneTheBindPromptLeadsToBindingAndTheGuideShowsOnce() {
		// With no signIn, no phone is bound, so the bind prompt shows.
		MainActivity a = openMain();
		PopupWindow prompt = popup();
		assertTrue(prompt.isShowing());
		assertTrue(texts(prompt.getContentView()).get(0).contains("必须绑定手机"));
		prompt.getContentView().findViewById(R.id.yes).performClick();
		assertEquals(BindAccountActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(prompt.isShowing());
		idle(800);
		// The guide appears after the first prompt only. A later main screen shown after the same
		// choice keeps it gone.
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlMakeMoneyGuide).getVisibility());

		MainActivity b = openMain();
		popup().getContentView().findViewById(R.id.yes).performClick();
		idle(800);
		assertEquals(View.GONE, b.findViewById(R.id.rlMakeMoneyGuide).getVisibility());

		MainActivity c = openMain();
		popup().getContentView().findViewById(R.id.no).performClick();
		// Refusing to bind finishes the main screen.
		assertTrue(c.isFinishing());
	}

	@Test
	public void theOpenReportIsSentOnceADay() {
		String me = signIn("13800000002");
		openMain();
		SPZService spz = new SPZService(context());
		// The open report stores the current day under YearWeekNum. A second main screen on the
		// same day then sends no further report.
		waitFor("the open report to be stored", 10000, () -> Utils.getYearDay().equals(spz.getData("YearWeekNum")));
		openMain();
		idle(500);
		assertEquals(1, asked("SetWeekTask", me));
	}

	@Test
	public void theShareCodePopupRefusesABadCodeAndSubmitsAGoodOne() {
		// The new user's id serves as a valid invite code.
		String inviter = server.createUser("13900000001");
		String me = signIn("13800000003");
		openMain();
		waitFor("the share-code popup", 10000, () -> popup() != null && popup().isShowing());
		PopupWindow pop = popup();
		EditText code = (EditText) pop.getContentView().findViewById(R.id.code);
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// An unknown code is refused. The popup stays open and no notification is posted.
		code.setText("999");
		pop.getContentView().findViewById(R.id.ok).performClick();
		assertEquals("邀请码无效", latestToast());
		assertTrue(pop.isShowing());
		assertEquals(0, shadowOf(nm).size());
		// A valid code closes the popup, posts one notification and credits 100.
		code.setText(inviter);
		pop.getContentView().findViewById(R.id.ok).performClick();
		assertFalse(pop.isShowing());
		assertEquals(1, shadowOf(nm).size());
		assertTrue(latestToast(), latestToast().startsWith("邀请码提交成功"));
		assertEquals(100, server.balance(me));
	}

	@Test
	public void theShareCodePopupComesASecondAfterTheProfileWithoutHoldingTheScreen() throws Exception {
		String me = signIn("13800000005");
		openMain();
		// Polls in real time until the profile was asked for and no reply is in flight.
		for (long end = System.currentTimeMillis() + 10000; (asked("Profile", me) == 0 || server.inFlight() > 0) && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		Thread.sleep(300); // the reply reaches the handler's queue
		long start = System.currentTimeMillis();
		// Running everything queued on the main looper must take under 800 ms, so the popup's
		// one-second delay is not spent blocking the UI thread.
		ShadowLooper.idleMainLooper();
		assertTrue("the UI thread was held", System.currentTimeMillis() - start < 800);
		assertTrue(popup() == null || !popup().isShowing());
		// After another second the popup is showing.
		idle(1000);
		assertTrue(popup().isShowing());
	}

	@Test
	public void backTwiceExits() {
		signIn("13800000004");
		MainActivity a = openMain();
		// The first back press only shows a toast. The second one finishes the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", latestToast());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
