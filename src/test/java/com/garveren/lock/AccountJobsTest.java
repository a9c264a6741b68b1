/*
 * Robolectric tests that drive the app's account screens against the server held by AppTestBase.
 * They cover binding a phone with an SMS code, the account tab's profile and links, the seven-day
 * history, the weekly star campaign, invite friends, the daily ad task and the share ranking. Most
 * tests first sign a user in or create one on the server and seed income, dates or requests there.
 * They then open a screen with setup() and poll with waitFor until the screen or a toast shows the
 * reply. The server's date is shared state: tests move it with setToday, and the @After hook puts
 * it back.
 */
package com.garveren.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garveren.lock.activity.BindAccountActivity;
import com.garveren.lock.activity.DailyTaskActivity;
import com.garveren.lock.activity.HistoryActivity;
import com.garveren.lock.activity.InviteFriendsActivity;
import com.garveren.lock.activity.MainActivity;
import com.garveren.lock.activity.NewestCampaignActivity;
import com.garveren.lock.activity.R;
import com.garveren.lock.activity.ShareRankedActivity;
import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.stub.AppTestBase;
import com.garveren.lock.ui.MultiDirectionSlidingDrawer;

import java.io.InputStream;
import java.net.URL;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs: bind phone, account tab, history, weekly campaign, invite friends, daily task, share ranking. */
public class AccountJobsTest extends AppTestBase {

	/**
	 * Clears the date fixed by setToday, so the next test's server works on the real day again.
	 */
	@After
	public void realDate() {
		server.setToday(null);
	}

	/**
	 * setup() takes the activity through create, start and resume. No intent is passed, so screens
	 * opened here get no extras.
	 */
	private static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	@Test
	public void bindingAPhoneRefusesBadInputAndSavesTheUser() {
		BindAccountActivity a = open(BindAccountActivity.class);
		EditText tel = (EditText) a.findViewById(R.id.tel);
		tel.setText("1381234");
		// The click sits inside the polled condition, so it is repeated until the format-error
		// toast shows. The wait's label names the SMS count as what has to arrive before the check
		// answers.
		waitFor("the SMS count, then the bad number refused", 10000, () -> {
			a.findViewById(R.id.send_code).performClick();
			return "手机号码格式错误。".equals(latestToast());
		});
		tel.setText("13812345678");
		a.findViewById(R.id.send_code).performClick();
		// After a well-formed 11-digit number the code is sent, and the toast only has to start
		// with the sent message.
		waitFor("the code to be sent", 10000, () -> latestToast().startsWith("验证码已发送"));
		// After 1.1 seconds of idle time, the button is expected to show the resend countdown
		// prefix instead of its first label.
		idle(1100);
		assertTrue(text(a, R.id.send_code).startsWith("重新发送验证码（"));
		// smsCode reads the code the server issued for this number. The wrong code is chosen so it
		// can never equal the real one: if the real one is 000000, 111111 is typed, otherwise
		// 000000.
		String code = smsCode("13812345678");
		((EditText) a.findViewById(R.id.code)).setText(code.equals("000000") ? "111111" : "000000");
		a.findViewById(R.id.vv).performClick();
		waitFor("the refusal", 10000, () -> "验证码错误".equals(latestToast()));
		// A refused code must leave the screen open, so the user can type again.
		assertFalse(a.isFinishing());
		((EditText) a.findViewById(R.id.code)).setText(code);
		a.findViewById(R.id.vv).performClick();
		// A correct code finishes the activity, and that is the signal that binding is done.
		waitFor("the binding", 10000, a::isFinishing);
		// A fresh SPZService reads what the screen stored. createUser for a mobile that already
		// exists is expected to return the same id the app saved.
		SPZService spz = new SPZService(context());
		assertEquals("13812345678", spz.getData("mobile"));
		assertEquals(server.createUser("13812345678"), spz.getData("userId"));
	}

