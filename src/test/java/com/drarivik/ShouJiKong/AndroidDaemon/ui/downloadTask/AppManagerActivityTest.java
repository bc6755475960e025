/*
 * Runs the manager tab of the program with two apps installed at version codes below those the
 * market offers. Setup resets the singletons and the database, mounts a card, connects Wi-Fi,
 * installs the apps, and starts the daemon service and the launcher in that order. Tests write
 * upgrade offers straight into the market table, open the manager as a notification would, and
 * poll the looper and real time until the lists and badge settle. They cover ignoring and
 * restoring an upgrade, the upgrade helper's showing flag, downloading all upgrades, and
 * uninstalling an app. Teardown destroys the service and clears DbManager's static database so the
 * next test opens its own.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService;
import com.drarivik.ShouJiKong.AndroidDaemon.AppRunner;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ViewID;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeHelperActivity;
import com.drarivik.common.kinfoc.MapPath;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The manager tab of the running program, with two apps installed at versions older than the
 * stand-in market offers: the upgrades, the downloads they start and the uninstall of an app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppRunner.ServedApp.class)
public class AppManagerActivityTest {

	/**
	 * The application of the current test; the packages and the network state are set on it.
	 */
	private Application app;
	/**
	 * Kept as a controller so open can pause it, give it a new intent and resume it.
	 */
	private ActivityController<MainTabActivity> launcher;
	private ServiceController<AppDaemonService> service;

	@BeforeClass
	public static void keepServerUrls() {
		AppRunner.saveServerUrls();
	}

	@Before
	public void start() {
		app = AppRunner.application();
		// The program's singletons outlive a test in this process: UiManager is made again for
		// this application, and the database is this application's.
		AppRunner.newSingletons();
		// Reloads after newSingletons so the database belongs to this test's application.
		DbManager.getInstance().reloadPlugin();
		// A mounted card and Wi-Fi let the downloads the tests start run at once.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Version codes 200 and 10 are below the offered codes 231 and 14, so both apps qualify
		// for an upgrade.
		install("org.example.pocketnotes", "Pocket Notes", 200);
		install("org.example.torchlight", "Torch Light", 10);
		AppRunner.allowEmbeddedActivities(app);
		service = AppRunner.startService(app);
		launcher = AppRunner.startLauncher(app);
	}

	@After
	public void finish() {
		service.destroy();
		// The next test's database is its own.
		ReflectionHelpers.setStaticField(DbManager.class, "dbUtils", null);
		AppRunner.restoreServerUrls();
	}

	private void install(String pkname, String label, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkname;
		info.versionCode = versionCode;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkname;
		info.applicationInfo.nonLocalizedLabel = label;
		// Makes the package visible to the package manager, with its label taken from
		// nonLocalizedLabel.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** The manager tab as a tap on a notification of this kind opens it. */
	private AppManagerActivity open(String from) {
		// Delivers the "from" extra as a new intent to the running launcher. In the tests,
		// UpgradeNotification lands on page 0 and DownloadingNotification on page 1.
		launcher.pause().newIntent(new Intent(app, MainTabActivity.class).putExtra("from", from)).resume();
		AppRunner.idle();
		return (AppManagerActivity) launcher.get().getLocalActivityManager().getCurrentActivity();
	}

	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		// 600 rounds of 50 ms of looper time and 50 ms of sleep allow about 30 s of each before
		// the test fails.
		for (int i = 0; i < 600; i++) {
			// The screens post some of their work with a delay, on the looper's own clock.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) {
				return;
			}
			// The real sleep gives background threads time to progress between looper advances.
			Thread.sleep(50);
		}
		fail("timed out: " + what);
	}

	private static ListAdapter adapter(View page, int listId) {
		ListAdapter a = ((ListView) page.findViewById(listId)).getAdapter();
		// Unwraps header adapters so that counts and indices refer to the items only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int indexOf(ListAdapter a, String pkname) {
		for (int i = 0; i < a.getCount(); i++) {
			if (pkname.equals(((ListAppBean) a.getItem(i)).getPkname())) {
				return i;
			}
		}
		// Returns -1 when no item has that package.
		return -1;
	}

	/** The row view that shows item i, laid out by the list. */
	private static View row(View page, int listId, int i) {
		ListView list = (ListView) page.findViewById(listId);
		// Gives null for an item whose row is not laid out.
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/**
	 * The upgrade table as the check leaves it for an installed app whose signature is the one the
	 * market's copy has: the stand-in's offer of stubs/data/market.json.
	 */
	private static void offer(int id, String pkname, String name, int versionCode, String newVersion,
			int newVersionCode, int size) {
		ListAppBean bean = new ListAppBean();
		bean.setId(id);
		bean.setPkname(pkname);
		bean.setName(name);
		bean.setVersion("1.0");
		bean.setVersioncode(versionCode);
		bean.setNewversion(newVersion);
		bean.setNewversioncode(newVersionCode);
		bean.setSize(size);
		bean.setLastUpdateTime("2024-03-18 10:00:00");
		bean.setUpgradeListbean(true);
		// The download URL points at AppRunner's running server, at apk/ followed by the package
		// and the new version code.
		bean.setDownloadUrl(AppRunner.startServer(0).getBaseUrl() + "apk/" + pkname + "_" + newVersionCode + ".apk");
		// Inserts or updates the bean in the market app list table through the named statement.
		DbManager.getInstance().execute("AppDbAdapter.UPGRADE_OR_INSERT_APP", bean, SQLType.OTHER, "TABLE_NAME_MARKETAPPLIST");
	}

	/** The upgrades page, opened by the upgrade notification, with the two offers. */
	private AppManagerActivity upgrades() throws InterruptedException {
		offer(1, "org.example.pocketnotes", "Pocket Notes", 200, "2.3.1", 231, 1843200);
		offer(2, "org.example.torchlight", "Torch Light", 10, "1.0.4", 14, 412672);
		AppManagerActivity manager = open("UpgradeNotification");
		// The upgrade notification opens the first page.
		assertEquals(0, manager.viewPager.getCurrentItem());
		View page = manager.pagerAdapter.getFragment(0).getView();
		// The adapter is null until the page loads, so the wait checks it before counting.
		await("two upgrades", () -> adapter(page, R.id.app_manage_list) != null
				&& adapter(page, R.id.app_manage_list).getCount() == 2);
		return manager;
	}

	@Test
	public void upgradesListBothAndIgnoreMovesOneDown() throws Exception {
		AppManagerActivity manager = upgrades();
		View page = manager.pagerAdapter.getFragment(0).getView();
		TextView badge = (TextView) manager.findViewById(R.id.download_badge);
		// The badge counts the upgrades that are not ignored.
		assertEquals("2", badge.getText().toString());
		ListAdapter list = adapter(page, R.id.app_manage_list);
		int torch = indexOf(list, "org.example.torchlight");
		assertTrue(indexOf(list, "org.example.pocketnotes") >= 0 && torch >= 0);

		// A tap on the row's lower part opens it; its ignore button then moves it to the end.
		row(page, R.id.app_manage_list, torch).findViewById(R.id.more_container).performClick();
		row(page, R.id.app_manage_list, torch).findViewById(R.id.more_btn).performClick();
		AppRunner.idle();
		// With two rows, moving to the end means index 1.
		assertEquals(1, indexOf(list, "org.example.torchlight"));
		View ignored = row(page, R.id.app_manage_list, 1);
		assertEquals(View.VISIBLE, ignored.findViewById(R.id.detail_btn).getVisibility());
		assertEquals(View.VISIBLE, ignored.findViewById(R.id.extra_container).getVisibility());
		// The badge updates later than the list, so the test waits for it.
		await("the badge without the ignored app", () -> "1".equals(badge.getText().toString()));

		// Un-ignoring brings it back among the upgrades.
		ignored.findViewById(R.id.detail_btn).performClick();
		AppRunner.idle();
		assertEquals(View.GONE, row(page, R.id.app_manage_list, 1).findViewById(R.id.extra_container).getVisibility());
		await("the badge with both apps", () -> "2".equals(badge.getText().toString()));
	}

	@Test
	public void upgradeHelperScreenShowsTheUpgradesWhileInFront() throws Exception {
		offer(1, "org.example.pocketnotes", "Pocket Notes", 200, "2.3.1", 231, 1843200);
		// Opens the helper with no param and an empty MapPath; its intent is then taken from the
		// launcher.
		UiManager.getInstance().startActivity(ViewID.ViewID_UPGRADE_HELPER, 1, null, new MapPath(), launcher.get());
		ActivityController<AppUpgradeHelperActivity> helper = Robolectric.buildActivity(AppUpgradeHelperActivity.class,
				shadowOf(launcher.get()).getNextStartedActivity()).setup();
		// The static flag holds while the helper is resumed and clears on pause.
		assertTrue(AppUpgradeHelperActivity.isShowing);
		await("the upgrade", () -> adapter(helper.get().findViewById(android.R.id.content), R.id.app_manage_list).getCount() == 1);
		helper.pause();
		assertFalse(AppUpgradeHelperActivity.isShowing);
	}

	@Test
	public void upgradeAllDownloadsBothToTheFinishedSection() throws Exception {
		AppManagerActivity manager = upgrades();
		manager.findViewById(R.id.upgrade_recommend_update_all).performClick();
		AppRunner.idle();
		// Confirms the update-all dialog with its right button.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();

		AppManagerActivity downloads = open("DownloadingNotification");
		// The downloading notification opens page 1.
		assertEquals(1, downloads.viewPager.getCurrentItem());
		View page = downloads.pagerAdapter.getFragment(1).getView();
		// The title of the finished section for a count of 2.
		String finished = app.getString(R.string.download_section_downloaded, 2);
		// The page moves its rows on the download broadcasts; it is not reloaded here.
		await("both downloads finished", () -> {
			ListAdapter list = adapter(page, R.id.download_list);
			return list != null && Arrays.asList(((DownloadListAdapter) list).getSections()).contains(finished);
		});
	}

	@Test
	public void uninstallSendsTheIntentAndTheRemovedAppLeavesTheList() throws Exception {
		// Tab 3 is the manager; right_tab then selects page 2, the installed user apps.
		launcher.get().switchTab(3);
		AppManagerActivity manager = (AppManagerActivity) launcher.get().getLocalActivityManager().getCurrentActivity();
		manager.findViewById(R.id.right_tab).performClick();
		View page = manager.pagerAdapter.getFragment(2).getView();
		await("the user's apps", () -> adapter(page, android.R.id.list) != null
				&& indexOf(adapter(page, android.R.id.list), "org.example.torchlight") >= 0);
		ListAdapter list = adapter(page, android.R.id.list);
		// Recorded so the test can check that exactly one row goes away.
		int count = list.getCount();

		// Ticks the row so the uninstall button acts on that app.
		row(page, android.R.id.list, indexOf(list, "org.example.torchlight")).findViewById(R.id.checkbox_area).performClick();
		page.findViewById(R.id.btn_uninstall).performClick();
		AppRunner.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		// The delete intent is started from the application context, so it is read from the
		// application's shadow.
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:org.example.torchlight", delete.getDataString());

		// Removes the package first, so the list no longer finds the app when it reloads on the
		// broadcast.
		shadowOf(app.getPackageManager()).deletePackage("org.example.torchlight");
		// Sent to the receiver the manifest's filter finds: Robolectric's own delivery drops the
		// filter's package: scheme.
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.torchlight"));
		ActivityInfo receiver = app.getPackageManager().queryBroadcastReceivers(removed, 0).get(0).activityInfo;
		app.sendBroadcast(removed.setComponent(new ComponentName(receiver.packageName, receiver.name)));
		AppRunner.idle();
		// The same adapter instance is updated in place, so its count drops by one.
		assertEquals(count - 1, list.getCount());
		assertEquals(-1, indexOf(list, "org.example.torchlight"));
		// With nothing ticked, the uninstall button is disabled.
		assertFalse(page.findViewById(R.id.btn_uninstall).isEnabled());
	}
}
