package com.garveren.lock.stub;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garveren.lock.activity.R;
import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.service.LockService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/**
 * Test harness, not app code: base of the app's Robolectric tests. Each test class gets its own
 * server stand-in (StandInServer), and ProxyConfig is pointed at it before each test, so no test
 * reaches another host. Helpers: sign a user in as the app keeps it (sp_js "userId"/"mobile"), read
 * the SMS code the stand-in sent, run the main looper until a condition holds, read a screen's texts,
 * and the steps several test classes share (typing, the last popup, started activities, an installed
 * package, a user's requests, clearing an app singleton).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** The stand-in of the running test class. */
	protected static StandInServer server;
	private static Class<?> serverOwner;

	@Before
	public void pointAppAtServer() throws IOException {
		if (server == null || serverOwner != getClass()) {
			if (server != null) {
				server.stop();
			}
			server = StandInServer.start();
			serverOwner = getClass();
		}
		StandInServer.pointAppAt(server);
		// Robolectric's media player plays only sources it was told of: the app's two raw sounds.
		for (int raw : new int[] { R.raw.money, R.raw.shake_sound_male }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(),
					Uri.parse("android.resource://" + context().getPackageName() + "/" + raw)),
					new ShadowMediaPlayer.MediaInfo(200, 0));
		}
	}

	/**
	 * Lets the replies to the app's last requests land in the test that made them: Robolectric resets the
	 * main looper after each test, and a worker thread's later post would run in the next test's set-up.
	 */
	@After
	public void letLastRepliesLand() {
		long end = System.currentTimeMillis() + 5000;
		do {
			idle(200);
		} while (server.inFlight() > 0 && System.currentTimeMillis() < end);
		idle(200);
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	protected static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Clears an app singleton's static field: the singletons keep the context of the test that made them. */
	protected static void clearStatic(Class<?> owner, String field) {
		try {
			Field f = owner.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Signs in as a bound phone does (BindAccountActivity after TelVerifyCheck): the stand-in's user
	 * of this mobile, saved as sp_js "mobile", "userId" and a fresh "INFO_VERSION". Returns the user id.
	 */
	protected static String signIn(String mobile) {
		String id = server.createUser(mobile);
		context().getSharedPreferences("sp_js", Context.MODE_PRIVATE).edit().putString("mobile", mobile)
				.putString("userId", id).putString("INFO_VERSION", String.valueOf(System.currentTimeMillis())).commit();
		return id;
	}

	/** The code the stand-in's SMS service last sent to this mobile (TelVerify), or null. */
	protected static String smsCode(String mobile) {
		return server.lastSmsCode(mobile);
	}

	/**
	 * Runs the main looper, with its clock moving along with real time, while worker threads do
	 * their HTTP, until cond holds; fails after timeoutMs.
	 */
	protected static void waitFor(String what, long timeoutMs, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			idle(20);
		}
	}

	/** Lets ms of real time pass and runs the main looper's tasks that fall due in it. */
	protected static void idle(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Fetches lock offers as the lock screen and the floating button do (LockService) until one matches. */
	protected static OfferObject lockOffer(Predicate<OfferObject> which) {
		LockService ls = LockService.getLockService(context());
		for (int i = 0; i < 12 && (ls.getOfferobject() == null || !which.test(ls.getOfferobject())); i++) {
			ls.notiUseOffer();
			ls.startGetOffer(System.currentTimeMillis());
			waitFor("a lock offer", 10000, () -> ls.getOfferobject() != null);
		}
		return ls.getOfferobject();
	}

	/** How many requests of this action the user made. */
	protected static long asked(String action, String uid) {
		return server.requests(action).stream().filter(p -> p.has("user_id") && uid.equals(p.get("user_id").getAsString())).count();
	}

	/**
	 * What the system does once the user installs the package and opens it: the package with a launcher
	 * entry is on the phone, runs in the foreground, and its install is announced.
	 */
	protected static void installed(String pkg) {
		installed(pkg, true);
	}

	/** As installed(pkg); with foreground false the user leaves the app at once for this one, which then runs in the foreground instead. */
	protected static void installed(String pkg, boolean foreground) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		Shadows.shadowOf(context().getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		try {
			Shadows.shadowOf(context().getPackageManager()).addActivityIfNotPresent(main);
			Shadows.shadowOf(context().getPackageManager()).addIntentFilterForActivity(main, launcher);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(foreground ? pkg : context().getPackageName(), 4242, null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		Shadows.shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
		context().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		idle(50);
	}

	/** The next activity the app started whose intent matches, skipping others; fails after ms. */
	protected static Intent started(String what, long ms, Predicate<Intent> p) {
		Intent[] hit = new Intent[1];
		waitFor(what, ms, () -> {
			for (Intent i; (i = Shadows.shadowOf(context()).getNextStartedActivity()) != null;) {
				if (p.test(i)) {
					hit[0] = i;
					return true;
				}
			}
			return false;
		});
		return hit[0];
	}

	protected static Intent startedClass(Class<?> c) {
		return started(c.getSimpleName(), 10000, i -> i.getComponent() != null && i.getComponent().getClassName().equals(c.getName()));
	}

	/**
	 * The first-start guide's pages (FirstStartPage's flipper), or null, on its first page as a phone
	 * shows it: Robolectric's ViewAnimator shadow doesn't wrap setDisplayedChild, so the flipper's
	 * addView(page, 0) leaves page 1 shown here.
	 */
	protected static ViewFlipper guide(Activity a) {
		ViewFlipper pages = (ViewFlipper) a.findViewById(R.id.imgshow);
		if (pages != null) {
			pages.setDisplayedChild(0);
		}
		return pages;
	}

	/** A finger's quick swipe to the left across v. */
	protected static void flingLeft(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** The popup window shown last, or null. */
	protected static PopupWindow popup() {
		return Shadows.shadowOf(context()).getLatestPopupWindow();
	}

	/** Types text into the EditText of this id. */
	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The text of the TextView of this id under root. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The text of the latest toast, or null. */
	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	/** The first view of this type in the tree under v, or null. */
	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}


	/** The non-empty texts of the shown TextViews (buttons included) under root, in tree order. */
	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
