/*
 * Drives RequestManager.requestWithParams, which takes a page id, a listener, an API type number
 * and query parameters, and checks what reaches the listener. Lists, details and upgrade answers
 * arrive as parsed beans. A nonzero result code gives ParseError, an HTML page gives NeedReRequst,
 * and a request cancelled by page id gives nothing. Most answers come from the MarketServer.
 * Answers it does not give come from a short-lived HttpServer of the test's own, which
 * StandInNet.through switches in only while the request runs. Each test gets a new RequestManager,
 * and ServerUrls is put back after each test and after the class.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.UpgradeInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.NetTestApp.Result;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.market.MarketServer;

/** Screens ask RequestManager for a page id and an API type and get the parsed answer back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DaemonApplication.class)
public class RequestManagerTest {
	/**
	 * Two apps in the list format with total 2; the second has only some of the fields. The
	 * leading brace is cut off where a result object is put in front of the rest.
	 */
	private static final String APPS = "{\"total\":2,\"data\":["
			+ "{\"id\":7,\"name\":\"Notes\",\"pkname\":\"org.example.notes\",\"version\":\"1.2\",\"versionCode\":12,"
			+ "\"size\":2048,\"downloadUrl\":\"http://dl.example/notes.apk\",\"logoUrl\":\"http://img.example/7.png\"},"
			+ "{\"id\":8,\"name\":\"Maps\",\"pkname\":\"org.example.maps\",\"versionCode\":3}]}";

	private static MarketServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInNet.start();
	}

	/**
	 * Results that earlier tests left in flight never come back once the main looper is reset, and
	 * their slots stay taken in the RequestManager they share; each test starts with a new one.
	 */
	@Before
	public void freshManager() {
		ReflectionHelpers.setStaticField(RequestManager.class, "instance", null);
	}

	@After
	public void resetPaths() {
		StandInNet.resetPaths();
	}

	@AfterClass
	public static void restore() {
		StandInNet.restore();
	}

	/**
	 * A server of the test's own for answers the stand-in does not give: a path ending in end gets
	 * body once gate is open (received counts it), any other path 404.
	 */
	private static HttpServer own(String end, String body, CountDownLatch received, CountDownLatch gate)
			throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			byte[] bytes = null;
			if (exchange.getRequestURI().getPath().endsWith(end)) {
				// received is counted before waiting, so a test can tell that the request arrived
				// while its answer is still held back.
				received.countDown();
				try {
					// The wait is capped at 10 s so a gate that is never opened cannot hang the
					// server thread; after the timeout the body is sent anyway.
					gate.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// Keeps the interrupt flag set and still sends the answer.
					Thread.currentThread().interrupt();
				}
				bytes = body.getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
			if (bytes != null) {
				exchange.getResponseBody().write(bytes);
			}
			exchange.close();
		});
		http.start();
		return http;
	}

	/** Runs the request on the server of the test's own that answers end with body, until its result. */
	private static void answeredByOwn(String end, String body, int category, Result result, int type,
			HashMap<String, Object> params) throws Exception {
		// A latch with a count of zero is already open, so passing it as both received and gate
		// makes own answer at once.
		CountDownLatch open = new CountDownLatch(0);
		HttpServer http = own(end, body, open, open);
		try {
			StandInNet.through("http://127.0.0.1:" + http.getAddress().getPort() + "/", () -> {
				RequestManager.getInstance().requestWithParams(category, result, type, params);
				// The wait stays inside through, so localServer still names the test's own server
				// for as long as the request is running.
				NetTestApp.idleUntil(result);
				return null;
			});
		} finally {
			// stop(0) shuts the server down with no grace period for exchanges still open.
			http.stop(0);
		}
	}

	/**
	 * Paging parameters shared by the list requests: the given page number and 20 rows.
	 */
	private static HashMap<String, Object> page(int page) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("rows", 20);
		return params;
	}

	@Test
	public void listRequestComesBackParsed() throws Exception {
		Result result = new Result();
		// Page id 101 and type 11 go out with page 1 of 20 rows; the type comes back unchanged to
		// the listener.
		RequestManager.getInstance().requestWithParams(101, result, 11, page(1));
		NetTestApp.idleUntil(result);

		// The stand-in lists its 12 apps, the latest updated first.
		assertEquals(11, result.type);
		assertEquals(ResponseCode.Succeed, result.response.getCode());
		List<ListAppBean> apps = (List<ListAppBean>) result.response.getData();
		assertEquals(12, apps.size());
		assertEquals("Word Garden", apps.get(0).getName());
		assertEquals("org.example.wordgarden", apps.get(0).getPkname());
		assertEquals(300, apps.get(0).getVersioncode());
		// The list total, 12, is also carried on the beans; here it is read from the second one.
		assertEquals(12, apps.get(1).getTotalNum());
		assertEquals(5, apps.get(1).getId());
	}

	@Test
	public void detailRequestComesBackAsTheBeanTheDetailScreenReads() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", 2);
		Result result = new Result();
		// Type 1 with an app id asks for one app's detail.
		RequestManager.getInstance().requestWithParams(102, result, 1, params);
		NetTestApp.idleUntil(result);

		assertEquals(ResponseCode.Succeed, result.response.getResponseCode());
		AppBean app = (AppBean) result.response.getData();
		// AppDetailActivity reads the name through getPackageName, the package through getAppId,
		// the download address through getCrc and the version code through getInstalls.
		assertEquals("Torch Light", app.getPackageName());
		assertEquals("org.example.torchlight", app.getAppId());
		// The download address is built from the server's base URL, the package name and the
		// version code 14.
		assertEquals(server.getBaseUrl() + "apk/org.example.torchlight_14.apk", app.getCrc());
		assertEquals(14, app.getInstalls());
		assertEquals("1.0.4", app.getVersionName());
		assertEquals("Turns the camera light on and off, with a screen light for phones without one.",
				app.getDisplayName());
		// Its two screenshots.
		assertEquals(2, app.getTags().length);
	}

	@Test
	public void upgradeCheckOnItsOwnHttpsHostIsAnsweredByTheLocalServer() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", "d41d8cd9");
		params.put("vCode", 1);
		params.put("reqType", 1);
		Result result = new Result();
		// Type 8 under page id 0 is the upgrade check; the params carry an id, the installed vCode
		// 1 and reqType 1, and the answer offers version code 2.
		RequestManager.getInstance().requestWithParams(0, result, 8, params);
		NetTestApp.idleUntil(result);

		assertEquals(ResponseCode.Succeed, result.response.getResponseCode());
		assertEquals(2, ((UpgradeInfo) result.response.getData()).getVersionCode());
	}

	@Test
	public void nonZeroResultCodeReachesTheListenerAsFailure() throws Exception {
		Result result = new Result();
		// Puts a result object with code 3 in front of the fields of APPS. The body is valid JSON
		// holding a full list, yet the nonzero code alone makes the listener get ParseError with
		// no data.
		answeredByOwn("/app/api/cdn/countdownload.json", "{\"result\":{\"code\":3,\"msg\":\"busy\"},"
				+ APPS.substring(1), 103, result, 15, page(1));

		assertEquals(15, result.type);
		assertEquals(ResponseCode.ParseError, result.response.getResponseCode());
		assertNull(result.response.getData());
	}

	@Test
	public void htmlPageReachesTheListenerAsFailure() throws Exception {
		HashMap<String, Object> params = page(1);
		params.put("catalog", 2);
		Result result = new Result();
		// The body opens with spaces and an upper-case tag, and it still ends as NeedReRequst with
		// no data.
		answeredByOwn("/app/api/cdn/rankMonthTop.json", "  <HTML><body>Sign in to this network</body></html>", 104,
				result, 3, params);

		assertEquals(ResponseCode.NeedReRequst, result.response.getResponseCode());
		assertNull(result.response.getData());
	}

	@Test
	public void cancelledRequestIsDroppedAndCanBeAskedAgain() throws Exception {
		HashMap<String, Object> params = page(1);
		params.put("catalog", 1);
		params.put("subCatalog", 11);
		params.put("sortType", 0);
		// The first request is held on a server of the test's own until it is cancelled.
		CountDownLatch received = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		HttpServer held = own("/app/api/cdn/r/hot.json", APPS, received, release);
		Result first = new Result();
		// Only the first request goes to the held server; the second one, sent after through
		// returns, goes to the MarketServer.
		StandInNet.through("http://127.0.0.1:" + held.getAddress().getPort() + "/", () -> {
			RequestManager.getInstance().requestWithParams(105, first, 20, params);
			// Waits until the server has the request, so the cancel below hits a request that is
			// really in flight.
			assertTrue(received.await(10, TimeUnit.SECONDS));
			return null;
		});

		// Cancel first, then release: the held answer comes back after the cancel and must not
		// reach first.
		RequestManager.getInstance().cancelByCategory(105);
		release.countDown();
		Result second = new Result();
		// The same page id and type are sent again and accepted, which shows the cancel freed that
		// page's place in the manager.
		RequestManager.getInstance().requestWithParams(105, second, 20, params);
		NetTestApp.idleUntil(second);
		// Stopping the held server only now gives the released first answer time to come back, so
		// the null check below shows that it was dropped.
		held.stop(0);

		assertNull(first.response);
		// The stand-in's four apps of that catalog.
		assertEquals(4, ((List<?>) second.response.getData()).size());
	}
}
