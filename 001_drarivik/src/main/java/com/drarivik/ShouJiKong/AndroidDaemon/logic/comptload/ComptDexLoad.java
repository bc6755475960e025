/*
 * Keeps two downloadable plugin jars, dbcompt and appupgrade, up to date and moves each verified
 * jar into the dex directory. An update round starts from a network-change notice, a repeating
 * two-hour alarm broadcast or a direct downloadCompt call. Each round runs strictly in order: ask
 * the server for the dbcompt jar, download it and verify it, then do the same for appupgrade. The
 * singleton shares progress through the isLoading flag and the two URL fields, which let the
 * shared FileDownloader callback tell which download finished. A verified jar replaces the live
 * one, and the owning manager reloads its plugin.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.IMicroService.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FileDownloadListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FileDownloader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.JarUpdateRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;
import com.drarivik.common.kinfoc.KInfocReporter;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;

public final class ComptDexLoad implements FileDownloadListener, NetworkChangeListener {
	private static ComptDexLoad comptDexLoad = null;
	public static final String DBCOMPT_NAME = "dbcompt";
	public static final String DBCOMPT_NAME_TMP = "dbcompt_tmp";

	public static final String APPUPGRADE_NAME = "appupgrade";
	public static final String APPUPGRADE_NAME_TMP = "appupgrade_tmp";

	private Context mContext = null;
	private BroadcastReceiver mReceiver;

	/**
	 * Each URL is set when its download starts and cleared when onResult handles it, so a non-null
	 * value marks the download now in flight.
	 */
	String dbComptURL = null;
	String appupgradeComptURL = null;

	/**
	 * Stays true from the start of a round until the appupgrade stage ends; while it is set,
	 * further downloadCompt calls are ignored.
	 */
	boolean isLoading = false;
	public static final String COMPT_LOAD_ACTION = "android.net.jinshan.compt_load_action";
	public static final long ALARM_PERIOD = 2 * 60 * 60 * 1000;// 2小时

	/**
	 * 构造函数
	 */
	private ComptDexLoad() {
		// Without the application context nothing is registered, and downloadCompt returns at once
		// because mContext stays null.
		mContext = DaemonApplication.instance;
		if (mContext != null) {
			ConnectionChangedReceiver.addListener(this);
			registComptLoadAction();
			initAlarm();
		}
	}

	/**
	 * 获取实例
	 * 
	 * @return ComptDexLoad
	 */
	public static synchronized ComptDexLoad getInstance() {
		if (comptDexLoad == null) {
			comptDexLoad = new ComptDexLoad();
		}
		return comptDexLoad;
	}

	@Override
	public void NetworkChangeNotify(int netType) {
		// Only the type value 3 starts a round; every other value is ignored.
		if (netType == 3) {
			downloadCompt();
		}
	}

	public void downloadCompt() {
		if (mContext != null && !isLoading) {
			boolean isNetWork = NetworkUtil.isNetworkAvailable(mContext);
			if (isNetWork) {
				long currentTime = System.currentTimeMillis();
				// A round runs only if at least ALARM_PERIOD has passed since the stored time. If
				// the last round was at 10:00 and it is now 11:30, 1.5h - 2h < 0, so it is
				// skipped; at 12:00 the difference is 0 and the round runs.
				if (currentTime
						- AppPrefs.getLong("compt_update_time")
						- ALARM_PERIOD >= 0) {
					// The timestamp is stored before any download finishes, so a failed round
					// still blocks retries for two hours.
					AppPrefs.putLong2("compt_update_time", currentTime);
					isLoading = true;
					downloadDBCompt();
					// Rescheduling moves the next alarm to two hours after this round, because the
					// same PendingIntent replaces the earlier schedule.
					initAlarm();
				}
			}
		}
	}

	private void downloadDBCompt() {

		// A leftover temporary jar and optimized dex from an earlier round are removed, so
		// checkJar only ever sees this round's download.
		File dbTmpFile = new File(getDexPath(mContext), DBCOMPT_NAME_TMP
				+ ".jar");
		File optDbTmpFile = new File(getDexOptPath(mContext), DBCOMPT_NAME_TMP
				+ ".dex");
		if (dbTmpFile.exists()) {
			dbTmpFile.delete();
		}
		if (optDbTmpFile.exists()) {
			optDbTmpFile.delete();
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("fName", DBCOMPT_NAME);
		// cCode is the plugin version now loaded and iCode is this app's versionCode, so the
		// server can pick a jar that fits both.
		params.put("cCode", DbManager.getInstance().getVersion());
		params.put("iCode", getVersionCode(mContext));

		JarUpdateRequest reqComm = new JarUpdateRequest();
		reqComm.send2(new ResponseListener() {

			@Override
			public void onStateChange(int id, int state, long current,
					long totalSize) {

			}

			@Override
			public void onResult(int id, Response resp) {
				boolean doNext = true;
				if (ResponseCode.Succeed == resp.a()
						&& resp.e() != null) {
					dbComptURL = (String) resp.e();
					if (!TextUtils.isEmpty(dbComptURL)) {
						FileDownloader.getInstance().download(ComptDexLoad.this,
								dbComptURL, dbTmpFile);
						doNext = false;
					}
				}
				// If the query failed or returned no URL, the dbcompt stage is skipped and the
				// chain goes straight on to appupgrade.
				if (doNext) {
					downloadAppupgradeCompt();
				}
			}
		}, 0, params);
	}

	final void downloadAppupgradeCompt() {
		File appUpgradeTmpFile = new File(getDexPath(mContext),
				APPUPGRADE_NAME_TMP + ".jar");
		File optAppUpgradeTmpFile = new File(getDexOptPath(mContext),
				APPUPGRADE_NAME_TMP + ".dex");

		if (appUpgradeTmpFile.exists()) {
			appUpgradeTmpFile.delete();
		}
		if (optAppUpgradeTmpFile.exists()) {
			optAppUpgradeTmpFile.delete();
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("fName", APPUPGRADE_NAME);
		params.put("cCode", AppUpgradeManager2.getInstance().getVersion());
		params.put("iCode", getVersionCode(mContext));

		JarUpdateRequest reqComm = new JarUpdateRequest();
		reqComm.send2(new ResponseListener() {

			@Override
			public void onStateChange(int id, int state, long current,
					long totalSize) {

			}

			@Override
			public void onResult(int id, Response resp) {
				boolean doNext = true;
				if (ResponseCode.Succeed == resp.a()
						&& resp.e() != null) {
					appupgradeComptURL = (String) resp.e();
					if (!TextUtils.isEmpty(appupgradeComptURL)) {
						FileDownloader.getInstance().download(ComptDexLoad.this,
								appupgradeComptURL,
								appUpgradeTmpFile);
						doNext = false;
					}
				}
				// This is the last stage, so ending here without a download closes the round.
				if (doNext) {
					isLoading = false;

				}
			}
		}, 0, params);
	}

	public static String getDexPath(Context context) {
		// The optimized-output directory from getDexOptPath sits inside this directory.
		String dexPath = context.getFilesDir() + "/MallShoujiKong/dex";
		return dexPath;
	}

	public static String getDexOptPath(Context context) {
		return context.getFilesDir() + "/MallShoujiKong/dex/out";
	}

	private void initAlarm() {
		Intent intent = new Intent();
		intent.setAction(COMPT_LOAD_ACTION);
		try {
			// The action and request code are the same every time, so setRepeating replaces any
			// earlier alarm instead of adding another.
			PendingIntent sender = PendingIntent.getBroadcast(mContext, 0,
					intent, 0);

			long firstime = System.currentTimeMillis();
			AlarmManager am = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			// RTC alarms fire on wall-clock time and do not wake the device; the first one fires
			// one period from now.
			am.setRepeating(AlarmManager.RTC, firstime
					+ ALARM_PERIOD, ALARM_PERIOD, sender);
		} catch (RuntimeException e) {
		}
	}

	private void registComptLoadAction() {
		try {
			if (mReceiver == null) {
				mReceiver = new AlarmComptUpdateReceiver(this);
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(COMPT_LOAD_ACTION);
				if (mContext != null) {
					mContext.registerReceiver(mReceiver, intentFilter);
				}
			}
		} catch (Exception e) {
		}
	}

	private void unRegistComptLoadAction() {
		try {
			if (mReceiver != null && mContext != null) {
				mContext.unregisterReceiver(mReceiver); 
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns -1 when context is null or the package lookup fails, and checkJar then rejects every
	 * jar.
	 */
	public static int getVersionCode(Context context) {
		if (context != null) {
			try {
				return context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionCode;
			} catch (Exception e) {
			}
		}
		return -1;
	}

	@Override
	protected void finalize() {
		ConnectionChangedReceiver.removeListener(this);
		unRegistComptLoadAction();
	}

	@Override
	public void onResult(String fName, Response rst) {
		// The downloader reports by the URL it fetched, so comparing it with the stored URLs tells
		// which stage finished. The dbcompt stage always goes on to the appupgrade stage, whether
		// or not it succeeded.
		if (dbComptURL != null && dbComptURL.equals(fName)) {
			if (ResponseCode.Succeed == rst.a()
					&& rst.e() != null
					&& (Boolean) rst.e()) {
				checkJar(DBCOMPT_NAME, "com.drarivik.ShouJiKong.AndroidDaemon.complements.db.DBCompt");
			}
			dbComptURL = null;
			downloadAppupgradeCompt();
		} else if (appupgradeComptURL != null
				&& appupgradeComptURL.equals(fName)) {
			isLoading = false;
			if (ResponseCode.Succeed == rst.a()
					&& rst.e() != null
					&& (Boolean) rst.e()) {
				checkJar(APPUPGRADE_NAME,
						"com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.AppUpgradeCompt");
			}
			appupgradeComptURL = null;
		} else {
			// A result that matches neither URL still releases isLoading, so later rounds can run.
			isLoading = false;
		}
	}

	private void checkJar(String fileName, String className) {
		File tmpFile = new File(getDexPath(mContext), fileName + "_tmp.jar");
		if (tmpFile.exists()) {
			int localVersion = -1;
			int remoteVersion = -1;
			try {
				// remoteVersion holds this app's own versionCode, the upper limit for the jar's
				// required minimum.
				remoteVersion = getVersionCode(mContext);
				if (fileName.equals("dbcompt")) {
					localVersion = DbManager.getInstance()
							.getVersion();
				} else if (fileName.equals("appupgrade")) {
					localVersion = AppUpgradeManager2
							.getInstance().getVersion();
				}
				if (localVersion >= 0 && remoteVersion >= 0) {

					String tmpJarPath = getDexPath(mContext) + "/" + fileName
							+ "_tmp.jar";
					String outPutDirectory = getDexOptPath(mContext);
					File optFile = new File(outPutDirectory);
					if (!optFile.exists()) {
						optFile.mkdirs();
					}
					// A throwaway loader over the temporary jar lets the candidate report its own
					// version before it replaces anything.
					DexClassLoader tmpDexClassLoader = new DexClassLoader(
							tmpJarPath, outPutDirectory, null,
							ClassLoader.getSystemClassLoader());
					Class<?> cls = tmpDexClassLoader.loadClass(className);
					if (cls != null) {
						Object obj = cls.newInstance();
						Method tmpVersionCodeMethod = cls
								.getMethod("getVersion");
						Method supportedMinCallbackVersionMethod = cls
								.getMethod("supportedMinCallbackVersion");
						int versionTmp = (Integer) tmpVersionCodeMethod
								.invoke(obj);
						int supportedVersionTmp = (Integer) supportedMinCallbackVersionMethod
								.invoke(obj);
						// A candidate is accepted only if it is newer and the app meets its
						// required minimum. With loaded version 3, candidate 4, required 120 and
						// app versionCode 125, it is accepted; with versionCode 110 it is deleted.
						if (versionTmp > localVersion
								&& supportedVersionTmp <= remoteVersion) {
							File jarFile = new File(getDexPath(mContext),
									fileName + ".jar");
							// The old jar and both optimized dex files are removed, so the next
							// loader optimizes the renamed jar again instead of reusing stale
							// output.
							if (jarFile.exists()) {
								jarFile.delete();
							}
							File file = new File(optFile, fileName + "_tmp.dex");
							if (file.exists()) {
								file.delete();
							}
							file = new File(optFile, fileName + ".dex");
							if (file.exists()) {
								file.delete();
							}
							tmpFile.renameTo(jarFile);
							KInfocReporter.reportComptLoad(fileName,
									localVersion, versionTmp);
							notifyJarCheckFinish(fileName);
						} else {// 和预期不相符
							tmpFile.delete();
						}
					}
				}
			} catch (Exception e) {// 异常
				// A missing class or method, a non-Integer return or a load failure throws here,
				// and the candidate is thrown away.
				tmpFile.delete();
			}
		}
	}

	/**
	 * 组件jar更新成功通知各模块
	 * 
	 * @param fileName
	 *            jar文件名
	 */
	private void notifyJarCheckFinish(String fileName) {
		// The owning manager reloads so that the replaced jar takes effect.
		if (fileName.equals(DBCOMPT_NAME)) {
			DbManager.getInstance().reloadPlugin();
		} else if (fileName.equals(APPUPGRADE_NAME)) {
			AppUpgradeManager2.getInstance().reloadPlugin();
		}
	}

	/**
	 * 定时触发组件jar更新检查
	 */
	private class AlarmComptUpdateReceiver extends BroadcastReceiver {

		private ComptDexLoad comptDexLoad = null;

		public AlarmComptUpdateReceiver(ComptDexLoad comptDexLoad) {
			this.comptDexLoad = comptDexLoad;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Network is checked again on every alarm because the broadcast fires whatever the
			// connectivity; downloadCompt still applies its own two-hour limit.
			boolean isNetWork = NetworkUtil
					.isNetworkAvailable(DaemonApplication.instance);
			if (isNetWork) {
				if (comptDexLoad != null) {
					comptDexLoad.downloadCompt();
				}
			}
		}
	}

	@Override
	public void onStateChange(int fld, String fName, long cSize, long fSize) {
		// 不处理
	}

}
