/*
 * Keeps app lists, download records, report copies, MD5 data, run statistics, push records and app
 * actions in one SQLite database behind a single entry point. handleSQL opens the database on
 * first use, drops the part of the function name up to the first dot, and routes by table name to
 * a per-table method. That method matches the action string and either reads rows into beans
 * through the cursor mappers, or writes ContentValues built from bean getters, mostly as upserts
 * on a key column. setContext must come before any call. onDestroy closes the helper, and the next
 * call reopens it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecordBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.AppActionAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppAction;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppUpgradeBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IDownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IPushRecordBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The database component: the app's tables in one SQLite database. DbManager loads it by name
 * through JarClassLoader("dbcompt") and calls it by reflection through DBInvokeAdapter.
 * 
 * A call is chosen by its table and function name ("Adapter.ACTION" as the callers send it); the
 * type code plays no part, since callers send some functions with different codes. Queries give
 * the app's beans (ListAppBean, DownloadInfo, PushRecordBean, AppStat), one row or null, a list
 * (empty when nothing matches) or a map; writes give the number of rows written as an Integer.
 */
public class DBCompt {
	/**
	 * The file name inside the app's database directory. A different name would start an empty
	 * database.
	 */
	private static final String DB_NAME = "dbcompt.db";
	/**
	 * Raising this number would call onUpgrade, which leaves every table as it is.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * The table names here also serve as the routing keys that callers pass as table.
	 */
	private static final String UPGRADE = "TABLE_NAME_MARKETAPPLIST";
	/** The ignored apps are asked for under the upgrade table's name and kept in a table of their own. */
	private static final String IGNORED = "TABLE_NAME_IGNOREDAPPLIST";
	private static final String DOWNLOAD = "TABLE_NAME_MARKETDOWNLOADINGAPPLIST";
	private static final String REPORT = "TABLE_NAME_MARKETREPORTSAPPLIST";
	private static final String MD5 = "TABLE_NAME_MARKETMD5APPLIST";
	private static final String APPRUN = "TABLE_NAME_APPRUN";
	private static final String PUSH = "TABLE_NAME_PUSHRECORDLIST";
	private static final String ACTION = "TABLE_NAME_APP_ACTION";

	/** Download states: -1 queued, 0 stopped, 1 downloading, 2 downloaded, 3 installed, -3 failed. */
	private static final int STATE_STOPPED = 0;
	private static final int STATE_DOWNLOADING = 1;
	private static final int STATE_DOWNLOADED = 2;
	private static final int STATE_INSTALLED = 3;

	/**
	 * Both stay null until setContext and the first handleSQL call. onDestroy sets mHelper back to
	 * null.
	 */
	private Context mContext = null;
	private SQLiteOpenHelper mHelper = null;

	public DBCompt() {
	}

	public int getVersion() {
		return 1;
	}

	/** The host's ICallbackVersion.version() this component needs at least. */
	public int supportedMinCallbackVersion() {
		return 1;
	}

	/**
	 * Must be called before handleSQL, which returns null while no context is set.
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * synchronized like handleSQL, so the close never overlaps a running call. A later call
	 * creates a fresh helper.
	 */
	public synchronized void onDestroy() {
		if (mHelper != null) {
			mHelper.close();
			mHelper = null;
		}
	}

	/**
	 * synchronized because every call shares one helper and one connection, and the transactions
	 * in putApps and putDownloads must not interleave. An unknown table or action gives null,
	 * which callers cannot tell apart from a missing row.
	 */
	public synchronized Object handleSQL(String function, Object data, short type, String table) {
		if (mContext == null || function == null) {
			return null;
		}
		if (mHelper == null) {
			mHelper = new Helper(mContext);
		}
		// The very first open creates all tables through Helper.onCreate.
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Keeps what follows the first dot: "A.QUERY_ALL_UPGRADE_APP" gives
		// "QUERY_ALL_UPGRADE_APP". With no dot, indexOf returns -1 and the whole name is kept.
		String action = function.substring(function.indexOf('.') + 1);
		// The table argument picks the handler. An action sent with the wrong table matches
		// nothing there and ends in null.
		if (UPGRADE.equals(table)) {
			return upgradeTable(db, action, data);
		} else if (DOWNLOAD.equals(table)) {
			return downloadTable(db, action, data);
		} else if (REPORT.equals(table)) {
			return reportTable(db, action, data);
		} else if (MD5.equals(table)) {
			return md5Table(db, action, data);
		} else if (APPRUN.equals(table)) {
			return appRunTable(db, action, data);
		} else if (PUSH.equals(table)) {
			return pushTable(db, action, data);
		} else if (ACTION.equals(table)) {
			return actionTable(db, action, data);
		}
		return null;
	}

