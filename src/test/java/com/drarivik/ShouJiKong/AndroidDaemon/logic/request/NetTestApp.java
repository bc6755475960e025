/*
 * A Robolectric application for the request tests. Its onCreate does not call
 * DaemonApplication.onCreate: it only sets instance and starts the server. The server starts once
 * per JVM, because server doubles as the started flag, while Robolectric creates the application
 * again for each test. ANSWERS is shared by every test and never cleared, so a path answered in
 * one test stays answered in later ones. Tests register their paths before sending, then use
 * Result with idleUntil to wait for the answer.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The start steps the requests need: DaemonApplication.instance, and once per run market.server
 * pointed at a small local server that answers each path with a fixed body (404 otherwise), for
 * the answers the stand-in server of stubs/ does not give. The request tests use its Result and
 * idleUntil.
 */
public class NetTestApp extends DaemonApplication {
	/**
	 * Keyed by the exact request path, without the query; a concurrent map is used because server
	 * threads read it while tests write to it.
	 */
	private static final Map<String, byte[]> ANSWERS = new ConcurrentHashMap<String, byte[]>();
	private static String server = null;

	@Override
	public void onCreate() {
		instance = this;
		startServer();
	}

	private static synchronized void startServer() {
		if (server != null) {
			return;
		}
		try {
			// Port 0 lets the OS choose a free port, which is read back below to build the base
			// URL.
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/", exchange -> {
				byte[] body = ANSWERS.get(exchange.getRequestURI().getPath());
				// A length of -1 tells HttpExchange that no body follows, as a 404 needs here; a
				// 200 is sent with its exact Content-Length.
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					exchange.getResponseBody().write(body);
				}
				exchange.close();
			});
			http.start();
			server = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// Only the first call gets this far, so the property is set and prependApiHost runs once
		// per JVM.
		System.setProperty(ServerUrls.SERVER_SETTING, server);
		ServerUrls.prependApiHost();
	}

	static void answer(String path, byte[] body) {
		ANSWERS.put(path, body);
	}

	static void answer(String path, String body) {
		answer(path, body.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs the main looper until the listener has a result, for at most 10 s. */
	static void idleUntil(Result result) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// The loop stops early as soon as the listener has stored a response; otherwise it gives
		// up after ten seconds without failing, and the caller's checks fail instead.
		while (result.response == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// The short sleep gives the network threads time to post their results between passes.
			Thread.sleep(10);
		}
	}

	/** Keeps the last result a listener got. */
	static final class Result implements ResponseListener {
		/**
		 * Stays -1 until onResult runs, so a test can tell whether any result came back.
		 */
		int type = -1;
		Response response;

		@Override
		public void onResult(int type, Response response) {
			this.type = type;
			this.response = response;
		}

		@Override
		public void onStateChange(int state, int type, long current, long total) {
		}
	}
}
