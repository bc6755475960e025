/*
 * Keeps the ServerUrls values found when start runs and writes them back later. resetPaths
 * restores only cdnPath and mobilePath. restore also restores localServer and the server system
 * property, and clears the property if none was set. start overwrites the saved values on every
 * call, so a class must call it before anything in its run changes ServerUrls. through swaps
 * localServer for the length of one callable.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import com.drarivik.ShouJiKong.AndroidDaemon.AppRunner;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;

import java.util.concurrent.Callable;

import org.robolectric.util.ReflectionHelpers;

import stubs.market.MarketServer;

/**
 * The stand-in server of stubs/ for the request and download tests (AppRunner's, one per run). start
 * (from @BeforeClass) points market.server at it before DaemonApplication starts. Every
 * DaemonApplication.onCreate prefixes ServerUrls' paths again, so resetPaths (from @After) puts
 * them back, and restore (from @AfterClass) hands ServerUrls and market.server back as they were.
 */
public final class StandInNet {
	/**
	 * The values as they were when start last ran; they are null until then, so calling resetPaths
	 * before start writes nulls.
	 */
	private static String cdnPath, mobilePath, localServer, setting;

	public static synchronized MarketServer start() throws Exception {
		cdnPath = ServerUrls.cdnPath;
		mobilePath = ServerUrls.mobilePath;
		localServer = ReflectionHelpers.getStaticField(ServerUrls.class, "localServer");
		setting = System.getProperty(ServerUrls.SERVER_SETTING);
		return AppRunner.startServer(0);
	}

	public static void resetPaths() {
		ServerUrls.cdnPath = cdnPath;
		ServerUrls.mobilePath = mobilePath;
	}

	public static void restore() {
		resetPaths();
		ReflectionHelpers.setStaticField(ServerUrls.class, "localServer", localServer);
		// A property that was unset is cleared rather than set to null, since System.setProperty
		// rejects a null value.
		if (setting == null) {
			System.clearProperty(ServerUrls.SERVER_SETTING);
		} else {
			System.setProperty(ServerUrls.SERVER_SETTING, setting);
		}
	}

	/** Sends the requests that body makes to base instead of the stand-in. */
	public static void through(String base, Callable<Void> body) throws Exception {
		// The value in place now is kept, not the one saved by start, so calls can nest and the
		// caller's own setting comes back afterwards.
		Object standIn = ReflectionHelpers.getStaticField(ServerUrls.class, "localServer");
		ReflectionHelpers.setStaticField(ServerUrls.class, "localServer", base);
		try {
			body.call();
		} finally {
			ReflectionHelpers.setStaticField(ServerUrls.class, "localServer", standIn);
		}
	}
}
