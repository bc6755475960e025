/*
 * Gives the settings, feedback and push tests one shared MarketServer and the intents UiManager
 * would send. start reuses AppRunner's server and sets its poll hold to one second, so a push poll
 * gets an empty answer after that time. screenIntent uses a plain Activity as a throwaway host,
 * asks UiManager to open screen id with param, and returns the intent it recorded without
 * launching the target.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drarivik.ShouJiKong.AndroidDaemon.AppRunner;
import com.drarivik.common.kinfoc.MapPath;

import org.robolectric.Robolectric;

import stubs.market.MarketServer;

/**
 * The stand-in server the settings, feedback and push screen tests share, with market.server
 * pointed at it before DaemonApplication starts.
 */
public final class StandIn {
	/** The run's one stand-in (AppRunner's), answering an empty push poll after a second. */
	public static synchronized MarketServer start() throws Exception {
		MarketServer server = AppRunner.startServer(0);
		server.setPollHoldSeconds(1);
		return server;
	}

	/** The intent UiManager builds to open screen id with param from a plain activity. */
	public static Intent screenIntent(int id, Object param) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		UiManager.getInstance().startActivity(id, 1, param, new MapPath(), host);
		return shadowOf(host).getNextStartedActivity();
	}
}
