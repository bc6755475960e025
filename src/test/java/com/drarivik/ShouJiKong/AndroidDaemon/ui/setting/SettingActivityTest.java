/*
 * Drives the settings screen against the MarketServer that StandIn.start returns. Two switches
 * must write through to AppPrefs, and the update check is followed from the offer popup to the
 * downloaded APK. checkForUpdate clicks the check button and waits for the offer. takeTheOffer
 * accepts it and waits for the download listener to report the end, so tests call them in that
 * order. The corrupted-APK test puts a local HttpServer in front of the APK, and the forced-update
 * test runs a second MarketServer whose data has upForce set to 1.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.drarivik.ShouJiKong.AndroidDaemon.AppRunner;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.UpgradeController;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.UpgradeInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.RequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.StandInNet;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.AboutActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.StandIn;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

import stubs.market.MarketServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = DaemonApplication.class)
public class SettingActivityTest {
	/**
	 * Its base URL is where the corrupting HttpServer forwards each request.
	 */
	private static MarketServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandIn.start();
	}

	/**
	 * Results that earlier tests left in flight never come back once the main looper is reset, and
	 * their slots stay taken in the RequestManager they share; each test starts with a new one.
	 */
	@Before
	public void freshRequests() {
		ReflectionHelpers.setStaticField(RequestManager.class, "instance", null);
	}

	private static ActivityController<SettingActivity> openSettings() {
		// Screen number 10. The controller is returned so a test can run the rest of the lifecycle
		// itself.
		return Robolectric.buildActivity(SettingActivity.class, StandIn.screenIntent(10, null)).setup();
	}

	private static boolean checked(SettingActivity activity, int id) {
		// The switch's checked field is private and read by reflection; the generic result is
		// unboxed to boolean.
		return ReflectionHelpers.getField(activity.findViewById(id), "checked");
	}

	@Test
	public void switchKeepsItsValueAcrossARestart() {
		ActivityController<SettingActivity> first = openSettings();
		// The switch starts on. One click on its row flips it, and the activity is destroyed
		// before a new one is built, so the second read can only come from what was saved.
		assertTrue(checked(first.get(), R.id.setting_delfile));
		first.get().findViewById(R.id.setting_delfile_layout).performClick();
		first.pause().stop().destroy();

		SettingActivity second = openSettings().get();
		assertFalse(AppPrefs.isDeleteApkAfterSetup());
		assertFalse(checked(second, R.id.setting_delfile));
	}

	@Test
	public void tappingTheImageSwitchItselfFlipsImageDisplay() {
		SettingActivity activity = openSettings().get();
		// Compared with the value read before the click, so the check holds whichever way the
		// setting started.
		boolean before = AppPrefs.isImgDisplay();
		activity.findViewById(R.id.setting_ad).performClick();
		assertEquals(!before, AppPrefs.isImgDisplay());
		assertEquals(!before, checked(activity, R.id.setting_ad));
	}

	/** Checks for an update and waits for the offer; returns the popup's view. */
	private static View checkForUpdate(SettingActivity activity) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity.findViewById(R.id.scan_update_button).performClick();
		// Waits for both the dialog and its updateInfo, so the popup is read only once the offer
		// has come back.
		assertTrue(AppRunner.idleUntil(() -> activity.updateDialog != null
				&& ReflectionHelpers.getField(activity.updateDialog, "updateInfo") != null));
		PopupWindow popup = ReflectionHelpers.getField(activity.updateDialog, "popupWindow");
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	/** Takes the offer on screen and waits for the download to end; returns the installer started. */
	private static Intent takeTheOffer(View popup) throws Exception {
		// Here dialog_laterBtn is the button labelled with update_btn_update, and clicking it
		// starts the download.
		popup.findViewById(R.id.dialog_laterBtn).performClick();
		boolean[] ended = new boolean[1];
		// Added after the click. The |= means that once a status of 3 is seen, later calls can't
		// clear ended.
		UpgradeController.getInstance().addDownloadListener((status, progress) -> ended[0] |= status == 3);
		assertTrue(AppRunner.idleUntil(() -> ended[0]));
		// Null when nothing was started, which the corrupted-APK test checks.
		return shadowOf(DaemonApplication.instance).getNextStartedActivity();
	}

	@Test
	public void updateCheckDownloadsTheNewVersionAndOpensTheInstaller() throws Exception {
		SettingActivity activity = openSettings().get();
		View popup = checkForUpdate(activity);
		assertEquals(activity.getString(R.string.update_btn_update),
				((Button) popup.findViewById(R.id.dialog_laterBtn)).getText().toString());
		Intent installer = takeTheOffer(popup);

		assertNotNull(installer);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer must point at AppUpgradeManager's APK path. The file must match the
		// offer's CRC, written the way Long.toHexString gives it: lowercase hex without leading
		// zeros.
		File apk = new File(AppUpgradeManager.getApkPath());
		assertEquals(apk.getPath(), installer.getData().getPath());
		CRC32 crc = new CRC32();
		crc.update(Files.readAllBytes(apk.toPath()));
		assertEquals(UpgradeController.getInstance().getUpgradeInfo().getCrc(), Long.toHexString(crc.getValue()));
	}

	@Test
	public void aCorruptedApkFailsItsCrcCheckAndIsNotInstalled() throws Exception {
		// Passes the stand-in's APK on with one byte changed.
		AtomicInteger apkTries = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back from getAddress when the URL
		// is rewritten.
		HttpServer corrupting = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		corrupting.createContext("/", exchange -> {
			byte[] body;
			// The request path, minus its leading slash, is appended to the server's base URL, so
			// that URL has to end with a slash.
			try (InputStream in = new URL(server.getBaseUrl() + exchange.getRequestURI().getPath().substring(1)).openStream()) {
				body = in.readAllBytes();
			}
			apkTries.incrementAndGet();
			// Flipping the lowest bit of the middle byte keeps the length the same, so only the
			// CRC shows the file is wrong.
			body[body.length / 2] ^= 1;
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		corrupting.start();
		try {
			View popup = checkForUpdate(openSettings().get());
			UpgradeInfo offer = UpgradeController.getInstance().getUpgradeInfo();
			// Only the host and port of the offered URL change; the path is kept, so the proxy
			// fetches the same APK.
			offer.setApkUrl("http://127.0.0.1:" + corrupting.getAddress().getPort() + new URL(offer.getApkUrl()).getPath());
			// No installer is started, and the proxy served the APK three times, so the download
			// was tried three times before it ended.
			assertNull(takeTheOffer(popup));
			assertEquals(3, apkTries.get());
		} finally {
			corrupting.stop(0);
		}
	}

	@Test
	public void aForcedUpdateRefusedSendsTheAppToTheBackground() throws Exception {
		// The class's data with "upForce": 0 replaced by 1. If that exact text isn't found,
		// replace changes nothing and the offer stays optional.
		Path forcedData = Files.createTempFile("forced", ".json");
		Files.write(forcedData, new String(Files.readAllBytes(Paths.get("stubs", "data", "market.json")),
				StandardCharsets.UTF_8).replace("\"upForce\": 0", "\"upForce\": 1").getBytes(StandardCharsets.UTF_8));
		// Port 0 and a temporary report log keep this server apart from the class's own.
		MarketServer forced = new MarketServer(0, forcedData, Files.createTempFile("reports", ".log"));
		forced.start();
		try {
			// Requests inside the block go to forced. The block returns null because its result
			// isn't used.
			StandInNet.through(forced.getBaseUrl(), () -> {
				// Opened first, so the refusal has a screen other than settings to act on.
				AboutActivity earlier = Robolectric.buildActivity(AboutActivity.class, StandIn.screenIntent(0, null))
						.setup().get();
				SettingActivity activity = openSettings().get();
				View popup = checkForUpdate(activity);
				assertEquals(activity.getString(R.string.update_forced_ok_txt),
						((Button) popup.findViewById(R.id.dialog_closeBtn)).getText().toString());
				// A forced offer hides the later button and relabels the close button.
				assertEquals(View.GONE, popup.findViewById(R.id.dialog_laterBtn).getVisibility());

				// The title link finishes the earlier screen but leaves settings open.
				popup.findViewById(R.id.dialog_title_link).performClick();
				assertTrue(earlier.isFinishing());
				assertFalse(activity.isFinishing());
				return null;
			});
		} finally {
			forced.stop();
		}
	}
}
