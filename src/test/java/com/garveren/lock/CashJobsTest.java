/*
 * Robolectric tests of the cash tab: balance display, its four withdrawal ways, refusal order, a
 * network failure and the points mall. cashTab signs a user in, seeds a balance and optionally a
 * withdraw password on the server, opens MainActivity on the withdraw tab and returns the list of
 * ways. It leaves the activity and user in fields that balance() and the tests read. open()
 * replays the intent a row click starts, so each way's screen gets the same extras the app gives
 * it.
 */
package com.garveren.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garveren.lock.activity.CashType1Activity;
import com.garveren.lock.activity.CashType2Activity;
import com.garveren.lock.activity.CashType3Activity;
import com.garveren.lock.activity.CashType5Activity;
import com.garveren.lock.activity.CashType5DetailActivity;
import com.garveren.lock.activity.MainActivity;
import com.garveren.lock.activity.R;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.stub.AppTestBase;
import com.garveren.lock.stub.StandInServer;
import com.garveren.lock.util.ProxyConfig;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** The cash tab: balance and the four ways, the withdrawals, the points mall. */
public class CashJobsTest extends AppTestBase {

	/**
	 * Both fields are set by each cashTab call, and a is replaced when a test opens MainActivity
	 * again.
	 */
	private MainActivity a;
	private String user;

	/** MainActivity of a signed-in user with this balance (cents) and withdraw password, on the cash tab. */
	private ListView cashTab(String mobile, int cents, String password) throws Exception {
		user = signIn(mobile);
		RequestInterface.submitShareCode(context(), "", 0); // the invite-code prompt was answered before
		server.addIncome(user, cents, "奖励");
		// ChangeSecPw with an empty old password sets the withdraw password. With null no password
		// is set.
		if (password != null) {
			JSONObject p = new JSONObject().put("user_id", user).put("password", "").put("new_password", password);
			new SPZService(context()).send2Proxy(p.toString(), "ChangeSecPw");
		}
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The idle lets the tab switch run before polling, and the wait needs both the ways list
		// and a non-empty balance.
		a.findViewById(R.id.tab_withdraw).performClick();
		idle(300);
		ListView ways = (ListView) a.findViewById(R.id.selectlist);
		waitFor("the cash tab", 10000, () -> ways.getAdapter() != null && balance().length() > 0);
		return ways;
	}

	private String balance() {
		return ((TextView) a.findViewById(R.id.balancetext)).getText().toString();
	}

	/** Opens the way in this row of the cash tab, as the app starts it. */
	private Activity open(ListView ways, int row) {
		// The row view is passed as null, with position and id both equal to the row.
		ways.performItemClick(null, row, row);
		Intent i = Shadows.shadowOf(a).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Shadows.shadowOf(i).getIntentClass();
		// The screen is built with the captured intent, so any extras the app attached arrive as
		// in real use. It is ready once the withdrawable amount shows.
		Activity w = Robolectric.buildActivity(c, i).setup().get();
		waitFor("the balance", 10000, () -> ((TextView) w.findViewById(R.id.cantaketext)).getText().length() > 0);
		return w;
	}

