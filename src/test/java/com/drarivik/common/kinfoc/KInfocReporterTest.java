/*
 * Checks the usage reporter against the MarketServer returned by StandIn.start(). A search-word
 * report must reach the server and leave no files under files/kinfoc/common or
 * files/kinfoc/isolate. A report sent while the URL points at a closed port must stay as one
 * cached file until the auto poster is started and posts it. A package-added broadcast, delivered
 * to the manifest's receiver, must put that package into the action report. Each test starts from
 * a freshly built reporter, while the server runs for the whole class.
 */
package com.drarivik.common.kinfoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.drarivik.ShouJiKong.AndroidDaemon.AppRunner;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.StandInNet;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.StandIn;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.market.MarketServer;

/**
 * Usage reports go out through the cache under files/kinfoc/ to the stand-in's report server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DaemonApplication.class)
public class KInfocReporterTest {
	/**
	 * Shared by every test and not stopped here, so reports pile up across tests; each test
	 * therefore looks for its own word (wordgarden-sent, wordgarden-retried).
	 */
	private static MarketServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		AppRunner.saveServerUrls();
		server = StandIn.start();
	}

	/** A fresh report client, as a process start has: the client is made once per process. */
	@Before
	public void freshReporter() {
		// Stopping before initialising means each test builds its client anew instead of reusing
		// the one left by the previous test.
		KInfocReporter.stopReporting(DaemonApplication.instance);
		KInfocReporter.initReporter(DaemonApplication.instance);
	}

	@After
	public void stopReporter() {
		KInfocReporter.stopReporting(DaemonApplication.instance);
		AppRunner.restoreServerUrls();
	}

	private static boolean reported(String... texts) {
		// getReports hands back a copy, so reports that arrive on the server's threads during this
		// loop leave it undisturbed.
		for (MarketServer.Report report : server.getReports()) {
			boolean all = true;
			for (String text : texts) {
				// A report matches only if its text holds every given string; with no reports at
				// all the result is false.
				all &= report.text().contains(text);
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	/** The posts waiting in the cache. */
	private static int cached() {
		int count = 0;
		for (String dir : new String[] { "common", "isolate" }) {
			// listFiles gives null when the folder does not exist yet, which counts as zero.
			File[] files = new File(DaemonApplication.instance.getFilesDir(), "kinfoc/" + dir).listFiles();
			count += files == null ? 0 : files.length;
		}
		return count;
	}

	@Test
	public void reportReachesTheServerAndLeavesTheCache() throws Exception {
		KInfocReporter.reportSearchWord("wordgarden-sent", 3, 1);

		// Both must hold: the server got the report and the cached file was removed after the
		// post.
		assertTrue(AppRunner.idleUntil(() -> reported("mobint_m_app_search_wd", "sw=wordgarden-sent") && cached() == 0));
	}

	@Test
	public void failedReportStaysCachedAndGoesOutOnTheNextTry() throws Exception {
		int closedPort;
		// Port 0 picks a free port; closing the socket at the end of the try leaves nothing
		// listening there, so posts to it are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// The report is made inside StandInNet.through with the closed port's URL; the sleep gives
		// the failing post time to run before through returns.
		StandInNet.through("http://127.0.0.1:" + closedPort + "/", () -> {
			KInfocReporter.reportSearchWord("wordgarden-retried", 3, 1);
			Thread.sleep(1500);
			return null;
		});
		// Exactly one cached file: the failed post was kept, and nothing with that word reached
		// the server.
		assertEquals(1, cached());
		assertFalse(reported("sw=wordgarden-retried"));

		// The auto poster posts the cache again.
		KInfocClient client = KInfocClient.getInstance(DaemonApplication.instance);
		// Set before initAutoPoster so the poster starts with no delay and a short timer, and the
		// retry lands within idleUntil's wait.
		client.setAutoPostDelayTime(0);
		client.setTimerWaitTime(200);
		client.initAutoPoster();
		assertTrue(AppRunner.idleUntil(() -> reported("sw=wordgarden-retried") && cached() == 0));
	}

	@Test
	public void installedPackageGoesOutInTheDailyActionReport() throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = "org.example.wordgarden";
		info.versionCode = 7;
		info.versionName = "7";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.sourceDir = "/data/app/org.example.wordgarden.apk";
		DaemonApplication app = DaemonApplication.instance;
		shadowOf(app.getPackageManager()).installPackage(info);

		// Delivered as the manifest's filter finds the receiver (see ManifestReceiversTest).
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.wordgarden"));
		// get(0) throws if no manifest receiver matches the intent; the explicit component then
		// sends it to that receiver alone.
		ActivityInfo receiver = app.getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo;
		app.sendBroadcast(new Intent(added).setComponent(new ComponentName(receiver.packageName, receiver.name)));
		// Lets the receiver run before reportAppActions reads the installed packages.
		AppRunner.idle();

		KInfocReporter.reportAppActions("push-7");
		// The report must carry the installed package, the version code 7 from the PackageInfo,
		// the push id passed in and action=1.
		assertTrue(AppRunner.idleUntil(() -> reported("mobint_m_app_run_action", "package=org.example.wordgarden",
				"action=1", "version_code=7", "push_id=push-7")));
	}
}
