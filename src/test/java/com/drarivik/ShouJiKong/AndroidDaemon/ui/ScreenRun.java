/*
 * Builds a longer market catalog, serves it, and gives the list-screen tests small helpers for
 * driving screens under Robolectric. LongListApp starts the server before the application's own
 * onCreate, so the market.server property already holds the server's base URL when the base class
 * starts. The server sits in a static field that every test in the process shares. It is built
 * only once, and each later call just points the property at it again. The remaining helpers idle
 * the main looper, scroll, tap rows, check started intents and write screenshots.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.AppRunner;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailParam;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import stubs.market.MarketServer;

/**
 * For the tests of the home, ranking, catalog, topic and need-list screens: the program started
 * from its launcher against a stand-in whose data holds 60 more apps than stubs/data/market.json
 * (copies with their own ids and dates), so that the lists run to a second page.
 */
public final class ScreenRun {
	/**
	 * Created lazily under the class lock in startServer and shared by every later application in
	 * this JVM; nothing here stops it.
	 */
	private static MarketServer server;

	/** DaemonApplication once market.server names the larger stand-in. */
	public static class LongListApp extends DaemonApplication {
		@Override
		public void onCreate() {
			// Must come before super.onCreate so that the property is already set when the base
			// application starts.
			startServer();
			super.onCreate();
		}
	}

	/**
	 * Synchronized so that two applications starting at the same time cannot both find server null
	 * and build two servers.
	 */
	private static synchronized void startServer() {
		if (server == null) {
			try {
				JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "data", "market.json")),
						StandardCharsets.UTF_8));
				JSONArray apps = data.getJSONArray("apps");
				int count = apps.length();
				// Appends 60 copies that cycle through the original entries. If the file held 5
				// apps, copy i = 7 would repeat app 7 % 5 = 2 with id 108, name "Extra 108" and
				// downloads 1000 - 7 = 993. An empty apps array makes i % count divide by zero,
				// and that error surfaces as the IllegalStateException below.
				for (int i = 0; i < 60; i++) {
					// Parsing the entry's text gives an independent object, so the put calls leave
					// the original entry unchanged.
					JSONObject copy = new JSONObject(apps.getJSONObject(i % count).toString());
					copy.put("id", 101 + i).put("name", "Extra " + (101 + i)).put("pkname", "org.example.extra" + (101 + i))
							.put("downloads", 1000 - i).put("updated", String.format("2020-01-%02d 08:00:00", 28 - i % 28));
					apps.put(copy);
				}
				// Written under target so the merged data never overwrites stubs/data/market.json.
				Path file = Paths.get("target", "ui1-market.json");
				Files.createDirectories(file.getParent());
				Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
				server = new MarketServer(0, file, Paths.get("target", "stubs-reports.log"));
			} catch (Exception e) {
				// Read, parse and write failures become unchecked so they can escape onCreate,
				// which declares no checked exceptions.
				throw new IllegalStateException(e);
			}
			// Reached only when construction succeeded, because any failure has already thrown.
			server.start();
		}
		// Runs on every call, not only the first, because the tests restore the server URLs after
		// each test and the next application needs the property set again.
		System.setProperty(ServerUrls.SERVER_SETTING, server.getBaseUrl());
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	public static void idleUntil(String what, Callable<Boolean> done) throws Exception {
		// AppRunner.idleUntil returns false once its time runs out, and what names the awaited
		// state in the failure message.
		if (!AppRunner.idleUntil(done)) {
			throw new AssertionError("timed out waiting for " + what);
		}
	}

	/** Scrolls the list of pull to its last row and lets it come to rest there. */
	public static void scrollToEnd(PullDownView pull) {
		ListView list = pull.getListView(null);
		// setSelection moves the list but delivers no scroll callbacks, so the next two lines call
		// PullDownView's listener methods directly. Those calls report the last row as the only
		// visible one and then an idle state, which the tests follow by waiting for a second page.
		list.setSelection(list.getCount() - 1);
		pull.onScroll(list, list.getCount() - 1, 1, list.getCount());
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Taps row position of list, as the list's click handling does. */
	public static void tapRow(ListView list, int position) {
		// getChildAt counts only laid-out children, so the position is made relative to the first
		// visible row. For example, position 5 with first visible 2 gives child 3. A row that is
		// off screen gives null.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The screen host started last, checked to be the given class. */
	public static Intent started(Activity host, Class<?> screen) {
		// getNextStartedActivity consumes the recorded intent, so a later call sees the one
		// started after it.
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The detail screen host started last, checked to show app id. */
	public static void assertOpensDetail(Activity host, int id) {
		// The app id travels in the param's position field under the "SerializableParam" extra.
		AppDetailParam param = (AppDetailParam) started(host, AppDetailActivity.class).getSerializableExtra("SerializableParam");
		assertEquals(id, param.getPosition());
	}

	/** Starts the screen of intent as UiManager asked for it. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup takes the screen through create, start and resume, so its views exist when the
		// call returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Writes root to target/screens/name.png, once the icons that are on their way came. */
	public static void screenshot(View root, String name) throws Exception {
		// Thirty rounds of 50 ms real sleep and 100 ms of looper time give background icon loads
		// about 1.5 s of wall time and 3 s of looper time before drawing.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Measures and lays out again at the current size, so views that icons changed on arrival
		// are placed before the image is drawn.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
		AppRunner.writePng(root, new File("target/screens/" + name + ".png"));
		// A zero width would mean the root was never laid out, so the written image would be
		// empty.
		assertTrue(root.getWidth() > 0);
	}
}
