/*
 * Stand-in for the restaurant's JSON server, which cannot be had here. It is not app code: the
 * start and the tests run it on 127.0.0.1 and point TandoorApp.rootpath and the splash's logo URL
 * at it. It answers the path that rootpath names by its "method" parameter, from the data in
 * stubs/restaurant.json, keeps the orders and the profile it is sent, and serves placeholder
 * images (one solid colour each) for every photo URL it hands out.
 */
package restaurantserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantServer {
	public static final String JSON_PATH = "/secure_json/getJson.php";
	public static final String LOGO_PATH = "/resources/upload/1/splash/android/";

	private final HttpServer server;
	private final JSONObject data;
	private final JSONObject settings;
	private final JSONArray items;
	private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	private JSONObject customer;
	private String authorization;
	private int nextOrderNo = 1001;
	private CountDownLatch held = new CountDownLatch(0);

	public RestaurantServer() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "restaurant.json")), StandardCharsets.UTF_8));
		settings = data.getJSONObject("settings");
		items = data.getJSONArray("items");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The value for TandoorApp.rootpath: ends with "?" so the app appends its parameters. */
	public String rootpath() {
		return base() + JSON_PATH + "?";
	}

	/** The value for SplashActivity.logoUrlPath. */
	public String logoUrlPath() {
		return base() + LOGO_PATH;
	}

	public void stop() {
		server.stop(0);
	}

	// ---- state a test or the start may change ----

	/** Changes one appSettings field, e.g. status, statusmessage, isholiday, holidayreason, storetiming. */
	public synchronized void setSetting(String key, Object value) throws JSONException {
		settings.put(key, value);
	}

	/** Opening window, e.g. ("11:00 AM", "10:00 PM"); it replaces the store timings. */
	public synchronized void setStoreTiming(String from, String to) throws JSONException {
		String[] f = from.split("[: ]"), t = to.split("[: ]");
		settings.put("storetiming", new JSONArray().put(new JSONObject().put("fromhrs", f[0]).put("frommins", f[1])
				.put("frommeridiem", f[2]).put("tohrs", t[0]).put("tomins", t[1]).put("tomeridiem", t[2])));
	}

	/** A new price gives the item a new version, as an edit on the restaurant's side does. */
	public synchronized void changeItem(String id, String price) throws JSONException {
		JSONObject item = item(id);
		item.put("price", price);
		item.put("versionid", String.valueOf(Integer.parseInt(item.optString("versionid", "1")) + 1));
	}

	public synchronized void renameItem(String id, String name) throws JSONException {
		item(id).put("name", name);
	}

	public synchronized void removeItem(String id) throws JSONException {
		item(id).put("removed", true);
	}

	public synchronized void setOrderStatus(String orderNo, String status) throws JSONException {
		orders.get(orderNo).put("status", status);
	}

	public synchronized JSONObject order(String orderNo) {
		return orders.get(orderNo);
	}

	public synchronized int orderCount() {
		return orders.size();
	}

	public synchronized JSONObject customer() {
		return customer;
	}

	/** Until release(), requests wait for their replies (at most 30 s), as on a slow network. */
	public synchronized void hold() {
		held = new CountDownLatch(1);
	}

	public synchronized void release() {
		held.countDown();
	}

	/** The Authorization header of the last request. */
	public synchronized String authorization() {
		return authorization;
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		CountDownLatch wait;
		synchronized (this) {
			authorization = exchange.getRequestHeaders().getFirst("Authorization");
			wait = held;
		}
		try {
			wait.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		byte[] body;
		String type = "application/json";
		int code = 200;
		try {
			if (path.equals(JSON_PATH)) {
				Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
				params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				Object answer = answer(params);
				if (answer instanceof String) {
					type = "text/html";
				}
				body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith(".png")) {
				type = "image/png";
				body = placeholder(path);
			} else {
				code = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			code = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return params;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	private synchronized Object answer(Map<String, String> p) throws JSONException {
		String method = String.valueOf(p.get("method"));
		switch (method) {
		case "appSettings":
			return new JSONArray().put(settings);
		case "showCategory":
			return showCategory(p);
		case "showMenu":
			return showMenu(p);
		case "showMenuItemDesc":
			return showMenuItemDesc(p);
		case "submitOrder":
			return new JSONArray().put(submitOrder(new JSONObject(p.get("order_json"))));
		case "getOrderStatus":
			return getOrderStatus(new JSONArray(p.get("ordernos_json")));
		case "getMenuStatus":
			return getMenuStatus(new JSONObject(p.get("menustatus_json")).getJSONArray("OrderDetails"));
		case "updateProfile":
			customer = new JSONObject(p.get("customer_json"));
			return new JSONArray().put(new JSONObject().put("msg", "success"));
		case "showProfile":
			JSONObject profile = new JSONObject(data.getJSONObject("profile").toString());
			for (int i = 1; i <= 3; i++) {
				profile.put("photo" + i, base() + "/images/photo" + i + ".png");
			}
			return new JSONArray().put(profile);
		case "showDesc":
			return data.getString("desc");
		case "hrsOfOperation":
			return data.getString("hours");
		case "showCredits":
			return data.getString("credits");
		default:
			return new JSONArray().put(new JSONObject().put("msg", "unknown method " + method));
		}
	}

	/** Rows from startrow up to, not including, endrow. */
	private static JSONArray page(JSONArray rows, Map<String, String> p) throws JSONException {
		int start = Integer.parseInt(p.getOrDefault("startrow", "0"));
		int end = Integer.parseInt(p.getOrDefault("endrow", String.valueOf(rows.length())));
		JSONArray out = new JSONArray();
		for (int i = start; i < rows.length() && i < end; i++) {
			out.put(rows.getJSONObject(i).put("recordcount", String.valueOf(rows.length())));
		}
		return out;
	}

	private JSONArray showCategory(Map<String, String> p) throws JSONException {
		JSONArray categories = data.getJSONArray("categories");
		JSONArray rows = new JSONArray();
		for (int c = 0; c < categories.length(); c++) {
			JSONObject category = categories.getJSONObject(c);
			int[] counts = new int[4];
			for (JSONObject item : menu(category.getString("id"))) {
				int combo = groupCategory(item).equals("combo") ? 1 : 0;
				counts[combo]++;
				if (item.optString("featured").equals("Y")) {
					counts[2 + combo]++;
				}
			}
			rows.put(new JSONObject().put("id", category.getString("id")).put("name", category.getString("name"))
					.put("desc", category.getString("desc")).put("photourl", base() + "/images/category" + category.getString("id") + ".png")
					.put("menucount", counts[0]).put("combocount", counts[1])
					.put("featuredmenucount", counts[2]).put("featuredcombocount", counts[3]));
		}
		return page(rows, p);
	}

	private List<JSONObject> menu(String category) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.getString("category").equals(category) && !item.optBoolean("removed")) {
				list.add(item);
			}
		}
		return list;
	}

	private JSONArray showMenu(Map<String, String> p) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject item : menu(String.valueOf(p.get("cat")))) {
			rows.put(new JSONObject().put("id", item.getString("id")).put("name", item.getString("name"))
					.put("menudata", "").put("desc", item.getString("desc")).put("category", item.getString("category"))
					.put("photourl", photo(item)).put("price", item.getString("price"))
					.put("groupcategory", groupCategory(item))
					.put("versionid", item.optString("versionid", "1")).put("type", item.optString("type", "M")));
		}
		return page(rows, p);
	}

	/** Type C items are combos, the others (type M) individual items. */
	private static String groupCategory(JSONObject item) {
		return item.optString("type", "M").equals("C") ? "combo" : "individual";
	}

	private String photo(JSONObject item) throws JSONException {
		return base() + "/images/menu" + item.getString("id") + ".png";
	}

	private JSONObject item(String id) throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString("id").equals(id)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONArray showMenuItemDesc(Map<String, String> p) throws JSONException {
		JSONObject item = item(String.valueOf(p.get("menu_id")));
		JSONArray out = new JSONArray();
		if (item != null && !item.optBoolean("removed") && groupCategory(item).equals(p.get("groupcat"))) {
			out.put(new JSONObject().put("name", item.getString("name")).put("price", item.getString("price"))
					.put("desc", item.getString("desc")).put("photourl", photo(item))
					.put("spicinesstype", item.optString("spicinesstype")).put("spicinessid", item.optString("spicinessid"))
					.put("isDineout", item.optString("isDineout", "N")).put("dineOutMessage", item.optString("dineOutMessage")));
		}
		return out;
	}

	/** True when the line's item is gone, or its price or version is no longer the menu's. */
	private boolean changed(JSONObject line) throws JSONException {
		JSONObject item = item(line.getString("id"));
		if (item == null || item.optBoolean("removed") || !item.optString("versionid", "1").equals(line.getString("versionid"))) {
			return true;
		}
		return line.has("price") && new BigDecimal(item.getString("price")).compareTo(new BigDecimal(line.getString("price"))) != 0;
	}

	private JSONObject submitOrder(JSONObject order) throws JSONException {
		JSONArray lines = order.getJSONArray("OrderDetails");
		JSONArray changes = new JSONArray();
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			if (changed(line)) {
				JSONObject item = item(line.getString("id"));
				changes.put(new JSONObject().put("idchangemenu", line.getString("id"))
						.put("namechangemenu", item == null ? line.getString("id") : item.getString("name")));
			}
		}
		JSONObject answer = new JSONObject();
		if (changes.length() > 0) {
			return answer.put("msg", "failed").put("isMenuChanged", "Y").put("changemenu", changes);
		}
		String pickupMessage = pickupProblem(order.getString("pickupdate"), order.getString("pickuptime"));
		if (settings.getString("isholiday").equals("Y") || pickupMessage != null) {
			return answer.put("msg", "failed").put("isMenuChanged", "N")
					.put("isholiday", settings.getString("isholiday")).put("holidayreason", settings.getString("holidayreason"))
					.put("isValidPickup", pickupMessage == null ? "Y" : "N").put("pickupmsg", pickupMessage == null ? "" : pickupMessage);
		}
		String orderNo = String.valueOf(nextOrderNo++);
		orders.put(orderNo, new JSONObject().put("status", "Received").put("order", order));
		return answer.put("msg", "success").put("orderno", orderNo).put("status", "Received");
	}

	/** Null when the pickup (d/M/yyyy, HH:mm) is in the store timings and not sooner than the offset. */
	private String pickupProblem(String date, String time) throws JSONException {
		LocalDateTime pickup = LocalDateTime.of(LocalDate.parse(date, DateTimeFormatter.ofPattern("d/M/yyyy")),
				LocalTime.parse(time, DateTimeFormatter.ofPattern("H:mm")));
		int offset = Integer.parseInt(settings.getString("pickupoffset"));
		if (pickup.isBefore(LocalDateTime.now().plusMinutes(offset).truncatedTo(ChronoUnit.MINUTES))) {
			return settings.getString("pickupoffsetmsg");
		}
		JSONArray timings = settings.getJSONArray("storetiming");
		for (int i = 0; i < timings.length(); i++) {
			JSONObject t = timings.getJSONObject(i);
			if (!pickup.toLocalTime().isBefore(time(t, "from")) && !pickup.toLocalTime().isAfter(time(t, "to"))) {
				return null;
			}
		}
		return timings.length() == 0 ? null : settings.getString("storetimingmsg");
	}

	/** One end ("from" or "to") of a store timing, e.g. fromhrs "11", frommins "00", frommeridiem "AM". */
	private static LocalTime time(JSONObject timing, String end) throws JSONException {
		return LocalTime.parse(Integer.parseInt(timing.getString(end + "hrs")) + ":" + timing.getString(end + "mins") + " "
				+ timing.getString(end + "meridiem"), DateTimeFormatter.ofPattern("h:mm a", Locale.US));
	}

	private JSONArray getOrderStatus(JSONArray asked) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < asked.length(); i++) {
			String orderNo = asked.getJSONObject(i).getString("orderno");
			JSONObject order = orders.get(orderNo);
			if (order == null) {
				continue;
			}
			JSONArray lines = order.getJSONObject("order").getJSONArray("OrderDetails");
			boolean changed = false;
			for (int l = 0; l < lines.length(); l++) {
				changed |= changed(lines.getJSONObject(l));
			}
			out.put(new JSONObject().put("orderno", orderNo).put("weborderstatus", order.getString("status"))
					.put("webreorderstatus", changed ? "Yes" : "No"));
		}
		return out;
	}

	private JSONArray getMenuStatus(JSONArray lines) throws JSONException {
		JSONArray changes = new JSONArray();
		for (int i = 0; i < lines.length(); i++) {
			if (changed(lines.getJSONObject(i))) {
				changes.put(new JSONObject().put("idchangemenu", lines.getJSONObject(i).getString("id")));
			}
		}
		return new JSONArray().put(new JSONObject().put("msg", changes.length() > 0 ? "error" : "success").put("changemenu", changes));
	}

	/** A solid square whose colour follows the file name, so different photos look different. */
	private static byte[] placeholder(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB(((path.hashCode() * 0x9E3779B9) >>> 24) / 255f, 0.6f, 0.85f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
