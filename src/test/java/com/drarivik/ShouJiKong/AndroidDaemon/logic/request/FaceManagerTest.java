/*
 * Checks that an image queued with FaceManager.enqueue is fetched over HTTP and written to the
 * file it was given, and that the callback hands back the tag it was queued under. The tests in
 * this class share one MarketServer, which StandInNet starts before the application. Each test
 * then begins with a new FaceManager, and ServerUrls is put back after each test and after the
 * class. The expected bytes are first read from the same server path, so the check holds for
 * whatever image the server serves.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import stubs.market.MarketServer;

/** Image loading asks FaceManager for a picture and finds its bytes in the file cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DaemonApplication.class)
public class FaceManagerTest {
	private static MarketServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInNet.start();
	}

	/**
	 * Results that earlier tests left in flight never come back once the main looper is reset, and
	 * their slots stay taken in the FaceManager they share; each test starts with a new one.
	 */
	@Before
	public void freshManager() {
		ReflectionHelpers.setStaticField(FaceManager.class, "instance", null);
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
	public void imageLandsInTheFileCache() throws Exception {
		// The image host named in the code is reached on the stand-in under its own name.
		InputStream in = new URL(server.getBaseUrl() + "static.images.example/icons/7.png").openStream();
		byte[] png = in.readAllBytes();
		in.close();
		// FileCache writes only with enough free space on the data partition.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		File target = new File(DaemonApplication.instance.getCacheDir(), "icons/7.png");
		// The icons directory under the cache dir is made here, before the manager is handed the
		// file.
		target.getParentFile().mkdirs();
		// One-element arrays let the anonymous callback pass values out, because captured locals
		// must be effectively final.
		final String[] tag = new String[1];
		final NetTestApp.Result result = new NetTestApp.Result();

		FaceManager.getInstance().enqueue(new ImageCallback() {
			@Override
			public void onResponse(String t, Response response) {
				tag[0] = t;
				result.onResult(0, response);
			}
		}, "7", "http://static.images.example/icons/7.png", target, null);
		// Pumps the main looper until the callback has stored a response or 10 s pass; on a
		// timeout result.response stays null and the checks below fail.
		NetTestApp.idleUntil(result);

		assertEquals("7", tag[0]);
		assertEquals(ResponseCode.Succeed, result.response.getResponseCode());
		assertArrayEquals(png, Files.readAllBytes(target.toPath()));
	}
}