	@Test
	public void accountTabShowsTheProfileAndOpensItsScreens() {
		String id = signIn("13800000011");
		// 1234 cents shows as 12.34. It is the only income and it is dated today, so today's and
		// the total profit both read 12.34元.
		server.addIncome(id, 1234, "测试奖励");
		MainActivity a = open(MainActivity.class);
		waitFor("the profile", 10000, () -> text(a, R.id.idtext).equals("ID:" + id));
		assertEquals("12.34", text(a, R.id.balancetext));
		assertEquals("12.34元", text(a, R.id.todayprofittext));
		assertEquals("12.34元", text(a, R.id.historyprofittext));
		TextView idtext = (TextView) a.findViewById(R.id.idtext);
		// getCompoundDrawables returns left, top, right and bottom, so index 2 checks that the VIP
		// icon sits to the right of the id.
		assertEquals(R.drawable.icon_vip, shadowOf(idtext.getCompoundDrawables()[2]).getCreatedFromResId());
		// links and screens pair by index. getNextStartedActivity removes the intent it returns,
		// so each check sees only the start caused by its own click.
		int[] links = { R.id.history, R.id.new_activity, R.id.invite_friends, R.id.every_day_task };
		Class<?>[] screens = { HistoryActivity.class, NewestCampaignActivity.class, InviteFriendsActivity.class, DailyTaskActivity.class };
		for (int i = 0; i < links.length; i++) {
			a.findViewById(links[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void historyListsTheLastSevenDaysByDay() {
		String id = signIn("13800000012");
		LocalDate today = LocalDate.now();
		// Income dated ten days back lies outside the seven-day window and must not appear in any
		// row.
		server.setToday(today.minusDays(10));
		server.addIncome(id, 999, "旧奖励");
		server.setToday(today.minusDays(2));
		// A cash request of 5 dated two days back, which the history shows both under its day and
		// as a negative amount.
		RequestInterface.submitCashRequest(context(), 2, "13800000012", "", 5);
		server.setToday(today);
		// 200 + 30 cents gives today's header total of 2.30元.
		server.addIncome(id, 200, "奖励甲");
		server.addIncome(id, 30, "奖励乙");
		HistoryActivity h = open(HistoryActivity.class);
		ListView lv = (ListView) h.findViewById(R.id.lv);
		waitFor("the history", 10000, () -> lv.getAdapter() != null);
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			rows.add(texts(lv.getAdapter().getView(i, null, lv)));
		}
		// Five rows: today's header, its two incomes, the header of two days back and its
		// withdrawal. The ten-day-old income is left out.
		assertEquals(5, rows.size());
		assertEquals(List.of(today.toString(), "2.30元"), rows.get(0));
		// The two incomes of the same day carry no fixed order, so either row may hold it.
		assertTrue(rows.get(1).contains("奖励甲") || rows.get(2).contains("奖励甲"));
		assertEquals(List.of(today.minusDays(2).toString(), "5.00元"), rows.get(3));
		assertTrue(rows.get(4).toString(), rows.get(4).contains("-5.00元"));
	}

	@Test
	public void weeklyCampaignShowsTheStarsAndPaysEachRewardOnce() throws Exception {
		String id = signIn("13800000013");
		// with(DayOfWeek.MONDAY) stays in the current ISO week, so the five days run Monday to
		// Friday of this week, some of them possibly in the future.
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
		for (int day = 0; day < 5; day++) {
			server.setToday(monday.plusDays(day));
			// On day 3 the screen is checked before that day's step is sent. Only the steps of
			// days 0 to 2 count, which gives three stars: the 3-star reward is claimable and the
			// 5-star one is not done.
			if (day == 3) {
				NewestCampaignActivity a = open(NewestCampaignActivity.class);
				waitFor("the stars", 10000, () -> text(a, R.id.btn_light_3_star).equals("可领取"));
				assertEquals(R.drawable.weekly_journey_3, shadowOf(((android.widget.ImageView) a.findViewById(R.id.iv_light_star_num)).getDrawable()).getCreatedFromResId());
				assertEquals("未完成", text(a, R.id.btn_light_5_star));
				assertEquals("完成奖励+1.0元", text(a, R.id.tv_light_3_star_money));
				a.findViewById(R.id.btn_light_3_star).performClick();
				waitFor("the reward", 10000, () -> "成功领取奖励".equals(latestToast()));
				assertFalse(a.findViewById(R.id.btn_light_3_star).isClickable());
				// The 3-star reward of 1.0元 is 100 cents, and the button stops taking clicks once
				// it is paid.
				assertEquals(100, server.balance(id));
			}
			// One SetWeekTask step per day lights one star for the user on the server's current
			// date.
			new SPZService(context()).send2Proxy(new JSONObject(Map.of("user_id", id, "step", 1)).toString(), "SetWeekTask");
		}
		// After five steps the 5-star reward is claimable and the 3-star one reads as already
		// claimed. The 5-star claim adds 300 cents, so the balance goes from 100 to 400.
		NewestCampaignActivity a = open(NewestCampaignActivity.class);
		waitFor("the stars", 10000, () -> text(a, R.id.btn_light_5_star).equals("可领取"));
		assertEquals("已领取", text(a, R.id.btn_light_3_star));
		a.findViewById(R.id.btn_light_5_star).performClick();
		waitFor("the reward", 10000, () -> text(a, R.id.btn_light_5_star).equals("已领取"));
		assertEquals(400, server.balance(id));
		assertTrue(((MultiDirectionSlidingDrawer) a.findViewById(R.id.drawer)).isOpened());
	}

	@Test
	public void aRefusedWeeklyRewardKeepsItsButton() throws Exception {
		String id = signIn("13800000031");
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
		for (int day = 0; day < 3; day++) {
			server.setToday(monday.plusDays(day));
			new SPZService(context()).send2Proxy(new JSONObject(Map.of("user_id", id, "step", 1)).toString(), "SetWeekTask");
		}
		NewestCampaignActivity a = open(NewestCampaignActivity.class);
		waitFor("the stars", 10000, () -> text(a, R.id.btn_light_3_star).equals("可领取"));
		server.setToday(monday.plusWeeks(1)); // the tap comes in the next week
		a.findViewById(R.id.btn_light_3_star).performClick();
		waitFor("the refusal", 10000, () -> "本周还未点亮3颗星".equals(latestToast()));
		assertEquals("可领取", text(a, R.id.btn_light_3_star));
		assertEquals(0, server.balance(id));
	}

	@Test
	public void leavingTheAccountTabBeforeTheProfileArrivesStillKeepsIt() {
		String id = signIn("13800000032");
		// The empty code with 0 marks the invite-code prompt as answered, so it does not interrupt
		// this screen.
		RequestInterface.submitShareCode(context(), "", 0); // the invite-code prompt was answered before
		synchronized (server) { // the stand-in answers once the screen is gone
			// The whole lifecycle up to destroy runs while the server's lock is held, so the
			// Profile reply can only arrive after the activity is gone.
			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		}
		// Waits until the Profile request for this user was made and no request is still open. The
		// short idle then lets the reply's callback store the cache.
		waitFor("the profile", 10000, () -> asked("Profile", id) > 0 && server.inFlight() == 0);
		idle(300);
		// The cached profile must hold the user id even though no screen was left to show it.
		assertTrue(RequestInterface.getItemJCache(context(), "ItemJCache.userProfile").contains(id));
	}

	@Test
	public void inviteFriendsShowsTheInvitesAndSharesTheCode() throws Exception {
		// The inviter exists on the server without signing in. The three users who sign in next
		// each submit the inviter's id as their share code.
		String inviter = server.createUser("13800000014");
		for (String mobile : new String[] { "13800000015", "13800000016", "13800000017" }) {
			signIn(mobile);
			RequestInterface.submitShareCode(context(), inviter, 1);
		}
		// Income of 1234 cents for one invitee. The screen is expected to show 1.23元 of it, a
		// tenth of 12.34 cut to two decimals, while the three invites are expected as 3.00元.
		server.addIncome(server.createUser("13800000015"), 1234, "奖励");
		signIn("13800000014");
		// The inviter's profile is requested before the screen opens, with the inviter signed in
		// again.
		RequestInterface.getUserProfile(context(), inviter);
		InviteFriendsActivity a = open(InviteFriendsActivity.class);
		waitFor("the invites", 10000, () -> text(a, R.id.num).equals("3个"));
		assertTrue(((MultiDirectionSlidingDrawer) a.findViewById(R.id.drawer)).isOpened());
		assertEquals(inviter, text(a, R.id.code));
		assertEquals("3.00元", text(a, R.id.money1));
		assertEquals("1.23元", text(a, R.id.money2));
		a.findViewById(R.id.yqhy).performClick();
		// The share goes through a chooser, so the real share intent sits in EXTRA_INTENT and its
		// text carries the inviter's code in the link.
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("sharecode=" + inviter));
	}

	@Test
	public void dailyTaskShowsProgressAndPaysTheAwardOnce() throws Exception {
		String id = signIn("13800000018");
		DailyTaskActivity a = open(DailyTaskActivity.class);
		waitFor("the tasks", 10000, () -> text(a, R.id.showstate_text).equals("进行中"));
		// Claiming before the tasks are done gives its toast at once, with no server round trip to
		// wait for.
		a.findViewById(R.id.getreward).performClick();
		assertEquals("革命尚未完成，同志仍需努力", latestToast());
		// Three impression and two click callbacks are sent to the server's cb endpoints for this
		// user. Each stream is opened only to make the request and is closed unread.
		for (String cb : new String[] { "cb/imp", "cb/imp", "cb/imp", "cb/clk", "cb/clk" }) {
			InputStream in = new URL(server.base() + cb + "?user_id=" + id).openStream();
			in.close();
		}
		// A second screen is opened because the first one does not reload the counts it already
		// showed.
		DailyTaskActivity b = open(DailyTaskActivity.class);
		waitFor("the tasks", 10000, () -> text(b, R.id.clickstate_text).equals("已完成"));
		assertEquals("展示广告　3次", text(b, R.id.shownum_text));
		b.findViewById(R.id.getreward).performClick();
		waitFor("the award", 10000, () -> text(b, R.id.getreward).equals("今日已领取奖励"));
		assertFalse(b.findViewById(R.id.getreward).isEnabled());
		// The daily award is 50 cents. Once it is paid, the button shows today's claimed text and
		// is disabled.
		assertEquals(50, server.balance(id));
	}

	@Test
	public void shareRankingShowsOwnRankAndTheList() {
		// first gets the invitees ending 22 and 23, and second gets only the one ending 24.
		// Signing in as second again makes the ranking show second's own place.
		String first = server.createUser("13800000020"), second = signIn("13800000021");
		for (String mobile : new String[] { "13800000022", "13800000023", "13800000024" }) {
			signIn(mobile);
			RequestInterface.submitShareCode(context(), mobile.endsWith("24") ? second : first, 1);
		}
		signIn("13800000021");
		ShareRankedActivity a = open(ShareRankedActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.lv);
		// The list is read straight after setup with no wait, so its adapter is expected to be
		// filled when the screen opens.
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			rows.add(texts(lv.getAdapter().getView(i, null, lv)));
		}
		assertTrue(rows.size() >= 2 && rows.size() < 20);
		int mine = 0;
		// Finds second's row by its display name. If the name were missing, rows.get would run
		// past the end and throw.
		while (!rows.get(mine).contains("锁屏赚用户" + second)) {
			mine++;
		}
		// The rank label is one-based, while mine is the list index.
		assertEquals("第" + (mine + 1) + "名", text(a, R.id.index));
		assertEquals("1个", text(a, R.id.count));
		assertEquals(List.of(String.valueOf(mine + 1), "锁屏赚用户" + second, "1"), rows.get(mine));
		// With 2 invites against second's 1, first is expected directly above second. That row
		// exists only if mine is at least 1.
		assertEquals(List.of(String.valueOf(mine), "锁屏赚用户" + first, "2"), rows.get(mine - 1));
	}
}
