/*
 * Stand-in for the app's loyalty-rewards web service: a replacement for the tests and the start
 * command, not the real service. It answers every host of stubs/hosts on 127.0.0.1 (http on port
 * 80, https on port 443 with stub-keystore.p12), and the path alone picks the endpoint: settings,
 * the promotion feed, the outlet locator, user actions and favourites, the login API, card
 * balance, device registration, the about/share/download pages, each card's barcode and QR code
 * (rendered with zxing) and plain PNG images. The data
 * comes from seed.json beside this file and changes only in memory.
 */
package server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.function.IntBinaryOperator;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	/** Files of the stub, relative to the project folder (the working directory of runs and tests). */
	static final String DIR = "stubs/server/";
	static final String KEY_STORE = DIR + "stub-keystore.p12";
	static final String KEY_STORE_PASSWORD = "stubpass";
	private static final String IMAGES = "http://rewards.example/images/";
	/** Radius of the "near by" (NBY) location, in km. */
	private static final double NEAR_BY_KM = 10;
	private static final List<String> ACTIONS = Arrays.asList("outlet_fav", "outlet_view", "outlet_share", "rss_view", "rss_share", "app_share");
	private static final List<String> PROFILE = Arrays.asList("name", "gender", "birthday", "email", "facebook_name", "facebook_id", "token_id",
			"phone_number", "created_at", "updated_at", "platform", "card_number", "expiry_date", "class_cd", "nfc_tag_id", "android_id", "location");
	private static final Object LOCK = new Object();

	private static HttpServer http, https;
	private static Map<String, Object> settings;
	private static List<Map<String, Object>> countries, outlets, promotions, accounts;
	/** uid -> Bids of the favourite outlets. */
	private static final Map<String, Set<String>> favourites = new HashMap<String, Set<String>>();
	/** "action_cd item_id" -> summed cnt of every action but outlet_fav. */
	private static final Map<String, Integer> actions = new HashMap<String, Integer>();
	/** GCM registration id -> app_id. */
	private static final Map<String, String> devices = new LinkedHashMap<String, String>();
	/** path -> query of the last request to it. */
	private static final Map<String, Map<String, String>> lastQueries = new HashMap<String, Map<String, String>>();

	private StubServer() {
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("Stub web service on http://127.0.0.1:80 and https://127.0.0.1:443");
		Thread.currentThread().join();
	}

	/** Starts the server once; later calls do nothing. */
	public static void start() {
		synchronized (LOCK) {
			if (http != null)
				return;
			reset();
			HttpServer plain = null;
			try {
				InetAddress loopback = InetAddress.getLoopbackAddress();
				plain = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
				HttpsServer secure = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
				secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
				for (HttpServer server : new HttpServer[] { plain, secure }) {
					server.createContext("/", StubServer::handle);
					server.setExecutor(Executors.newCachedThreadPool(r -> {
						Thread t = new Thread(r, "stub-server");
						t.setDaemon(true);
						return t;
					}));
					server.start();
				}
				http = plain;
				https = secure;
			} catch (Exception e) {
				if (plain != null)
					plain.stop(0);
				throw new IllegalStateException("stub server did not start", e);
			}
		}
	}

	/** Stops the server, as a service that can't be reached; start() brings it back. */
	public static void stop() {
		synchronized (LOCK) {
			if (http == null)
				return;
			http.stop(0);
			https.stop(0);
			http = https = null;
		}
	}

	/** Reloads seed.json: forgets every change, favourite, action and device made since. */
	@SuppressWarnings("unchecked")
	public static void reset() {
		synchronized (LOCK) {
			Map<String, Object> seed;
			try {
				seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(DIR + "seed.json")), StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new IllegalStateException("no " + DIR + "seed.json", e);
			}
			settings = (Map<String, Object>) seed.get("settings");
			countries = (List<Map<String, Object>>) seed.get("countries");
			outlets = (List<Map<String, Object>>) seed.get("outlets");
			promotions = (List<Map<String, Object>>) seed.get("promotions");
			accounts = (List<Map<String, Object>>) seed.get("accounts");
			favourites.clear();
			actions.clear();
			devices.clear();
			lastQueries.clear();
			for (Map<String, Object> a : accounts)
				favourites.put(s(a, "uid"), new LinkedHashSet<String>((List<String>) a.get("favourites")));
		}
	}

	/** Summed cnt the server got for an action code and item id (outlet_fav excluded). */
	public static int actionCount(String actionCd, String itemId) {
		synchronized (LOCK) {
			Integer n = actions.get(actionCd + " " + itemId);
			return n == null ? 0 : n;
		}
	}

	/** Bids of a user's favourite outlets. */
	public static Set<String> favourites(int uid) {
		synchronized (LOCK) {
			return new LinkedHashSet<String>(favouritesOf(Integer.toString(uid)));
		}
	}

	/** Device registrations received: GCM registration id -> app_id. */
	public static Map<String, String> devices() {
		synchronized (LOCK) {
			return new LinkedHashMap<String, String>(devices);
		}
	}

	/** The query of the last request to a path (empty when none came). */
	public static Map<String, String> lastQuery(String path) {
		synchronized (LOCK) {
			Map<String, String> q = lastQueries.get(path);
			return q == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(q);
		}
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = KEY_STORE_PASSWORD.toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEY_STORE)) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	// ---------------------------------------------------------------- transport

	private static final class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		Reply(int code, String type, String body) {
			this(code, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			String body = body(exchange);
			synchronized (LOCK) {
				lastQueries.put(exchange.getRequestURI().getPath(), query);
				reply = route(exchange.getRequestURI().getPath(), query, body);
			}
		} catch (RuntimeException e) {
			reply = new Reply(500, "text/plain", "Server error: " + e);
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private static Reply route(String path, Map<String, String> q, String body) {
		switch (path) {
		case "/app_settings.php":
			return json(appSettings());
		case "/genrss_ts.php":
			return xml(promotionFeed(q));
		case "/genlocator.php":
			return xml(locator(q));
		case "/users_action.php":
			return json(userActions(body));
		case "/login_api/index.php":
			return json(loginApi(body));
		case "/login_api/getbalance.php":
			return json(balance(get(q, "card_number")));
		case "/v2/dv_action.php":
			return json(deviceAction(q));
		case "/about.php":
			return about(get(q, "lang"));
		case "/lcShare.php":
			return share(q);
		case "/qrdownload":
			String store = "https://play.google.com/store/apps/details?id=" + (get(q, "id").isEmpty() ? "com.galvadex.icuberewards" : get(q, "id"));
			return page(200, "Rewards", "<h1>Get the Rewards app</h1><p><a href=\"" + esc(store).replace("\"", "&quot;") + "\">Download it from Google Play</a></p>");
		default:
		}
		if (path.startsWith("/devbc-") || path.startsWith("/devqr-")) {
			if (find("card_number", path.substring(7)) == null)
				return page(404, "Not found", "<p>Unknown card</p>");
			boolean bar = path.startsWith("/devbc-");
			BitMatrix code;
			try {
				code = new MultiFormatWriter().encode(path.substring(7), bar ? BarcodeFormat.CODE_128 : BarcodeFormat.QR_CODE, bar ? 180 : 90, bar ? 60 : 90);
			} catch (WriterException e) {
				throw new IllegalStateException(e);
			}
			return png(code.getWidth(), code.getHeight(), (x, y) -> code.get(x, y) ? 0x000000 : 0xFFFFFF);
		}
		// Every image path, .jpg and .gif included, gets an 80 by 60 PNG of a single colour picked
		// by the path's hash and sent as image/png, so the app sees placeholders instead of the
		// pictures the service stores.
		if (path.toLowerCase(Locale.ROOT).matches(".*\\.(png|jpe?g|gif)")) {
			int[] colours = { 0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC };
			int colour = colours[Math.abs(path.hashCode() % colours.length)];
			return png(80, 60, (x, y) -> colour);
		}
		return page(404, "Not found", "<p>Not found: " + esc(path) + "</p>");
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw == null)
			return m;
		try {
			for (String pair : raw.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return m;
	}

	/** Request body; without a charset in Content-Type it is ISO-8859-1, as the app's JSON posts send it. */
	private static String body(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		InputStream in = exchange.getRequestBody();
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int at = type.toLowerCase(Locale.ROOT).indexOf("charset=");
		Charset charset = at < 0 ? StandardCharsets.ISO_8859_1 : Charset.forName(type.substring(at + 8).trim());
		return new String(out.toByteArray(), charset);
	}

	private static Reply json(Object o) {
		return new Reply(200, "application/json", Json.write(o));
	}

	private static Reply xml(String x) {
		return new Reply(200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + x);
	}

	private static Reply page(int code, String title, String html) {
		return new Reply(code, "text/html", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title)
				+ "</title></head><body>" + html + "</body></html>");
	}

	/** A PNG whose pixel colours come from colourAt. */
	private static Reply png(int w, int h, IntBinaryOperator colourAt) {
		try {
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
				byte[] row = new byte[1 + 3 * w];
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						int rgb = colourAt.applyAsInt(x, y);
						row[1 + 3 * x] = (byte) (rgb >> 16);
						row[2 + 3 * x] = (byte) (rgb >> 8);
						row[3 + 3 * x] = (byte) rgb;
					}
					z.write(row);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return new Reply(200, "image/png", out.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(name);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---------------------------------------------------------------- data helpers

	private static String s(Map<String, ?> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : v.toString();
	}

	private static String get(Map<String, String> q, String key) {
		return q.containsKey(key) ? q.get(key) : "";
	}

	private static double number(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void tag(StringBuilder x, String name, Object value) {
		x.append('<').append(name).append('>').append(esc(String.valueOf(value))).append("</").append(name).append('>');
	}

	private static String now(String pattern) {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
	}

	/** First account whose field equals the value (ignoring case); null for an empty value. */
	private static Map<String, Object> find(String field, String value) {
		if (value.trim().isEmpty())
			return null;
		for (Map<String, Object> a : accounts)
			if (s(a, field).equalsIgnoreCase(value.trim()))
				return a;
		return null;
	}

	private static Map<String, Object> outlet(String bid) {
		for (Map<String, Object> o : outlets)
			if (s(o, "Id").equals(bid))
				return o;
		return null;
	}

	private static Set<String> favouritesOf(String uid) {
		Set<String> f = favourites.get(uid);
		return f == null ? Collections.<String>emptySet() : f;
	}

	private static String countryOf(String area) {
		int cut = area.indexOf('_');
		return cut < 0 ? area : area.substring(0, cut);
	}

	/**
	 * Whether an area code (country "MY" or region "MY_KLV") lies in the requested location: NBY is
	 * within NEAR_BY_KM of a known position (km >= 0), else the whole country; an empty loc_cat
	 * means the country alone; a country-wide area lies in each of its regions.
	 */
	private static boolean inArea(String area, String locCat, String country, double km) {
		if (locCat.equals("NBY") && km >= 0)
			return km <= NEAR_BY_KM;
		if (locCat.isEmpty() || locCat.equals("NBY"))
			locCat = country;
		return locCat.isEmpty() || area.equals(locCat) || countryOf(area).equals(locCat) || area.equals(countryOf(locCat));
	}

	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The limit_start / limit_dur page of the rows; no limit_dur means all of them. */
	private static <T> List<T> page(List<T> rows, Map<String, String> q) {
		int from = Math.min(rows.size(), Math.max(0, (int) number(get(q, "limit_start"))));
		int to = q.containsKey("limit_dur") ? Math.min(rows.size(), from + Math.max(0, (int) number(q.get("limit_dur")))) : rows.size();
		return rows.subList(from, to);
	}

	private static Map<String, Object> result(String response, String msg) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("response", response);
		if (msg != null)
			r.put("msg", msg);
		return r;
	}

	// ---------------------------------------------------------------- endpoints

	private static Map<String, Object> appSettings() {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("code", 100);
		r.put("msg", "Success");
		r.put("countries", countries);
		r.putAll(settings);
		return r;
	}

	/** genlocator.php: outlets ("Branch") filtered, sorted by distance when the position is known, paged. */
	private static String locator(Map<String, String> q) {
		Set<String> favs = favouritesOf(get(q, "user_id"));
		double lat = number(get(q, "lat")), lon = number(get(q, "lon"));
		boolean located = lat != 0 || lon != 0;
		boolean showDistance = located && !get(q, "use_gps").equalsIgnoreCase("false");
		String category = get(q, "category"), text = get(q, "q").trim().toLowerCase(Locale.ROOT);
		final Map<Map<String, Object>, Double> distance = new IdentityHashMap<Map<String, Object>, Double>();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : outlets) {
			double km = located ? km(lat, lon, number(s(o, "Lat")), number(s(o, "Lon"))) : -1;
			String words = (s(o, "Nm") + " " + s(o, "merchant") + " " + s(o, "L1") + " " + s(o, "L2") + " " + s(o, "St")).toLowerCase(Locale.ROOT);
			if ((!category.isEmpty() && !Arrays.asList(s(o, "Tag").split("\\|")).contains(category))
					|| (!text.isEmpty() && !words.contains(text))
					|| (q.containsKey("merchant_id") && !s(o, "merchant_id").equals(q.get("merchant_id")))
					|| (q.containsKey("id") && !s(o, "Id").equals(q.get("id")))
					|| (get(q, "fav_only").equalsIgnoreCase("true") && !favs.contains(s(o, "Id")))
					|| !inArea(s(o, "loc"), get(q, "loc_cat"), get(q, "loc_country_cd"), km))
				continue;
			distance.put(o, km);
			rows.add(o);
		}
		if (located)
			rows.sort((a, b) -> Double.compare(distance.get(a), distance.get(b)));
		StringBuilder x = new StringBuilder("<result>");
		tag(x, "totalresultCount", rows.size());
		for (Map<String, Object> o : page(rows, q)) {
			String id = s(o, "Id");
			x.append("<Branch>");
			for (String k : new String[] { "Id", "Typ", "Nm", "Lat", "Lon", "L1", "L2", "Pc", "St", "Tel" })
				tag(x, k, s(o, k));
			tag(x, "Img", IMAGES + "outlet/" + id + ".png");
			tag(x, "ImgThumb", IMAGES + "outlet/" + id + "_thumb.png");
			tag(x, "Tag", s(o, "Tag"));
			tag(x, "ExtraInfo", Json.write(o.get("ExtraInfo") == null ? Collections.emptyMap() : o.get("ExtraInfo")));
			tag(x, "descs", s(o, "descs"));
			tag(x, "feature_cd", s(o, "feature_cd").equals("Y") ? "Y" : "N");
			tag(x, "status_cd", "A");
			tag(x, "distance", showDistance ? Math.round(distance.get(o) * 100) / 100.0 : 0);
			tag(x, "fav_cd", favs.contains(id) ? "Y" : "N");
			Map<String, Object> gallery = new LinkedHashMap<String, Object>();
			List<?> images = (List<?>) o.get("gallery");
			if (images != null && !images.isEmpty()) {
				gallery.put("path", IMAGES + "gallery/" + id + "/");
				gallery.put("images", Json.write(images));
			}
			tag(x, "gallery", Json.write(gallery));
			x.append("</Branch>");
		}
		return x.append("</result>").toString();
	}

	/** Outlets of a promotion: its merchant's outlets in the promotion's country, else its sellers. */
	private static List<Map<String, Object>> outletsOf(Map<String, Object> promotion) {
		List<Map<String, Object>> at = new ArrayList<Map<String, Object>>();
		String merchant = s(promotion, "merchant_id");
		if (!merchant.isEmpty()) {
			for (Map<String, Object> o : outlets)
				if (s(o, "merchant_id").equals(merchant) && countryOf(s(o, "loc")).equals(countryOf(s(promotion, "state"))))
					at.add(o);
		} else if (promotion.get("sellers") != null) {
			for (Object bid : (List<?>) promotion.get("sellers"))
				if (outlet(bid.toString()) != null)
					at.add(outlet(bid.toString()));
		}
		return at;
	}

	/** genrss_ts.php: promotions ("item") filtered, newest first, paged, with their outlets as GPS points. */
	private static String promotionFeed(Map<String, String> q) {
		String text = get(q, "q").trim().toLowerCase(Locale.ROOT);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : promotions) {
			StringBuilder words = new StringBuilder(s(p, "title") + " " + s(p, "subtitle") + " " + s(p, "description"));
			List<String> bids = new ArrayList<String>();
			for (Map<String, Object> o : outletsOf(p)) {
				bids.add(s(o, "Id"));
				words.append(' ').append(s(o, "Nm"));
			}
			if ((q.containsKey("feed_id") && !q.get("feed_id").equals("rw_OFF"))
					|| (q.containsKey("pid") && !s(p, "Id").equals(q.get("pid")))
					|| (q.containsKey("seller_id") && !bids.contains(q.get("seller_id")))
					|| (!text.isEmpty() && !words.toString().toLowerCase(Locale.ROOT).contains(text))
					|| !inArea(s(p, "state"), get(q, "loc_cat"), get(q, "loc_country_cd"), -1))
				continue;
			rows.add(p);
		}
		rows.sort((a, b) -> s(b, "pubDate").compareTo(s(a, "pubDate")));
		SimpleDateFormat seedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		seedDate.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		rfc822.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		StringBuilder x = new StringBuilder("<rss><channel>");
		tag(x, "totalresultCount", rows.size());
		for (Map<String, Object> p : page(rows, q)) {
			String id = s(p, "Id"), merchant = s(p, "merchant_id");
			List<Map<String, Object>> at = outletsOf(p);
			x.append("<item>");
			tag(x, "Id", id);
			tag(x, "feed_id", "rw_OFF");
			for (String k : new String[] { "category", "state", "strDt", "expDt", "title", "subtitle" })
				tag(x, k, s(p, k));
			tag(x, "link", "http://app.example/lcShare.php?pid=" + id);
			try {
				tag(x, "pubDate", rfc822.format(seedDate.parse(s(p, "pubDate"))));
			} catch (ParseException e) {
				throw new IllegalStateException("seed pubDate of " + id, e);
			}
			tag(x, "description", s(p, "description"));
			tag(x, "emb_url", IMAGES + "promotion/" + id + ".png");
			tag(x, "tn", IMAGES + "promotion/" + id + "_thumb.png");
			tag(x, "priority", s(p, "priority"));
			tag(x, "gallerydata", "");
			String merchantName = "";
			for (Map<String, Object> o : outlets)
				if (merchantName.isEmpty() && s(o, "merchant_id").equals(merchant))
					merchantName = s(o, "merchant");
			tag(x, "merchant_info", merchant.isEmpty() ? "" : merchant + ";" + merchantName);
			StringBuilder sellers = new StringBuilder();
			for (Map<String, Object> o : merchant.isEmpty() ? at : Collections.<Map<String, Object>>emptyList())
				sellers.append(sellers.length() == 0 ? "" : "|").append(s(o, "Id")).append(';').append(s(o, "Nm"));
			tag(x, "seller_info", sellers);
			for (Map<String, Object> o : at) {
				tag(x, "GPSName", s(o, "Nm"));
				tag(x, "lat", s(o, "Lat"));
				tag(x, "long", s(o, "Lon"));
			}
			x.append("</item>");
		}
		return x.append("</channel></rss>").toString();
	}

	/** users_action.php: {refno, data:[{user_id, action_cd, item_id, cnt}]}; all entries or none are taken. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> userActions(String body) {
		List<Map<String, Object>> data;
		try {
			data = (List<Map<String, Object>>) ((Map<String, Object>) Json.parse(body)).get("data");
			for (Map<String, Object> e : data) {
				if (!ACTIONS.contains(s(e, "action_cd")))
					return result("FAILED", "Unknown action " + s(e, "action_cd"));
				if (s(e, "action_cd").equals("outlet_fav") && (find("uid", s(e, "user_id")) == null || outlet(s(e, "item_id")) == null))
					return result("FAILED", "Unknown user or outlet");
			}
		} catch (RuntimeException e) {
			return result("FAILED", "Invalid request");
		}
		for (Map<String, Object> e : data) {
			int cnt = (int) number(s(e, "cnt"));
			if (s(e, "action_cd").equals("outlet_fav")) {
				Set<String> f = favourites.get(s(e, "user_id"));
				if (cnt > 0)
					f.add(s(e, "item_id"));
				else
					f.remove(s(e, "item_id"));
			} else {
				actions.merge(s(e, "action_cd") + " " + s(e, "item_id"), cnt, Integer::sum);
			}
		}
		return result("OK", null);
	}

	private static Map<String, Object> error(String msg) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("error_msg", msg);
		return r;
	}

	/** success_msg and the account's whole profile, after taking the device fields the request carries. */
	private static Map<String, Object> profile(Map<String, Object> a, Map<String, Object> request, String msg) {
		for (String k : new String[] { "token_id", "platform", "android_id" })
			if (!s(request, k).isEmpty())
				a.put(k, s(request, k));
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("success_msg", msg);
		r.put("uid", a.get("uid"));
		for (String k : PROFILE)
			r.put(k, s(a, k));
		r.put("consist_old_pass", !s(a, "password").isEmpty());
		return r;
	}

	private static Map<String, Object> newAccount() {
		long uid = 0;
		for (Map<String, Object> a : accounts)
			uid = Math.max(uid, (long) number(s(a, "uid")));
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("uid", uid + 1);
		a.put("created_at", now("yyyy-MM-dd HH:mm:ss"));
		a.put("joined_date", now("yyyy-MM-dd"));
		a.put("historylist", new ArrayList<Object>());
		accounts.add(a);
		favourites.put(Long.toString(uid + 1), new LinkedHashSet<String>());
		return a;
	}

	/** login_api/index.php: the request object's tag picks the job; replies error_msg or success_msg. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> loginApi(String body) {
		Map<String, Object> r;
		try {
			r = (Map<String, Object>) Json.parse(body);
		} catch (RuntimeException e) {
			return error("Invalid request");
		}
		Map<String, Object> a;
		switch (s(r, "tag")) {
		case "login_card":
		case "login":
			boolean card = s(r, "tag").equals("login_card");
			a = card ? find("card_number", s(r, "card_number")) : find("email", s(r, "email"));
			if (a == null || s(a, "password").isEmpty() || !s(a, "password").equals(s(r, "password")))
				return error(card ? "Invalid card number or password" : "Invalid email or password");
			return profile(a, r, "Login successful");
		case "updateFB":
			String fb = s(r, "facebookid");
			if (fb.isEmpty() || fb.equals("0"))
				return error("Facebook login failed");
			a = find("facebook_id", fb);
			if (a == null)
				a = find("email", s(r, "email"));
			if (a == null) {
				a = newAccount();
				a.put("name", s(r, "fbname"));
				a.put("email", s(r, "email"));
			}
			a.put("facebook_id", fb);
			a.put("facebook_name", s(r, "fbname"));
			for (String k : new String[] { "gender", "birthday", "location" })
				if (!s(r, k).isEmpty())
					a.put(k, s(r, k));
			a.put("updated_at", now("yyyy-MM-dd HH:mm:ss"));
			return profile(a, r, "Login successful");
		case "register_card":
			for (String k : new String[] { "name", "email", "nric", "address", "phone_number" })
				if (s(r, k).trim().isEmpty())
					return error("Please fill in all required fields");
			a = find("email", s(r, "email"));
			if (a != null && !s(a, "card_number").isEmpty())
				return error("This email is already registered");
			Map<String, Object> holder = find("nric", s(r, "nric"));
			if (holder != null && holder != a)
				return error("This NRIC is already registered");
			if (!s(r, "introducer_no").trim().isEmpty() && find("card_number", s(r, "introducer_no")) == null)
				return error("Introducer card number not found");
			long last = 6001000000000000L;
			for (Map<String, Object> other : accounts)
				last = Math.max(last, (long) number(s(other, "card_number")));
			if (a == null)
				a = newAccount();
			for (String k : new String[] { "name", "email", "nric", "address", "ctcode", "phone_number", "introducer_no" })
				a.put(k, s(r, k).trim());
			a.put("card_number", Long.toString(last + 1));
			a.put("expiry_date", LocalDate.now().plusYears(3).toString());
			a.put("class_cd", "CLASSIC");
			a.put("joined_date", now("yyyy-MM-dd"));
			a.put("updated_at", now("yyyy-MM-dd HH:mm:ss"));
			return profile(a, r, "Registration successful. Your card number is " + (last + 1));
		case "forgotpass_card":
			a = find("card_number", s(r, "card_number"));
			if (a == null || !s(a, "nric").equalsIgnoreCase(s(r, "nric").trim()))
				return error("The card number and NRIC do not match");
			// Only the card number and NRIC are checked here: no mail goes out and the password
			// stays as it was, although the reply says reset instructions were sent to the
			// registered email address.
			Map<String, Object> sent = new LinkedHashMap<String, Object>();
			sent.put("success_msg", "Password reset instructions have been sent to your registered email address");
			return sent;
		case "getProfile":
		case "editProfile":
			a = find("uid", s(r, "uid"));
			if (a == null)
				return error("User not found");
			if (s(r, "tag").equals("getProfile"))
				return profile(a, r, "Profile loaded");
			Map<String, Object> owner = find("email", s(r, "email"));
			if (owner != null && owner != a)
				return error("This email is already registered");
			if (r.containsKey("password")) {
				if (!s(a, "password").isEmpty() && !s(a, "password").equals(s(r, "oldPassword")))
					return error("The old password is incorrect");
				if (s(r, "password").length() < 6)
					return error("The password must have at least 6 characters");
				a.put("password", s(r, "password"));
			}
			for (String k : new String[] { "name", "email", "birthday", "gender", "phone_number" })
				if (r.containsKey(k))
					a.put(k, s(r, k).trim());
			a.put("updated_at", now("yyyy-MM-dd HH:mm:ss"));
			return profile(a, r, "Profile updated");
		default:
			return error("Unknown request");
		}
	}

	/** login_api/getbalance.php: card holder, points (sum of the history), cash value (1 per 100 points), history newest first. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> balance(String cardNumber) {
		Map<String, Object> a = find("card_number", cardNumber);
		List<Map<String, Object>> history = new ArrayList<Map<String, Object>>();
		if (a != null)
			history.addAll((List<Map<String, Object>>) a.get("historylist"));
		history.sort((x, y) -> s(y, "datetime").compareTo(s(x, "datetime")));
		double points = 0;
		for (Map<String, Object> h : history)
			points += number(s(h, "point"));
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		if (a == null)
			r.put("error_msg", "Card not found");
		r.put("name", a == null ? "" : s(a, "name"));
		r.put("card_number", a == null ? "" : s(a, "card_number"));
		r.put("points", String.format(Locale.US, "%.3f", points));
		r.put("cash_value", String.format(Locale.US, "%.3f", points / 100));
		r.put("joined_date", a == null ? "" : s(a, "joined_date"));
		r.put("phone", a == null ? "" : s(a, "ctcode") + s(a, "phone_number"));
		r.put("ic", a == null ? "" : s(a, "nric"));
		r.put("historylist", history);
		return r;
	}

	/** v2/dv_action.php?action=REG&id=<GCM id>&app_id=<package>: keeps the registration. */
	private static Map<String, Object> deviceAction(Map<String, String> q) {
		if (!get(q, "action").equals("REG"))
			return result("FAILED", "Unknown action");
		if (get(q, "id").isEmpty())
			return result("FAILED", "Missing id");
		devices.put(q.get("id"), get(q, "app_id"));
		return result("OK", null);
	}

	private static Reply about(String lang) {
		if (lang.equals("ms"))
			return page(200, "Tentang", "<h1>Tentang Rewards</h1><p>Kumpul mata ganjaran di " + outlets.size()
					+ " kedai rakan kongsi dan tebus mata untuk nilai tunai.</p>");
		if (lang.equals("zh"))
			return page(200, "关于", "<h1>关于 Rewards</h1><p>在 " + outlets.size() + " 家合作商店累积奖励积分，并兑换现金价值。</p>");
		return page(200, "About", "<h1>About Rewards</h1><p>Collect reward points at " + outlets.size()
				+ " partner outlets and redeem them for cash value.</p>");
	}

	/** lcShare.php?id=<Bid> (an outlet) or ?pid=<promotion Id>: a page for whoever got the shared link. */
	private static Reply share(Map<String, String> q) {
		String download = "<p><a href=\"http://app-download.example/qrdownload?\">Get the Rewards app</a></p>";
		Map<String, Object> o = outlet(get(q, "id"));
		if (o != null)
			return page(200, s(o, "Nm"), "<img src=\"" + IMAGES + "outlet/" + s(o, "Id") + ".png\"><h1>" + esc(s(o, "Nm")) + "</h1><p>"
					+ esc(s(o, "L1")) + " " + esc(s(o, "L2")) + "</p><p>Tel: " + esc(s(o, "Tel")) + "</p>" + s(o, "descs") + download);
		for (Map<String, Object> p : promotions)
			if (s(p, "Id").equals(get(q, "pid")))
				return page(200, s(p, "title"), "<img src=\"" + IMAGES + "promotion/" + s(p, "Id") + ".png\"><h1>" + esc(s(p, "title"))
						+ "</h1><h2>" + esc(s(p, "subtitle")) + "</h2>" + s(p, "description") + download);
		return page(404, "Not found", "<p>This outlet or promotion is no longer available.</p>" + download);
	}
}