	@Test
	public void cashTabShowsTheBalanceAndOpensTheFourWays() throws Exception {
		// 12345 cents shows as 123.45, with no password set.
		ListView ways = cashTab("13900000001", 12345, null);
		assertEquals("123.45", balance());
		assertEquals(Arrays.asList("Q币", "最低额度：10元"), texts(ways.getAdapter().getView(0, null, ways)));
		Class<?>[] screens = { CashType1Activity.class, CashType2Activity.class, CashType3Activity.class, CashType5Activity.class };
		for (int row = 0; row < 4; row++) {
			ways.performItemClick(null, row, row);
			assertEquals(screens[row].getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** QQ (an e-mail here), phone and Alipay each take 10 yuan; the balance falls by each. */
	@Test
	public void withdrawalsByQqPhoneAndAlipay() throws Exception {
		// 5000 cents minus three withdrawals of 10 yuan (1000 cents each) leaves 2000, shown as
		// 20.00.
		ListView ways = cashTab("13900000002", 5000, null);
		String[] accounts = { "tester@example.com", "13912345678", "13912345678" };
		for (int row = 0; row < 3; row++) {
			Activity w = open(ways, row);
			type(w, R.id.inputaccount, accounts[row]);
			w.findViewById(R.id.money10).performClick();
			w.findViewById(R.id.okbtn).performClick();
			assertTrue(latestToast(), latestToast().contains("取现请求成功"));
			assertTrue(w.isFinishing());
			// The newest CashRequest on the server must carry the typed account as info and the
			// way's type_id, which is row + 1, so 1 to 3.
			int n = server.requests("CashRequest").size();
			assertEquals(accounts[row], server.requests("CashRequest").get(n - 1).get("info").getAsString());
			assertEquals(row + 1, server.requests("CashRequest").get(n - 1).get("type_id").getAsInt());
		}
		assertEquals(2000, server.balance(user));
		// A new MainActivity is opened because the first one kept its old balance text.
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.tab_withdraw).performClick();
		idle(300);
		waitFor("the new balance", 10000, () -> balance().equals("20.00"));
	}

	/** A bad account, a missing or wrong password and an amount over the balance are refused. */
	@Test
	public void withdrawalRefusals() throws Exception {
		// Balance 20 yuan with password 8888, so each refusal can be reached in turn.
		ListView ways = cashTab("13900000003", 2000, "8888");
		Activity qq = open(ways, 0);
		type(qq, R.id.inputaccount, "not-a-qq");
		qq.findViewById(R.id.okbtn).performClick();
		// The checks run in order: account format first, then a missing password, then the amount,
		// so 30 yuan against 20 fails as too little with the right password, and only with 10 yuan
		// is the wrong password 1234 reached.
		assertEquals("QQ号格式不正确'", latestToast());
		type(qq, R.id.inputaccount, "12345678");
		qq.findViewById(R.id.money30).performClick();
		qq.findViewById(R.id.okbtn).performClick();
		assertEquals("请输入取现密码", latestToast());
		type(qq, R.id.inputpasswd, "8888");
		qq.findViewById(R.id.okbtn).performClick();
		assertEquals("可取现金额不足", latestToast());
		type(qq, R.id.inputpasswd, "1234");
		qq.findViewById(R.id.money10).performClick();
		qq.findViewById(R.id.okbtn).performClick();
		assertEquals("提现密码错误", latestToast());
		// No refusal may change the server balance.
		assertEquals(2000, server.balance(user));
	}

	/** An empty profile reply on the Alipay screen is a network failure, not a crash. */
	@Test
	public void alipayScreenSaysNetworkFailureWhenTheServerIsDown() throws Exception {
		signIn("13900000004");
		// The server is started and stopped at once, so the app is pointed at an address where
		// nothing answers.
		StandInServer down = StandInServer.start();
		down.stop();
		StandInServer.pointAppAt(down);
		Robolectric.buildActivity(CashType3Activity.class).setup();
		// The longer wait leaves time for the failed connection before the network-error toast.
		waitFor("the network failure", 15000, () -> "网络异常！".equals(latestToast()));
	}

	@Test
	public void pointsMallOpensTheMallPage() throws Exception {
		// 3000 cents with password 6666, and row 3 is the points mall.
		ListView ways = cashTab("13900000005", 3000, "6666");
		Activity mall = open(ways, 3);
		type(mall, R.id.inputpasswd, "0000");
		mall.findViewById(R.id.okbtn).performClick();
		waitFor("the refusal", 10000, () -> "提现密码错误".equals(latestToast()));
		// A wrong password must start no page.
		assertNull(Shadows.shadowOf(mall).getNextStartedActivity());
		type(mall, R.id.inputpasswd, "6666");
		mall.findViewById(R.id.okbtn).performClick();
		// Any started activity matches here, because after the correct password the mall page is
		// the only one expected. The mall screen stays open after starting it.
		Intent detail = started("the mall page", 10000, i -> true);
		assertFalse(mall.isFinishing());
		String url = detail.getStringExtra("url");
		// The url must start with the mall path on PROXY_SPZ with this user's id as uid.
		assertTrue(url, url.startsWith(ProxyConfig.PROXY_SPZ + "mall?uid=" + user));
		Activity page = Robolectric.buildActivity(CashType5DetailActivity.class, detail).setup().get();
		WebView web = (WebView) page.findViewById(R.id.programe_wv);
		// The detail page loads exactly the url it was given in the extra.
		assertEquals(url, Shadows.shadowOf(web).getLastLoadedUrl());
	}
}
