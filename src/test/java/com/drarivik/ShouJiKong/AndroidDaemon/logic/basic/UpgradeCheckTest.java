package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService;
import com.drarivik.ShouJiKong.AndroidDaemon.AppRunner;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecordBean;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The upgrade check as the app runs it: the program started (the component loaded by
 * DaemonApplication, the service that listens for network changes), then Wi-Fi, against the
 * stand-in server, with three installed apps of which it has newer versions of two. The count is
 * the one the app keeps in its upgrade message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppRunner.ServedApp.class)
public class UpgradeCheckTest {

	private ServiceController<AppDaemonService> service;

	@BeforeClass
	public static void keepServerUrls() {
		AppRunner.saveServerUrls();
	}

	/** The upgrade settings are opened anew in each test, as in a new process. */
	@Before
	public void newProcess() throws Exception {
		ReflectionHelpers.setStaticField(Class.forName(
				"com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.AppUpgradePrefs"), "appUpgradePrefs", null);
	}

	@After
	public void stop() {
		service.destroy();
		AppRunner.restoreServerUrls();
	}

	@Test
	public void checkStoresTheNewerVersionsAndCountsThem() throws Exception {
		Context context = DaemonApplication.instance;
		PackageManager pm = context.getPackageManager();
		install(pm, "org.example.pocketnotes", 200);
		install(pm, "org.example.fileshelf", 300);
		install(pm, "org.example.maillite", 193);
		// Every installed package has a signature; Robolectric leaves the app's own without one.
		shadowOf(pm).getInternalMutablePackageInfo(context.getPackageName()).signatures = new Signature[] { new Signature("0a0b") };

		service = AppRunner.startService(AppRunner.application());
		AppUpgradeManager2 upgrade = AppUpgradeManager2.getInstance();
		onWifi(context);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		runUntilDone(upgrade);
		assertEquals("{org.example.fileshelf=320, org.example.pocketnotes=231}", upgradeTable());
		assertEquals(2, upgradeCount());

		DbManager.getInstance().execute("AppDbAdapter.INSERT_IGNORED_APP", "org.example.fileshelf", SQLType.INSERT,
				"TABLE_NAME_MARKETAPPLIST");
		upgrade.saveUpgradeNum(null, true);
		runUntilDone(upgrade);
		assertEquals(1, upgradeCount());

		// The next check, from the alarm the first one set: nothing new on the server.
		context.sendBroadcast(new Intent("android.net.jinshan.appupdate.alarm"));
		runUntilDone(upgrade);
		assertEquals("{org.example.fileshelf=320, org.example.pocketnotes=231}", upgradeTable());
		assertEquals(1, upgradeCount());
	}

	@Test
	public void checkThatCannotReachTheServerRunsUntilItsRetriesEnd() throws Exception {
		Context context = DaemonApplication.instance;
		PackageManager pm = context.getPackageManager();
		install(pm, "org.example.pocketnotes", 200);
		shadowOf(pm).getInternalMutablePackageInfo(context.getPackageName()).signatures = new Signature[] { new Signature("0a0b") };
		ServerSocket closed = new ServerSocket(0);
		String nowhere = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		closed.close();
		ReflectionHelpers.setStaticField(ServerUrls.class, "localServer", nowhere);
		ServerUrls.cdnPath = nowhere + "app/api/cdn/";

		service = AppRunner.startService(AppRunner.application());
		onWifi(context);
		AppUpgradeManager2 upgrade = AppUpgradeManager2.getInstance();
		upgrade.loadData(-1, false);
		// A new component arriving now is loaded once the check has ended, after the first try
		// and its three retries have failed.
		upgrade.reloadPlugin();
		runUntilDone(upgrade);

		int failed = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppUpgradeManager2"))
			if (item.msg.endsWith("network error!"))
				failed++;
		assertEquals(4, failed);
	}

	private static void onWifi(Context context) {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	private static void install(PackageManager pm, String pkg, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.versionName = String.valueOf(versionCode);
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
		info.signatures = new Signature[] { new Signature("0102030405") };
		shadowOf(pm).installPackage(info);
	}

	/** Package and offered version code of each row of the upgrade table. */
	private static String upgradeTable() {
		TreeMap<String, Long> rows = new TreeMap<String, Long>();
		for (ListAppBean bean : (ArrayList<ListAppBean>) DbManager.getInstance().execute(
				"AppDbAdapter.QUERY_ALL_UPGRADE_APP", null, SQLType.QUERY, "TABLE_NAME_MARKETAPPLIST")) {
			rows.put(bean.getPkname(), bean.getNewversioncode());
		}
		return rows.toString();
	}

	/** The number in the app's upgrade message (type 1). */
	private static int upgradeCount() {
		ArrayList<PushRecordBean> records = (ArrayList<PushRecordBean>) DbManager.getInstance().execute(
				"PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE", "1", SQLType.QUERY, "TABLE_NAME_PUSHRECORDLIST");
		return records.get(0).getNumber();
	}

	private static void runUntilDone(AppUpgradeManager2 upgrade) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		} while (upgrade.isRunning() && System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
