/*
 * Exercises the download, app-list and push-record tables through DbManager's string-keyed calls.
 * Each call names an adapter operation, a parameter, an SQLType and a table. setUp initialises
 * AppPrefs and reloads the component for every test, so each test starts in its own fresh files
 * directory. The asserts pin down the shapes callers rely on: a DownloadInfo or null for one row,
 * an ArrayList for many rows, a HashMap for ignored apps, and an Integer for counts of deleted
 * rows.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.dbms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecordBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The tables through DbManager as the app calls it: the component DBCompt is loaded by name from
 * the asset dex/dbcompt.jar through JarClassLoader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DbManagerTest.App.class)
public class DbManagerTest {

	/** The app object without the start-up work of DaemonApplication.onCreate. */
	public static class App extends DaemonApplication {
		@Override
		public void onCreate() {
			// Sets only the static instance, so code that reads DaemonApplication.instance finds
			// this app.
			instance = this;
		}
	}

	/**
	 * Table names travel as plain strings and must match the names the loaded component knows.
	 */
	private static final String DOWNLOADS = "TABLE_NAME_MARKETDOWNLOADINGAPPLIST";
	private static final String APPS = "TABLE_NAME_MARKETAPPLIST";
	private static final String PUSH = "TABLE_NAME_PUSHRECORDLIST";

	private DbManager db;

	@Before
	public void setUp() {
		AppPrefs.init();
		// getInstance hands back the same object in every test; the reload below is what points it
		// at this test's directory.
		db = DbManager.getInstance();
		// Each test has a new app and files directory; the component opens its database there.
		db.reloadPlugin();
	}

	/**
	 * Name equals package name, and the fixed size of 2048 is read back later as getFileSize and
	 * getSizeInt.
	 */
	private static ListAppBean app(int id, String pkname, long versioncode) {
		ListAppBean bean = new ListAppBean();
		bean.setId(id);
		bean.setPkname(pkname);
		bean.setName(pkname);
		bean.setVersioncode(versioncode);
		bean.setSize(2048L);
		return bean;
	}

	@Test
	public void componentIsLoaded() {
		// The only check is that the loaded component answers with a version of zero or more.
		assertTrue(db.getVersion() >= 0);
	}

	@Test
	public void downloadRowIsInsertedStoppedReadAndDeleted() {
		DownloadInfo info = new DownloadInfo(app(7, "com.example.seven", 3));
		// State 1 gives the stop update below something to change; the row is read back with state
		// 0.
		info.setDownloadstate(1);
		db.execute("DownloadingAppDbAdapter.INIT_DOWNLOAD_APP", info, SQLType.INSERT, DOWNLOADS);
		db.execute("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPID", 7, SQLType.UPDATA, DOWNLOADS);

		DownloadInfo read = (DownloadInfo) db.execute("DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID", 7,
				SQLType.QUERY, DOWNLOADS);
		assertEquals("com.example.seven", read.getPkname());
		assertEquals(0, read.getDownloadstate());
		// The 2048 comes from the bean's size through the DownloadInfo constructor.
		assertEquals(2048L, read.getFileSize());
		ArrayList<?> stopped = (ArrayList<?>) db.query("DownloadingAppDbAdapter.QUERY_DOWNLOAD_STOP_APP", null,
				SQLType.QUERY, DOWNLOADS);
		// Exactly one stopped row: the app just moved from state 1 to 0.
		assertEquals(1, stopped.size());

		db.execute("DownloadingAppDbAdapter.DEL_DOWNLOAD_APP_BY_APPID", 7, SQLType.DELETE, DOWNLOADS);
		// A query for a deleted id returns null, not an empty DownloadInfo.
		assertNull(db.execute("DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID", 7, SQLType.QUERY, DOWNLOADS));
		// Once no rows remain, the all-downloads query gives an empty list, not null.
		assertTrue(((ArrayList<?>) db.execute("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null,
				SQLType.QUERY, DOWNLOADS)).isEmpty());
	}

	@Test
	public void stopAllLeavesFinishedDownloads() {
		// One row downloading (state 1) and one finished (state 2), inserted in a single call as
		// an ArrayList.
		DownloadInfo running = new DownloadInfo(app(1, "com.example.one", 1));
		running.setDownloadstate(1);
		DownloadInfo done = new DownloadInfo(app(2, "com.example.two", 1));
		done.setDownloadstate(2);
		db.execute("DownloadingAppDbAdapter.INSERT_ALL_BY_ONETIME", new ArrayList<DownloadInfo>(Arrays.asList(running, done)),
				SQLType.INSERT, DOWNLOADS);

		// Stopping everything takes no parameter, so null is passed.
		db.execute("DownloadingAppDbAdapter.UPDATE_ALL_DOWNLOAD_STATUS_TO_STOP", null, SQLType.UPDATA, DOWNLOADS);

		// Row 1 went from 1 to 0 while row 2 kept 2, so finished downloads are left alone.
		assertEquals(0, ((DownloadInfo) db.execute("DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID", 1,
				SQLType.QUERY, DOWNLOADS)).getDownloadstate());
		assertEquals(2, ((DownloadInfo) db.execute("DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID", 2,
				SQLType.QUERY, DOWNLOADS)).getDownloadstate());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void upgradeListAndIgnoredAppsAreStoredAndReadBack() {
		db.execute("AppDbAdapter.UPGRADE_OR_INSERT_APP_ALL", new ArrayList<ListAppBean>(Arrays.asList(
				app(1, "com.example.one", 10), app(2, "com.example.two", 20))), SQLType.UPDATA, APPS);
		// The same package again replaces its row.
		db.execute("AppDbAdapter.UPGRADE_OR_INSERT_APP", app(1, "com.example.one", 11), SQLType.OTHER, APPS);

		// Still two rows after the second insert of com.example.one, and that package now reads 11
		// instead of 10, so the package name decides which row is replaced.
		ArrayList<ListAppBean> upgrades = (ArrayList<ListAppBean>) db.execute("AppDbAdapter.QUERY_ALL_UPGRADE_APP",
				null, SQLType.QUERY, APPS);
		assertEquals(2, upgrades.size());
		ListAppBean one = (ListAppBean) db.execute("AppDbAdapter.QUERY_APP_BY_PACKAGENAME", "com.example.one",
				SQLType.QUERY, APPS);
		assertEquals(11L, one.getVersioncode());
		// getSizeInt returns the stored size 2048 as a long.
		assertEquals(2048L, one.getSizeInt());
		// CAppEventReceiver unboxes the count of deleted rows.
		assertEquals(Integer.valueOf(1), db.execute("AppDbAdapter.DELETE_APP_FROM_MARKETLIST_BY_PKNAME",
				"com.example.two", SQLType.DELETE, APPS));
		// The first delete returned 1; the second finds nothing and returns Integer 0 rather than
		// null, so unboxing it cannot throw.
		assertEquals(Integer.valueOf(0), db.execute("AppDbAdapter.DELETE_APP_FROM_MARKETLIST_BY_PKNAME",
				"com.example.two", SQLType.DELETE, APPS));

		db.execute("AppDbAdapter.INSERT_IGNORED_APP", "com.example.one", SQLType.INSERT, APPS);
		HashMap<String, String> ignored = (HashMap<String, String>) db.execute("AppDbAdapter.QUERY_IGNORED_APP_ALL",
				null, SQLType.QUERY, APPS);
		// Ignored apps come back keyed by package name.
		assertTrue(ignored.containsKey("com.example.one"));
		db.execute("AppDbAdapter.DEL_IGNORED_APP_BY_PKNAME", "com.example.one", SQLType.DELETE, APPS);
		// An empty map, not null: the callers read null as a failed query.
		ignored = (HashMap<String, String>) db.execute("AppDbAdapter.QUERY_IGNORED_APP_ALL", null, SQLType.QUERY, APPS);
		assertTrue(ignored.isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pushRecordIsAddedMarkedReadAndRemoved() {
		PushRecordBean bean = new PushRecordBean();
		// Type 10001 and timestamp 1000 together form the key the record is found and deleted by.
		bean.setType(10001);
		bean.setTimestamp(1000L);
		bean.setTitle("title");
		bean.setVisible(1);
		db.execute("PushRecordAdapter.UPDATEORINSERT_RECORD_INFO", bean, SQLType.OTHER, PUSH);

		// The key map holds both values as strings, under the names the adapter reads.
		HashMap<String, String> key = new HashMap<String, String>();
		key.put("pushrecord_type", "10001");
		key.put("pushrecord_createTime", "1000");
		PushRecordBean read = ((ArrayList<PushRecordBean>) db.execute(
				"PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE_AND_CREATETIME", key, SQLType.QUERY, PUSH)).get(0);
		assertEquals("title", read.getTitle());
		// The bean that was read is changed and written back, so the update finds its row by type
		// and create time.
		read.setIsreadTime(5000L);
		read.setVisible(0);
		db.update("PushRecordAdapter.UPDATE_RECORD_INFO_BY_TYPE_AND_CREATETIME", read, SQLType.UPDATA, PUSH);

		ArrayList<PushRecordBean> all = (ArrayList<PushRecordBean>) db.execute(
				"PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE", null, SQLType.QUERY, PUSH);
		// Still one record: the update changed the row instead of adding one.
		assertEquals(1, all.size());
		assertEquals(5000L, all.get(0).getIsreadTime());
		assertEquals(0, all.get(0).getVisible());

		db.execute("PushRecordAdapter.DEL_RECORD_INFO_BY_TYPE_AND_CREATETIME", key, SQLType.DELETE, PUSH);
		// With the type as parameter, the query gives an empty list after the delete, not null;
		// size is read without a null check.
		assertFalse(((ArrayList<?>) db.execute("PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE", "10001",
				SQLType.QUERY, PUSH)).size() > 0);
	}
}
