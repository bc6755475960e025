/*
 * Runs the whole program once so a person can look at it, without asserting anything. With Wi-Fi
 * set, it starts the launcher through AppRunner, lets two seconds of server replies arrive, prints
 * the launcher's tab and visible text, and saves the decor view as a PNG. It then builds any
 * activity the launcher started by itself and prints that screen's text too. The class Config
 * gives a fixed 360 by 640 dp screen, and native graphics mode draws real pixels for the picture.
 */
package com.drarivik.ShouJiKong.AndroidDaemon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;

import java.io.File;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The start command (see the README): the stand-in server, then the program from its launcher,
 * pointed at the server by the setting market.server. It prints what the launcher shows and
 * writes a PNG of it to the file named by start.png, then prints any screen the launcher opened by
 * itself. Only runs when start.png is given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppRunner.ServedApp.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@BeforeClass
	public static void onlyWhenAsked() {
		// A failed assumption in BeforeClass marks every test in the class as skipped rather than
		// failed, so ordinary test runs pass over it.
		Assume.assumeTrue(System.getProperty("start.png") != null);
	}

	@Test
	public void start() throws Exception {
		System.out.println("stand-in server: " + System.getProperty(ServerUrls.SERVER_SETTING));
		// On Wi-Fi, as a phone at home is (Robolectric's own default is mobile data).
		ConnectivityManager network = (ConnectivityManager) AppRunner.application().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Set before startProgram, so the launcher's first network checks already see Wi-Fi.
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MainTabActivity launcher = AppRunner.startProgram();
		// Let the tab's first requests come back from the server.
		AppRunner.idleFor(2000);

		// The launcher hosts its tabs through a LocalActivityManager; null means no tab activity
		// has been started yet, printed as none.
		Activity tab = launcher.getLocalActivityManager().getCurrentActivity();
		System.out.println("launcher: " + launcher.getClass().getName());
		System.out.println("current tab: " + (tab == null ? "none" : tab.getClass().getName()));
		View root = launcher.getWindow().getDecorView();
		System.out.println("tab bar: " + AppRunner.visibleTexts(launcher.findViewById(R.id.maintab_tab_bar)));
		System.out.println("shows: " + AppRunner.visibleTexts(root));

		// The same property gated the class in onlyWhenAsked, so it is never null here.
		File png = new File(System.getProperty("start.png"));
		AppRunner.writePng(root, png);
		System.out.println("screenshot: " + png.getAbsolutePath());

		// A screen the launcher opened by itself (on the first run, the need list).
		Intent opened = shadowOf(launcher).getNextStartedActivity();
		// Robolectric only records a started activity without launching it, so the screen is built
		// here from the recorded intent, extras included.
		if (opened != null) {
			Activity screen = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName())
					.asSubclass(Activity.class), opened).setup().get();
			// The opened screen gets the same two seconds for its own requests before its text is
			// read.
			AppRunner.idleFor(2000);
			System.out.println("then opened: " + screen.getClass().getName());
			System.out.println("it shows: " + AppRunner.visibleTexts(screen.getWindow().getDecorView()));
		}
	}
}
