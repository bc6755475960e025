package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;

import com.drarivik.common.kinfoc.MapPath;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import stubs.market.MarketServer;

/**
 * The stand-in server the settings, feedback and push screen tests share: started once per run,
 * with market.server pointed at it before DaemonApplication starts.
 */
public final class StandIn {
	private static MarketServer server = null;

	public static synchronized MarketServer start() throws Exception {
		if (server == null) {
			server = new MarketServer(0);
			server.setPollHoldSeconds(1);
			server.start();
		}
		// Again on every start: another test may have pointed market.server elsewhere or cleared it.
		System.setProperty(ServerUrls.SERVER_SETTING, server.getBaseUrl());
		return server;
	}

	/** The intent UiManager builds to open screen id with param from a plain activity. */
	public static Intent screenIntent(int id, Object param) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		UiManager.getInstance().startActivity(id, 1, param, new MapPath(), host);
		return shadowOf(host).getNextStartedActivity();
	}

	/** Runs the main looper until done holds, for at most ten seconds; returns whether it held. */
	public static boolean idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
