/*
 * Starts the program roughly as a device would: the AppRunner.ServedApp application, then
 * AppDaemonService, then MainTabActivity as the launcher, whose tab screens run inside its
 * LocalActivityManager. The tests tap a tab, feed notification intents to onNewIntent and open the
 * menu, then check which activity is current or which one was started next. ServerUrls is saved
 * once per class and restored after each test. The service is started before the launcher, and the
 * first test expects UiManager to hold that same service.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;

import com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService;
import com.drarivik.ShouJiKong.AndroidDaemon.AppRunner;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.CatalogActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.AppManagerActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.push.PushWebViewTemplateAct;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.RecommendationAppActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.setting.SettingActivity;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The program as it starts: DaemonApplication, the service it asks for, and the launcher the
 * manifest names, with its tabs running inside it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppRunner.ServedApp.class)
public class MainTabActivityTest {

	private Application app;
	private AppDaemonService service;
	private MainTabActivity launcher;

	@BeforeClass
	public static void keepServerUrls() {
		AppRunner.saveServerUrls();
	}

	@Before
	public void start() {
		app = AppRunner.application();
		AppRunner.allowEmbeddedActivities(app);
		// get() returns the service object itself, which is kept to compare with UiManager's and
		// to stop it after the test.
		service = AppRunner.startService(app).get();
		launcher = AppRunner.startLauncher(app).get();
	}

	/** Stopping the service ends its push thread, which would go on polling after the test. */
	@After
	public void stop() throws InterruptedException {
		AppRunner.idleFor(1000);
		service.onDestroy();
		AppRunner.restoreServerUrls();
	}

	@Test
	public void startsOnTheFirstTabAndSwitchesOnATap() {
		Activity tab = launcher.getLocalActivityManager().getCurrentActivity();
		assertTrue(tab instanceof RecommendationAppActivity);
		// A parent equal to the launcher shows that the tab runs embedded in it rather than as an
		// activity of its own.
		assertSame(launcher, tab.getParent());
		// UiManager bound the running service through DaemonBinder.
		assertSame(service, UiManager.getInstance().daemonService);

		launcher.findViewById(R.id.maintab_tab_catalog).performClick();
		// Runs the work the click left pending before the current tab is read.
		AppRunner.idle();

		tab = launcher.getLocalActivityManager().getCurrentActivity();
		assertTrue(tab instanceof CatalogActivity);
		assertSame(launcher, tab.getParent());
		// Only the tapped tab is marked as selected; the first tab loses its mark.
		assertTrue(launcher.findViewById(R.id.maintab_tab_catalog).isSelected());
		assertFalse(launcher.findViewById(R.id.maintab_tab_recommendation).isSelected());
	}

	@Test
	public void notificationsOpenTheManagerTabOrThePushPage() {
		launcher.onNewIntent(new Intent(app, MainTabActivity.class).putExtra("from", "DownloadedNotification"));
		assertTrue(launcher.getLocalActivityManager().getCurrentActivity() instanceof AppManagerActivity);

		HashMap<String, String> page = new HashMap<String, String>();
		// Robolectric only records the started intent, so this page is never loaded and its
		// address need not answer.
		page.put("pageUrl", "http://127.0.0.1/page.html");
		launcher.onNewIntent(new Intent(app, MainTabActivity.class).putExtra("from", "PushNotification")
				.putExtra("webviewTemplate", page));
		Intent opened = shadowOf(launcher).getNextStartedActivity();
		assertEquals(PushWebViewTemplateAct.class.getName(), opened.getComponent().getClassName());
		// The map arrives under a different key, SerializableParam, and compares equal entry by
		// entry.
		assertEquals(page, opened.getSerializableExtra("SerializableParam"));
	}

	@Test
	public void menuOpensTheSettings() {
		launcher.showMenu(true);
		AppRunner.idle();
		// menu is a private field read by reflection; its popupWindow is the window that is
		// actually shown.
		PopupWindow menu = ((BottomPopupWindow) ReflectionHelpers.getField(launcher, "menu")).popupWindow;
		assertTrue(menu.isShowing());

		// A tap on edit_menu_otp2 both closes the popup and starts SettingActivity, as the checks
		// below show.
		menu.getContentView().findViewById(R.id.edit_menu_otp2).performClick();
		AppRunner.idle();

		assertFalse(menu.isShowing());
		assertEquals(SettingActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}
}