	/** Upgradable apps keyed by package name, and the ignored packages. */
	private Object upgradeTable(SQLiteDatabase db, String action, Object data) {
		if ("QUERY_ALL_UPGRADE_APP".equals(action)) {
			return queryApps(db, UPGRADE, null);
		} else if ("QUERY_APP_BY_PACKAGENAME".equals(action)) {
			// Returns the first matching row, or null. data must be the package name as a String,
			// because it is cast.
			return first(queryApps(db, UPGRADE, "pkname=?", (String) data));
		} else if ("UPGRADE_OR_INSERT_APP".equals(action)) {
			// A single bean is wrapped in a list, so one transactional upsert path serves one row
			// or many.
			return putApps(db, UPGRADE, "pkname", single(data));
		} else if ("UPGRADE_OR_INSERT_APP_ALL".equals(action)) {
			return putApps(db, UPGRADE, "pkname", (List<?>) data);
		} else if ("DELETE_ALL_UPGRADE_FROM_MARKETLIST".equals(action)) {
			// Passing "1" as the where clause deletes every row and still makes SQLite report how
			// many were deleted.
			return db.delete(UPGRADE, "1", null);
		} else if ("DELETE_APP_FROM_MARKETLIST_BY_ID".equals(action)) {
			// args turns any key into text; for example, Integer 42 becomes "42", which still
			// matches the INTEGER id column through its affinity.
			return db.delete(UPGRADE, "id=?", args(data));
		} else if ("DELETE_APP_FROM_MARKETLIST_BY_PKNAME".equals(action)) {
			return db.delete(UPGRADE, "pkname=?", args(data));
		} else if ("INSERT_IGNORED_APP".equals(action)) {
			// Ignored packages upsert by pkname, so inserting the same name twice leaves one row.
			ContentValues values = new ContentValues();
			values.put("pkname", (String) data);
			return putByKey(db, IGNORED, values, "pkname");
		} else if ("DEL_IGNORED_APP_BY_PKNAME".equals(action)) {
			return db.delete(IGNORED, "pkname=?", args(data));
		} else if ("QUERY_IGNORED_APP_ALL".equals(action)) {
			// Each package name maps to itself, so callers can test membership with containsKey.
			HashMap<String, String> ignored = new HashMap<String, String>();
			Cursor c = db.query(IGNORED, null, null, null, null, null, null);
			try {
				while (c.moveToNext()) {
					// Column 0 is pkname, the table's only column.
					ignored.put(c.getString(0), c.getString(0));
				}
			} finally {
				c.close();
			}
			return ignored;
		}
		return null;
	}

	/** Download records keyed by app id. */
	private Object downloadTable(SQLiteDatabase db, String action, Object data) {
		if ("QUERY_ALL_DOWNLOADING_APP".equals(action)) {
			return queryDownloads(db, null);
		} else if ("QUERY_DOWNLOADING_APP_BY_APPID".equals(action)) {
			return first(queryDownloads(db, "appid=?", args(data)));
		} else if ("QUERY_INSTALLLED_APP_BY_PACKAGENAME".equals(action)) {
			// Only rows in the installed state match, so a package that is still downloading or
			// merely downloaded gives null.
			return first(queryDownloads(db, "pkname=? AND downloadstate=" + STATE_INSTALLED, args(data)));
		} else if ("QUERY_DOWNLOAD_SUCCESS_APP".equals(action)) {
			return queryDownloads(db, "downloadstate=" + STATE_DOWNLOADED);
		} else if ("QUERY_DOWNLOAD_STOP_APP".equals(action)) {
			return queryDownloads(db, "downloadstate=" + STATE_STOPPED);
		} else if ("INIT_DOWNLOAD_APP".equals(action) || "UPDATE_DOWNLOAD_APP".equals(action)
				|| "UPDATE_DOWNLOAD_APP_ALL_COLUMNS".equals(action)) {
			// The callers pass the whole record every time, so each of these writes every column.
			return putDownloads(db, single(data));
		} else if ("INSERT_ALL_BY_ONETIME".equals(action)
				|| "UPDATE_DOWNLOAD_APP_LIST_ALL_COLUMNS".equals(action)) {
			return putDownloads(db, (List<?>) data);
		} else if ("UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPID".equals(action)) {
			return setDownloadState(db, STATE_STOPPED, "appid=?", args(data));
		} else if ("UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPIDS".equals(action)) {
			// The stop action takes app beans and reads their ids through IAppUpgradeBean.getId,
			// while the start action below takes download records and reads getAppid. The two
			// lists are not interchangeable, and the wrong type throws ClassCastException.
			return setDownloadStates(db, STATE_STOPPED, appIds((List<?>) data));
		} else if ("UPDATE_DOWNLOAD_STATUS_TO_START_BY_APPIDS".equals(action)) {
			// Started downloads wait in the queue until their turn.
			return setDownloadStates(db, DownloadInfo.DOWNLOADSTATE_INIT, downloadIds((List<?>) data));
		} else if ("UPDATE_ALL_DOWNLOAD_STATUS_TO_STOP".equals(action)) {
			// Both queued and running downloads become stopped. Rows that are downloaded,
			// installed or failed keep their state.
			return setDownloadState(db, STATE_STOPPED, "downloadstate IN ("
					+ DownloadInfo.DOWNLOADSTATE_INIT + "," + STATE_DOWNLOADING + ")");
		} else if ("UPDATE_DOWNLOAD_STATUS_TO_INSTALL_BY_PACKAGENAME".equals(action)) {
			// Only a downloaded row moves to installed, so a row that is still running or already
			// installed is untouched and the count can be 0.
			return setDownloadState(db, STATE_INSTALLED, "pkname=? AND downloadstate="
					+ STATE_DOWNLOADED, args(data));
		} else if ("UPDATE_DOWNLOAD_SIG_TO_0_BY_PACKAGENAME".equals(action)) {
			ContentValues values = new ContentValues();
			// Only signatureType changes; every other column keeps its value.
			values.put("signatureType", 0);
			return db.update(DOWNLOAD, values, "pkname=?", args(data));
		} else if ("DEL_DOWNLOAD_APP_BY_APPID".equals(action)) {
			return db.delete(DOWNLOAD, "appid=?", args(data));
		} else if ("DEL_DOWNLOAD_APP_BY_APPIDS".equals(action)) {
			// Deletes one id at a time and adds up the counts; for example, three ids of which one
			// has no row give 2.
			return deleteEach(db, DOWNLOAD, "appid=?", appIds((List<?>) data));
		} else if ("DEL_INSTALLED_APP_WHEN_UNINSTALL_BY_PACKAGENAME".equals(action)) {
			// Rows of the same package in other states, such as one being downloaded again, are
			// kept.
			return db.delete(DOWNLOAD, "pkname=? AND downloadstate=" + STATE_INSTALLED, args(data));
		}
		return null;
	}

