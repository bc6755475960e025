/*
 * STAND-IN. This is not the market's server: it is a small local replacement for the servers the
 * app talks to (market API, update server, download hosts, push server, report server), for tests
 * and for trying the app on one machine. Every answer is computed from the request and the data
 * file stubs/data/market.json.
 */
package stubs.market;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the market's servers on the JDK's HTTP server. Requests reach it either with their
 * original path (http://127.0.0.1:PORT/app/api/cdn/app/3.json) or with the original host in front
 * (http://127.0.0.1:PORT/update.app-market.example/app/api/autoUpdate.json); endpoints are told
 * apart by the ends of their paths, so both forms work.
 */
public final class MarketServer {

	/** One POST that reached the report server. */
	public static final class Report {
		public final long time;
		public final String kind;
		public final String path;
		public final byte[] body;

		Report(long time, String kind, String path, byte[] body) {
			this.time = time;
			this.kind = kind;
			this.path = path;
			this.body = body;
		}

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	private static final Pattern DETAIL = Pattern.compile("/app/(\\d+)\\.json$");
	private static final Pattern RELATED = Pattern.compile("/recommend/(\\d+)/(\\d+)\\.json$");
	private static final Pattern TOPIC = Pattern.compile("/apps-motag/(\\d+)\\.json$");
	private static final Pattern PUSH_LIST = Pattern.compile("/push/list/(\\d+)\\.json$");
	private static final Pattern PUSH_PAGE = Pattern.compile("/push/page/(\\d+)\\.html$");
	private static final Pattern IMAGE = Pattern.compile("\\.(png|jpe?g|gif|webp)$");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private final HttpServer server;
	private final ExecutorService workers;
	private final JSONObject data;
	private final Map<Integer, JSONObject> apps = new LinkedHashMap<Integer, JSONObject>();
	private final Map<String, JSONObject> downloads = new HashMap<String, JSONObject>();
	private final List<Report> reports = Collections.synchronizedList(new ArrayList<Report>());
	private final Path reportLog;
	private final long startTime = System.currentTimeMillis();
	private int pollHoldSeconds = 30;
	private boolean verbose;

	public MarketServer(int port) throws IOException, JSONException {
		this(port, Paths.get("stubs", "data", "market.json"), Paths.get("target", "stubs-reports.log"));
	}

	public MarketServer(int port, Path dataFile, Path reportLog) throws IOException, JSONException {
		this.data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
		this.reportLog = reportLog;
		JSONArray list = data.getJSONArray("apps");
		for (int i = 0; i < list.length(); i++) {
			JSONObject app = list.getJSONObject(i);
			apps.put(app.getInt("id"), app);
			downloads.put(app.getString("pkname") + "_" + app.getInt("versionCode") + ".apk", app);
		}
		JSONObject self = data.getJSONObject("selfUpdate");
		downloads.put(self.getString("pkname") + "_" + self.getInt("versionCode") + ".apk", self);
		JSONArray components = data.getJSONArray("components");
		for (int i = 0; i < components.length(); i++) {
			JSONObject c = components.getJSONObject(i);
			downloads.put(c.getString("fName") + "_" + c.getInt("version") + ".jar", c);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		workers = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "market-stub");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(workers);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException, JSONException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		MarketServer stub = args.length > 1
				? new MarketServer(port, Paths.get(args[1]), Paths.get("target", "stubs-reports.log"))
				: new MarketServer(port);
		stub.verbose = true;
		stub.start();
		System.out.println("Stand-in market server on " + stub.getBaseUrl() + " (reports in " + stub.reportLog + ")");
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
		workers.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The address that the URLs in its answers start with, e.g. http://127.0.0.1:8080/ */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/** Reports, feedback and crash reports received so far, oldest first. */
	public List<Report> getReports() {
		synchronized (reports) {
			return new ArrayList<Report>(reports);
		}
	}

	/** How long a push long poll is held when there is nothing to send. */
	public void setPollHoldSeconds(int seconds) {
		pollHoldSeconds = seconds;
	}

	// Dispatch ======================================================================

	private void handle(HttpExchange ex) throws IOException {
		int status = 500;
		try {
			status = route(ex);
		} catch (Exception e) {
			// Bad JSON in a posted body, a bad number in a query: the request's fault.
			status = send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			if (verbose) {
				System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
			}
			ex.close();
		}
	}

	private int route(HttpExchange ex) throws IOException, JSONException {
		// One URL of the app has a doubled slash (mobile//mobile-metroinfolist.json).
		String path = ex.getRequestURI().getRawPath();
		String query = ex.getRequestURI().getRawQuery();
		path = path.replaceAll("/{2,}", "/");
		Map<String, String> q = parseQuery(query);

		if ("POST".equals(ex.getRequestMethod())) {
			byte[] body = readAll(ex.getRequestBody());
			if (path.endsWith("/apkListNewPatch.json")) {
				return sendJson(ex, patchList(body));
			}
			return report(ex, path, body);
		}
		if (path.endsWith("/autoUpdate.json")) {
			return sendJson(ex, selfUpdate(q));
		}
		if (path.endsWith("/jarUpdate.json")) {
			return sendJson(ex, jarUpdate(q));
		}
		if (path.endsWith("/date")) {
			return sendJson(ex, new JSONObject().put("date", System.currentTimeMillis() / 1000));
		}
		if (path.contains("/lp/")) {
			return longPoll(ex, path);
		}
		if (path.endsWith("/query/") || path.endsWith("/query")) {
			// Device id: the same query always gets the same id.
			return send(ex, 200, "text/plain", (hex(digest("MD5", query == null ? "" : query)) + "\n").getBytes(StandardCharsets.UTF_8));
		}
		if (path.endsWith(".apk") || path.endsWith(".jar")) {
			return download(ex, path.substring(path.lastIndexOf('/') + 1));
		}
		Matcher page = PUSH_PAGE.matcher(path);
		if (page.find()) {
			JSONObject msg = pushMessage(Integer.parseInt(page.group(1)));
			if (msg != null && msg.has("page")) {
				return send(ex, 200, "text/html; charset=utf-8", pushPage(msg));
			}
		}
		if (IMAGE.matcher(path).find()) {
			return send(ex, 200, "image/png", placeholderPng(path));
		}
		JSONObject answer = apiAnswer(path, q);
		if (answer == null) {
			return send(ex, 404, "text/plain", ("not served by the stand-in: " + path).getBytes(StandardCharsets.UTF_8));
		}
		return sendJson(ex, answer);
	}

	/** The market API's GET answers, or null for a path it does not serve. */
	private JSONObject apiAnswer(String path, Map<String, String> q) throws JSONException {
		Matcher m;
		if (path.endsWith("/s/search.json")) {
			return search(q);
		}
		if (path.endsWith("/s/quickTips.json")) {
			String word = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
			JSONArray tips = new JSONArray();
			for (JSONObject app : byDownloads(new ArrayList<JSONObject>(apps.values()))) {
				if (word.length() > 0 && app.getString("name").toLowerCase(Locale.ROOT).contains(word) && tips.length() < 10) {
					tips.put(app.getString("name"));
				}
			}
			return new JSONObject().put("data", tips);
		}
		if (path.endsWith("/searchrecommend.json")) {
			List<JSONObject> ranked = byDownloads(new ArrayList<JSONObject>(apps.values()));
			JSONArray words = new JSONArray();
			int first = (intParam(q, "page", 1) - 1) * intParam(q, "rows", 20);
			for (JSONObject app : page(ranked, q)) {
				// The three most downloaded names are drawn in colour.
				words.put(new JSONObject().put("name", app.getString("name")).put("color", first++ < 3 ? 1 : 0));
			}
			return new JSONObject().put("data", words);
		}
		if (path.endsWith("/rankMonthTop.json") || path.endsWith("/r/hot.json")) {
			List<JSONObject> found = new ArrayList<JSONObject>();
			int catalog = intParam(q, "catalog", 0);
			int sub = intParam(q, "subCatalog", 0);
			for (JSONObject app : apps.values()) {
				if (app.getInt("catalog") == catalog && (sub <= 0 || app.getInt("subCatalog") == sub)) {
					found.add(app);
				}
			}
			// sortType 1: newest first; otherwise most downloaded first.
			return appList(intParam(q, "sortType", 0) == 1 ? byUpdated(found) : byDownloads(found), q, -1);
		}
		if (path.endsWith("/countdownload.json")) {
			return appList(byDownloads(new ArrayList<JSONObject>(apps.values())), q, -1);
		}
		if (path.endsWith("/app-timeline-list.json")) {
			// strDate (epoch ms) asks for the apps updated before it.
			long before = Long.parseLong(q.getOrDefault("strDate", "0"));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject app : apps.values()) {
				if (before <= 0 || updatedMillis(app) < before) {
					found.add(app);
				}
			}
			return appList(byUpdated(found), q, -1);
		}
		if (path.endsWith("/catalog/catalog-list.json")) {
			return catalogs(q);
		}
		if (path.endsWith("/labelortag-parent-list.json")) {
			List<JSONObject> topics = list(data.getJSONArray("topics"));
			JSONArray tags = new JSONArray();
			for (JSONObject topic : page(topics, q)) {
				int id = topic.getInt("id");
				tags.put(new JSONObject().put("id", id).put("name", topic.getString("name"))
						.put("tagDesc", topic.getString("tagDesc")).put("catalog", topic.getInt("catalog"))
						.put("bigPics", image("topic", id + "-big")).put("mediumPics", image("topic", id + "-medium"))
						.put("smallPics", image("topic", id + "-small")).put("pname", "").put("pid", 0));
			}
			return new JSONObject().put("total", topics.size()).put("data", tags);
		}
		if (path.endsWith("/apps-motag/welcome-tag.json")) {
			for (JSONObject topic : list(data.getJSONArray("topics"))) {
				if (topic.optBoolean("welcome")) {
					return topicApps(topic, new HashMap<String, String>());
				}
			}
			return null;
		}
		if ((m = TOPIC.matcher(path)).find()) {
			for (JSONObject topic : list(data.getJSONArray("topics"))) {
				if (topic.getInt("id") == Integer.parseInt(m.group(1))) {
					return topicApps(topic, q);
				}
			}
			return null;
		}
		if (path.endsWith("/mobile-metroinfolist.json")) {
			return home();
		}
		if ((m = RELATED.matcher(path)).find()) {
			return related(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
		}
		if ((m = PUSH_LIST.matcher(path)).find()) {
			JSONObject message = pushMessage(Integer.parseInt(m.group(1)));
			if (message == null || !message.has("apps")) {
				return null;
			}
			JSONArray items = new JSONArray();
			for (JSONObject app : page(appsById(message.getJSONArray("apps")), q)) {
				items.put(appItem(app));
			}
			return new JSONObject().put("result", new JSONObject().put("code", 0).put("msg", "ok").put("data", items));
		}
		if ((m = DETAIL.matcher(path)).find()) {
			JSONObject app = apps.get(Integer.parseInt(m.group(1)));
			return app == null ? null : new JSONObject().put("data", appDetail(app));
		}
		return null;
	}

	// Market API ======================================================================

	private JSONObject search(Map<String, String> q) throws JSONException {
		String word = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject app : apps.values()) {
			String text = (app.getString("name") + " " + app.getString("pkname") + " " + app.getString("shortDesc")
					+ " " + app.getString("tags")).toLowerCase(Locale.ROOT);
			if (word.length() > 0 && text.contains(word)) {
				hits.add(app);
			}
		}
		if (hits.isEmpty()) {
			// searchResult 0: no match; with noResultSupport=1 the most downloaded apps are offered.
			List<JSONObject> picks = "1".equals(q.get("noResultSupport"))
					? new ArrayList<JSONObject>(apps.values()) : new ArrayList<JSONObject>();
			return appList(byDownloads(picks), q, 0);
		}
		return appList(byDownloads(hits), q, 1);
	}

	private JSONObject catalogs(Map<String, String> q) throws JSONException {
		JSONArray groups = data.getJSONArray("catalogs");
		if (q.containsKey("catalog")) {
			// One group's catalogs (types 13 and 25).
			JSONArray entries = new JSONArray();
			for (JSONObject group : list(groups)) {
				if (group.getInt("pid") == Integer.parseInt(q.get("catalog"))) {
					for (JSONObject c : list(group.getJSONArray("catalog"))) {
						entries.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
								.put("logoUrl", image("catalog", String.valueOf(c.getInt("id")))));
					}
				}
			}
			return new JSONObject().put("data", entries);
		}
		// Every group (type 2).
		JSONArray out = new JSONArray();
		for (JSONObject group : list(groups)) {
			JSONArray entries = new JSONArray();
			for (JSONObject c : list(group.getJSONArray("catalog"))) {
				entries.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
						.put("logoUrl", image("catalog", String.valueOf(c.getInt("id")))));
			}
			out.put(new JSONObject().put("pid", group.getInt("pid")).put("catalog", entries));
		}
		return new JSONObject().put("data", out);
	}

	private JSONObject topicApps(JSONObject topic, Map<String, String> q) throws JSONException {
		JSONArray items = new JSONArray();
		for (JSONObject app : page(appsById(topic.getJSONArray("apps")), q)) {
			items.put(appItem(app));
		}
		JSONObject entry = new JSONObject().put("id", topic.getInt("id")).put("name", topic.getString("name"))
				.put("tagDesc", topic.getString("tagDesc")).put("tagApps", items);
		return new JSONObject().put("data", new JSONObject().put("topic-apps", new JSONArray().put(entry)));
	}

	private JSONObject home() throws JSONException {
		JSONObject blocks = data.getJSONObject("home");
		JSONObject out = new JSONObject();
		for (String key : new String[] {"A", "B", "C", "D"}) {
			if (!blocks.has(key)) {
				continue;
			}
			JSONArray metro = new JSONArray();
			List<JSONObject> slots = list(blocks.getJSONArray(key));
			for (int i = 0; i < slots.size(); i++) {
				JSONObject slot = slots.get(i);
				JSONObject item = new JSONObject().put("picType", 1);
				if (slot.has("app")) {
					JSONObject app = apps.get(slot.getInt("app"));
					item.put("type", 1).put("appOrTagId", app.getInt("id")).put("name", app.getString("name"))
							.put("catalog", app.getInt("catalog")).put("versionCode", app.getInt("versionCode"));
				} else {
					JSONObject topic = topic(slot.getInt("topic"));
					item.put("type", 2).put("appOrTagId", topic.getInt("id")).put("name", topic.getString("name"))
							.put("catalog", topic.getInt("catalog"));
				}
				String pic = key + "-" + i;
				item.put("noPicName", item.getString("name")).put("bigPics", image("home", pic + "-big"))
						.put("mediumPics", image("home", pic + "-medium")).put("smallPics", image("home", pic + "-small"));
				metro.put(item);
			}
			if (metro.length() > 0) {
				out.put(key, new JSONObject().put("metrolist", metro));
			}
		}
		return out;
	}

	private JSONObject related(int id, int rows) throws JSONException {
		JSONObject of = apps.get(id);
		if (of == null) {
			return null;
		}
		// Same catalog first, then the same group; most downloaded first within each.
		List<JSONObject> others = new ArrayList<JSONObject>();
		for (JSONObject app : apps.values()) {
			if (app != of && app.getInt("catalog") == of.getInt("catalog")) {
				others.add(app);
			}
		}
		byDownloads(others);
		int sub = of.getInt("subCatalog");
		others.sort(Comparator.comparing((JSONObject a) -> a.optInt("subCatalog") != sub));
		JSONArray items = new JSONArray();
		for (JSONObject app : others.subList(0, Math.min(rows, others.size()))) {
			items.put(new JSONObject().put("id", app.getInt("id")).put("catalog", app.getInt("catalog"))
					.put("name", app.getString("name")).put("pkname", app.getString("pkname"))
					.put("versionCode", app.getInt("versionCode")).put("signatureSha1", signature(app))
					.put("logoUrl", image("logo", String.valueOf(app.getInt("id")))));
		}
		return new JSONObject().put("data", items);
	}

	/** The list shape read by every list type: total, data and, for search, searchResult. */
	private JSONObject appList(List<JSONObject> found, Map<String, String> q, int searchResult) throws JSONException {
		JSONArray items = new JSONArray();
		for (JSONObject app : page(found, q)) {
			items.put(appItem(app));
		}
		JSONObject out = new JSONObject().put("total", found.size()).put("data", items);
		if (searchResult >= 0) {
			out.put("searchResult", searchResult);
		}
		return out;
	}

	/** One app as list items carry it. No logoThUrls, so the app takes the absolute logoUrl. */
	private JSONObject appItem(JSONObject app) throws JSONException {
		int id = app.getInt("id");
		return new JSONObject().put("id", id).put("name", app.getString("name")).put("pkname", app.getString("pkname"))
				.put("version", app.getString("version")).put("versionCode", app.getInt("versionCode"))
				.put("size", app.getInt("size")).put("downloadUrl", downloadUrl(app))
				.put("logoUrl", image("logo", String.valueOf(id))).put("catalog", app.getInt("catalog"))
				.put("subCatalogName", catalogName(app.getInt("subCatalog")))
				.put("lastUpdateTime", app.getString("updated")).put("sortTime", updatedMillis(app))
				.put("updateInfo", app.getString("updateInfo"))
				.put("marketName", data.getString("marketName")).put("marketAppId", id)
				.put("signatureSha1", signature(app)).put("officialSigSha1", signature(app))
				.put("downloadRank", app.getInt("downloads")).put("virusKind", 0)
				.put("adActionTypes", "").put("adPopupTypes", "").put("minsdkversion", app.getInt("minsdk"));
	}

	private JSONObject appDetail(JSONObject app) throws JSONException {
		int id = app.getInt("id");
		List<String> small = new ArrayList<String>();
		List<String> middle = new ArrayList<String>();
		List<String> big = new ArrayList<String>();
		List<String> full = new ArrayList<String>();
		// The app puts the image host in front of each entry and splits it on ',' into a thumb and a full image.
		for (int i = 1; i <= app.getInt("shots"); i++) {
			small.add(imagePair("shot", id + "-" + i + "-small"));
			middle.add(imagePair("shot", id + "-" + i + "-medium"));
			big.add(imagePair("shot", id + "-" + i + "-big"));
			full.add(image("shot", id + "-" + i + "-big"));
		}
		return appItem(app).put("subCatalog", app.getInt("subCatalog")).put("description", app.getString("description"))
				.put("publisherShortName", app.getString("publisher")).put("osversion", "API " + app.getInt("minsdk") + "+")
				.put("shortDesc", app.getString("shortDesc")).put("strImageUrls", String.join(",", full))
				.put("adRisk", 0).put("virusBehaviors", 0).put("appId", id).put("logo1url", image("logo", String.valueOf(id)))
				.put("tagAttribute", String.valueOf(app.optInt("badge", 0))).put("smallImgUrls", String.join(";", small))
				.put("middelImgUrls", String.join(";", middle)).put("bigImgUrls", String.join(";", big));
	}

	// Update server ======================================================================

	/** Upgrade check: the posted installed versions against the data; newer versions only. */
	private JSONObject patchList(byte[] body) throws IOException, JSONException {
		String text;
		if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
			// The app gzips the JSON and sends it without Content-Encoding.
			text = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(body))), StandardCharsets.UTF_8);
		} else {
			// When zipping fails it sends params=<urlencoded JSON>.
			text = new String(body, StandardCharsets.UTF_8);
			if (text.startsWith("params=")) {
				text = URLDecoder.decode(text.substring(7), "UTF-8");
			}
		}
		JSONArray installed = new JSONObject(text).getJSONArray("data");
		JSONObject found = new JSONObject();
		for (int i = 0; i < installed.length(); i++) {
			JSONObject entry = installed.getJSONObject(i);
			for (JSONObject app : apps.values()) {
				if (app.getString("pkname").equals(entry.optString("pkName"))
						&& app.getInt("versionCode") > entry.optLong("versionCode")) {
					found.put(app.getString("pkname"), new JSONObject().put("id", app.getInt("id"))
							.put("name", app.getString("name")).put("lastUpdateTime", app.getString("updated"))
							.put("version", app.getString("version")).put("catalog", app.getInt("catalog"))
							.put("size", app.getInt("size")).put("downloadUrl", downloadUrl(app))
							.put("logoUrl", image("logo", String.valueOf(app.getInt("id"))))
							.put("updateInfo", app.getString("updateInfo")).put("minsdkversion", app.getInt("minsdk"))
							.put("versionCode", app.getInt("versionCode")).put("pkname", app.getString("pkname"))
							.put("signatureSha1", signature(app)).put("officialSigSha1", signature(app))
							.put("downloadRank", app.getInt("downloads")).put("marketName", data.getString("marketName"))
							.put("descreption", app.getString("shortDesc")).put("marketAppId", app.getInt("id")));
				}
			}
		}
		return new JSONObject().put("data", found);
	}

	/** Self-update check: offered when the data's version is newer than vCode. */
	private JSONObject selfUpdate(Map<String, String> q) throws JSONException {
		JSONObject self = data.getJSONObject("selfUpdate");
		if (self.getInt("versionCode") <= intParam(q, "vCode", 0)) {
			return new JSONObject().put("data", new JSONObject().put("sType", 0));
		}
		JSONObject offer = new JSONObject().put("versionName", self.getString("versionName"))
				.put("versionCode", self.getInt("versionCode")).put("apkUrl", downloadUrl(self))
				.put("crc", Long.toHexString(crc(self))).put("upForce", self.getInt("upForce"))
				.put("sType", self.getInt("sType"));
		JSONObject texts = self.getJSONObject("texts");
		for (java.util.Iterator<String> keys = texts.keys(); keys.hasNext(); ) {
			String key = keys.next();
			offer.put(key, texts.getString(key));
		}
		return new JSONObject().put("data", offer);
	}

	/** Component jar check: a path only when the data holds a newer version of fName. */
	private JSONObject jarUpdate(Map<String, String> q) throws JSONException {
		String path = "";
		for (JSONObject c : list(data.getJSONArray("components"))) {
			if (c.getString("fName").equals(q.get("fName")) && c.getInt("version") > intParam(q, "cCode", 0)) {
				path = getBaseUrl() + "jar/" + c.getString("fName") + "_" + c.getInt("version") + ".jar";
			}
		}
		return new JSONObject().put("data", new JSONObject().put("path", path));
	}

	// Download hosts ======================================================================

	/** APK (or jar) bytes generated from the data entry, as long as its size; honours Range. */
	private int download(HttpExchange ex, String file) throws IOException, JSONException {
		JSONObject entry = downloads.get(file);
		if (entry == null) {
			return send(ex, 404, "text/plain", ("no such file: " + file).getBytes(StandardCharsets.UTF_8));
		}
		long size = entry.getLong("size");
		long from = 0;
		long to = size - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = RANGE.matcher(range == null ? "" : range.trim());
		boolean ranged = m.matches();
		if (ranged) {
			if (m.group(1).isEmpty()) {
				from = Math.max(0, size - Long.parseLong(m.group(2)));
			} else {
				from = Long.parseLong(m.group(1));
				if (!m.group(2).isEmpty()) {
					to = Math.min(to, Long.parseLong(m.group(2)));
				}
			}
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
				return send(ex, 416, "text/plain", new byte[0]);
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
		}
		int status = ranged ? 206 : 200;
		ex.getResponseHeaders().set("Content-Type", file.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/java-archive");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.sendResponseHeaders(status, to - from + 1);
		long seed = seed(entry);
		byte[] chunk = new byte[8192];
		try (OutputStream out = ex.getResponseBody()) {
			for (long pos = from; pos <= to; ) {
				int n = (int) Math.min(chunk.length, to - pos + 1);
				for (int i = 0; i < n; i++) {
					chunk[i] = byteAt(seed, pos + i);
				}
				out.write(chunk, 0, n);
				pos += n;
			}
		}
		return status;
	}

	private static long seed(JSONObject entry) throws JSONException {
		String name = entry.has("pkname") ? entry.getString("pkname") : entry.getString("fName");
		int version = entry.has("versionCode") ? entry.getInt("versionCode") : entry.getInt("version");
		return (name + "_" + version).hashCode();
	}

	/** Byte at pos of the generated file: SplitMix64 of its 8-byte block. */
	private static byte byteAt(long seed, long pos) {
		long z = seed + (pos >>> 3) * 0x9E3779B97F4A7C15L;
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		z ^= z >>> 31;
		return (byte) (z >>> ((pos & 7) * 8));
	}

	private static long crc(JSONObject entry) throws JSONException {
		CRC32 crc = new CRC32();
		long seed = seed(entry);
		long size = entry.getLong("size");
		byte[] chunk = new byte[8192];
		for (long pos = 0; pos < size; ) {
			int n = (int) Math.min(chunk.length, size - pos);
			for (int i = 0; i < n; i++) {
				chunk[i] = byteAt(seed, pos + i);
			}
			crc.update(chunk, 0, n);
			pos += n;
		}
		return crc.getValue();
	}

	/** A plain 64x64 PNG in a colour taken from the path. */
	private static byte[] placeholderPng(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// Push server ======================================================================

	/**
	 * Long poll on /lp/CH1/CH2...: the messages of those channels not yet delivered (If-None-Match
	 * holds the id of the last one delivered, sent back as ETag). A message is published "after"
	 * seconds past the server's start; the poll is held until one is, or answered 304 after the hold.
	 */
	private int longPoll(HttpExchange ex, String path) throws IOException, JSONException {
		Set<String> channels = new HashSet<String>();
		String[] parts = path.substring(path.indexOf("/lp/") + 4).split("/");
		for (String part : parts) {
			channels.add(part.toUpperCase(Locale.ROOT));
		}
		long cursor = 0;
		String tag = ex.getRequestHeaders().getFirst("If-None-Match");
		if (tag != null && tag.replace("\"", "").trim().matches("\\d+")) {
			cursor = Long.parseLong(tag.replace("\"", "").trim());
		}
		long deadline = System.currentTimeMillis() + pollHoldSeconds * 1000L;
		while (true) {
			long now = System.currentTimeMillis();
			long next = Long.MAX_VALUE;
			List<JSONObject> ready = new ArrayList<JSONObject>();
			for (JSONObject msg : list(data.getJSONArray("push"))) {
				if (msg.getInt("id") > cursor && channels.contains(msg.getString("channel").toUpperCase(Locale.ROOT))) {
					long at = startTime + msg.getLong("after") * 1000;
					if (at <= now) {
						ready.add(msg);
					} else {
						next = Math.min(next, at);
					}
				}
			}
			if (!ready.isEmpty()) {
				return sendPush(ex, ready, now);
			}
			long wait = Math.min(next, deadline) - now;
			if (wait <= 0) {
				ex.sendResponseHeaders(304, -1);
				return 304;
			}
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				return 503;
			}
		}
	}

	/**
	 * The body is the messages one after another, not in an array, split by one newline; the app
	 * finds them by the text {"id": and the keys channel, time, text in that order, so each is
	 * written by hand. Times are the moment of sending (one second apart), so each is newer than
	 * what the app has seen.
	 */
	private int sendPush(HttpExchange ex, List<JSONObject> ready, long now) throws IOException, JSONException {
		StringBuilder body = new StringBuilder();
		long second = now / 1000 * 1000;
		for (int i = 0; i < ready.size(); i++) {
			JSONObject msg = ready.get(i);
			long time = second + i * 1000L;
			JSONObject note = new JSONObject().put("action", msg.getInt("action")).put("minVersion", 0)
					.put("maxVersion", 0).put("notice", msg.getString("notice")).put("displayType", msg.getInt("displayType"))
					.put("title", msg.getString("title")).put("message", text(pushContent(msg)))
					.put("insertType", msg.getInt("insertType")).put("pushTime", time);
			if (i > 0) {
				body.append('\n');
			}
			body.append("{\"id\":").append(msg.getInt("id")).append(",\"channel\":").append(JSONObject.quote(msg.getString("channel")))
					.append(",\"time\":").append(JSONObject.quote(httpDate(time))).append(",\"text\":")
					.append(text(new JSONArray().put(note))).append('}');
		}
		ex.getResponseHeaders().set("Last-Modified", httpDate(second + (ready.size() - 1) * 1000L));
		ex.getResponseHeaders().set("ETag", String.valueOf(ready.get(ready.size() - 1).getInt("id")));
		return send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The JSON held as a string in "message": a list for 10000-10100, one app for 10201-10300. */
	private JSONObject pushContent(JSONObject msg) throws JSONException {
		JSONObject content = new JSONObject().put("logoUrl", image("push", String.valueOf(msg.getInt("id"))));
		if (msg.has("apps")) {
			content.put("dataPath", getBaseUrl() + "push/list/" + msg.getInt("id") + ".json")
					.put("parameters", new JSONArray().put("page").put("rows").toString());
		}
		if (msg.has("page")) {
			content.put("pageUrl", getBaseUrl() + "push/page/" + msg.getInt("id") + ".html");
		}
		if (msg.has("app")) {
			JSONObject app = apps.get(msg.getInt("app"));
			content.put("appId", app.getInt("id")).put("catalogId", app.getInt("catalog")).put("size", app.getInt("size"))
					.put("pkname", app.getString("pkname")).put("signatureSha1", signature(app))
					.put("officialSigSha1", signature(app)).put("downloadUrl", downloadUrl(app))
					.put("versionCode", app.getInt("versionCode")).put("minsdkversion", app.getInt("minsdk"))
					.put("marketAppId", app.getInt("id")).put("appName", app.getString("name"));
		}
		return content;
	}

	/** The web page a page push opens: its title and text. */
	private static byte[] pushPage(JSONObject msg) throws JSONException {
		String title = msg.getString("title").replace("&", "&amp;").replace("<", "&lt;");
		String text = msg.getString("page").replace("&", "&amp;").replace("<", "&lt;");
		return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	private JSONObject pushMessage(int id) throws JSONException {
		for (JSONObject msg : list(data.getJSONArray("push"))) {
			if (msg.getInt("id") == id) {
				return msg;
			}
		}
		return null;
	}

	private static String httpDate(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(millis));
	}

	// Report server ======================================================================

	/** Usage reports, feedback and crash reports: kept, logged, answered with the success text. */
	private int report(HttpExchange ex, String path, byte[] body) throws IOException {
		String text = new String(body, StandardCharsets.UTF_8);
		String where = (path + " " + text).toLowerCase(Locale.ROOT);
		String kind = where.contains("feedback") ? "feedback" : where.contains("crash") ? "crash" : "report";
		long now = System.currentTimeMillis();
		reports.add(new Report(now, kind, path, body));
		String line = new Date(now) + "\t" + kind + "\t" + path + "\t" + body.length + " bytes\t"
				+ text.replace("\r", "\\r").replace("\n", "\\n") + System.lineSeparator();
		if (reportLog.getParent() != null) {
			Files.createDirectories(reportLog.getParent());
		}
		Files.write(reportLog, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		if (verbose) {
			System.out.print("  " + line);
		}
		return send(ex, 200, "text/plain", ("[common]\r\nresult=1\r\ntime=" + now / 1000 + "\r\n").getBytes(StandardCharsets.UTF_8));
	}

	// Helpers ======================================================================

	private String downloadUrl(JSONObject entry) throws JSONException {
		return getBaseUrl() + "apk/" + entry.getString("pkname") + "_" + entry.getInt("versionCode") + ".apk";
	}

	private static String imagePair(String kind, String name) {
		return "img/" + kind + "/" + name + "-thumb.png,img/" + kind + "/" + name + ".png";
	}

	private String image(String kind, String name) {
		return getBaseUrl() + "img/" + kind + "/" + name + ".png";
	}

	/**
	 * The signature digest as the app computes it for an installed package: SHA-1 of the Base64 text of the signing
	 * certificate. The stand-in's certificate of a publisher is the UTF-8 bytes of "cert:" + publisher, so a package
	 * signed with those bytes matches the market's copy.
	 */
	private static String signature(JSONObject app) throws JSONException {
		byte[] cert = ("cert:" + app.getString("publisher")).getBytes(StandardCharsets.UTF_8);
		return hex(digest("SHA-1", java.util.Base64.getEncoder().encodeToString(cert)));
	}

	private String catalogName(int id) throws JSONException {
		for (JSONObject group : list(data.getJSONArray("catalogs"))) {
			for (JSONObject c : list(group.getJSONArray("catalog"))) {
				if (c.getInt("id") == id) {
					return c.getString("name");
				}
			}
		}
		return "";
	}

	private JSONObject topic(int id) throws JSONException {
		for (JSONObject topic : list(data.getJSONArray("topics"))) {
			if (topic.getInt("id") == id) {
				return topic;
			}
		}
		throw new JSONException("no topic " + id);
	}

	private List<JSONObject> appsById(JSONArray ids) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < ids.length(); i++) {
			out.add(apps.get(ids.getInt(i)));
		}
		return out;
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			out.add(array.getJSONObject(i));
		}
		return out;
	}

	private static List<JSONObject> byDownloads(List<JSONObject> list) {
		list.sort(Comparator.comparingInt((JSONObject a) -> a.optInt("downloads")).reversed());
		return list;
	}

	private static List<JSONObject> byUpdated(List<JSONObject> list) {
		list.sort(Comparator.comparingLong(MarketServer::updatedMillis).reversed());
		return list;
	}

	private static long updatedMillis(JSONObject app) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			return format.parse(app.optString("updated")).getTime();
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException("bad date " + app.optString("updated"));
		}
	}

	/** Pages are 1-based; rows defaults to 20. */
	private static List<JSONObject> page(List<JSONObject> list, Map<String, String> q) {
		int rows = intParam(q, "rows", 20);
		int from = (intParam(q, "page", 1) - 1) * rows;
		if (from < 0 || rows <= 0 || from >= list.size()) {
			return new ArrayList<JSONObject>();
		}
		return list.subList(from, Math.min(list.size(), from + rows));
	}

	private static int intParam(Map<String, String> q, String key, int otherwise) {
		String value = q.get(key);
		return value == null || value.isEmpty() || "null".equals(value) ? otherwise : Integer.parseInt(value);
	}

	private static Map<String, String> parseQuery(String query) throws IOException {
		Map<String, String> out = new HashMap<String, String>();
		if (query == null) {
			return out;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			out.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return out;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static byte[] digest(String algorithm, String text) {
		try {
			return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder out = new StringBuilder();
		for (byte b : bytes) {
			out.append(String.format("%02x", b & 0xff));
		}
		return out.toString();
	}

	/** JSON text; Android's org.json writes every '/' as "\\/", which is legal but hard to read. */
	private static String text(Object json) {
		return json.toString().replace("\\/", "/");
	}

	private static int sendJson(HttpExchange ex, JSONObject json) throws IOException {
		return send(ex, 200, "application/json; charset=utf-8", text(json).getBytes(StandardCharsets.UTF_8));
	}

	private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		return status;
	}
}
