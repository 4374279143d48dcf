// Stands in for the SDK's game server (the api.gamesdk.example / api.shop.example paths that
// NetWorkMgr calls) and the event collector's /dc/data/* (EventNetwork). A plain in-memory HTTP
// server on 127.0.0.1 (JDK com.sun.net.httpserver), routed by path; point the client at it with
// System.setProperty("eg.server", server.url()). GET params come in the query, POST params as a
// form body. Answers are the JSON shapes EGParserJson / EventParesJson read ({"code", "result"}
// or {"code", "reason"}), codes as in StateCodeUtil. Signatures are not checked. Passwords are
// kept as the client sends them (md5 hex of what the user typed, see md5()).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each request goes through serve, which merges query and form parameters into one map (a body
 * value replaces a query value with the same key), then route picks the handler by exact path
 * while holding this server's lock, so handlers change the shared maps one at a time. An unknown
 * path gives 404 and a thrown exception gives 500, both with an empty body. Sign-in routes issue
 * tokens through tokenFor; later routes check them through auth, which rejects an expired token or
 * a uid that differs from the token's. The first account gets uid 1000000001 and cpUid 10001.
 */
public class SdkServer {

	public static class Account {
		public String uid, cpUid, username, password, payPassword, facebookId, googleId, email, nickname;
		/** what the guest was first bound to: -1 none, 0 EG account, 3 Facebook, 4 Google */
		public int relateType = -1;
		public int egPoint;
	}

	public static class Token {
		public String id, uid, deviceId;
		public long createTime, expireTime;
	}

	public static class Goods {
		public String price, title;
	}

	public static class Order {
		public String id, uid, cpUid, goodsId, type, roleId, serverId, receipt;
		public boolean paid;
	}

	public static class Event {
		public String key, time, geneId, deviceId;
		public boolean batch;
	}

	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>(); // by uid
	public final Map<String, String> androidIds = new ConcurrentHashMap<String, String>(); // device id -> android id
	public final Map<String, String> guests = new ConcurrentHashMap<String, String>(); // android id -> guest uid
	public final Map<String, Token> tokens = new ConcurrentHashMap<String, Token>();
	public volatile long tokenSeconds = 7 * 24 * 3600;
	public final Map<String, String> config = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	public volatile String googleKey;
	public final Map<String, Goods> goods = new ConcurrentHashMap<String, Goods>();
	public final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
	public final List<Map<String, String>> ads = new CopyOnWriteArrayList<Map<String, String>>();
	public volatile String activityPageUrl = "https://activity.gamesdk.example/page";
	public final Map<String, String> mails = new ConcurrentHashMap<String, String>(); // e-mail -> last code or new password sent
	public final List<String> cpLogs = new CopyOnWriteArrayList<String>();
	public final Map<String, String> geneIds = new ConcurrentHashMap<String, String>(); // device id -> gene id
	public final List<Event> events = new CopyOnWriteArrayList<Event>();
	/** true: the event collector answers HTTP 500, so the client queues its events */
	public volatile boolean eventsDown;

	private HttpServer server;
	private int nextUser = 1;
	private int nextOrder = 1;
	private final SecureRandom random = new SecureRandom();

	public SdkServer() {
		config.put("thirdpay", "no");
		config.put("ad_times", "1");
		config.put("in_review", "no");
	}

