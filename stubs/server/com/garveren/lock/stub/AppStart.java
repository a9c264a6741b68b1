package com.garveren.lock.stub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start, not app code: opens the app in Robolectric as a launcher would, against the server
 * stand-in, and shows what it shows. It resolves the manifest's MAIN/LAUNCHER activity, creates it
 * (CheckActivity calls ProxyConfig.init, which sets the built-in hosts), points ProxyConfig at the
 * stand-in before the launcher's version check may run (its AsyncTask is held until then), lets it
 * hand over to the activity it starts (MainActivity), then prints the texts of the windows shown and
 * writes a PNG of them to target/start-screen.png. On the first start of this version the launcher
 * first shows the first-start guide (target/start-guide.png), which the start flings through as a
 * user would. Run only when named (surefire's default includes don't match it):
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
		ActivityInfo launcher = context().getPackageManager().resolveActivity(launch, 0).activityInfo;
		launch.setClassName(launcher.packageName, launcher.name);
		System.out.println("stand-in server: " + server.base());
		System.out.println("launcher activity (manifest MAIN/LAUNCHER): " + launcher.name);

		final List<Runnable> held = new ArrayList<Runnable>();
		final boolean[] open = { false };
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable r) {
				synchronized (held) {
					if (open[0]) {
						new Thread(r).start();
					} else {
						held.add(r);
					}
				}
			}
		});
		ActivityController<? extends Activity> first = Robolectric.buildActivity(activityClass(launcher.name), launch).create();
		StandInServer.pointAppAt(server);
		synchronized (held) {
			open[0] = true;
			for (Runnable r : held) {
				new Thread(r).start();
			}
		}
		first.start().resume().visible();

		final Activity shown = first.get();
		final Intent[] next = new Intent[1];
		waitFor("the launcher to start the next activity or show the first-start guide", 30000, () -> {
			next[0] = Shadows.shadowOf(shown).getNextStartedActivity();
			return next[0] != null || guide(shown) != null;
		});
		if (next[0] == null) {
			ViewFlipper pages = guide(shown);
			System.out.println("first start of this version: the guide (FirstStartPage), " + pages.getChildCount() + " pages");
			idle(500);
			show(shown, "target/start-guide.png");
			for (int page = 1; next[0] == null && page <= pages.getChildCount(); page++) {
				System.out.println("  page " + page + ": fling left");
				flingLeft(pages);
				idle(500);
				next[0] = Shadows.shadowOf(shown).getNextStartedActivity();
			}
		}
		System.out.println("started by " + launcher.name + ": " + next[0].getComponent().getClassName());
		if (first.get().isFinishing()) {
			first.pause().stop().destroy();
		}
		ActivityController<? extends Activity> main = Robolectric.buildActivity(activityClass(next[0].getComponent().getClassName()), next[0])
				.setup();
		main.windowFocusChanged(true);
		idle(3000);
		show(main.get(), "target/start-screen.png");
	}

	/** Prints the texts of the activity's windows and writes a PNG of them. */
	private static void show(Activity activity, String file) throws Exception {
		List<View> roots = windows(activity.getWindow().getDecorView());
		System.out.println("screen texts:");
		for (View root : roots) {
			for (String t : texts(root)) {
				System.out.println("  " + t);
			}
		}
		View decor = roots.get(0);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View root : roots) {
			canvas.save();
			canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
			root.draw(canvas);
			canvas.restore();
		}
		File png = new File(file);
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(name, true, AppStart.class.getClassLoader());
	}

	/** The activity's decor view first, then the other windows open over it (popups, dialogs). */
	private static List<View> windows(View decor) throws Exception {
		List<View> roots = new ArrayList<View>();
		roots.add(decor);
		Class<?> global = Class.forName("android.view.WindowManagerGlobal");
		Field views = global.getDeclaredField("mViews");
		views.setAccessible(true);
		for (Object v : (List<?>) views.get(global.getMethod("getInstance").invoke(null))) {
			if (v != decor && ((View) v).isShown()) {
				roots.add((View) v);
			}
		}
		return roots;
	}
}
