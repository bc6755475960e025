/*
 * Follows a push from the server to the screen it opens. StandIn.start brings up the server, and
 * connect starts the daemon service and a new PushService connection. Pushes then arrive as
 * notifications whose content intents carry a parameter map. pushed waits for the first such map,
 * and each screen test builds its activity with that map through StandIn.screenIntent, as tapping
 * the notification would. The last test checks the push record table instead of a screen.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService;
import com.drarivik.ShouJiKong.AndroidDaemon.AppRunner;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecordBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushService;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.RequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.StandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pushes from the stand-in, as the daemon service receives them, open the app list and the web
 * page through the parameters their notifications carry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DaemonApplication.class)
public class PushScreensTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	/**
	 * The daemon service, then the connection UiManager opens when the app comes to the front. A
	 * connection left by an earlier test (its poll waiting on that test's main looper) is closed
	 * and dropped first, so a new poll starts and every push is sent again. The RequestManager is
	 * new too: results earlier tests left in flight never come back, and their slots stay taken.
	 */
	@Before
	public void connect() {
		// Nulled before the service and the push connection start, so the requests they make go to
		// a new RequestManager.
		ReflectionHelpers.setStaticField(RequestManager.class, "instance", null);
		Robolectric.buildService(AppDaemonService.class).create();
		PushService push = PushService.getInstance(DaemonApplication.instance);
		push.stop();
		// Cleared only after stop has closed the connection, so start runs with no connection
		// held.
		ReflectionHelpers.setField(push, "connection", null);
		push.start();
	}

	/** The parameter map under key in the first push notification that carries one. */
	@SuppressWarnings("unchecked")
	private static HashMap<String, String> pushed(String key) throws Exception {
		NotificationManager manager = (NotificationManager) DaemonApplication.instance
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A one-slot array, because the lambda can't assign a local variable; it holds the map the
		// check found.
		Serializable[] found = new Serializable[1];
		// The result of idleUntil is not checked here. If it gives up, found stays null and the
		// assertNotNull below names the missing key.
		AppRunner.idleUntil(() -> {
			for (Notification notification : shadowOf(manager).getAllNotifications()) {
				// Notifications without a content intent are skipped. Of the rest, only intents
				// marked as from PushNotification count, and the extra is stored inside the
				// condition, so the first match wins.
				if (notification.contentIntent != null) {
					Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
					if ("PushNotification".equals(intent.getStringExtra("from"))
							&& (found[0] = intent.getSerializableExtra(key)) != null) {
						return true;
					}
				}
			}
			return false;
		});
		assertNotNull("no push notification with " + key, found[0]);
		// Only the HashMap part of the cast is checked at run time. A value of another type fails
		// here with a ClassCastException.
		return (HashMap<String, String>) found[0];
	}

	@Test
	public void listPushOpensTheAppsAtItsDataPathWithDownloadButtons() throws Exception {
		// The map the notification carried is passed as screen number 19's extras, so the title
		// shown comes from the push.
		HashMap<String, String> template = pushed("everychoiceTemplate");
		PushListTemplateAct activity = Robolectric.buildActivity(PushListTemplateAct.class,
				StandIn.screenIntent(19, template)).setup().get();

		assertEquals(template.get("title"), ((TextView) activity.findViewById(R.id.header_top_title)).getText().toString());
		assertTrue(AppRunner.idleUntil(() -> activity.adapter.getCount() > 0));
		// The list is awaited until its first load, and must then hold exactly 5 apps.
		assertEquals(5, activity.adapter.getCount());
		// Row 0 is built fresh, with no recycled view and no parent. It must carry the
		// top-download text and the name of the adapter's first app.
		View top = activity.adapter.getView(0, null, null);
		assertEquals(activity.getString(R.string.push_text_download_top),
				((TextView) top.findViewById(R.id.push_text_downapp_top)).getText().toString());
		assertEquals(activity.adapter.appList.get(0).getName(), ((TextView) top.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void pagePushOpensItsWebPage() throws Exception {
		HashMap<String, String> template = pushed("webviewTemplate");
		PushWebViewTemplateAct activity = Robolectric.buildActivity(PushWebViewTemplateAct.class,
				StandIn.screenIntent(20, template)).setup().get();

		String pageUrl = template.get("pageUrl");
		assertEquals(pageUrl, shadowOf(activity.webView).getLastLoadedUrl());
		assertEquals(template.get("title"), ((TextView) activity.findViewById(R.id.banner_title_txt)).getText().toString());
		String page;
		// The page URL is also fetched directly, to show that the server returns a page whose h1
		// is the pushed title.
		try (InputStream in = new URL(pageUrl).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page, page.contains("<h1>" + template.get("title") + "</h1>"));

		// Robolectric's WebView loads nothing, so onPageFinished is called by hand on the client
		// the activity set. After it the web view shows and the loading view is hidden.
		shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, pageUrl);
		assertEquals(View.VISIBLE, activity.webView.getVisibility());
		assertEquals(View.INVISIBLE, activity.loadingView.getVisibility());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pushBecomesAPushRecord() throws Exception {
		// The record is written some time after a push arrives, so the query is retried while the
		// loopers idle. It passes once any row returned for "10001" has the title New this week.
		assertTrue(AppRunner.idleUntil(() -> {
			for (PushRecordBean record : (ArrayList<PushRecordBean>) DbManager.getInstance().execute(
					"PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE", "10001", SQLType.QUERY, "TABLE_NAME_PUSHRECORDLIST")) {
				if ("New this week".equals(record.getTitle())) {
					return true;
				}
			}
			return false;
		}));
	}
}
