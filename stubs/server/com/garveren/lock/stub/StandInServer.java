/*
 * Every request goes through one context. handle strips the leading slash and any trailing '?',
 * and gunzips a gzip body. It then lets serveFile answer file and callback paths from the query
 * string, and passes AppList's form body to appList. Any other request has its JSON body parsed,
 * decrypted first if needed, and is then logged and answered by answer while the instance's lock
 * is held. The users, SMS counts, lock cursors and request log are changed under that lock, either
 * in synchronized methods or in synchronized blocks, so hooks such as setToday and setSeed take
 * effect between requests. Actions in answer's first switch need no user. Every other action needs
 * a known user_id and, when token_basic is sent, a match with the MD5 of the id plus the mobile,
 * or it gets 565. An unknown action gets 404.
 */
package com.garveren.lock.stub;

import com.garveren.lock.util.ProxyConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zhuamob.wifi.jni.AESUtilSo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's server, whose hosts can't be had: one JDK HTTP server on a free port of the
 * loopback address, started in-process by the start (AppStart) and by the tests (AppTestBase).
 * It speaks what HttpUtil sends: a POST whose body is the JSON of the parameters (plus device_sim),
 * AES-encrypted by AESUtilSo when the caller asks for it (a body not starting with '{' is decrypted,
 * and the reply is then encrypted the same way), and answers {"code":200,"result":...} with the keys
 * the callers read, or the codes they handle (565 signed out, 524 balance too low for a draw, 535
 * already done, a "msg" inside result to show). JFQService's app list comes as a form body
 * data=...&t=... at PROXY_APPLIST's path. Users, balances and incomes (cents), the withdraw password,
 * history, task progress, invites and draws live in memory; the offers come from
 * stubs/server/catalogue.json. The URLs it hands out (icons, APKs, pages, the points mall, callbacks)
 * point back at itself, and it serves small files for them. TelVerify stands for the SMS service:
 * the code it makes is read with lastSmsCode(mobile).
 */
