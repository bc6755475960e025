package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppTaskHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.StandInNet;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.market.MarketServer;

/** Downloads through AppDownloadManager from the stand-in server, then the system installer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DaemonApplication.class)
public class AppDownloadManagerTest {

	/** A screen on top, for the dialogs. */
	public static class Screen extends BasicActivity {
	}

	private static final String DOWNLOADS = "TABLE_NAME_MARKETDOWNLOADINGAPPLIST";

	private static MarketServer server;
	private Context context;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInNet.start();
	}

	@AfterClass
	public static void restore() {
		StandInNet.restore();
	}

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		DbManager.getInstance().reloadPlugin();
	}

	@After
	public void resetPaths() {
		StandInNet.resetPaths();
	}

	private void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/** An app of stubs/data/market.json as the lists give it. */
	private ListAppBean app(int id, String pkname, int versionCode, int size) {
		ListAppBean bean = new ListAppBean();
		bean.setId(id);
		bean.setName(pkname);
		bean.setPkname(pkname);
		bean.setVersioncode(versionCode);
		bean.setSize(size);
		bean.setDownloadUrl(server.getBaseUrl() + "apk/" + pkname + "_" + versionCode + ".apk");
		return bean;
	}

	private DownloadInfo row(int id) {
		return (DownloadInfo) DbManager.getInstance().execute("DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID",
				id, SQLType.QUERY, DOWNLOADS);
	}

	/** Runs the main looper until the installer is asked for the file. */
	private Intent awaitInstaller() throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null)
				return intent;
			Thread.sleep(50);
		}
		return null;
	}

	private byte[] served(ListAppBean bean) throws Exception {
		InputStream in = new URL(bean.getDownloadUrl()).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	@Test
	public void downloadOnWifiFinishesAndOpensTheInstaller() throws Exception {
		ListAppBean bean = app(2, "org.example.torchlight", 14, 412672);
		AppDownloadManager.getInstance().startDownload(bean, null, null);

		Intent install = awaitInstaller();
		assertNotNull(install);
		File apk = new File(ApkPathHelper.buildApkPath(bean));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals(412672, apk.length());
		DownloadInfo info = row(2);
		assertEquals(2, info.getDownloadstate());
		assertEquals(100, info.getProgress());
	}

	@Test
	public void downloadStartedAsTheQueueEmptiesIsDownloadedToo() throws Exception {
		final ListAppBean second = app(7, "org.example.maillite", 193, 1228800);
		IndexListener startsSecond = new IndexListener() {
			@Override
			public void onPositionChanged(int index) {
				// Called on the queue's thread as it finds the queue empty.
				if (index == 0 && row(7) == null)
					AppDownloadManager.getInstance().startDownload(second, null, null);
			}
		};
		AppDownloadManager.getInstance().addListener(startsSecond);
		try {
			AppDownloadManager.getInstance().startDownload(app(2, "org.example.torchlight", 14, 412672), null, null);

			assertNotNull(awaitInstaller());
			assertNotNull(awaitInstaller());
			assertEquals(1228800, new File(ApkPathHelper.buildApkPath(second)).length());
		} finally {
			AppDownloadManager.getInstance().removeListener(startsSecond);
		}
	}

	@Test
	public void pausedDownloadResumesFromItsOffset() throws Exception {
		ListAppBean bean = app(4, "org.example.unitswitch", 15, 563200);
		DownloadInfo paused = new DownloadInfo(bean);
		paused.setDownloadstate(1);
		paused.setStartPos(100000);
		paused.setProgress(17);
		DbManager.getInstance().execute("DownloadingAppDbAdapter.INIT_DOWNLOAD_APP", paused, SQLType.INSERT, DOWNLOADS);
		File apk = new File(ApkPathHelper.buildDownloadPath(paused));
		apk.getParentFile().mkdirs();
		FileOutputStream part = new FileOutputStream(apk);
		part.write(new byte[100000]);
		part.close();

		AppDownloadManager.getInstance().startDownload(bean, null, null);

		assertNotNull(awaitInstaller());
		byte[] got = Files.readAllBytes(apk.toPath());
		byte[] all = served(bean);
		assertEquals(563200, got.length);
		// The first 100000 bytes are the ones already on disk, the rest came from the offset on.
		assertArrayEquals(new byte[100000], Arrays.copyOf(got, 100000));
		assertArrayEquals(Arrays.copyOfRange(all, 100000, all.length), Arrays.copyOfRange(got, 100000, got.length));
	}

	@Test
	public void onMobileDataTheDownloadWaitsForTheDialog() throws Exception {
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		Robolectric.buildActivity(Screen.class).setup();
		ListAppBean bean = app(12, "org.example.sudokudaily", 512, 716800);

		AppDownloadManager.getInstance().startDownload(bean, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(row(12));

		dialog.findViewById(R.id.btn_right).performClick();
		assertNotNull(awaitInstaller());
		assertEquals(716800, new File(ApkPathHelper.buildApkPath(bean)).length());
		assertEquals(2, row(12).getDownloadstate());
	}

	@Test
	public void rootModeWithoutSuFallsBackToTheInstaller() throws Exception {
		File apk = new File(context.getFilesDir(), "downloaded.apk");
		Files.write(apk.toPath(), new byte[64]);
		ApkPathHelper.debugMode = true;

		AppTaskHelper.installDownloadedApk(context, new InstallInfo(5, apk.getPath(), null));

		Intent install = awaitInstaller();
		assertEquals(apk.getPath(), install.getData().getPath());
		assertFalse(ApkPathHelper.debugMode);
	}

	@Test
	public void uninstallAsksTheSystem() {
		ListAppBean bean = new ListAppBean();
		bean.setPkname("org.example.torchlight");
		AppTaskHelper.uninstallApp(context, bean, null);

		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, intent.getAction());
		assertEquals("package:org.example.torchlight", intent.getDataString());
	}
}
