// Stand-in for the operator's backend: a small HTTP server on 127.0.0.1 (ports 80, 8080, 8928) that answers the app by path, from its data files in stubs/server/data and the state kept while it runs.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringJoiner;

public class BackendServer {
	static final Path DATA = Paths.get(System.getProperty("user.dir"), "stubs", "server", "data");
	static final long START = System.currentTimeMillis() / 1000;
	static final Map<String, Map<String, Object>> users = new HashMap<>();
	// password MD5, login code MD5 and push token by phone
	static final Map<String, String> passwords = new HashMap<>(), codes = new HashMap<>(), tokens = new HashMap<>();
	static final List<Map<String, String>> feedback = new ArrayList<>();
	static final Map<String, List<Map<String, Object>>> messages = new HashMap<>();
	static final Random random = new Random();
	static int nextUid = 10001, adTurn;

	/** Starts the servers once per JVM (a system property marks it, as test sandboxes may load this class more than once). */
	public static synchronized void start() {
		if (System.getProperty("backend.started") != null)
			return;
		IOException[] failed = new IOException[1];
		// the servers' threads take this thread's daemon flag, so they never keep the JVM alive
		Thread starter = new Thread(() -> {
			try {
				for (int port : new int[] { 80, 8080, 8928 }) {
					HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
					server.createContext("/", BackendServer::handle);
					server.start();
				}
			} catch (IOException e) {
				failed[0] = e;
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failed[0] != null)
			throw new UncheckedIOException(failed[0]);
		System.setProperty("backend.started", "true");
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("Backend stand-in on 127.0.0.1 ports 80, 8080, 8928, data in " + DATA);
		Thread.currentThread().join();
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> p = new HashMap<>();
		for (String pair : (ex.getRequestURI().getRawQuery() + "&" + body).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				p.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		Path file = DATA.resolve("files").resolve(name);
		Object reply;
		int status = 200;
		try {
			synchronized (BackendServer.class) {
				reply = Files.isRegularFile(file) ? Files.readAllBytes(file)
						: answer(name, p, ex.getRemoteAddress().getAddress().getHostAddress());
			}
			if (reply == null) {
				status = 404;
				reply = "not found: " + path;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			reply = String.valueOf(e);
		}
		String text = String.valueOf(reply);
		byte[] out = reply instanceof byte[] ? (byte[]) reply : text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", reply instanceof byte[]
				? (name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive")
				: (text.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** The reply to one request: JSON or HTML text, or null when there is no such thing. */
	static String answer(String name, Map<String, String> p, String caller) throws IOException {
		String phone = p.get("phone");
		Map<String, Object> user = users.get(phone);
		switch (name) {
		case "UserLogin": // password is the MD5 of the password or of the login code from CheckUser
			if (user == null)
				return no("该手机号未注册");
			String password = p.getOrDefault("password", "");
			return password.equals(passwords.get(phone)) || password.equals(codes.get(phone)) ? ok(user) : no("密码错误");
		case "CheckUser":
			if (user == null)
				return no("该手机号未注册");
			codes.put(phone, md5(sms(phone, "登录验证码")));
			return ok(null);
		case "SendMessage": // the app checks the code itself
			return ok(sms(phone, "验证码"));
		case "UserRegister":
			if (user != null)
				return no("该手机号已注册");
			user = new LinkedHashMap<>();
			user.put("id", String.valueOf(nextUid++));
			user.put("phone", phone);
			user.put("nickname", p.get("nickname"));
			user.put("ages", "");
			user.put("sex", "");
			users.put(phone, user);
			passwords.put(phone, p.get("password"));
			return ok(user);
		case "ModifyPassword": // already MD5
		case "UpdatePassword": // plain text
			if (user == null)
				return no("该手机号未注册");
			passwords.put(phone, name.equals("ModifyPassword") ? p.get("password") : md5(p.get("password")));
			return ok(null);
		case "UserInfo":
			return user == null ? no("该手机号未注册") : ok(user);
		case "UpdateUser":
			if (user == null)
				return no("该手机号未注册");
			for (String key : new String[] { "nickname", "ages", "sex" })
				if (p.containsKey(key))
					user.put(key, p.get(key));
			return ok(user);
		case "AddFeedback":
			if (p.getOrDefault("content", "").trim().isEmpty())
				return no("反馈内容不能为空");
			feedback.add(p);
			System.out.println("Feedback from user " + p.get("uid") + ": " + p.get("content"));
			return ok(feedback.size());
		case "SaveToken":
			tokens.put(phone, p.get("token"));
			return ok(null);
		case "GetStart": // tests may name another start file (a video ad, a newer version)
			return envelope("0", "成功", new String(Files.readAllBytes(DATA.resolve(System.getProperty("backend.start", "start.json"))), StandardCharsets.UTF_8).trim());
		case "GetOnlineAd": {
			List<Map<String, Object>> ads = load("ads");
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("ad_url", ads.get(adTurn++ % ads.size()).get("img_url"));
			return ok(data);
		}
		case "GetIndex": {
			double lat = number(p, "lat"), lng = number(p, "long");
			List<Map<String, Object>> shops = nearest(lat, lng);
			// the caller's hotspot: the one whose gateway shares the caller's subnet, else the nearest
			Map<String, Object> shop = shops.get(0);
			Map<Object, Map<String, Object>> byId = new HashMap<>();
			for (Map<String, Object> s : shops) {
				byId.put(s.get("shop_id"), s);
				if (subnet(s.get("gateway")).equals(subnet(p.get("IP"))))
					shop = s;
			}
			List<Map<String, Object>> recommends = load("recommends");
			for (Map<String, Object> r : recommends) {
				Map<String, Object> s = byId.get(r.get("shops_id"));
				r.put("shop_name", s.get("shop_name"));
				r.put("distance", distance(lat, lng, s));
			}
			int size = (int) number(p, "size");
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("Shop", shop);
			data.put("Ad", load("ads"));
			data.put("Recommend", slice(recommends, ((int) number(p, "page") - 1) * size, size));
			return ok(data);
		}
		case "AnAllWifi":
			return json(nearest(number(p, "lat"), number(p, "long")));
		case "ShopsInfo":
			for (Map<String, Object> s : load("shops"))
				if (s.get("shop_id").equals(p.get("shop_id")))
					return String.format("<html><head><meta charset=\"utf-8\"><title>%1$s</title></head><body><h2>%1$s</h2>"
							+ "<img src=\"%2$s\"><p>%3$s</p><p>%4$s %5$s</p><p>%6$s</p><p>%7$s</p></body></html>", s.get("shop_name"),
							s.get("logo"), s.get("desc"), s.get("shop_area"), s.get("address"), s.get("shop_tel"), s.get("wifi_name"));
			return null;
		case "GetMyMessage": { // one row per sender: the newest message, unread when any of them is
			List<Map<String, Object>> inbox = inbox(phone);
			Map<Object, Map<String, Object>> rows = new LinkedHashMap<>();
			for (int i = inbox.size() - 1; i >= 0; i--) {
				Map<String, Object> m = inbox.get(i);
				Map<String, Object> row = rows.computeIfAbsent(m.get("PortID"), k -> new LinkedHashMap<>(m));
				if (m.get("is_read").equals(0))
					row.put("is_read", 0);
			}
			return ok(new ArrayList<>(rows.values()));
		}
		case "GetMessageDetail": {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> m : inbox(phone))
				if (m.get("PortID").equals(p.get("portid"))) {
					m.put("is_read", 1);
					list.add(m);
				}
			return ok(list);
		}
		case "DeleteMessage":
			return inbox(phone).removeIf(m -> m.get("PortID").equals(p.get("portid"))) ? ok(null) : no("没有该发送者的消息");
		case "api2": { // news of one type: its sliders, and its articles paged by offset and size
			List<Map<String, Object>> sliders = new ArrayList<>(), articles = new ArrayList<>();
			for (Map<String, Object> n : load("news"))
				if (n.get("type").equals(p.get("type"))) {
					n.put("thumbnail", List.of(n.get("thumbnail")));
					("1".equals(n.remove("slider")) ? sliders : articles).add(n);
				}
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("sliders", sliders);
			data.put("articles", slice(articles, (int) number(p, "offset"), (int) number(p, "size")));
			return json(data);
		}
		case "GetIp":
			return ok(caller);
		case "login": // the hotspot portal's sign-in
			System.out.println("Portal sign-in of " + p.get("username") + " from " + caller);
			return "<html><head><meta charset=\"utf-8\"></head><body><p>" + p.get("username") + " 已登录，可以上网</p><a href=\""
					+ p.get("dst") + "\">继续</a></body></html>";
		default:
			return null;
		}
	}

	/** The phone's messages, oldest first; the seed is copied for each phone when it first asks. */
	static List<Map<String, Object>> inbox(String phone) throws IOException {
		List<Map<String, Object>> list = messages.get(phone);
		if (list == null) {
			messages.put(phone, list = load("messages"));
			for (Map<String, Object> m : list) {
				m.put("username", m.get("PortID"));
				m.put("create_time", START - Long.parseLong((String) m.remove("ago")));
				m.put("is_read", 0);
			}
			list.sort(Comparator.comparingLong(m -> (Long) m.get("create_time")));
		}
		return list;
	}

	static String sms(String phone, String what) {
		String code = String.format("%06d", random.nextInt(1000000));
		System.out.println("SMS to " + phone + ": 您的" + what + "是" + code);
		return code;
	}

	/** Every hotspot with its distance in metres from lat/lng, nearest first. */
	static List<Map<String, Object>> nearest(double lat, double lng) throws IOException {
		List<Map<String, Object>> shops = load("shops");
		for (Map<String, Object> s : shops)
			s.put("distance", distance(lat, lng, s));
		shops.sort(Comparator.comparingInt(s -> (Integer) s.get("distance")));
		return shops;
	}

	static int distance(double lat, double lng, Map<String, Object> shop) {
		double r = Math.PI / 180, lat2 = Double.parseDouble((String) shop.get("shop_lat")) * r;
		double lng2 = Double.parseDouble((String) shop.get("shop_long")) * r;
		double h = Math.pow(Math.sin((lat2 - lat * r) / 2), 2)
				+ Math.cos(lat * r) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng * r) / 2), 2);
		return (int) Math.round(12742000 * Math.asin(Math.sqrt(h)));
	}

	static String subnet(Object ip) {
		String s = String.valueOf(ip);
		return s.substring(0, s.lastIndexOf('.') + 1);
	}

	static double number(Map<String, String> p, String key) {
		return Double.parseDouble(p.getOrDefault(key, "0"));
	}

	static <T> List<T> slice(List<T> list, int from, int size) {
		from = Math.max(0, Math.min(from, list.size()));
		return list.subList(from, Math.min(list.size(), from + size));
	}

	static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A tab-separated data file: a header line of keys, then one row a line. */
	static List<Map<String, Object>> load(String name) throws IOException {
		List<Map<String, Object>> rows = new ArrayList<>();
		String[] keys = null;
		for (String line : Files.readAllLines(DATA.resolve(name + ".tsv"))) {
			String[] values = line.split("\t", -1);
			if (keys == null) {
				keys = values;
			} else if (!line.isEmpty()) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (int i = 0; i < keys.length; i++)
					row.put(keys[i], values[i]);
				rows.add(row);
			}
		}
		return rows;
	}

	static String ok(Object data) {
		return envelope("0", "成功", json(data));
	}

	static String no(String text) {
		return envelope("1", text, "null");
	}

	static String envelope(String code, String text, String data) {
		return "{\"message\":{\"code\":\"" + code + "\",\"text\":" + json(text) + "},\"data\":" + data + "}";
	}

	static String json(Object o) {
		if (o == null || o instanceof Number)
			return String.valueOf(o);
		if (o instanceof Map) {
			StringJoiner j = new StringJoiner(",", "{", "}");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				j.add(json(e.getKey()) + ":" + json(e.getValue()));
			return j.toString();
		}
		if (o instanceof Collection) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			for (Object e : (Collection<?>) o)
				j.add(json(e));
			return j.toString();
		}
		StringBuilder b = new StringBuilder("\"");
		for (char c : o.toString().toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 32 || c > 126 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}
}
