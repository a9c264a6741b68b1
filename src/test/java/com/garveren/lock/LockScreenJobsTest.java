/*
 * Tests the lock-screen job: ZMLockService, LockActivity, LockPart and LockService. A @Before
 * clears the static singletons, and open() records every built LockActivity in a static list that
 * the @After destroys. swipe() plays a drag from the knob, and lockWithOffer fetches offers until
 * one of a given adv comes, then opens the lock screen. The tests cover turning the lock on
 * through a screen-off broadcast, a right swipe that unlocks, left swipes that route by adv, and
 * the case where no offer is available.
 */
package com.garveren.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garveren.lock.activity.ActiveAppActivity;
import com.garveren.lock.activity.LockActivity;
import com.garveren.lock.activity.MainActivity;
import com.garveren.lock.activity.ZMLockService;
import com.garveren.lock.service.LockService;
import com.garveren.lock.service.PartService;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.show.part.LockPart;
import com.garveren.lock.show.part.PointPart;
import com.garveren.lock.stub.AppTestBase;
import com.garveren.lock.util.ProxyConfig;
import com.garveren.spzpart.ImpVertwoActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job: the lock screen (ZMLockService, LockActivity, LockPage, LockPart, LockService). */
public class LockScreenJobsTest extends AppTestBase {

	/** The app's singletons keep the context of the test that made them. */
	@Before
	public void freshSingletons() {
		// Cleared before each test, so the singletons are created again with this test's context.
		clearStatic(LockService.class, "lockService");
		clearStatic(PartService.class, "service");
	}

	/** The lock screens a test opened: the system destroys a screen that was left, which stops its clock's thread. */
	private static final List<ActivityController<LockActivity>> opened = new ArrayList<>();

	static LockActivity open(Intent intent) {
		// open(null) builds the screen with no Intent.
		ActivityController<LockActivity> c = Robolectric.buildActivity(LockActivity.class, intent).setup();
		opened.add(c);
		return c.get();
	}

	@After
	public void destroyLockScreens() {
		for (ActivityController<LockActivity> c : opened) {
			// Pause, stop and destroy run in lifecycle order for each recorded screen.
			c.pause().stop().destroy();
		}
		opened.clear();
	}

	/** Drags the lock from its knob to x, as a finger does, and lets go. */
	static void swipe(LockPart lock, int x) {
		View knob = lock.getShowlockText();
		// The knob's centre comes from its layout bounds. The drag keeps that y and moves only
		// horizontally.
		int kx = (knob.getLeft() + knob.getRight()) / 2, ky = (knob.getTop() + knob.getBottom()) / 2;
		// Event times of 0, 10 and 20 ms keep the down, move and up in order.
		lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, kx, ky, 0));
		lock.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, ky, 0));
		lock.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, ky, 0));
		idle(50);
	}

	/** Fetches lock offers as the lock screen does until one of this adv comes, then opens the lock screen. */
	static LockActivity lockWithOffer(int adv) {
		lockOffer(o -> o.getAdv() == adv);
		return open(new Intent(context(), LockActivity.class));
	}

	@Test
	public void lockSwitchOpensTheLockScreenWithTheOfferAndARightSwipeUnlocks() {
		String uid = signIn("13800000001");
		// Setting LOCK to 1 starts ZMLockService. Robolectric only records the start, so the
		// service is created by hand from that Intent.
		new SPZService(context()).setConfig("LOCK", "1");
		Intent started = shadowOf(context()).getNextStartedService();
		assertEquals(ZMLockService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(ZMLockService.class, started).create();
		// Screen off makes the service start LockActivity.
		context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(50);
		Intent lock = shadowOf(context()).getNextStartedActivity();
		assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());

		LockActivity a = open(lock);
		View page = a.findViewById(android.R.id.content);
		// Waits for the offer's price of 0.1 on the PointPart. Exactly one offer request is made.
		waitFor("the offer's price", 10000, () -> "0.1".equals(find(page, PointPart.class).pointshow.getText().toString()));
		assertEquals(1, asked("offer/Offer", uid));
		// Some text must look like a clock in HH:mm form.
		assertTrue(texts(page).toString(), texts(page).stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d")));
		assertNotNull(((ViewGroup) page).getChildAt(0).getBackground());

		LockPart lockPart = find(page, LockPart.class);
		View knob = lockPart.getShowlockText(); // a drag the system cancels puts the lock back
		lockPart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (knob.getLeft() + knob.getRight()) / 2, (knob.getTop() + knob.getBottom()) / 2, 0));
		lockPart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		assertEquals(View.VISIBLE, knob.getVisibility());
		// Releasing one pixel past dragPartRight unlocks. The screen finishes without starting
		// another.
		swipe(lockPart, lockPart.dragPartRight + 1);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void leftSwipeTakesTheOfferByItsKindAndMarksItUsed() {
		String uid = signIn("13800000002");
		// Pairs each adv value with the screen a left swipe should start.
		Object[][] routes = { { 1, ActiveAppActivity.class }, { 50001, ImpVertwoActivity.class }, { 60001, MainActivity.class } };
		for (Object[] r : routes) {
			LockActivity a = lockWithOffer((Integer) r[0]);
			LockPart lockPart = find(a.findViewById(android.R.id.content), LockPart.class);
			// Releasing one pixel short of dragPartLeft takes the offer and clears it from
			// LockService.
			swipe(lockPart, lockPart.dragPartLeft - 1);
			assertTrue(a.isFinishing());
			assertNull(LockService.getLockService(context()).getOfferobject());
			// The offer's screen may be started from the activity or from the application context,
			// so both are checked. Peeking leaves the Intent queued for the read below.
			waitFor("the offer's screen", 10000, () -> shadowOf(context()).peekNextStartedActivity() != null
					|| shadowOf(a).peekNextStartedActivity() != null);
			Intent next = shadowOf(a).peekNextStartedActivity() != null ? shadowOf(a).getNextStartedActivity()
					: shadowOf(context()).getNextStartedActivity();
			assertEquals(((Class<?>) r[1]).getName(), next.getComponent().getClassName());
		}
		// the plugin is not installed: the plugin check sends the user to the main screen's update
		assertEquals(1, asked("VersionPlugin", uid));
	}

	@Test
	public void withNoOfferEveryLeftSwipeSaysSo() {
		signIn("13800000003");
		// Points offers at an endpoint that returns none.
		ProxyConfig.PROXY_SPZ_OFFER = server.base() + "offer/None";
		LockActivity a = open(null);
		idle(500);
		LockPart lockPart = find(a.findViewById(android.R.id.content), LockPart.class);
		// Both swipes show the no-ad message. Dismissing and resetting after each check makes the
		// second check read a new dialog.
		for (int i = 0; i < 2; i++) {
			swipe(lockPart, lockPart.dragPartLeft - 1);
			assertEquals("亲,您来晚了,当前已经没有广告了哦!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			ShadowAlertDialog.reset();
		}
		// The screen stays open after the refusals.
		assertTrue(!a.isFinishing());
	}
}