	/** Apps kept for the download and install reports, keyed by app id. */
	private Object reportTable(SQLiteDatabase db, String action, Object data) {
		if ("QUERY_REPORT_APP_BY_ID".equals(action)) {
			return first(queryApps(db, REPORT, "id=?", args(data)));
		} else if ("QUERY_REPORT_APP_BY_IDS".equals(action)) {
			// Queries once per id, so the result follows the order of the given apps and leaves
			// out ids that have no row.
			ArrayList<ListAppBean> apps = new ArrayList<ListAppBean>();
			for (String id : appIds((List<?>) data)) {
				apps.addAll(queryApps(db, REPORT, "id=?", id));
			}
			return apps;
		} else if ("INSERT_OR_UPGRADE_REPORT_APP".equals(action)) {
			// Report rows upsert on id, not on pkname, so two entries with different ids for one
			// package can coexist.
			return putApps(db, REPORT, "id", single(data));
		} else if ("INSERT_ALL_REPORT_APP_BY_ONETIME".equals(action)) {
			return putApps(db, REPORT, "id", (List<?>) data);
		} else if ("DEL_REPORT_APP_BY_APPID".equals(action)) {
			return db.delete(REPORT, "id=?", args(data));
		} else if ("DEL_REPORT_APP_BY_APPIDS".equals(action)) {
			return deleteEach(db, REPORT, "id=?", appIds((List<?>) data));
		}
		return null;
	}

	/** MD5 and signature of installed packages, keyed by package name. */
	private Object md5Table(SQLiteDatabase db, String action, Object data) {
		if ("QUERY_APP_MD5_BY_PKNAME".equals(action)) {
			// data goes straight in as the where argument, so it must be the package name String.
			return first(queryApps(db, MD5, "pkname=?", (String) data));
		} else if ("QUERY_ALL_APP_MD5".equals(action)) {
			// Keyed by package name. Because MD5 writes upsert on pkname, no entry overwrites
			// another.
			HashMap<String, ListAppBean> apps = new HashMap<String, ListAppBean>();
			for (ListAppBean app : queryApps(db, MD5, null)) {
				apps.put(app.getPkname(), app);
			}
			return apps;
		} else if ("INSERT_OR_UPGRADE_MD5".equals(action)) {
			return putApps(db, MD5, "pkname", single(data));
		} else if ("INSERT_OR_UPGRADE_MD5_ONETIME".equals(action)
				|| "INSERT_ALL_APP_MD5_ONETIME".equals(action)) {
			// Both action names run the same list upsert.
			return putApps(db, MD5, "pkname", (List<?>) data);
		} else if ("DEL_APP_MD5_BY_PKNAME".equals(action)) {
			return db.delete(MD5, "pkname=?", args(data));
		}
		return null;
	}