	public static SdkServer start() throws IOException {
		SdkServer s = new SdkServer();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				s.serve(ex);
			}
		});
		s.server.start();
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** password as the client sends it, i.e. md5(typed password) */
	public synchronized Account addAccount(String username, String password) {
		Account a = newAccount();
		a.username = username;
		a.password = password;
		return a;
	}

	public Account account(String username) {
		for (Account a : accounts.values()) {
			if (username.equals(a.username)) return a;
		}
		return null;
	}

	public Goods addGoods(String id, String price, String title) {
		Goods g = new Goods();
		g.price = price;
		g.title = title;
		goods.put(id, g);
		return g;
	}

	public Map<String, String> addAd(String id, String url) {
		Map<String, String> ad = new LinkedHashMap<String, String>();
		ad.put("id", id);
		ad.put("url", url);
		ads.add(ad);
		return ad;
	}

	/** relate type of the guest of this android id: -1 (answered as 1004) when not bound */
	public int relateType(String androidId) {
		Account a = androidId == null || guests.get(androidId) == null ? null : accounts.get(guests.get(androidId));
		return a == null ? -1 : a.relateType;
	}

	private Account newAccount() {
		int n = nextUser++;
		Account a = new Account();
		a.uid = String.valueOf(1000000000L + n);
		a.cpUid = String.valueOf(10000 + n);
		accounts.put(a.uid, a);
		return a;
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x & 0xff));
		return s.toString();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private void serve(HttpExchange ex) throws IOException {
		int status = 200;
		String body;
		try {
			Map<String, String> p = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			parseForm(new String(readAll(ex.getRequestBody()), "UTF-8"), p);
			String path = ex.getRequestURI().getPath();
			synchronized (this) {
				if (path.startsWith("/dc/data/") && eventsDown) {
					status = 500;
					body = "";
				} else {
					body = route(path, p);
				}
			}
			if (body == null) {
				status = 404;
				body = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = "";
		}
		byte[] out = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) buf.write(b, 0, n);
		return buf.toByteArray();
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s; // the client may send query values unencoded
		}
	}

	private static String ok(JSONObject result) throws Exception {
		JSONObject o = new JSONObject();
		o.put("code", "0");
		o.put("result", result == null ? new JSONObject() : result);
		return o.toString();
	}

	private static String fail(int code, String reason) throws Exception {
		JSONObject o = new JSONObject();
		o.put("code", String.valueOf(code));
		o.put("reason", reason);
		return o.toString();
	}

	private static String v(Map<String, String> p, String key) {
		String s = p.get(key);
		return s == null ? "" : s;
	}

	/** the account of a valid access token (and of the uid given, if any), else null */
	private Account auth(Map<String, String> p, String tokenKey) {
		Token t = tokens.get(v(p, tokenKey));
		if (t == null || t.expireTime < now()) return null;
		if (!v(p, "uid").isEmpty() && !v(p, "uid").equals(t.uid)) return null;
		return accounts.get(t.uid);
	}

	private String tokenFor(Account a, Map<String, String> p) throws Exception {
		Token t = new Token();
		t.id = hex(16);
		t.uid = a.uid;
		t.deviceId = v(p, "device_id");
		t.createTime = now();
		t.expireTime = t.createTime + tokenSeconds;
		tokens.put(t.id, t);
		JSONObject at = new JSONObject();
		at.put("id", t.id);
		at.put("uid", t.uid);
		at.put("deviceId", t.deviceId);
		at.put("createTime", String.valueOf(t.createTime));
		at.put("expireTime", String.valueOf(t.expireTime));
		return ok(new JSONObject().put("access_token", at));
	}

	private Account byFacebook(String id) {
		for (Account a : accounts.values()) {
			if (id.equals(a.facebookId)) return a;
		}
		return null;
	}

	private Account byGoogle(String id) {
		for (Account a : accounts.values()) {
			if (id.equals(a.googleId)) return a;
		}
		return null;
	}

	private String route(String path, Map<String, String> p) throws Exception {
		switch (path) {
			// device and guest
			case "/uout/auth/android_id/gene": {
				String device = v(p, "device_id");
				String id = device.isEmpty() ? null : androidIds.get(device);
				if (id == null) {
					id = hex(8);
					if (!device.isEmpty()) androidIds.put(device, id);
				}
				return ok(new JSONObject().put("android_id", id));
			}
			case "/uout/info/relate_type": {
				int type = relateType(v(p, "device_id"));
				if (type < 0) return fail(1004, "not related");
				return ok(new JSONObject().put("relate_type", String.valueOf(type)));
			}
			case "/uout/auth/android/device": {
				String androidId = v(p, "android_id").isEmpty() ? v(p, "device_id") : v(p, "android_id");
				if (androidId.isEmpty()) return fail(-2, "android_id missing");
				Account a = guests.get(androidId) == null ? null : accounts.get(guests.get(androidId));
				if (a == null) {
					a = newAccount();
					guests.put(androidId, a.uid);
				}
				return tokenFor(a, p);
			}
			case "/uout/test/device/reset":
				guests.remove(v(p, "device_id"));
				return ok(null);

			// EG account, Facebook, Google sign-in
			case "/uout/auth/regist": {
				if (v(p, "username").isEmpty() || v(p, "password").isEmpty()) return fail(-2, "username or password missing");
				if (account(v(p, "username")) != null) return fail(1006, "account exists");
				return tokenFor(addAccount(v(p, "username"), v(p, "password")), p);
			}
			case "/uout/auth/name": {
				Account a = account(v(p, "username"));
				if (a == null) return fail(1001, "no such user");
				if (!v(p, "password").equals(a.password)) return fail(1002, "wrong password");
				return tokenFor(a, p);
			}
			case "/uout/auth/facebook": {
				if (v(p, "facebook_id").isEmpty()) return fail(-2, "facebook_id missing");
				Account a = byFacebook(v(p, "facebook_id"));
				if (a == null) {
					a = newAccount();
					a.facebookId = v(p, "facebook_id");
					a.nickname = v(p, "nickname");
				}
				return tokenFor(a, p);
			}
			case "/uout/auth/google_play": {
				if (v(p, "google_user_id").isEmpty()) return fail(-2, "google_user_id missing");
				Account a = byGoogle(v(p, "google_user_id"));
				if (a == null) {
					a = newAccount();
					a.googleId = v(p, "google_user_id");
					a.nickname = v(p, "google_nickname");
				}
				return tokenFor(a, p);
			}
			case "/uout/auth/logout":
				tokens.remove(v(p, "access_token"));
				return ok(null);
			case "/uout/info/get": {
				Account a = auth(p, "access_token");
				if (a == null) return fail(-4, "access token error");
				JSONObject u = new JSONObject();
				u.put("uid", a.uid);
				u.put("cpUid", a.cpUid);
				u.put("bindEg", a.username != null ? "1" : "0");
				u.put("bindEmail", a.email != null ? "1" : "0");
				if (a.username != null) u.put("showName", a.username);
				return ok(new JSONObject().put("userinfo", u));
			}
			case "/uout/info/is_bind": {
				Account a = accounts.get(v(p, "uid"));
				if (a == null) return fail(1001, "no such user");
				String type = v(p, "auth_type");
				boolean bound = "3".equals(type) ? a.facebookId != null
						: "4".equals(type) ? a.googleId != null : a.username != null;
				return ok(new JSONObject().put("binded", bound ? "1" : "0"));
			}
			case "/uout/info/cp_uid": {
				JSONArray ids = new JSONArray(v(p, "fb_ids"));
				JSONObject map = new JSONObject();
				for (int i = 0; i < ids.length(); i++) {
					Account a = byFacebook(ids.getString(i));
					if (a != null) map.put(ids.getString(i), a.cpUid);
				}
				return ok(new JSONObject().put("fbIdMapCpUid", map));
			}

			// binding the current account
			case "/uout/relate/name": {
				Account a = auth(p, "access_token");
				if (a == null) return fail(-4, "access token error");
				if (v(p, "username").isEmpty() || v(p, "password").isEmpty()) return fail(-2, "username or password missing");
				if (a.username != null) return fail(1008, "account already has a name");
				if (account(v(p, "username")) != null) return fail(1006, "account exists");
				a.username = v(p, "username");
				a.password = v(p, "password");
				if (a.relateType < 0) a.relateType = 0;
				return ok(null);
			}
			case "/uout/relate/facebook": {
				Account a = auth(p, "access_token");
				if (a == null) return fail(-4, "access token error");
				String id = v(p, "facebook_id");
				if (id.isEmpty()) return fail(-2, "facebook_id missing");
				Account owner = byFacebook(id);
				if (owner != null && owner != a) return fail(1003, "facebook account bound to another user");
				if (a.facebookId != null && !a.facebookId.equals(id)) return fail(1007, "user bound to another facebook account");
				a.facebookId = id;
				a.nickname = v(p, "nickname");
				if (a.relateType < 0) a.relateType = 3;
				return ok(null);
			}
			case "/uout/relate/google_play": {
				Account a = auth(p, "access_token");
				if (a == null) return fail(-4, "access token error");
				String id = v(p, "google_user_id");
				if (id.isEmpty()) return fail(-2, "google_user_id missing");
				Account owner = byGoogle(id);
				if (owner != null && owner != a) return fail(1003, "google account bound to another user");
				if (a.googleId != null && !a.googleId.equals(id)) return fail(1007, "user bound to another google account");
				a.googleId = id;
				a.nickname = v(p, "google_nickname");
				if (a.relateType < 0) a.relateType = 4;
				return ok(null);
			}

			// e-mail
			case "/uout/email/get": {
				Account a = auth(p, "access_token");
				if (a == null) return fail(-4, "access token error");
				if (a.email == null) return fail(1014, "email not bound");
				return ok(new JSONObject().put("email", a.email));
			}
			case "/uout/email/bind": {
				Account a = auth(p, "access_token");
				if (a == null) return fail(-4, "access token error");
				if (v(p, "email").isEmpty()) return fail(-2, "email missing");
				if (a.email != null && !a.email.equalsIgnoreCase(v(p, "email"))) return fail(1009, "account bound to another email");
				a.email = v(p, "email");
				return ok(null);
			}
			case "/uout/email/resetpw": {
				Account a = account(v(p, "username"));
				if (a == null) return fail(1001, "no such user");
				if (a.email == null || !a.email.equalsIgnoreCase(v(p, "email"))) return fail(1014, "email not bound");
				String pwd = String.valueOf(10000000 + random.nextInt(90000000));
				a.password = md5(pwd);
				mails.put(a.email, pwd);
				return ok(null);
			}
			case "/uout/auth/send_code": {
				if (v(p, "email").isEmpty()) return fail(-2, "email missing");
				mails.put(v(p, "email"), String.valueOf(100000 + random.nextInt(900000)));
				return ok(null);
			}

			// config, ads, activity page, logs
			case "/uout/param/confirm": {
				JSONArray list = new JSONArray();
				synchronized (config) {
					for (Map.Entry<String, String> e : config.entrySet()) {
						list.put(new JSONObject().put("paramKey", e.getKey())
								.put("paramValue", URLEncoder.encode(e.getValue(), "UTF-8")));
					}
				}
				return ok(new JSONObject().put("paramInfoList", list));
			}
			case "/pout/google_key/get":
				if (googleKey == null) return fail(4018, "no google key");
				return ok(new JSONObject().put("key", googleKey));
			case "/uout/ad/get": {
				JSONArray list = new JSONArray();
				for (Map<String, String> ad : ads) list.put(new JSONObject(ad));
				return ok(new JSONObject().put("ads", list));
			}
			case "/gameusersdk/activity/gene_url": {
				Account a = auth(p, "token");
				if (a == null) return fail(-4, "access token error");
				JSONObject params = new JSONObject(v(p, "params"));
				StringBuilder url = new StringBuilder(activityPageUrl).append("?token=")
						.append(URLEncoder.encode(v(p, "token"), "UTF-8"));
				for (String k : sortedKeys(params)) {
					url.append('&').append(URLEncoder.encode(k, "UTF-8")).append('=')
							.append(URLEncoder.encode(params.getString(k), "UTF-8"));
				}
				return ok(new JSONObject().put("finalUrl", url.toString()));
			}
			case "/uout/cp/log":
				cpLogs.add(v(p, "log"));
				return ok(null);

			// payment
			case "/pout/eg_pur/pre_data": {
				Account a = auth(p, "access_token");
				if (a == null) return fail(-4, "access token error");
				Goods g = goods.get(v(p, "good_id"));
				if (g == null) return fail(-5, "no such goods");
				return ok(new JSONObject().put("egPoint", String.valueOf(a.egPoint)).put("price", g.price));
			}
			case "/pout/pur_od/create": {
				Account a = auth(p, "access_token");
				if (a == null) return fail(-4, "access token error");
				if (goods.get(v(p, "goods_id")) == null) return fail(-5, "no such goods");
				Order o = new Order();
				o.id = "EG" + now() + (nextOrder++);
				o.uid = a.uid;
				o.cpUid = a.cpUid;
				o.goodsId = v(p, "goods_id");
				o.type = v(p, "order_type");
				o.roleId = v(p, "role_id");
				o.serverId = v(p, "server_id");
				orders.put(o.id, o);
				return ok(new JSONObject().put("orderId", o.id));
			}
			case "/pout/pur_od/eg_pay": {
				Account a = auth(p, "access_token");
				if (a == null) return fail(-4, "access token error");
				Order o = orders.get(v(p, "order_id"));
				if (o == null || o.paid || !o.uid.equals(a.uid)) return fail(2012, "no such unpaid order");
				String pwd = a.payPassword != null ? a.payPassword : a.password;
				if (pwd == null || !pwd.equals(v(p, "password"))) return fail(1002, "wrong password");
				int need = (int) (new BigDecimal(goods.get(o.goodsId).price).doubleValue() * 100.0);
				if (a.egPoint < need) return fail(2010, "egpoint not enough");
				a.egPoint -= need;
				o.paid = true;
				return ok(new JSONObject().put("orderId", o.id));
			}
			case "/pout/pur_od/google_pur": {
				JSONObject data = new JSONObject(v(p, "signed_data"));
				Order o = orders.get(data.optString("developerPayload"));
				if (o == null) return fail(2006, "google purchase not verified");
				String product = data.optString("productId");
				if (!product.isEmpty() && !product.equals(o.goodsId)) return fail(2006, "google purchase not verified");
				o.paid = true;
				o.receipt = data.optString("purchaseToken");
				return ok(null);
			}
			case "/pout/one_store/good": {
				Goods g = goods.get(v(p, "good_id"));
				if (g == null) return fail(-5, "no such goods");
				JSONObject og = new JSONObject();
				og.put("egGoodsId", v(p, "good_id"));
				og.put("oneStoreGoodsId", v(p, "good_id"));
				og.put("oneStoreGoodsTitle", g.title == null ? v(p, "good_id") : g.title);
				return ok(new JSONObject().put("oneStoreGood", og));
			}
			case "/pout/one_store": {
				Order o = orders.get(v(p, "order_id"));
				if (o == null || v(p, "txid").isEmpty()) return fail(2012, "no such order");
				o.paid = true;
				o.receipt = v(p, "txid");
				return ok(null);
			}
			case "/pout/one_store/check": {
				JSONArray ids = new JSONArray(v(p, "order_ids"));
				JSONObject status = new JSONObject();
				for (int i = 0; i < ids.length(); i++) {
					Order o = orders.get(ids.getString(i));
					if (o != null) status.put(o.id, o.paid ? "50" : "10");
				}
				return ok(new JSONObject().put("order_status", status));
			}

			// event collector
			case "/dc/data/gene_id": {
				String device = v(p, "device_id");
				if (device.isEmpty()) return fail(-2, "device_id missing");
				if (geneIds.get(device) == null) geneIds.put(device, hex(8));
				return ok(new JSONObject().put("gene_id", geneIds.get(device)));
			}
			case "/dc/data/up":
				events.add(event(v(p, "key"), v(p, "t"), p, false));
				return ok(null);
			case "/dc/data/batch_up": {
				JSONArray list = new JSONArray(v(p, "events"));
				for (int i = 0; i < list.length(); i++) {
					JSONObject e = list.getJSONObject(i);
					events.add(event(e.getString("key"), e.getString("time"), p, true));
				}
				return ok(null);
			}
			default:
				return null;
		}
	}

	private static Event event(String key, String time, Map<String, String> p, boolean batch) {
		Event e = new Event();
		e.key = key;
		e.time = time;
		e.geneId = v(p, "sgid");
		e.deviceId = v(p, "d_id");
		e.batch = batch;
		return e;
	}

	private static TreeSet<String> sortedKeys(JSONObject o) {
		TreeSet<String> keys = new TreeSet<String>();
		Iterator<String> it = o.keys();
		while (it.hasNext()) keys.add(it.next());
		return keys;
	}
}
