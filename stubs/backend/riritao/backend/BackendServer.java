/*
 * A stand-in for the app's backend (the server behind HttpRequestConfig.ApiConfig), written for this
 * project. JDK only (com.sun.net.httpserver). It answers the paths the HttpRequestThread* classes
 * call with the fields they read, keeps members, addresses and orders in memory, reads its catalog
 * from catalog.txt next to this file and serves every image it names as a plain-colour PNG.
 * Start: java -cp <classes> riritao.backend.BackendServer PORT (working dir: the project root).
 * Shop side, not called by the app: GET order/notify?serial_number=S[&status=21|31|41] marks an
 * order paid (21), awaiting shipment (31) or shipped (41).
 * The system property riritao.backend.now ("yyyy-MM-dd HH:mm:ss"), when set, is the clock that decides
 * which promotions are live.
 */
package riritao.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer implements HttpHandler {
	static final int PAGE = 4;
	static final String CATALOG = "stubs/backend/riritao/backend/catalog.txt";
	static final String[] ADDRESS_FIELDS = { "name", "phone", "province", "city", "district", "address" };

	static class Cat { String id, parent, name, icon, desc; }
	static class Prod { String id, cat, title, score, detail, instruction; double list, member, promo; int weight, sold, comments, stock; boolean top; Promo promotion; List<String> imgs = new ArrayList<>(); }
	static class Promo { String id, title, start, end, desc, promoted, listImg, topImg; boolean top; List<Prod> prods = new ArrayList<>(); }
	static class Member { String id, phone, password, name, gender = "0", birthday = "", avatar = ""; List<Map<String, Object>> addrs = new ArrayList<>(); }
	static class Line { Prod p; int qty; double price; boolean promo; }
	static class Order { int seq; String sn, member, status = "11", created, express = "", waybill = ""; Map<String, String> f; List<Line> lines = new ArrayList<>(); }

	final String base;
	final Map<String, Cat> cats = new LinkedHashMap<>();
	final Map<String, Prod> prods = new LinkedHashMap<>();
	final Map<String, Promo> promos = new LinkedHashMap<>();
	final Map<String, Map<String, Object>> shop = new HashMap<>();
	final Map<String, int[]> images = new HashMap<>(); // img/NAME.png -> {w, h, rgb}
	final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>(); // uploaded avatars
	final Map<String, Member> members = new LinkedHashMap<>(), tokens = new HashMap<>();
	final Map<String, String> captchas = new HashMap<>();
	final List<Order> orders = new ArrayList<>();
	final Random random = new Random();
	int seq = 0;

	/** Starts a server on 127.0.0.1:port (0 = any free port) with daemon threads; returns the port. */
	public static int start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new BackendServer("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
		server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
		Thread starter = new Thread(server::start); // the dispatcher thread inherits daemon from here
		starter.setDaemon(true);
		starter.start();
		try { starter.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws Exception {
		System.out.println("backend on http://127.0.0.1:" + start(Integer.parseInt(args[0])) + "/");
		Thread.currentThread().join();
	}

	BackendServer(String base) throws IOException {
		this.base = base;
		File file = new File(CATALOG);
		InputStream in = file.exists() ? new FileInputStream(file) : BackendServer.class.getResourceAsStream("catalog.txt");
		if (in == null) throw new FileNotFoundException(CATALOG);
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null; ) {
				if (line.trim().isEmpty() || line.startsWith("#")) continue;
				String[] a = line.split("\\|", -1);
				for (int i = 0; i < a.length; i++) a[i] = a[i].trim();
				if (a[0].equals("category")) {
					Cat c = new Cat();
					c.id = a[1]; c.parent = a[2]; c.name = a[3]; c.icon = img("c" + a[1], a[4], 120, 120); c.desc = a[5];
					cats.put(c.id, c);
				} else if (a[0].equals("product")) {
					Prod p = new Prod();
					p.id = a[1]; p.cat = a[2]; p.title = a[3]; p.list = Double.parseDouble(a[4]); p.member = p.promo = Double.parseDouble(a[5]);
					p.weight = Integer.parseInt(a[6]); p.sold = Integer.parseInt(a[7]); p.comments = Integer.parseInt(a[8]); p.score = a[9];
					p.stock = Integer.parseInt(a[10]); p.top = a[12].equals("1"); p.detail = a[13]; p.instruction = a[14];
					p.imgs.add(img("p" + a[1], a[11], 300, 300));
					p.imgs.add(img("p" + a[1] + "_d1", a[11], 640, 640));
					p.imgs.add(img("p" + a[1] + "_d2", a[11], 640, 480));
					prods.put(p.id, p);
				} else if (a[0].equals("promotion")) {
					Promo m = new Promo();
					m.id = a[1]; m.title = a[2]; m.start = a[3]; m.end = a[4]; m.top = a[6].equals("1"); m.desc = a[7];
					m.promoted = img("a" + a[1] + "_promoted", a[5], 640, 300);
					m.listImg = img("a" + a[1] + "_list", a[5], 640, 260);
					m.topImg = img("a" + a[1] + "_top", a[5], 640, 200);
					for (String pp : a[8].split(",")) {
						Prod p = prods.get(pp.split(":")[0].trim());
						p.promotion = m; p.promo = Double.parseDouble(pp.split(":")[1]);
						m.prods.add(p);
					}
					promos.put(m.id, m);
				} else if (a[0].equals("shop")) {
					shop.put(a[1], m("id", a[2], "name", a[3], "mobile", a[4], "address", a[5]));
				}
			}
		}
	}

	String img(String name, String colour, int w, int h) {
		images.put("img/" + name + ".png", new int[] { w, h, Integer.parseInt(colour, 16) });
		return base + "img/" + name + ".png";
	}

	// ---------------------------------------------------------------- HTTP
	public void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath().substring(1);
			byte[] body = x.getRequestBody().readAllBytes();
			if (images.containsKey(path)) {
				int[] i = images.get(path);
				send(x, 200, "image/png", png(i[0], i[1], i[2]));
			} else if (files.containsKey(path)) {
				byte[] b = files.get(path);
				send(x, 200, b.length > 0 && b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
			} else if (path.equals("system/helpList") || path.equals("system/agmt")) {
				send(x, 200, "text/html; charset=utf-8", html(path.endsWith("agmt")).getBytes(StandardCharsets.UTF_8));
			} else {
				Map<String, String> f = new HashMap<>();
				Map<String, byte[]> parts = new HashMap<>();
				form(x.getRequestURI().getRawQuery(), f);
				String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
				if (type.startsWith("multipart/")) multipart(body, type, f, parts);
				else form(new String(body, StandardCharsets.UTF_8), f);
				Object r;
				synchronized (this) { r = api(path, f, parts, tokens.get(x.getRequestHeaders().getFirst("token"))); }
				if (r == null) send(x, 404, "text/plain", "not found".getBytes());
				else send(x, 200, "application/json; charset=utf-8", json(r).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length);
		try (OutputStream o = x.getResponseBody()) { o.write(b); }
	}

	static void form(String s, Map<String, String> f) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	static void multipart(byte[] body, String type, Map<String, String> f, Map<String, byte[]> parts) {
		String b = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		String s = new String(body, StandardCharsets.ISO_8859_1); // one char a byte, so indexes are byte offsets
		for (int i = s.indexOf(b), j; i >= 0 && (j = s.indexOf(b, i + b.length())) > 0; i = j) {
			String part = s.substring(i + b.length() + 2, j - 2);
			int h = part.indexOf("\r\n\r\n"), n = part.indexOf("name=\"");
			if (h < 0 || n < 0 || n > h) continue;
			String name = part.substring(n + 6, part.indexOf('"', n + 6));
			byte[] data = part.substring(h + 4).getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, h).contains("filename=")) parts.put(name, data);
			else f.put(name, new String(data, StandardCharsets.UTF_8));
		}
	}

	// ---------------------------------------------------------------- JSON
	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> r = m("success", true, "message", "成功");
		r.putAll(m(kv));
		return r;
	}

	static Map<String, Object> fail(Object message) { return m("success", false, "message", message); }

	/** Booleans stay booleans; every other scalar is written as a JSON string, as the threads read them with getString. */
	static String json(Object o) {
		StringBuilder s = new StringBuilder();
		if (o instanceof Boolean) return o.toString();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) s.append(s.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return s.length() == 0 ? "{}" : s.append('}').toString();
		}
		if (o instanceof List) {
			for (Object e : (List<?>) o) s.append(s.length() == 0 ? "[" : ",").append(json(e));
			return s.length() == 0 ? "[]" : s.append(']').toString();
		}
		for (char c : String.valueOf(o).toCharArray()) {
			if (c == '"' || c == '\\') s.append('\\').append(c);
			else if (c < 0x20) s.append(String.format("\\u%04x", (int) c));
			else s.append(c);
		}
		return "\"" + s + "\"";
	}

	// ---------------------------------------------------------------- API
	Object api(String path, Map<String, String> f, Map<String, byte[]> parts, Member me) {
		if (me == null && (path.startsWith("delivery/") || path.startsWith("order/") && !path.equals("order/notify")
				|| path.matches("member/(changePassword|getProfile|saveProfile|saveAvatar)"))) return fail("请先登录");
		switch (path) {
		case "member/getCaptcha": {
			String phone = s(f, "mobile");
			if (!phone.matches("1\\d{10}")) return fail(m("mobile", "手机号码格式不正确"));
			if ("1".equals(f.get("type")) && memberByPhone(phone) != null) return fail(m("mobile", "该手机号码已注册"));
			String code = String.format("%06d", random.nextInt(1000000));
			captchas.put(phone, code);
			return ok("captcha", code);
		}
		case "member/register": {
			String phone = s(f, "phone");
			if (!phone.matches("1\\d{10}")) return fail("手机号码格式不正确");
			if (memberByPhone(phone) != null) return fail("该手机号码已注册");
			if (!s(f, "captcha").equals(captchas.get(phone))) return fail("验证码错误");
			if (s(f, "password").isEmpty()) return fail("请输入密码");
			captchas.remove(phone);
			Member u = new Member();
			u.id = String.valueOf(++seq); u.phone = phone; u.password = f.get("password"); u.name = "日日淘" + phone.substring(7);
			members.put(u.id, u);
			return login(u);
		}
		case "member/login": {
			Member u = memberByPhone(s(f, "phone"));
			return u == null || !u.password.equals(f.get("password")) ? fail("手机号码或密码错误") : login(u);
		}
		case "member/changePassword":
			if (!me.password.equals(f.get("old_password"))) return fail("原密码错误");
			if (s(f, "new_password").isEmpty()) return fail("请输入新密码");
			me.password = f.get("new_password");
			return ok();
		case "member/getProfile":
			return ok("profile", profile(me), "unpaid_order", count(me, "11"), "unshipped_order", count(me, "31"), "paid_order", count(me, "21"),
					"shipped_order", count(me, "41"), "finished_order", count(me, "51"), "supplier", shop.get("supplier"), "agent", shop.get("agent"));
		case "member/saveProfile":
			if (s(f, "name").isEmpty()) return fail("请填写昵称");
			if (!s(f, "birthday").matches("(\\d{4}-\\d{2}-\\d{2})?")) return fail("生日格式不正确");
			me.name = f.get("name"); me.birthday = s(f, "birthday");
			return ok("profile", profile(me));
		case "member/saveAvatar": {
			byte[] b = parts.get("image");
			if (b == null || b.length == 0) return fail("请选择头像图片");
			String name = "avatar/" + me.id + "_" + (++seq) + ".jpg";
			files.put(name, b);
			me.avatar = base + name;
			return m("success", true, "message", "", "file", me.avatar); // the app shows "头像设置成功！" + message
		}
		case "memberPage/home": {
			List<Object> ps = new ArrayList<>(), as = new ArrayList<>();
			for (Promo a : promos.values()) if (a.top && live(a)) as.add(promo(a, -1));
			for (Prod p : prods.values()) if (p.top) ps.add(prod(p, false, -1));
			return ok("promotion_list", as, "product_list", ps);
		}
		case "promotion/getPromotionList": {
			List<Promo> all = new ArrayList<>();
			for (Promo a : promos.values()) if (live(a)) all.add(a);
			all.sort(Comparator.comparing(a -> a.end)); // ending soonest first, the order the app lists them in
			List<Object> out = new ArrayList<>();
			for (int i = pageStart(f, all.stream().map(a -> a.id).toList()); i < all.size() && out.size() < PAGE; i++) out.add(promo(all.get(i), i + 1));
			return ok("promotion_list", out);
		}
		case "promotion/getPromotion": {
			Promo a = promos.get(s(f, "id"));
			if (a == null || !live(a)) return fail("活动不存在或已结束");
			Map<String, Object> r = promo(a, -1);
			List<Object> ps = new ArrayList<>();
			for (Prod p : a.prods) ps.add(prod(p, true, -1));
			r.put("product_list", ps);
			return ok("promotion", r);
		}
		case "category/getCategoryList": {
			List<Object> out = new ArrayList<>();
			for (Cat c : cats.values()) {
				if (!c.parent.equals("0")) continue;
				List<Object> ch = new ArrayList<>();
				for (Cat d : cats.values()) if (d.parent.equals(c.id)) ch.add(m("id", d.id, "name", d.name, "icon", d.icon, "description", d.desc,
						"weight", ch.size(), "promoted", "0", "deleted", "0", "created", "2025-01-01 00:00:00", "updated", "2025-01-01 00:00:00", "cid", c.id, "parent", c.id));
				out.add(m("id", c.id, "name", c.name, "icon", c.icon, "description", c.desc, "children", ch));
			}
			return ok("category_list", out);
		}
		case "product/getProductList": {
			String c = s(f, "category");
			if (!cats.containsKey(c)) return fail("分类不存在");
			List<Prod> all = new ArrayList<>();
			for (Prod p : prods.values()) if (p.cat.equals(c) || cats.get(p.cat).parent.equals(c)) all.add(p);
			return products(all, f);
		}
		case "search/product": {
			List<Prod> all = new ArrayList<>();
			for (Prod p : prods.values()) if (p.title.toLowerCase().contains(s(f, "keys").toLowerCase())) all.add(p);
			return products(all, f);
		}
		case "product/getProduct": {
			Prod p = prods.get(s(f, "id"));
			if (p == null) return fail("商品不存在");
			String a = s(f, "promotion");
			boolean inPromotion = !a.isEmpty() && !a.equals("0");
			if (inPromotion && (p.promotion == null || !p.promotion.id.equals(a) || !live(p.promotion))) return fail("该商品不在此活动中");
			Map<String, Object> r = ok();
			r.putAll(prod(p, inPromotion, -1));
			return r;
		}
		case "delivery/saveDelivery": {
			String id = s(f, "id");
			Map<String, Object> d = id.isEmpty() ? null : addr(me, id);
			if (!id.isEmpty() && d == null) return fail("收货地址不存在");
			for (String k : ADDRESS_FIELDS) if (s(f, k).isEmpty()) return fail("请填写完整的收货信息");
			if (d == null) me.addrs.add(d = m("id", String.valueOf(++seq)));
			for (String k : ADDRESS_FIELDS) d.put(k, f.get(k));
			d.put("default", "1".equals(f.get("default")) ? "1" : "0");
			if ("1".equals(d.get("default"))) for (Map<String, Object> o : me.addrs) if (o != d) o.put("default", "0");
			return ok("delivery", d);
		}
		case "delivery/deleteDelivery": {
			Map<String, Object> d = addr(me, s(f, "id"));
			if (d == null) return fail("收货地址不存在");
			me.addrs.remove(d);
			return ok();
		}
		case "delivery/getDeliveryInfoList":
			return ok("delivery_info", me.addrs);
		case "delivery/getDefaultDelivery":
			for (Map<String, Object> d : me.addrs) if ("1".equals(d.get("default"))) return ok("delivery", d);
			return fail("暂无默认收货地址");
		case "order/validOrder": {
			List<String> bad = new ArrayList<>();
			List<Line> lines = lines(s(f, "products"), bad);
			if (lines == null) return fail("请选择要购买的商品");
			return ok("invalid_product_id_list", bad);
		}
		case "order/submitOrder": {
			List<String> bad = new ArrayList<>();
			List<Line> lines = lines(s(f, "products"), bad);
			if (lines == null) return fail("请选择要购买的商品");
			if (!bad.isEmpty()) return fail("部分商品已失效或库存不足，请返回购物车确认");
			if (!s(f, "member_id").isEmpty() && !me.id.equals(f.get("member_id"))) return fail("会员信息不符，请重新登录");
			if (s(f, "delivery_name").isEmpty() || s(f, "delivery_phone").isEmpty() || s(f, "delivery_address").isEmpty()) return fail("请选择收货地址");
			Order o = new Order();
			o.seq = ++seq; o.member = me.id; o.f = f; o.lines = lines; o.created = now("yyyy-MM-dd HH:mm:ss");
			o.sn = "RT" + now("yyyyMMddHHmmss") + String.format("%04d", o.seq);
			for (Line l : lines) { l.p.stock -= l.qty; l.p.sold += l.qty; }
			orders.add(o);
			return ok("id", o.seq, "serial_number", o.sn, "payment_price", money(total(o, false)), "notify_url", notifyUrl(o));
		}
		case "order/getOrderList": {
			String status = s(f, "status");
			int after = num(f.get("rowid"));
			List<Object> out = new ArrayList<>();
			for (int i = orders.size() - 1; i >= 0 && out.size() < PAGE; i--) {
				Order o = orders.get(i);
				if (o.member.equals(me.id) && (after <= 0 || o.seq < after) && (status.isEmpty() ? !o.status.equals("101") : o.status.equals(status))) {
					Map<String, Object> r = order(o);
					Line l = o.lines.get(0);
					Map<String, Object> first = line(l, o);
					first.putAll(m("list_price", money(l.p.list), "member_price", money(l.p.member)));
					r.putAll(m("payment_price", money(total(o, false)), "rowid", o.seq, "product_first", first));
					out.add(r);
				}
			}
			return ok("order_list", out);
		}
		case "order/getOrder": {
			Order o = order(me, s(f, "id"));
			if (o == null) return fail("订单不存在");
			Map<String, Object> r = ok();
			r.putAll(order(o));
			List<Object> ls = new ArrayList<>();
			for (Line l : o.lines) ls.add(line(l, o));
			Map<String, Object> sup = shop.get("supplier");
			r.putAll(m("notify_url", notifyUrl(o), "voted", "0", "supplier_info", m("title", sup.get("name"), "phone", sup.get("mobile")), "product_list", ls));
			if (!o.express.isEmpty()) r.putAll(m("express_company", o.express, "waybill_number", o.waybill));
			return r;
		}
		case "order/updateOrder": {
			Order o = order(me, s(f, "id"));
			if (o == null) return fail("订单不存在");
			String to = s(f, "status");
			if (!(to.equals("51") && o.status.equals("41") || to.equals("101") && o.status.equals("11"))) return fail("当前订单状态不能进行此操作");
			if (to.equals("101")) for (Line l : o.lines) { l.p.stock += l.qty; l.p.sold -= l.qty; }
			o.status = to;
			return ok();
		}
		case "order/notify": {
			String to = f.getOrDefault("status", "21");
			for (Order o : orders) {
				if (!o.sn.equals(f.get("serial_number"))) continue;
				if (!to.matches("21|31|41") || to.compareTo(o.status) <= 0 || o.status.equals("101")) return fail("当前订单状态不能进行此操作");
				o.status = to;
				if (to.equals("41")) { o.express = "shunfeng"; o.waybill = "SF" + o.sn.substring(2); }
				return ok();
			}
			return fail("订单不存在");
		}
		default:
			return null;
		}
	}

	/** A form value with "null" (the threads send x+"") read as empty. */
	static String s(Map<String, String> f, String k) {
		String v = f.get(k);
		return v == null || v.equals("null") ? "" : v.trim();
	}

	static int num(String s) {
		try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
	}

	static String money(double d) { return String.format(Locale.ROOT, "%.2f", d); }

	static String now(String format) { return new SimpleDateFormat(format).format(new Date()); }

	Member memberByPhone(String phone) {
		for (Member u : members.values()) if (u.phone.equals(phone)) return u;
		return null;
	}

	Map<String, Object> login(Member u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u);
		return ok("token", token, "member_id", u.id);
	}

	static Map<String, Object> profile(Member u) {
		return m("id", u.id, "name", u.name, "gender", u.gender, "birthday", u.birthday, "mobile", u.phone, "avatar", u.avatar);
	}

	int count(Member u, String status) {
		int n = 0;
		for (Order o : orders) if (o.member.equals(u.id) && o.status.equals(status)) n++;
		return n;
	}

	static Map<String, Object> addr(Member u, String id) {
		for (Map<String, Object> d : u.addrs) if (d.get("id").equals(id)) return d;
		return null;
	}

	boolean live(Promo a) {
		String now = System.getProperty("riritao.backend.now", now("yyyy-MM-dd HH:mm:ss"));
		return a.start.compareTo(now) <= 0 && now.compareTo(a.end) <= 0;
	}

	/** Where a page starts: after position rowid (1-based), else after the item whose id is row; "null"/"0" = first page. */
	static int pageStart(Map<String, String> f, List<String> ids) {
		int i = num(String.valueOf(f.get("rowid")));
		return i > 0 ? i : ids.indexOf(s(f, "row")) + 1;
	}

	Map<String, Object> promo(Promo a, int rowid) {
		return noRow("id", a.id, "title", a.title, "promoted_image", a.promoted, "iphone", m("promoted_image", a.promoted, "list_image", a.listImg, "top_image", a.topImg),
				"period", m("start", a.start, "end", a.end), "description", a.desc, "rowid", rowid);
	}

	/** All keys any thread reads of a product (list_img and list_image, top level and under iphone). */
	Map<String, Object> prod(Prod p, boolean inPromotion, int rowid) {
		boolean promo = inPromotion || p.promotion != null && live(p.promotion) && rowid > 0;
		Cat c = cats.get(p.cat);
		return noRow("id", p.id, "title", p.title, "list_price", money(p.list), "member_price", money(p.member), "promotion_price", money(promo ? p.promo : p.member),
				"point", p.weight, "is_promotion", promo ? "1" : "0", "promotion_id", promo ? p.promotion.id : "0", "total_sold", p.sold, "total_comment", p.comments,
				"score", p.score, "category_1", cats.get(c.parent).name, "category_2", c.name, "list_img", p.imgs.get(0), "list_image", p.imgs.get(0),
				"stock", p.stock, "youku", "", "detail", p.detail, "instruction", p.instruction, "detail_img", p.imgs.subList(1, 3),
				"iphone", m("list_img", p.imgs.get(0), "detail_img", p.imgs.subList(1, 3)), "rowid", rowid);
	}

	/** rowid only on list pages (rowid > 0). */
	static Map<String, Object> noRow(Object... kv) {
		Map<String, Object> r = m(kv);
		if ((Integer) r.get("rowid") < 0) r.remove("rowid");
		return r;
	}

	double price(Prod p) { return p.promotion != null && live(p.promotion) ? p.promo : p.member; }

	/** Sort 2 = best sellers first, 4 = price (as shown) low to high, 5 = high to low, else catalog order; then one page. */
	Map<String, Object> products(List<Prod> all, Map<String, String> f) {
		String sort = s(f, "sort");
		if (sort.equals("2")) all.sort((a, b) -> b.sold - a.sold);
		if (sort.equals("4")) all.sort(Comparator.comparingDouble(this::price));
		if (sort.equals("5")) all.sort((a, b) -> Double.compare(price(b), price(a)));
		List<Object> out = new ArrayList<>();
		for (int i = pageStart(f, all.stream().map(p -> p.id).toList()); i < all.size() && out.size() < PAGE; i++) out.add(prod(all.get(i), false, i + 1));
		return ok("product_list", out);
	}

	/** Parses "id,promotionId,count|..."; null when empty or malformed; ids that cannot be bought go to bad. */
	List<Line> lines(String s, List<String> bad) {
		List<Line> out = new ArrayList<>();
		for (String e : s.split("\\|")) {
			String[] a = e.split(",");
			if (a.length != 3 || num(a[2]) <= 0) return null;
			Line l = new Line();
			l.p = prods.get(a[0].trim()); l.qty = num(a[2]);
			String promo = a[1].trim();
			l.promo = !promo.equals("0") && !promo.equals("null") && !promo.isEmpty();
			if (l.p == null || l.p.stock < l.qty || l.promo && (l.p.promotion == null || !l.p.promotion.id.equals(promo) || !live(l.p.promotion))) bad.add(a[0].trim());
			else { l.price = l.promo ? l.p.promo : l.p.member; out.add(l); }
		}
		return out.isEmpty() && bad.isEmpty() ? null : out;
	}

	static double total(Order o, boolean saved) {
		double t = 0;
		for (Line l : o.lines) t += (saved ? l.p.member - l.price : l.price) * l.qty;
		return t;
	}

	String notifyUrl(Order o) { return base + "order/notify?serial_number=" + o.sn; }

	Order order(Member u, String id) {
		for (Order o : orders) if (o.member.equals(u.id) && String.valueOf(o.seq).equals(id)) return o;
		return null;
	}

	Map<String, Object> order(Order o) {
		int n = 0;
		for (Line l : o.lines) n += l.qty;
		Map<String, Object> r = m("id", o.seq, "serial_number", o.sn, "status", o.status, "order_total", money(total(o, false)),
				"product_count", n, "promotion_total", money(total(o, true)), "created", o.created, "splitted", "0", "cancel_type", "0");
		for (String k : new String[] { "delivery_name", "delivery_phone", "delivery_address", "delivery_type", "invoice_title_type", "invoice_title_content",
				"invoice_type", "invoice_delivery_name", "invoice_delivery_phone", "invoice_delivery_address" }) r.put(k, s(o.f, k));
		return r;
	}

	Map<String, Object> line(Line l, Order o) {
		Cat c = cats.get(l.p.cat);
		return m("id", l.p.id, "title", l.p.title, "quantity", l.qty, "price", money(l.price), "point", l.p.weight, "is_promotion", l.promo ? "1" : "0",
				"promotion_id", l.promo ? l.p.promotion.id : "0", "promotion_price", money(l.price), "category_1", cats.get(c.parent).name, "category_2", c.name,
				"created", o.created, "updated", o.created, "iphone", m("list_img", l.p.imgs.get(0)));
	}

	// ---------------------------------------------------------------- pages and images
	static String html(boolean agreement) {
		String title = agreement ? "使用协议" : "帮助中心";
		String text = agreement ? "<p>欢迎使用日日淘。注册即表示您同意本协议。</p><p>一、请妥善保管账号与密码。</p><p>二、商品价格以下单时为准。</p>"
				: "<h4>如何注册？</h4><p>输入手机号码，获取验证码后设置密码即可。</p><h4>如何下单？</h4><p>将商品加入购物车，选择收货地址后提交订单。</p><h4>如何取消订单？</h4><p>待付款的订单可在订单详情中取消。</p>";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + text + "</body></html>";
	}

	/** A w x h PNG of one RGB colour: 8-bit truecolour, filter 0 on every row, zlib by Deflater, CRC32 per chunk. */
	static byte[] png(int w, int h, int rgb) throws IOException {
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int k = 0; k < raw.length; k++) {
			int col = k % (1 + 3 * w);
			raw[k] = col == 0 ? 0 : (byte) (rgb >> (8 * (2 - (col - 1) % 3)));
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream(), o = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) z.write(buf, 0, d.deflate(buf));
		d.end();
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return o.toByteArray();
	}

	static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		crc.update(t);
		crc.update(data);
		o.write(ByteBuffer.allocate(4).putInt(data.length).array());
		o.write(t);
		o.write(data);
		o.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