	/**
	 * Run statistics per package. By run times: with no data a map by package name, with a
	 * number n the n most run apps. AppStatManager writes one app's row at a time.
	 */
	private Object appRunTable(SQLiteDatabase db, String action, Object data) {
		if ("QUERY_APPSTAT_ORDER_BY_RUN_TIMES".equals(action)) {
			// Any data becomes the LIMIT text; for example, Integer 5 gives "5" and returns the
			// five rows with the highest runTimes.
			String limit = data == null ? null : String.valueOf(data);
			ArrayList<AppStat> stats = queryStats(db, "runTimes DESC", limit);
			// With a limit, the ordered list is returned. Without one, the rows go into a map,
			// which loses the order.
			if (data != null) {
				return stats;
			}
			HashMap<String, AppStat> byPackage = new HashMap<String, AppStat>();
			for (AppStat stat : stats) {
				byPackage.put(stat.getPackageName(), stat);
			}
			return byPackage;
		} else if ("QUERY_APPSTAT_LIMIT_APPS".equals(action)) {
			// Returns every row, in table order, with no order or limit applied.
			return queryStats(db, null, null);
		} else if ("DELETE_ALL_APPSTAT_APPS".equals(action)) {
			return db.delete(APPRUN, "1", null);
		} else if ("UPDATEORINSERT_APPSTAT".equals(action)) {
			// The row is keyed by packageName, so each update rewrites that package's single row
			// or creates it.
			IAppStat stat = (IAppStat) data;
			ContentValues values = new ContentValues();
			values.put("packageName", stat.getPackageName());
			values.put("name", stat.getName());
			values.put("verCode", stat.getVerCode());
			values.put("runTimes", stat.getRunTimes());
			values.put("totalTime", stat.getTotalTime());
			values.put("beginTime", stat.getBeginTime());
			values.put("runOneTime", stat.getRunOneTime());
			values.put("runDate", stat.getRunDate());
			return put(db, APPRUN, values, "packageName=?", stat.getPackageName());
		}
		return null;
	}

	/** Push records, one per type and create time (timestamp). */
	private Object pushTable(SQLiteDatabase db, String action, Object data) {
		if ("QUERY_RECORD_ORDER_BY_TYPE".equals(action)) {
			// Without data, every record is returned; with data, it must be the type as a String.
			// Either way, rows come sorted by type and then timestamp.
			return data == null ? queryPush(db, null) : queryPush(db, "type=?", (String) data);
		} else if ("QUERY_RECORD_ORDER_BY_TYPE_AND_CREATETIME".equals(action)) {
			// data is a map holding the type and the create time under fixed keys; see
			// typeAndTime.
			return queryPush(db, "type=? AND timestamp=?", typeAndTime(data));
		} else if ("INSET_RECORD_INFO".equals(action)) {
			// A plain insert with no key check, so the same record can be stored twice. insert
			// returns -1 on failure, which becomes 0 here.
			return db.insert(PUSH, null, pushValues((IPushRecordBean) data)) >= 0 ? 1 : 0;
		} else if ("UPDATEORINSERT_RECORD_INFO".equals(action)) {
			IPushRecordBean bean = (IPushRecordBean) data;
			// Upserts on the type and timestamp pair taken from the bean itself.
			return put(db, PUSH, pushValues(bean), "type=? AND timestamp=?",
					String.valueOf(bean.getType()), String.valueOf(bean.getTimestamp()));
		} else if ("UPDATE_RECORD_INFO_BY_TYPE".equals(action)) {
			IPushRecordBean bean = (IPushRecordBean) data;
			// Every record of that type gets the same values, timestamp included, so after this
			// call they differ in no column.
			return db.update(PUSH, pushValues(bean), "type=?", args(bean.getType()));
		} else if ("UPDATE_RECORD_INFO_BY_TYPE_AND_CREATETIME".equals(action)) {
			IPushRecordBean bean = (IPushRecordBean) data;
			return db.update(PUSH, pushValues(bean), "type=? AND timestamp=?",
					new String[] { String.valueOf(bean.getType()), String.valueOf(bean.getTimestamp()) });
		} else if ("DEL_RECORD_INFO_BY_TYPE".equals(action)) {
			return db.delete(PUSH, "type=?", args(data));
		} else if ("DEL_RECORD_INFO_BY_TYPE_AND_CREATETIME".equals(action)) {
			return db.delete(PUSH, "type=? AND timestamp=?", typeAndTime(data));
		}
		return null;
	}

	/** Actions on apps, read from any bean with the getters of IAppAction. */
	private Object actionTable(SQLiteDatabase db, String action, Object data) {
		if ("INSERT_APPACTION_INFO".equals(action)) {
			IAppAction record = new AppActionAdapter(data);
			ContentValues values = new ContentValues();
			values.put("packageName", record.getPackageName());
			values.put("name", record.getName());
			values.put("versionCode", record.getVersionCode());
			values.put("action", record.getAction());
			values.put("activeTime", record.getActiveTime());
			values.put("activeDate", record.getActiveDate());
			values.put("sjkAction", record.isSjkAction());
			// Each call adds a row. The table has no key, so repeated actions pile up until
			// DELETE_ALL_APPACTION.
			return db.insert(ACTION, null, values) >= 0 ? 1 : 0;
		} else if ("DELETE_ALL_APPACTION".equals(action)) {
			return db.delete(ACTION, "1", null);
		}
		return null;
	}

	/**
	 * Wraps one value as a single where argument. null becomes the text "null" through
	 * String.valueOf.
	 */
	private static String[] args(Object data) {
		return new String[] { String.valueOf(data) };
	}

	/** The keys pushrecord_type and pushrecord_createTime of a query or delete by type and time. */
	private static String[] typeAndTime(Object data) {
		// A missing key also gives "null" through String.valueOf rather than an exception, so such
		// a query simply finds no row.
		HashMap<?, ?> map = (HashMap<?, ?>) data;
		return new String[] { String.valueOf(map.get("pushrecord_type")),
				String.valueOf(map.get("pushrecord_createTime")) };
	}