public class StandInServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final HttpServer http;
	private final AtomicInteger inFlight = new AtomicInteger();
	private final String base;
	private final JsonObject cat;
	private Random random = new Random();
	private LocalDate fixedToday;
	private int latestVersion;
	private String latestName;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, Integer> smsSent = new HashMap<String, Integer>();
	private final Map<String, Integer> lockCursor = new HashMap<String, Integer>();
	private final List<JsonObject> log = new ArrayList<JsonObject>();
	private int nextUserId = 100001;
	private int nextRecordId = 1;
	private byte[] png;
	private byte[] apk;

	/** One user of the stand-in. Amounts are cents. */
	static class User {
		String id, mobile, password = "", inviter, lastLockSelf;
		int shareStatus;
		String cashQq = "", cashTel = "", cashZfb = "";
		List<JsonObject> income = new ArrayList<JsonObject>();
		List<JsonObject> requests = new ArrayList<JsonObject>();
		Set<String> activated = new HashSet<String>();
		Map<String, int[]> self = new HashMap<String, int[]>(); // offer id -> {installed, activated, sign_num, last day}
		Set<LocalDate> openDays = new HashSet<LocalDate>();
		Set<String> claims = new HashSet<String>();
		Map<LocalDate, int[]> daily = new HashMap<LocalDate, int[]>(); // day -> {shows, clicks}
		Set<Integer> blocked = new HashSet<Integer>();
		List<Long> imps = new ArrayList<Long>();
		int impsSincePaid;
		Set<String> drawTypes = new HashSet<String>();
		Map<String, Boolean> prizeTokens = new HashMap<String, Boolean>();
		List<String> invites = new ArrayList<String>();
	}

	private StandInServer() throws IOException {
		cat = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/catalogue.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		latestVersion = cat.getAsJsonObject("version").get("versionCode").getAsInt();
		latestName = cat.getAsJsonObject("version").get("versionName").getAsString();
		InetAddress lo = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
		base = "http://" + lo.getHostAddress() + ":" + http.getAddress().getPort() + "/";
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", ex -> {
			inFlight.incrementAndGet();
			try {
				handle(ex);
			} finally {
				inFlight.decrementAndGet();
			}
		});
	}

	/** Starts a stand-in on a free port of the loopback address. */
	public static StandInServer start() throws IOException {
		StandInServer s = new StandInServer();
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	/** How many requests are being answered now. */
	public int inFlight() {
		return inFlight.get();
	}

	/** "http://127.0.0.1:PORT/" */
	public String base() {
		return base;
	}

	/** Points the app's ProxyConfig URL fields at the stand-in (after any ProxyConfig.init). */
	public static void pointAppAt(StandInServer s) {
		ProxyConfig.isDebug = false;
		ProxyConfig.PROXY_SPZ = s.base;
		ProxyConfig.PROXY_SPZ_OFFER = s.base + "offer/Offer";
		ProxyConfig.PROXY_RECORD = s.base + "AppConfig";
		ProxyConfig.PROXY_APPLIST = s.base + "AppList";
		ProxyConfig.PROXY_APPTOP = s.base + "AppClick";
		ProxyConfig.PROXY_AppDeviceInfo = s.base + "AppDeviceinfo";
		ProxyConfig.URL_BAIDU = s.base + "apk/baidu.apk";
		ProxyConfig.URL_360 = s.base + "apk/360.apk";
	}

	/** The last code TelVerify sent to this mobile (the SMS the user would read), or null. */
	public synchronized String lastSmsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** The user of this mobile, made as TelVerifyCheck makes it; returns the user id. */
	public synchronized String createUser(String mobile) {
		return userOf(mobile).id;
	}

	public synchronized int balance(String userId) {
		return balance(users.get(userId));
	}

	/** Credits an income record to the user, as a reward would (for tests that need a balance). */
	public synchronized void addIncome(String userId, int cents, String title) {
		income(users.get(userId), "0", 0, 0, "奖励", title, cents);
	}

	/** Credits one task done today on a channel's offer wall (adv), as the wall would report it. */
	public synchronized void addWallIncome(String userId, int adv, int cents) {
		income(users.get(userId), "wall" + adv, 2, adv, "应用列表", "应用列表任务", cents);
	}

	/** Seeds the draws (and the SMS codes). */
	public synchronized void setSeed(long seed) {
		random = new Random(seed);
	}

	/** The stand-in's date; null for the real one. */
	public synchronized void setToday(LocalDate day) {
		fixedToday = day;
	}

	/** The version CheckVersion reports. */
	public synchronized void setLatestVersion(int versionCode, String versionName) {
		latestVersion = versionCode;
		latestName = versionName;
	}

	/** Parameters of the requests received for this action, oldest first. */
	public synchronized List<JsonObject> requests(String action) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : log) {
			if (action.equals(o.get("action").getAsString())) {
				l.add(o.getAsJsonObject("params"));
			}
		}
		return l;
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			if (path.endsWith("?")) {
				path = path.substring(0, path.length() - 1);
			}
			byte[] in = readAll(ex.getRequestBody());
			if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
				in = readAll(new GZIPInputStream(new ByteArrayInputStream(in)));
			}
			if (serveFile(ex, path)) {
				return;
			}
			String body = new String(in, StandardCharsets.UTF_8).trim();
			if (path.equals("AppList")) {
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(appList(form(body))).getBytes(StandardCharsets.UTF_8));
				return;
			}
			boolean enc = body.length() > 0 && !body.startsWith("{");
			if (enc) {
				body = AESUtilSo.decrypt(null, body);
			}
			if (body == null) {
				send(ex, 400, "text/plain", "bad body".getBytes());
				return;
			}
			JsonObject p = body.length() == 0 ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
			JsonObject reply;
			synchronized (this) {
				JsonObject entry = new JsonObject();
				entry.addProperty("action", path);
				entry.add("params", p);
				log.add(entry);
				reply = answer(path, p);
			}
			if (reply == null) {
				send(ex, 404, "text/plain", ("no action " + path).getBytes());
				return;
			}
			String out = GSON.toJson(reply);
			if (enc) {
				out = AESUtilSo.encrypt(null, out);
			}
			send(ex, 200, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			bo.write(b, 0, n);
		}
		return bo.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : body.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		return m;
	}

	/** Icons, APKs, pages, the points mall, impression pages (the one at the total asks for the reward) and the callbacks. */
	private boolean serveFile(HttpExchange ex, String path) throws IOException {
		Map<String, String> q = form(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery());
		String html = "text/html; charset=utf-8";
		if (path.startsWith("icon/")) {
			send(ex, 200, "image/png", png());
		} else if (path.startsWith("apk/")) {
			send(ex, 200, "application/vnd.android.package-archive", apk());
		} else if (path.startsWith("page/")) {
			JsonObject o = find("lock", path.substring(5).replace(".html", ""));
			String title = o == null ? "页面" : o.get("title").getAsString();
			send(ex, 200, html, page(title, "<p>" + (o == null ? "" : o.get("description").getAsString())
					+ "</p><a href=\"" + base + "page/read.html\">查看详情</a>").getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("mall")) {
			String credits;
			synchronized (this) {
				User u = users.get(q.get("uid"));
				credits = u == null ? "0" : String.valueOf(balance(u));
			}
			send(ex, 200, html, page("积分商城", "<p>可用积分：" + credits + "</p><ul><li>Q币 1000积分</li><li>话费 1000积分</li></ul>")
					.getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("imp/")) {
			JsonObject imp = cat.getAsJsonObject("imp");
			send(ex, 200, html, page("展示广告", "<p><a href=\"#\" onclick=\"var d=JSON.parse(sys.deviceInfo());sys.click(1,'" + base
					+ "page/imp.html',JSON.stringify({offer_id:'" + str(imp, "id") + "',adv:" + num(imp, "adv")
					+ ",act:1,user_id:sys.getItem('userId'),device_id:d.imei,versionCode:d.appVersionCode}));return false;\">广告 "
					+ q.get("n") + "</a></p><script>if(window.sys){sys.setTextProgress(" + q.get("n") + "," + q.get("total")
					+ ");if(" + q.get("n") + ">=" + q.get("total") + "){var d=JSON.parse(sys.deviceInfo()),r=JSON.parse(sys.callApi("
					+ "'ImpOfferActive',JSON.stringify({user_id:sys.getItem('userId'),device_id:d.imei,versionCode:d.appVersionCode})));"
					+ "if(r.code==200){sys.showNoti_Reward((r.result.price/100).toFixed(2),'0');}}}</script>").getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("cb/imp") || path.equals("cb/clk")) {
			synchronized (this) {
				User u = users.get(q.get("user_id"));
				if (u != null) {
					day(u)[path.equals("cb/imp") ? 0 : 1]++;
				}
			}
			send(ex, 200, "text/plain", "ok".getBytes());
		} else {
			return false;
		}
		return true;
	}

	private static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body
				+ "</body></html>";
	}

	private synchronized byte[] png() throws IOException {
		if (png == null) {
			BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(0xF4, 0x47, 0x29));
			g.fillRoundRect(0, 0, 48, 48, 12, 12);
			g.setColor(Color.WHITE);
			g.fillOval(14, 14, 20, 20);
			g.dispose();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ImageIO.write(img, "png", bo);
			png = bo.toByteArray();
		}
		return png;
	}

	/** A small zip standing for an APK (it is downloaded and handed to the installer, never run). */
	private synchronized byte[] apk() throws IOException {
		if (apk == null) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ZipOutputStream z = new ZipOutputStream(bo);
			z.putNextEntry(new ZipEntry("README.txt"));
			z.write("stand-in package".getBytes());
			z.closeEntry();
			z.close();
			apk = bo.toByteArray();
		}
		return apk;
	}

	// ---------------------------------------------------------------- JSON helpers

	/** A JSON object from key, value pairs. */
	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add((String) kv[i], (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty((String) kv[i], (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty((String) kv[i], (Boolean) v);
			} else {
				o.addProperty((String) kv[i], String.valueOf(v));
			}
		}
		return o;
	}

	private static JsonObject reply(int code, Object result) {
		JsonObject o = obj("code", code);
		o.add("result", result instanceof JsonElement ? (JsonElement) result
				: result instanceof Number ? new JsonPrimitive((Number) result) : new JsonPrimitive(String.valueOf(result)));
		return o;
	}

	private static JsonObject ok(Object result) {
		return reply(200, result);
	}

	/** A refusal the callers show: result holds the msg. */
	private static JsonObject fail(int code, String msg) {
		return reply(code, obj("msg", msg));
	}

	private static String str(JsonObject p, String key) {
		JsonElement e = p.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int num(JsonObject p, String key) {
		try {
			return Integer.parseInt(str(p, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private int conf(String section, String key) {
		return cat.getAsJsonObject(section).get(key).getAsInt();
	}

	private static String yuan(int cents) {
		return String.format(Locale.ROOT, "%.2f", cents / 100.0);
	}

	// ---------------------------------------------------------------- actions

	private JsonObject answer(String action, JsonObject p) {
		switch (action) {
		case "TelSmsSurplus":
			return ok(smsLeft(str(p, "device_id")));
		case "TelVerify":
			return telVerify(p);
		case "TelVerifyCheck":
			return telVerifyCheck(p);
		case "CheckVersion":
			return ok(obj("versionCode", latestVersion, "versionName", latestName, "url", base + "apk/update" + latestVersion
					+ ".apk", "desc", cat.getAsJsonObject("version").get("desc").getAsString()));
		case "HelpImpOffer":
			return ok(helpImp());
		case "VersionPlugin":
			return versionPlugin(p);
		case "offer/Offer":
			return lockOfferFor(p);
		default:
			break;
		}
		if (str(p, "user_id").length() == 0) {
			return fail(400, "请先绑定手机号");
		}
		User u = users.get(str(p, "user_id"));
		if (u == null || (p.has("token_basic") && !md5(u.id + u.mobile).equalsIgnoreCase(str(p, "token_basic")))) {
			return fail(565, "登录已失效，请重新绑定手机号");
		}
		String today = today().toString();
		switch (action) {
		case "Profile":
			return ok(profile(u));
		case "ResetPw":
			if (!str(p, "scode").equals(smsCodes.get(u.mobile))) {
				return fail(400, "验证码错误");
			}
			smsCodes.remove(u.mobile);
			u.password = "";
			return ok(obj("msg", "验证成功，请设置新密码"));
		case "ChangeSecPw":
			if (str(p, "new_password").length() == 0) {
				return fail(400, "新密码不能为空");
			}
			if (u.password.length() > 0 && !u.password.equals(str(p, "password"))) {
				return fail(400, "原密码错误");
			}
			u.password = str(p, "new_password");
			return ok(obj("msg", "设置成功"));
		case "SetWeekTask":
			return u.openDays.add(today()) ? ok(obj("rate", stars(u))) : fail(202, "今日已记录");
		case "WeekTask":
			JsonObject w = obj("rate", String.valueOf(stars(u)));
			for (int rate : new int[] { 3, 5 }) {
				w.add("rate" + rate, obj("config", conf("week", "" + rate), "status",
						u.claims.contains(weekKey(rate)) ? 2 : stars(u) >= rate ? 1 : 0));
			}
			return ok(w);
		case "GetWeekReward":
			int rate = num(p, "rate");
			if (rate != 3 && rate != 5) {
				return fail(400, "没有该奖励");
			}
			if (u.claims.contains(weekKey(rate))) {
				return fail(535, "奖励已领取");
			}
			if (stars(u) < rate) {
				return fail(400, "本周还未点亮" + rate + "颗星");
			}
			u.claims.add(weekKey(rate));
			income(u, "week" + rate, 0, 0, "每周活动", "点亮" + rate + "颗星", conf("week", "" + rate));
			return ok(obj("msg", "成功领取奖励"));
		case "DailyTask":
			return ok(dailyTask(u));
		case "DailyTaskAward":
			int award = dailyTask(u).get("award").getAsInt();
			if (award != 1) {
				return award == 2 ? fail(535, "今日奖励已领取") : fail(400, "今日任务还未完成");
			}
			u.claims.add("daily" + today);
			income(u, "daily", 0, 0, "每日任务", "每日任务奖励", conf("daily", "money"));
			return ok(obj("msg", "领取成功"));
		case "ShareCode":
			return shareCode(u, str(p, "share_code"), num(p, "fill"));
		case "ShareCount":
			int commission = 0;
			for (String id : u.invites) {
				for (JsonObject o : users.get(id).income) {
					commission += "invite".equals(str(o, "offer_id")) ? 0 : o.get("price").getAsInt();
				}
			}
			return ok(obj("share_count", u.invites.size(), "money_count", u.invites.size() * conf("invite", "reward"),
					"money_commission", commission * conf("invite", "commission_percent") / 100.0));
		case "ShareActivityRanked":
			return ok(ranked(u));
		case "History":
			JsonArray in = new JsonArray(), out = new JsonArray();
			for (JsonObject o : u.income) {
				if (inRange(o, str(p, "date_from"), str(p, "date_to"))) {
					in.add(o);
				}
			}
			for (JsonObject o : u.requests) {
				if (inRange(o, str(p, "date_from"), str(p, "date_to"))) {
					out.add(o);
				}
			}
			return ok(obj("income", in, "request", out));
		case "CashRequest":
			return cashRequest(u, p);
		case "DuibaHref":
			if (u.password.length() > 0 && !u.password.equals(str(p, "sec_password"))) {
				return fail(400, "提现密码错误");
			}
			return ok(base + "mall?uid=" + u.id + "&credits=" + balance(u) + "&sign=" + md5(u.id + balance(u)));
		case "TaskSurplus":
			return ok(todayCount(u, num(p, "adv")));
		case "Offer":
			return ok(mainOffer(u));
		case "SelfOffer":
			JsonArray list = new JsonArray();
			for (JsonElement e : cat.getAsJsonArray("self")) {
				list.add(selfOffer(u, e.getAsJsonObject()));
			}
			return ok(obj("offerlist", list));
		case "SelfDetail":
			return self(str(p, "offer_id")) == null ? fail(400, "没有该任务") : ok(selfOffer(u, self(str(p, "offer_id"))));
		case "SelfInstall":
			if (self(str(p, "offer_id")) == null) {
				return fail(400, "没有该任务");
			}
			selfState(u, str(p, "offer_id"))[0] = 1;
			return ok(obj("msg", "安装成功"));
		case "SelfActive":
			return selfActive(u, str(p, "offer_id"), num(p, "active_type"));
		case "Active":
			return active(u, str(p, "offer_id"));
		case "ErniePrize":
			return erniePrize(u, str(p, "type"));
		case "ErnieConfirm":
			if (!Boolean.FALSE.equals(u.prizeTokens.get(str(p, "prize_token")))) {
				return fail(400, "无效的奖券");
			}
			u.prizeTokens.put(str(p, "prize_token"), true);
			return ok(obj("msg", "领取成功"));
		case "ImpOffer":
			return impOffer(u);
		case "ImpOfferActive":
			if (u.impsSincePaid < conf("imp", "imp_total")) {
				return fail(400, "还需展示" + (conf("imp", "imp_total") - u.impsSincePaid) + "次广告");
			}
			u.impsSincePaid = 0;
			JsonObject imp = cat.getAsJsonObject("imp");
			income(u, str(imp, "id"), 4, conf("imp", "adv"), "展示", str(imp, "title"), conf("imp", "price"));
			return ok(obj("msg", "展示奖励已到账", "price", conf("imp", "price")));
		case "BlockAdv":
			u.blocked.add(num(p, "adv"));
			return ok(obj("msg", "已切换任务列表"));
		case "JFQHistory":
			Set<Integer> channels = new HashSet<Integer>();
			for (JsonElement e : cat.getAsJsonArray("channels")) {
				channels.add(e.getAsJsonObject().get("id").getAsInt());
			}
			int sum = 0;
			for (JsonObject o : u.income) {
				sum += channels.contains(o.get("adv").getAsInt()) && str(o, "create_time").startsWith(today) ? o.get("price").getAsInt() : 0;
			}
			return ok(obj("jfq_sum", sum));
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- users, money, dates

	private LocalDate today() {
		return fixedToday != null ? fixedToday : LocalDate.now();
	}

	private String now() {
		return LocalDateTime.of(today(), LocalTime.now()).format(TIME);
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format(Locale.ROOT, "%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private User userOf(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		User u = new User();
		u.id = String.valueOf(nextUserId++);
		u.mobile = mobile;
		users.put(u.id, u);
		return u;
	}

	/** Sum of the user's incomes, of those of one day (a "yyyy-MM-dd" prefix) or all (""). */
	private static int incomeSum(User u, String day) {
		int b = 0;
		for (JsonObject o : u.income) {
			b += str(o, "create_time").startsWith(day) ? o.get("price").getAsInt() : 0;
		}
		return b;
	}

	private static int balance(User u) {
		int b = incomeSum(u, "");
		for (JsonObject o : u.requests) {
			b -= o.get("money").getAsInt();
		}
		return b;
	}

	private void income(User u, String offerId, int act, int adv, String actName, String title, int price) {
		u.income.add(obj("id", String.valueOf(nextRecordId++), "offer_id", offerId, "act", act, "adv", adv, "sid", adv,
				"create_time", now(), "act_name", actName, "title", title, "price", price));
	}

	/** A debit: a withdrawal (type 1-3, pending) or a draw (type 0, done). */
	private void request(User u, int typeId, String info, String actName, String title, int money) {
		u.requests.add(obj("id", String.valueOf(nextRecordId++), "type_id", typeId, "info", info, "status", typeId == 0 ? 1 : 0,
				"status_output", typeId == 0 ? "已完成" : "审核中", "create_time", now(), "act_name", actName, "title", title,
				"money", money));
	}

	private static boolean inRange(JsonObject o, String from, String to) {
		String d = str(o, "create_time").substring(0, 10);
		return (from.length() == 0 || d.compareTo(from) >= 0) && (to.length() == 0 || d.compareTo(to) <= 0);
	}

	/** Today's {shows, clicks} of the daily task. */
	private int[] day(User u) {
		if (!u.daily.containsKey(today())) {
			u.daily.put(today(), new int[2]);
		}
		return u.daily.get(today());
	}

	/** Today's completions on one adv (a channel or an offer kind). */
	private int todayCount(User u, int adv) {
		int n = 0;
		for (JsonObject o : u.income) {
			n += o.get("adv").getAsInt() == adv && str(o, "create_time").startsWith(today().toString()) ? 1 : 0;
		}
		return n;
	}

	// ---------------------------------------------------------------- sign-in (SMS), profile

	private int smsLeft(String device) {
		Integer sent = smsSent.get(device + "|" + today());
		return cat.get("sms_per_day").getAsInt() - (sent == null ? 0 : sent);
	}

	private JsonObject telVerify(JsonObject p) {
		String mobile = str(p, "mobile");
		if (!mobile.matches("1[3-9]\\d{9}")) {
			return fail(400, "手机号码格式错误");
		}
		String device = str(p, "device_id");
		if (smsLeft(device) <= 0) {
			return fail(400, "今日获取验证码次数已用完");
		}
		smsSent.put(device + "|" + today(), cat.get("sms_per_day").getAsInt() - smsLeft(device) + 1);
		smsCodes.put(mobile, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
		return ok(obj("msg", "验证码已发送至" + mobile, "send_sms_surplus", smsLeft(device)));
	}

	private JsonObject telVerifyCheck(JsonObject p) {
		String mobile = str(p, "mobile");
		if (smsCodes.get(mobile) == null || !smsCodes.get(mobile).equals(str(p, "scode"))) {
			return fail(400, "验证码错误");
		}
		smsCodes.remove(mobile);
		User u = userOf(mobile);
		return ok(obj("mobile", u.mobile, "user_id", u.id));
	}

	private JsonObject profile(User u) {
		JsonObject res = new JsonObject();
		for (JsonElement e : cat.getAsJsonArray("channels")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			c.addProperty("surplus_amount", Math.max(0, c.get("day_limit").getAsInt() - todayCount(u, c.get("id").getAsInt())));
			res.addProperty(str(c, "id"), c.toString());
		}
		JsonObject share = cat.getAsJsonObject("share");
		return obj("id", u.id, "tel", u.mobile, "is_vip", incomeSum(u, "") >= cat.get("vip_income").getAsInt() ? 1 : 0,
				"balance", balance(u), "today_income", incomeSum(u, today().toString()), "balance_history", incomeSum(u, ""),
				"has_sec_password", u.password.length() > 0 ? 1 : 0, "share_status", u.shareStatus, "cash_qq", u.cashQq,
				"cash_tel", u.cashTel, "cash_zfb", u.cashZfb, "sharetitle", str(share, "title"),
				"sharecontent", str(share, "content") + "：" + u.id, "income_resource", res.toString());
	}

	// ---------------------------------------------------------------- weekly and daily tasks, invites

	/** Days the app was opened (SetWeekTask) this week, at most 5. */
	private int stars(User u) {
		LocalDate monday = today().with(DayOfWeek.MONDAY);
		int n = 0;
		for (LocalDate d : u.openDays) {
			n += !d.isBefore(monday) && d.isBefore(monday.plusDays(7)) ? 1 : 0;
		}
		return Math.min(n, 5);
	}

	private String weekKey(int rate) {
		return "week" + today().with(DayOfWeek.MONDAY) + ":" + rate;
	}

	private JsonObject dailyTask(User u) {
		int[] done = day(u);
		int[] target = { conf("daily", "show"), conf("daily", "click") };
		JsonArray list = new JsonArray();
		for (int i = 0; i < 2; i++) {
			list.add(obj("count", target[i], "status", done[i] >= target[i] ? 1 : 0));
		}
		int award = u.claims.contains("daily" + today()) ? 2 : done[0] >= target[0] && done[1] >= target[1] ? 1 : 0;
		return obj("award", award, "money", conf("daily", "money"), "list", list.toString());
	}

	private JsonObject shareCode(User u, String code, int fill) {
		if (u.shareStatus != 0) {
			return fail(535, "您已经提交过邀请码");
		}
		if (fill == 0) {
			u.shareStatus = 2;
			return ok("已跳过邀请码");
		}
		User inviter = users.get(code);
		if (inviter == null || inviter == u) {
			return fail(400, "邀请码无效");
		}
		int reward = conf("invite", "reward");
		u.inviter = inviter.id;
		u.shareStatus = 1;
		inviter.invites.add(u.id);
		income(u, "invite", 0, 0, "填写邀请码", "邀请奖励", reward);
		income(inviter, "invite", 0, 0, "邀请好友", "邀请奖励", reward);
		return ok("邀请码提交成功，获得" + yuan(reward) + "元奖励");
	}

	private JsonObject ranked(User me) {
		List<User> list = new ArrayList<User>();
		for (User u : users.values()) {
			if (u.invites.size() > 0) {
				list.add(u);
			}
		}
		list.sort((a, b) -> a.invites.size() != b.invites.size() ? b.invites.size() - a.invites.size() : a.id.compareTo(b.id));
		JsonObject ranked = new JsonObject();
		JsonElement self = new JsonArray();
		for (int i = 0; i < list.size(); i++) {
			if (i < 20) {
				ranked.add(String.valueOf(i + 1), obj("user_id", list.get(i).id, "share_count", list.get(i).invites.size()));
			}
			if (list.get(i) == me) {
				self = obj("ranking", i + 1, "share_count", me.invites.size());
			}
		}
		return obj("self", self, "ranked", ranked.toString());
	}

	private JsonObject cashRequest(User u, JsonObject p) {
		int type = num(p, "type_id");
		String info = str(p, "info");
		int money = num(p, "money");
		if (type < 1 || type > 3) {
			return fail(400, "不支持的提现方式");
		}
		if (u.password.length() > 0 && !u.password.equals(str(p, "sec_password"))) {
			return fail(400, "提现密码错误");
		}
		if (info.length() == 0) {
			return fail(400, "请填写提现账号");
		}
		if (money <= 0 || money > balance(u)) {
			return fail(400, "余额不足");
		}
		if (type == 1) {
			u.cashQq = info;
		} else if (type == 2) {
			u.cashTel = info;
		} else {
			u.cashZfb = info;
		}
		request(u, type, info, "提现", new String[] { "", "Q币", "话费", "支付宝" }[type], money);
		return ok(obj("msg", "提现申请已提交", "balance", balance(u)));
	}

	// ---------------------------------------------------------------- offers

	private JsonObject find(String list, String id) {
		for (JsonElement e : cat.getAsJsonArray(list)) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject self(String id) {
		return find("self", id);
	}

	/** {installed, activated, sign_num, epoch day of the last activation or sign-in} */
	private int[] selfState(User u, String id) {
		if (!u.self.containsKey(id)) {
			u.self.put(id, new int[] { 0, 0, 0, -1 });
		}
		return u.self.get(id);
	}

	/** The fields every offer carries (JsonUtil, OfferObject), filled from a catalogue entry. */
	private JsonObject offerFields(JsonObject c, String userId, String deviceId) {
		String id = str(c, "id");
		JsonObject o = new JsonObject();
		for (String k : new String[] { "title", "description", "tips", "alert", "type", "package_name", "app_desc" }) {
			o.addProperty(k, str(c, k));
		}
		for (String k : new String[] { "act", "award_type", "price", "active_delay", "sign_delay", "bottom_ad_type" }) {
			o.addProperty(k, num(c, k));
		}
		o.addProperty("size", num(c, "size") * 1024 * 1024); // bytes (DownAppPage shows size / 1M)
		String serverTime = String.valueOf(System.currentTimeMillis() / 1000);
		JsonArray imp = new JsonArray(), clk = new JsonArray();
		imp.add(base + "cb/imp?offer_id=" + id + "&user_id=" + userId);
		clk.add(base + "cb/clk?offer_id=" + id + "&user_id=" + userId);
		String url = str(c, "package_name").length() > 0 ? base + "apk/" + id + ".apk" : base + "page/" + id + ".html";
		JsonObject more = obj("id", id, "adv_id", c.has("adv") ? num(c, "adv") : 10001, "icon", base + "icon/" + id + ".png",
				"url", url, "from", base + "page/" + id + ".html", "html", "", "script", str(c, "script"), "sk", md5("sk" + id + userId).substring(0, 8),
				"server_time", serverTime, "token", md5(serverTime + id + deviceId), "is_free", false, "free_adv_offer_count", 0,
				"imp_callback_urls", imp, "clk_allback_urls", clk);
		for (Map.Entry<String, JsonElement> e : more.entrySet()) {
			o.add(e.getKey(), e.getValue());
		}
		return o;
	}

	/** A self offer (adv 10001, act 2) with this user's state: status (JSON text), sum, button. */
	private JsonObject selfOffer(User u, JsonObject c) {
		JsonObject o = offerFields(c, u.id, "");
		int[] s = selfState(u, str(c, "id"));
		JsonObject rule = c.getAsJsonObject("sign_rule");
		int sum = num(c, "price");
		for (Map.Entry<String, JsonElement> e : rule.entrySet()) {
			sum += e.getValue().getAsInt();
		}
		String status = s[1] == 1 ? "sign" : s[0] == 1 ? "install" : "new";
		o.addProperty("id", num(c, "id"));
		o.addProperty("act", 2);
		o.addProperty("status", obj("status", status, "sign_num", s[2], "sign_rule", rule.toString()).toString());
		o.addProperty("sum", sum);
		o.addProperty("button", s[1] == 1 && (s[2] >= rule.size() || s[3] >= today().toEpochDay()) ? 0 : 1);
		return o;
	}

	/** The main API's Offer: the self offer the lock screen last showed this user, else the first unfinished one. */
	private JsonObject mainOffer(User u) {
		JsonObject c = u.lastLockSelf == null ? null : self(u.lastLockSelf);
		for (JsonElement e : cat.getAsJsonArray("self")) {
			JsonObject s = e.getAsJsonObject();
			if (c == null && selfState(u, str(s, "id"))[2] < s.getAsJsonObject("sign_rule").size()) {
				c = s;
			}
		}
		return obj("adv", 10001, "offerlist", selfOffer(u, c != null ? c : cat.getAsJsonArray("self").get(0).getAsJsonObject()));
	}

	/** The offer server's Offer: the next lock-screen offer for this user (or device), skipping blocked and done ones. */
	private JsonObject lockOfferFor(JsonObject p) {
		User u = users.get(str(p, "user_id"));
		String key = u != null ? u.id : "device:" + str(p, "device_id");
		JsonArray lock = cat.getAsJsonArray("lock");
		int at = lockCursor.containsKey(key) ? lockCursor.get(key) : 0;
		for (int i = 0; i < lock.size(); i++) {
			JsonObject c = lock.get((at + i) % lock.size()).getAsJsonObject();
			if (u != null && (u.blocked.contains(num(c, "adv")) || u.activated.contains(str(c, "id")))) {
				continue;
			}
			lockCursor.put(key, (at + i + 1) % lock.size());
			JsonObject o;
			if (c.has("self")) {
				o = u != null ? selfOffer(u, self(str(c, "self"))) : offerFields(self(str(c, "self")), "", "");
				if (u != null) {
					u.lastLockSelf = str(c, "self");
				}
			} else {
				o = offerFields(c, u != null ? u.id : "", str(p, "device_id"));
				o.addProperty("status", "{\"status\":\"new\"}");
				o.addProperty("sum", num(c, "price"));
				o.addProperty("button", 1);
				for (JsonElement ch : cat.getAsJsonArray("channels")) {
					if (num(ch.getAsJsonObject(), "id") == num(c, "adv")) { // a wall: today's tasks left on its channel
						o.addProperty("free_adv_offer_count", Math.max(0, num(ch.getAsJsonObject(), "day_limit")
								- (u == null ? 0 : todayCount(u, num(c, "adv")))));
					}
				}
			}
			return ok(obj("adv", num(c, "adv"), "offerlist", o));
		}
		return fail(404, "暂无广告");
	}

	private JsonObject selfActive(User u, String id, int type) {
		JsonObject c = self(id);
		if (c == null) {
			return fail(400, "没有该任务");
		}
		int[] s = selfState(u, id);
		JsonObject rule = c.getAsJsonObject("sign_rule");
		if (type == 1) {
			if (s[1] == 1) {
				return fail(535, "该任务已完成，不能重复获得奖励");
			}
			s[0] = s[1] = 1;
			s[3] = (int) today().toEpochDay();
			income(u, id, 2, 10001, "激活", str(c, "title"), num(c, "price"));
			return ok(obj("msg", "激活成功"));
		}
		if (s[1] != 1) {
			return fail(400, "请先下载安装并打开");
		}
		if (s[2] >= rule.size() || s[3] >= today().toEpochDay()) {
			return fail(535, s[2] >= rule.size() ? "签到已全部完成" : "今日已签到，请明天再来");
		}
		s[2]++;
		s[3] = (int) today().toEpochDay();
		income(u, id, 5, 10001, "第" + s[2] + "天签到", str(c, "title"), rule.get(String.valueOf(s[2])).getAsInt());
		return ok(obj("msg", "签到成功"));
	}

	/** Active: the offer's price, once per user; ActiveService and ImpClickActivity show result as text. */
	private JsonObject active(User u, String id) {
		if (self(id) != null) { // a self offer the floating button opened: its activation, as SelfActive's
			JsonObject r = selfActive(u, id, 1);
			return reply(num(r, "code"), r.getAsJsonObject("result").get("msg").getAsString());
		}
		JsonObject c = id.equals(str(cat.getAsJsonObject("imp"), "id")) ? cat.getAsJsonObject("imp") : find("lock", id);
		if (c == null || c.has("self")) {
			return reply(400, "没有该任务");
		}
		if (!u.activated.add(id)) {
			return reply(535, "该任务已完成，不能重复获得奖励");
		}
		int act = c.has("act") ? num(c, "act") : 3;
		if (act != 2) {
			day(u)[1]++;
		}
		income(u, id, act, num(c, "adv"), new String[] { "", "浏览", "下载", "点击" }[Math.min(act, 3)], str(c, "title"), num(c, "price"));
		return ok("奖励" + yuan(num(c, "price")) + "元已到账");
	}

	// ---------------------------------------------------------------- impression ads, draws

	private JsonArray helpImp() {
		JsonArray a = new JsonArray();
		a.add("1. 每展示" + conf("imp", "imp_total") + "次广告，获得" + yuan(conf("imp", "price")) + "元");
		a.add("2. 每次展示需停留" + conf("imp", "imp_time") + "秒");
		a.add("3. 每分钟最多展示" + conf("imp", "minute_limit") + "次，每小时最多" + conf("imp", "hour_limit") + "次");
		a.add("4. 每天最多展示" + conf("imp", "day_limit") + "次");
		return a;
	}

	private int impsSince(User u, long ms) {
		int n = 0;
		for (long t : u.imps) {
			n += t >= ms ? 1 : 0;
		}
		return n;
	}

	/** Each ImpOffer with room left under the day, hour and minute limits is one impression. */
	private JsonObject impOffer(User u) {
		long now = System.currentTimeMillis();
		long dayStart = today().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		boolean has = impsSince(u, dayStart) < conf("imp", "day_limit") && impsSince(u, now - 3600000L) < conf("imp", "hour_limit")
				&& impsSince(u, now - 60000L) < conf("imp", "minute_limit");
		if (has) {
			u.imps.add(now);
			u.impsSincePaid++;
			day(u)[0]++;
		}
		int total = conf("imp", "imp_total");
		int n = Math.min(u.impsSincePaid, total);
		return ok(obj("has_offer", has ? 1 : 0, "day_limit", conf("imp", "day_limit"), "day_used", impsSince(u, dayStart),
				"hour_limit", conf("imp", "hour_limit"), "hour_used", impsSince(u, now - 3600000L), "minute_limit",
				conf("imp", "minute_limit"), "minute_used", impsSince(u, now - 60000L), "imp_time", conf("imp", "imp_time"),
				"imp_number", n, "imp_total", total, "next_req_interval", conf("imp", "next_req_interval"),
				"game_url", base + "page/game.html", "offer_url", has ? base + "imp/ad.html?n=" + n + "&total=" + total : ""));
	}

	/** A draw costs draw_cost (the first scratch card is free); the prize is drawn by weight from the table the app shows. */
	private JsonObject erniePrize(User u, String type) {
		JsonObject table = cat.getAsJsonObject("prizes").getAsJsonObject(type);
		if (table == null) {
			return fail(400, "没有该抽奖");
		}
		int cost = cat.get("draw_cost").getAsInt();
		boolean first = type.equals(cat.get("draw_first_free").getAsString()) && !u.drawTypes.contains(type);
		if (!first && balance(u) < cost) {
			return fail(524, "余额不足，不能抽奖");
		}
		u.drawTypes.add(type);
		if (!first) {
			request(u, 0, "", "抽奖", "游戏", cost);
		}
		int weights = 0, prize = 0;
		for (Map.Entry<String, JsonElement> e : table.entrySet()) {
			weights += e.getValue().getAsInt();
		}
		int pick = random.nextInt(weights);
		for (Map.Entry<String, JsonElement> e : table.entrySet()) {
			pick -= e.getValue().getAsInt();
			if (pick < 0) {
				prize = Integer.parseInt(e.getKey());
				break;
			}
		}
		if (prize > 0) {
			income(u, "draw" + type, 0, 0, "中奖", "游戏", prize);
		}
		String token = md5(u.id + type + System.nanoTime() + random.nextInt());
		u.prizeTokens.put(token, false);
		return ok(obj("user", obj("balance", balance(u)), "is_prized", prize > 0 ? 1 : 0, "prize_money", prize,
				"is_first_time", first, "prize_token", token));
	}

	// ---------------------------------------------------------------- plugin and app list

	private JsonObject versionPlugin(JsonObject p) {
		JsonObject pl = cat.getAsJsonObject("plugin");
		int installed = -1;
		try {
			installed = num(JsonParser.parseString(str(p, "partsInfo")).getAsJsonObject(), str(pl, "packagename"));
		} catch (RuntimeException e) {
			// no parts sent
		}
		return ok(obj("act", installed >= num(pl, "versionCode") ? 0 : 1, "packagename", str(pl, "packagename"),
				"download_url", base + "apk/plugin" + num(pl, "versionCode") + ".apk", "title", str(pl, "title"),
				"desc", str(pl, "desc"), "size", str(pl, "size")));
	}

	/** JFQService's list: form data={"api":{...}}&t=token, where t = MD5(MD5(data)[0..27])[0..27]. */
	private JsonObject appList(Map<String, String> form) {
		String data = form.get("data");
		if (data == null || !md5(md5(data).substring(0, 27)).substring(0, 27).equals(form.get("t"))) {
			return fail(403, "token错误");
		}
		JsonObject api = JsonParser.parseString(data).getAsJsonObject().getAsJsonObject("api");
		int limit = api.has("limit") ? num(api, "limit") : 30;
		JsonArray offers = new JsonArray();
		JsonArray apps = cat.getAsJsonArray("apps");
		for (int i = num(api, "start"); i < apps.size() && offers.size() < limit; i++) {
			JsonObject a = apps.get(i).getAsJsonObject().deepCopy();
			String id = str(a, "id");
			for (Map.Entry<String, JsonElement> e : obj("data_size", num(a, "size") + "M", "adv_id", "tj", "url",
					base + "apk/" + id + ".apk", "icon", base + "icon/" + id + ".png", "allow_bad_app", "0", "is_actived", 0,
					"last_sign_time", "").entrySet()) {
				a.add(e.getKey(), e.getValue());
			}
			offers.add(a);
		}
		JsonArray list = new JsonArray();
		list.add(obj("offers", offers));
		return ok(obj("list", list));
	}
}
