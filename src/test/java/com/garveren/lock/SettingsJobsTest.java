/*
 * Robolectric tests for the settings tab and the withdraw-password screens, run against
 * AppTestBase's test server. settingsTab builds a fresh MainActivity each time, so a second call
 * shows what the first one stored. setPwd waits for a new Profile request before the form is read,
 * because that reply decides whether the old-password field shows. The password test runs three
 * stages in order: set, change with the old password, then reset by SMS code. Each stage builds on
 * the server state the one before it left.
 */
package com.garveren.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garveren.lock.activity.HelpActivity;
import com.garveren.lock.activity.MainActivity;
import com.garveren.lock.activity.R;
import com.garveren.lock.activity.RePwdCodeActivity;
import com.garveren.lock.activity.SetPwdActivity;
import com.garveren.lock.activity.ZMLockService;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.stub.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Jobs: settings tab (SettingFragment) and the withdraw password (SetPwdActivity, RePwdCodeActivity). */
public class SettingsJobsTest extends AppTestBase {

	/**
	 * A new activity on each call, so it reads the settings as they are stored, not as the last
	 * screen left them.
	 */
	private static MainActivity settingsTab() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.tab_set).performClick();
		idle(200);
		return a;
	}

	/** SetPwdActivity once its Profile reply is in (its form is set or change). */
	private static SetPwdActivity setPwd(Intent i) {
		// The count before the build, so the wait below is satisfied only by this screen's own
		// request. idle(500) then lets the reply reach the form.
		int n = server.requests("Profile").size();
		SetPwdActivity s = Robolectric.buildActivity(SetPwdActivity.class, i).setup().get();
		waitFor("the profile", 10000, () -> server.requests("Profile").size() > n);
		idle(500);
		return s;
	}

	@Test
	public void settingsAreStoredAndTheLockSwitchStartsAndStopsTheLockService() throws Exception {
		signIn("13800000031");
		MainActivity a = settingsTab();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Empties the queue of services started during setup, so the next dequeued start is the
		// one caused by the switch.
		while (app.getNextStartedService() != null) {
		}
		CheckBox lock = (CheckBox) a.findViewById(R.id.LOCK);
		// A newly signed-in user begins with the lock switched on, so the first click turns it off
		// and stops the service.
		assertTrue(lock.isChecked());
		lock.performClick();
		assertEquals(ZMLockService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		lock.performClick();
		assertEquals(ZMLockService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		a.findViewById(R.id.VIBRATE).performClick();
		// Turning AS on also opens a guide popup, which the next lines check and follow to the
		// system settings.
		a.findViewById(R.id.AS).performClick();
		idle(100);
		PopupWindow guide = app.getLatestPopupWindow();
		assertTrue(guide.isShowing()); // the auto-start guide leads to the app's system settings
		guide.getContentView().findViewById(R.id.gotoset).performClick();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
		assertFalse(guide.isShowing());
		// The switches are read back from stored config. VIBRATE was clicked off, AS on, LOCK
		// twice, so it is back at 1, and RING was never touched.
		SPZService spz = new SPZService(a);
		assertEquals("1", spz.getConfig("LOCK"));
		assertEquals("0", spz.getConfig("VIBRATE"));
		assertEquals("1", spz.getConfig("RING"));
		assertEquals("1", spz.getConfig("AS"));
		// The version label must match the installed package's versionName exactly.
		assertEquals(a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName, ((TextView) a.findViewById(R.id.appVersion)).getText().toString());
		a.findViewById(R.id.setpwd).performClick();
		assertEquals(SetPwdActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.help).performClick();
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		// More than two texts only shows that the help screen filled in content beyond a title.
		assertTrue(texts(Robolectric.buildActivity(HelpActivity.class, help).setup().get().getWindow().getDecorView()).size() > 2);

		MainActivity b = settingsTab();
		// A fresh activity shows the stored state, which proves the clicks were saved and not just
		// drawn.
		assertFalse(((CheckBox) b.findViewById(R.id.VIBRATE)).isChecked());
		assertTrue(((CheckBox) b.findViewById(R.id.AS)).isChecked());
		assertTrue(((CheckBox) b.findViewById(R.id.LOCK)).isChecked());
	}

	@Test
	public void withdrawPasswordIsSetThenChangedWithTheOldOneThenResetBySmsCode() {
		signIn("13800000032");
		SetPwdActivity s = setPwd(null);
		// No password is stored yet, so the old-password field is hidden and the form only sets
		// one.
		assertEquals(View.GONE, s.findViewById(R.id.old).getVisibility());
		type(s, R.id.newpwd, "1234");
		type(s, R.id.renewpwd, "1235");
		s.findViewById(R.id.set).performClick();
		// The mismatch is caught at once, before anything is sent, so the toast can be read
		// without waiting.
		assertEquals("两次输入的密码不一致。", latestToast());
		type(s, R.id.renewpwd, "1234");
		s.findViewById(R.id.set).performClick();
		// The screen finishes only after the server accepts, so finishing marks a stored password.
		waitFor("the password to be set", 10000, s::isFinishing);

		SetPwdActivity c = setPwd(null);
		assertEquals(View.VISIBLE, c.findViewById(R.id.old).getVisibility());
		type(c, R.id.oldpwd, "9999");
		type(c, R.id.newpwd, "5678");
		type(c, R.id.renewpwd, "5678");
		c.findViewById(R.id.set).performClick();
		// A wrong old password is refused by the server's reply, so the toast is polled for.
		waitFor("the refusal", 10000, () -> "原密码错误".equals(latestToast()));
		type(c, R.id.oldpwd, "1234");
		c.findViewById(R.id.set).performClick();
		waitFor("the change", 10000, c::isFinishing);
		assertEquals("设置成功。", latestToast());

		SetPwdActivity r = setPwd(null);
		r.findViewById(R.id.reset).performClick();
		Intent i = shadowOf(r).getNextStartedActivity();
		assertEquals(RePwdCodeActivity.class.getName(), i.getComponent().getClassName());
		RePwdCodeActivity p = Robolectric.buildActivity(RePwdCodeActivity.class, i).setup().get();
		// The number comes from the signed-in user, not from input.
		assertEquals("13800000032", ((TextView) p.findViewById(R.id.tel)).getText().toString());
		waitFor("the SMS count", 10000, () -> server.requests("TelSmsSurplus").size() > 0);
		// The SMS count reply has to be in before the send button works, hence the extra second.
		idle(1000);
		p.findViewById(R.id.send_code).performClick();
		waitFor("the code", 10000, () -> latestToast().startsWith("验证码已发送"));
		String code = smsCode("13800000032");
		// Picks a code sure to differ from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(p, R.id.code, code.equals("000000") ? "111111" : "000000");
		p.findViewById(R.id.vv).performClick();
		// The wrong code is refused straight away, with no wait, and the screen stays open.
		assertEquals("验证码错误", latestToast());
		assertFalse(p.isFinishing());
		type(p, R.id.code, code);
		p.findViewById(R.id.vv).performClick();
		assertTrue(p.isFinishing());
		// The code check started SetPwdActivity. Opened that way, it hides the old-password field,
		// so a new password can be set without the old one.
		assertEquals(View.GONE, setPwd(shadowOf(p).getNextStartedActivity()).findViewById(R.id.old).getVisibility());
	}
}