	/**
	 * Lets the single-row writes reuse the list upserts and their transaction.
	 */
	private static List<?> single(Object data) {
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(data);
		return list;
	}

	/**
	 * null when there is no row, so single lookups return null rather than an empty list.
	 */
	private static <T> T first(List<T> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * Turns app beans into id strings for where arguments. Any other element type throws
	 * ClassCastException.
	 */
	private static ArrayList<String> appIds(List<?> apps) {
		ArrayList<String> ids = new ArrayList<String>();
		for (Object app : apps) {
			ids.add(String.valueOf(((IAppUpgradeBean) app).getId()));
		}
		return ids;
	}

	/**
	 * The same conversion for download records, using getAppid.
	 */
	private static ArrayList<String> downloadIds(List<?> downloads) {
		ArrayList<String> ids = new ArrayList<String>();
		for (Object download : downloads) {
			ids.add(String.valueOf(((IDownloadInfo) download).getAppid()));
		}
		return ids;
	}

	/** Updates the row with the same value in the key column, or inserts one. */
	private static int putByKey(SQLiteDatabase db, String table, ContentValues values, String key) {
		// The key's own value in values becomes the where argument; for example, pkname "a.b"
		// updates the row whose pkname is "a.b".
		return put(db, table, values, key + "=?", values.getAsString(key));
	}

	/** Updates the rows that where picks, or inserts the values when there are none. */
	private static int put(SQLiteDatabase db, String table, ContentValues values, String where,
			String... whereArgs) {
		// Tries the update first, and a match counts the rows changed. With no match the values
		// are inserted; a successful insert counts as 1 and a failed one as 0.
		int rows = db.update(table, values, where, whereArgs);
		if (rows == 0 && db.insert(table, null, values) >= 0) {
			rows = 1;
		}
		return rows;
	}

	private static int putApps(SQLiteDatabase db, String table, String key, List<?> apps) {
		int rows = 0;
		// One transaction covers the whole list, so either every upsert commits or, if one throws,
		// none does. It also avoids a separate commit per row.
		db.beginTransaction();
		try {
			for (Object app : apps) {
				rows += putByKey(db, table, appValues((IAppUpgradeBean) app), key);
			}
			// Marked successful only after the loop completes, so endTransaction rolls back if a
			// cast or a write throws part way.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return rows;
	}

	private static int putDownloads(SQLiteDatabase db, List<?> downloads) {
		int rows = 0;
		db.beginTransaction();
		try {
			for (Object download : downloads) {
				// Upserts by appid, so saving a record again replaces its row instead of adding
				// one.
				rows += putByKey(db, DOWNLOAD, downloadValues((IDownloadInfo) download), "appid");
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return rows;
	}

	private static int setDownloadState(SQLiteDatabase db, int state, String where, String... whereArgs) {
		ContentValues values = new ContentValues();
		values.put("downloadstate", state);
		return db.update(DOWNLOAD, values, where, whereArgs);
	}

	private static int setDownloadStates(SQLiteDatabase db, int state, List<String> ids) {
		int rows = 0;
		// No transaction here: each id is its own update, and the sum is the number of rows
		// changed.
		for (String id : ids) {
			rows += setDownloadState(db, state, "appid=?", id);
		}
		return rows;
	}

	private static int deleteEach(SQLiteDatabase db, String table, String where, List<String> keys) {
		int rows = 0;
		for (String key : keys) {
			rows += db.delete(table, where, new String[] { key });
		}
		return rows;
	}

	private static ArrayList<ListAppBean> queryApps(SQLiteDatabase db, String table, String where,
			String... whereArgs) {
		ArrayList<ListAppBean> apps = new ArrayList<ListAppBean>();
		// A null column list selects every column, which the mappers below read by name.
		Cursor c = db.query(table, null, where, whereArgs, null, null, null);
		try {
			while (c.moveToNext()) {
				apps.add(app(c));
			}
		} finally {
			c.close();
		}
		return apps;
	}

	private static ArrayList<DownloadInfo> queryDownloads(SQLiteDatabase db, String where,
			String... whereArgs) {
		ArrayList<DownloadInfo> downloads = new ArrayList<DownloadInfo>();
		Cursor c = db.query(DOWNLOAD, null, where, whereArgs, null, null, null);
		try {
			while (c.moveToNext()) {
				downloads.add(download(c));
			}
		} finally {
			c.close();
		}
		return downloads;
	}

	private static ArrayList<PushRecordBean> queryPush(SQLiteDatabase db, String where,
			String... whereArgs) {
		ArrayList<PushRecordBean> records = new ArrayList<PushRecordBean>();
		// Every push query is sorted by type and then timestamp.
		Cursor c = db.query(PUSH, null, where, whereArgs, null, null, "type, timestamp");
		try {
			while (c.moveToNext()) {
				records.add(push(c));
			}
		} finally {
			c.close();
		}
		return records;
	}

	private static ArrayList<AppStat> queryStats(SQLiteDatabase db, String orderBy, String limit) {
		ArrayList<AppStat> stats = new ArrayList<AppStat>();
		// orderBy and limit may be null, which means table order and no limit.
		Cursor c = db.query(APPRUN, null, null, null, null, null, orderBy, limit);
		try {
			while (c.moveToNext()) {
				AppStat stat = new AppStat();
				stat.setPackageName(str(c, "packageName"));
				stat.setName(str(c, "name"));
				stat.setVerCode(str(c, "verCode"));
				stat.setRunTimes(num(c, "runTimes"));
				stat.setTotalTime(lng(c, "totalTime"));
				stat.setBeginTime(lng(c, "beginTime"));
				stat.setRunOneTime(lng(c, "runOneTime"));
				stat.setRunDate(lng(c, "runDate"));
				stats.add(stat);
			}
		} finally {
			c.close();
		}
		return stats;
	}

	private static String str(Cursor c, String column) {
		// getColumnIndexOrThrow throws IllegalArgumentException for a missing column instead of
		// reading a wrong index.
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	private static int num(Cursor c, String column) {
		return c.getInt(c.getColumnIndexOrThrow(column));
	}

	private static long lng(Cursor c, String column) {
		return c.getLong(c.getColumnIndexOrThrow(column));
	}

	/**
	 * ContentValues stores booleans as 0 or 1, and any nonzero value reads back as true.
	 */
	private static boolean bool(Cursor c, String column) {
		return c.getInt(c.getColumnIndexOrThrow(column)) != 0;
	}

	/** The columns of the upgrade, report and MD5 tables are the properties of an app row. */
	private static ContentValues appValues(IAppUpgradeBean b) {
		ContentValues v = new ContentValues();
		v.put("id", b.getId());
		v.put("pkname", b.getPkname());
		v.put("name", b.getName());
		v.put("version", b.getVersion());
		v.put("versioncode", b.getVersioncode());
		v.put("newversion", b.getNewversion());
		v.put("newversioncode", b.getNewversioncode());
		v.put("size", b.getSizeInt());
		v.put("patchSize", b.getPatchSize());
		v.put("oldSize", b.getOldSize());
		v.put("soureApkUrl", b.getSoureApkUrl());
		v.put("patchLoadUrl", b.getPatchLoadUrl());
		v.put("downloadUrl", b.getDownloadUrl());
		v.put("logoUrl", b.getLogoUrl());
		v.put("logoThUrls", b.getLogoThUrls());
		v.put("logoBytes", b.getLogoBytes());
		v.put("isSysApp", b.getIsSysApp());
		v.put("signatureSha1", b.getSignatureSha1());
		v.put("signatureMd5", b.getSignatureMd5());
		v.put("signatureType", b.getSignatureType());
		v.put("officialSigSha1", b.getOfficialSigSha1());
		v.put("MD5", b.getMD5());
		v.put("updateInfo", b.getUpdateInfo());
		v.put("description", b.getDescription());
		v.put("lastUpdateTime", b.getLastUpdateTime());
		v.put("downloadTime", b.getDownloadTime());
		v.put("downloadSuccessTime", b.getDownloadSuccessTime());
		v.put("needlist_app_checked", b.isNeedlist_app_checked());
		v.put("searchResult", b.getSearchResult());
		v.put("tab1", b.getTab1());
		v.put("path", b.getPath());
		v.put("mAppMark", b.getmAppMark());
		v.put("mAppMarkName", b.getmAppMarkName());
		v.put("subCatalogName", b.getSubCatalogName());
		v.put("mAppKindId", b.getmAppKindId());
		v.put("catalog", b.getCatalog());
		v.put("marketname", b.getMarketname());
		v.put("mMarketAppId", b.getmMarketAppId());
		v.put("mMinsdkVersion", b.getmMinsdkVersion());
		v.put("unionType", b.getUnion());
		v.put("action", b.getAction());
		v.put("appUsedRank", b.getAppUsedRank());
		v.put("upgradeListbean", b.isUpgradeListbean());
		v.put("tempprogressdata", b.getTempprogressdata());
		v.put("totalNum", b.getTotalNum());
		v.put("adActionTypes", b.getAdActionTypes());
		v.put("adPopupTypes", b.getAdPopupTypes());
		v.put("downLoadType", b.getDownLoadType());
		v.put("downloadRankInt", b.getDownloadRankInt());
		v.put("virusKind", b.getVirusKind());
		v.put("position", b.getPosition());
		// tagName is stored as its toString text, or null when it is absent.
		v.put("tagName", b.getTagName() == null ? null : b.getTagName().toString());
		v.put("firstLetter", b.getFirstLetter());
		v.put("isAtuoUninstalling", b.isAtuoUninstalling());
		return v;
	}

	private static ListAppBean app(Cursor c) {
		ListAppBean b = new ListAppBean();
		b.setId(num(c, "id"));
		b.setPkname(str(c, "pkname"));
		b.setName(str(c, "name"));
		b.setVersion(str(c, "version"));
		b.setVersioncode(lng(c, "versioncode"));
		b.setNewversion(str(c, "newversion"));
		b.setNewversioncode(lng(c, "newversioncode"));
		b.setSize(lng(c, "size"));
		b.setPatchSize(lng(c, "patchSize"));
		b.setOldSize(lng(c, "oldSize"));
		b.setSoureApkUrl(str(c, "soureApkUrl"));
		b.setPatchLoadUrl(str(c, "patchLoadUrl"));
		b.setDownloadUrl(str(c, "downloadUrl"));
		b.setLogoUrl(str(c, "logoUrl"));
		b.setLogoThUrls(str(c, "logoThUrls"));
		// logoBytes is read as a blob, not as text.
		b.setLogoBytes(c.getBlob(c.getColumnIndexOrThrow("logoBytes")));
		b.setIsSysApp(bool(c, "isSysApp"));
		b.setSignatureSha1(str(c, "signatureSha1"));
		b.setSignatureMd5(str(c, "signatureMd5"));
		b.setSignatureType(num(c, "signatureType"));
		b.setOfficialSigSha1(str(c, "officialSigSha1"));
		b.setMD5(str(c, "MD5"));
		b.setUpdateInfo(str(c, "updateInfo"));
		b.setDescription(str(c, "description"));
		b.setLastUpdateTime(str(c, "lastUpdateTime"));
		b.setDownloadTime(lng(c, "downloadTime"));
		b.setDownloadSuccessTime(lng(c, "downloadSuccessTime"));
		b.setNeedlist_app_checked(bool(c, "needlist_app_checked"));
		b.setSearchResult(num(c, "searchResult"));
		b.setTab1(str(c, "tab1"));
		b.setPath(str(c, "path"));
		b.setmAppMark(str(c, "mAppMark"));
		b.setmAppMarkName(str(c, "mAppMarkName"));
		b.setSubCatalogName(str(c, "subCatalogName"));
		b.setmAppKindId(str(c, "mAppKindId"));
		b.setCatalog(num(c, "catalog"));
		b.setMarketname(str(c, "marketname"));
		b.setmMarketAppId(num(c, "mMarketAppId"));
		// The int column is narrowed to short for this setter.
		b.setmMinsdkVersion((short) num(c, "mMinsdkVersion"));
		b.setUnion(num(c, "unionType"));
		b.setAction(num(c, "action"));
		b.setAppUsedRank(num(c, "appUsedRank"));
		b.setUpgradeListbean(bool(c, "upgradeListbean"));
		b.setTempprogressdata(num(c, "tempprogressdata"));
		b.setTotalNum(num(c, "totalNum"));
		b.setAdActionTypes(str(c, "adActionTypes"));
		b.setAdPopupTypes(str(c, "adPopupTypes"));
		b.setDownLoadType(num(c, "downLoadType"));
		b.setDownloadRankInt(num(c, "downloadRankInt"));
		b.setVirusKind(num(c, "virusKind"));
		b.setPosition(num(c, "position"));
		b.setTagName(str(c, "tagName"));
		b.setFirstLetter(str(c, "firstLetter"));
		b.setIsAtuoUninstalling(bool(c, "isAtuoUninstalling"));
		return b;
	}

	/**
	 * The columns of the download table. appid is the key that putDownloads upserts on.
	 */
	private static ContentValues downloadValues(IDownloadInfo d) {
		ContentValues v = new ContentValues();
		v.put("appid", d.getAppid());
		v.put("appname", d.getAppname());
		v.put("pkname", d.getPkname());
		v.put("versionCode", d.getVersionCode());
		v.put("versionName", d.getVersionName());
		v.put("downlaodurl", d.getDownlaodurl());
		v.put("logoUrl", d.getLogoUrl());
		v.put("fileSize", d.getFileSize());
		v.put("allSize", d.getAllSize());
		v.put("startPos", d.getStartPos());
		v.put("progress", d.getProgress());
		v.put("downloadstate", d.getDownloadstate());
		v.put("isupgrade", d.getIsupgrade());
		v.put("signatureSha1", d.getSignatureSha1());
		v.put("signatureType", d.getSignatureType());
		v.put("marketName", d.getMarketName());
		v.put("mMarketAppId", d.getmMarketAppId());
		v.put("downloadSuccessTime", d.getDownloadSuccessTime());
		v.put("reqHeadLen", d.getReqHeadLen());
		return v;
	}

	private static DownloadInfo download(Cursor c) {
		DownloadInfo d = new DownloadInfo();
		d.setAppid(num(c, "appid"));
		d.setAppname(str(c, "appname"));
		d.setPkname(str(c, "pkname"));
		d.setVersionCode(lng(c, "versionCode"));
		d.setVersionName(str(c, "versionName"));
		d.setDownlaodurl(str(c, "downlaodurl"));
		d.setLogoUrl(str(c, "logoUrl"));
		d.setFileSize(lng(c, "fileSize"));
		d.setAllSize(lng(c, "allSize"));
		d.setStartPos(lng(c, "startPos"));
		d.setProgress(num(c, "progress"));
		d.setDownloadstate(num(c, "downloadstate"));
		d.setIsupgrade(num(c, "isupgrade"));
		d.setSignatureSha1(str(c, "signatureSha1"));
		d.setSignatureType(num(c, "signatureType"));
		d.setMarketName(str(c, "marketName"));
		d.setmMarketAppId(num(c, "mMarketAppId"));
		d.setDownloadSuccessTime(lng(c, "downloadSuccessTime"));
		d.setReqHeadLen(lng(c, "reqHeadLen"));
		return d;
	}

	/**
	 * The columns of the push table. type and timestamp select rows for its updates and deletes.
	 */
	private static ContentValues pushValues(IPushRecordBean p) {
		ContentValues v = new ContentValues();
		v.put("id", p.getId());
		v.put("number", p.getNumber());
		v.put("title", p.getTitle());
		v.put("message", p.getMessage());
		v.put("type", p.getType());
		v.put("timestamp", p.getTimestamp());
		v.put("endShowTime", p.getEndShowTime());
		v.put("visible", p.getVisible());
		v.put("maxVersion", p.getMaxVersion());
		v.put("minVersion", p.getMinVersion());
		v.put("iconUrl", p.getIconUrl());
		v.put("notice", p.getNotice());
		v.put("insertType", p.getInsertType());
		v.put("showTime", p.getShowTime());
		v.put("isreadTime", p.getIsreadTime());
		v.put("pushTime", p.getPushTime());
		v.put("displayUsage", p.getDisplayUsage());
		v.put("isupdate", p.isIsupdate());
		return v;
	}

	private static PushRecordBean push(Cursor c) {
		PushRecordBean p = new PushRecordBean();
		p.setId(num(c, "id"));
		p.setNumber(num(c, "number"));
		p.setTitle(str(c, "title"));
		p.setMessage(str(c, "message"));
		p.setType(num(c, "type"));
		p.setTimestamp(lng(c, "timestamp"));
		p.setEndShowTime(lng(c, "endShowTime"));
		p.setVisible(num(c, "visible"));
		p.setMaxVersion(num(c, "maxVersion"));
		p.setMinVersion(num(c, "minVersion"));
		p.setIconUrl(str(c, "iconUrl"));
		p.setNotice(str(c, "notice"));
		p.setInsertType(num(c, "insertType"));
		p.setShowTime(lng(c, "showTime"));
		p.setIsreadTime(lng(c, "isreadTime"));
		p.setPushTime(lng(c, "pushTime"));
		p.setDisplayUsage(num(c, "displayUsage"));
		p.setIsupdate(bool(c, "isupdate"));
		return p;
	}

	/**
	 * Creates every table the first time the database file is opened.
	 */
	private static final class Helper extends SQLiteOpenHelper {

		Helper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The columns come from the keys a default bean produces, so the table holds exactly
			// the columns appValues writes. An existing database keeps its old columns, because
			// onUpgrade does nothing.
			create(db, UPGRADE, appValues(new ListAppBean()));
			create(db, REPORT, appValues(new ListAppBean()));
			create(db, MD5, appValues(new ListAppBean()));
			// PRIMARY KEY keeps one row per ignored package.
			db.execSQL("CREATE TABLE " + IGNORED + " (pkname TEXT PRIMARY KEY)");
			create(db, DOWNLOAD, downloadValues(new DownloadInfo()));
			create(db, PUSH, pushValues(new PushRecordBean()));
			// packageName is the primary key, which matches the one-row-per-package upsert of
			// UPDATEORINSERT_APPSTAT.
			db.execSQL("CREATE TABLE " + APPRUN + " (packageName TEXT PRIMARY KEY, name TEXT,"
					+ " verCode TEXT, runTimes INTEGER, totalTime INTEGER, beginTime INTEGER,"
					+ " runOneTime INTEGER, runDate INTEGER)");
			// There is no key, so rows are only ever added or cleared all at once.
			db.execSQL("CREATE TABLE " + ACTION + " (packageName TEXT, name TEXT,"
					+ " versionCode INTEGER, action INTEGER, activeTime INTEGER, activeDate TEXT,"
					+ " sjkAction INTEGER)");
		}

		/**
		 * A table whose columns are the keys of a bean's values: numbers and flags INTEGER, the
		 * rest TEXT (a BLOB value keeps its own class there). The INTEGER affinity lets the text
		 * arguments of a query match numbers.
		 */
		private static void create(SQLiteDatabase db, String table, ContentValues columns) {
			ArrayList<String> definitions = new ArrayList<String>();
			for (String column : columns.keySet()) {
				Object value = columns.get(column);
				// The type follows each default value's Java type; for example, an int gives
				// INTEGER. A null value, whatever its getter's type, gives TEXT.
				boolean integer = value instanceof Number || value instanceof Boolean;
				definitions.add(column + (integer ? " INTEGER" : " TEXT"));
			}
			// Produces, for example, CREATE TABLE T (id INTEGER, pkname TEXT, ...). No column is a
			// primary key, so only the update-then-insert in putByKey keeps the keys unique.
			db.execSQL("CREATE TABLE " + table + " (" + TextUtils.join(", ", definitions) + ")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
