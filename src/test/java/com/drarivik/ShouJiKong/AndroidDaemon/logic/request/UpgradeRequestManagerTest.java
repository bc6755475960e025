/*
 * Checks UpgradeRequestManager.submit against the MarketServer. A list of installed apps goes out,
 * and the ResponseCallback receives the response together with the very list it was given. Only
 * apps the server holds in a newer version come back, as a list of lists of AppScanResult with one
 * inner list per app. The setup follows the other request tests: StandInNet starts the server
 * before the application, each test gets a new manager, and ServerUrls is put back after each test
 * and after the class.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import static org.junit.Assert.assertEquals;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppScanResult;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;

import java.util.ArrayList;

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

/** The upgrade check posts the installed apps and gets one patch entry per app with an update. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DaemonApplication.class)
public class UpgradeRequestManagerTest {
	private static MarketServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInNet.start();
	}

	/**
	 * Results that earlier tests left in flight never come back once the main looper is reset, and
	 * their slots stay taken in the UpgradeRequestManager they share; each test starts with a new one.
	 */
	@Before
	public void freshManager() {
		ReflectionHelpers.setStaticField(UpgradeRequestManager.class, "instance", null);
	}

	@After
	public void resetPaths() {
		StandInNet.resetPaths();
	}

	@AfterClass
	public static void restore() {
		StandInNet.restore();
	}

	@Test
	public void patchListComesBackToTheSubmitter() throws Exception {
		// The stand-in has a newer Pocket Notes (231) and the same Torch Light (14).
		ListAppBean notes = new ListAppBean();
		notes.setPkname("org.example.pocketnotes");
		notes.setVersioncode(200L);
		// The variable named maps holds Torch Light at the server's own version, 14, so that app
		// must get no entry.
		ListAppBean maps = new ListAppBean();
		maps.setPkname("org.example.torchlight");
		maps.setVersioncode(14L);
		ArrayList<ListAppBean> installed = new ArrayList<ListAppBean>();
		installed.add(notes);
		installed.add(maps);
		final NetTestApp.Result result = new NetTestApp.Result();
		// A one-element array lets the anonymous callback pass the list out, since captured locals
		// must be effectively final.
		final ArrayList<?>[] submitted = new ArrayList<?>[1];

		UpgradeRequestManager.getInstance().submit(new ResponseCallback() {
			@Override
			public void onResponse(Response response, ArrayList<ListAppBean> apps) {
				submitted[0] = apps;
				result.onResult(0, response);
			}
		}, installed);
		NetTestApp.idleUntil(result);

		// List equality compares element by element, so this shows the callback got back the
		// submitted apps in the same order.
		assertEquals(installed, submitted[0]);
		assertEquals(ResponseCode.Succeed, result.response.getResponseCode());
		ArrayList<ArrayList<AppScanResult>> found = (ArrayList<ArrayList<AppScanResult>>) result.response.getData();
		// Exactly one entry is expected: Pocket Notes at 200 is older than the server's 231, while
		// Torch Light at 14 matches the server's 14.
		assertEquals(1, found.size());
		assertEquals(231, found.get(0).get(0).getVersionCode());
		// The download address follows base URL, then apk/, then the package name, an underscore,
		// the version code and .apk.
		assertEquals(server.getBaseUrl() + "apk/org.example.pocketnotes_231.apk", found.get(0).get(0).getDownloadUrl());
	}
}
