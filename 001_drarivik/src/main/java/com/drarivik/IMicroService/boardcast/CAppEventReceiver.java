/*
 * Reacts to system package broadcasts by keeping the app's local records in step. It starts the
 * daemon service, takes the package name from the intent data, and then, depending on the action,
 * writes app-action records, deletes or updates rows in the download, report, MD5 and market-list
 * tables, sends progress or status broadcasts, and hands the intent to the upgrade manager.
 * Registered listeners are held in one static list shared by every receiver instance, and they are
 * told about removals and additions once that branch's database work has run. The pendingAction
 * field is set per branch, passed with the intent to the upgrade manager, and reset to -1 when
 * handling ends without an exception.
 */
package com.drarivik.IMicroService.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppActionManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppAction;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeRegistry;
import com.drarivik.common.kinfoc.KInfocReporter;

import java.io.File;
import java.util.ArrayList;

/**
 * 接收安装/卸载等应用信息
 */
public class CAppEventReceiver extends BroadcastReceiver {
	/**
	 * Static, so one list serves every receiver instance the system creates; entries stay until
	 * removeListener is called.
	 */
	private static ArrayList<AppEventListener> listeners = new ArrayList<AppEventListener>(); // 当前的监听者
	// 0: 安装, 1: 卸载, 2: 替换/添加, -1: 无
	private int pendingAction = -1;

	/**
	 * Ignores a listener already present by equals, so registering twice still gives one callback
	 * per event.
	 */
	public static void addListener(AppEventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Reads the size once before looping and skips null entries. Listeners are called in
	 * registration order on the thread running onReceive. An exception from one propagates to the
	 * catch in onReceive, so later listeners miss that event.
	 */
	private static void notifyListeners(String action, String data) {
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			AppEventListener listener = listeners.get(i);
			if (null != listener) {
				listener.onAppEvent(action, data);
			}
		}
	}

	/**
	 * Removing a listener that was never added does nothing.
	 */
	public static void removeListener(AppEventListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	/**
	 * Synchronized on this receiver instance, so two broadcasts delivered to the same instance
	 * cannot interleave their updates to pendingAction.
	 */
	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		try {
			// Started on every broadcast before the action is examined, so even an ignored or
			// malformed intent starts the daemon.
			Intent daemon = new Intent(context, AppDaemonService.class);
			context.startService(daemon);
			// The data URI has the form package:<name>; dropping its first 8 characters, the
			// length of "package:", turns package:com.example.app into com.example.app.
			String action = intent.getAction();
			// 去掉 "package:" 前缀
			String strpackge = intent.getDataString().substring(8);

			// The data string is read before this check, so an intent without data throws first
			// and only the outer catch logs it.
			if (null == action) {
				return;
			}

			// An install action only records pendingAction and logs; no tables change and
			// listeners are not notified.
			if (Intent.ACTION_PACKAGE_INSTALL.equals(action)) {
				pendingAction = 0;
				Logger.info("CAppEventReceiver", "app install!");
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				Logger.info("CAppEventReceiver", "app removed!");

				pendingAction = 1;
				PackageManager pm = context.getPackageManager();
				try {
					// If getPackageInfo succeeds, the package is still present, as when a removal
					// is part of an update, and all cleanup below is skipped. Only
					// NameNotFoundException, meaning the package is really gone, enters the
					// cleanup block.
					pm.getPackageInfo(strpackge, 0);
				} catch (PackageManager.NameNotFoundException e) {
					// Cleanup is skipped for one fixed package name, compared without regard to
					// case.
					Logger.debug("CAppEventReceiver", "app remove strpackge name:" + strpackge);

					// 应用卸载了
					//判断不是指定的包名
					if(!"com.drarivik.appmall.AndroidDaemon".equalsIgnoreCase(strpackge)){
						// 应用卸载了
						if(AppUpgradeManager2.getInstance().isHasApp(strpackge)){
							// Only packages the upgrade manager knows get an action record, built
							// from its stored name and version code.
							ListAppBean lab = AppUpgradeManager2.getInstance().getAppBean(strpackge);
							// Records are keyed by package name joined with the version code; for
							// example, com.example.app with version 12 gives com.example.app12.
							// The final true flags that a record under this key already exists.
							// The type code is 2 here, 3 for replacement and 1 for addition.
							if(AppActionManager.getInstance().getActionMap().containsKey(strpackge+lab.getVersioncode())){//逻辑之前已经操作过
								AppAction aar = new AppAction(strpackge, lab.getName(), lab.getVersioncode(), 2,System.currentTimeMillis(), true);
								DbManager.getInstance().execute("AppActionAdapter.INSERT_APPACTION_INFO", aar, SQLType.INSERT, "TABLE_NAME_APP_ACTION");
								AppActionManager.getInstance().addRecord(aar);
							}else{
								AppAction aar = new AppAction(strpackge, lab.getName(), lab.getVersioncode(), 2,System.currentTimeMillis(), false);
								DbManager.getInstance().execute("AppActionAdapter.INSERT_APPACTION_INFO", aar, SQLType.INSERT, "TABLE_NAME_APP_ACTION");
								AppActionManager.getInstance().addRecord(aar);
							}
						}

						// The downloading-table row decides how the UI is told. A row with a
						// positive app id has its downloading and report rows deleted, and a
						// progress broadcast with status -2 is sent for that id; otherwise only a
						// package-status broadcast by name is sent.
						DownloadInfo appInfo = (DownloadInfo) DbManager.getInstance().execute("DownloadingAppDbAdapter.QUERY_INSTALLLED_APP_BY_PACKAGENAME", strpackge, SQLType.QUERY,"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
						if (appInfo != null && appInfo.getAppid() > 0) {
							DbManager.getInstance().execute("DownloadingAppDbAdapter.DEL_INSTALLED_APP_WHEN_UNINSTALL_BY_PACKAGENAME", 
									strpackge, SQLType.DELETE, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");

							DbManager.getInstance().execute("AppReportAdapter.DEL_REPORT_APP_BY_APPID", appInfo.getAppid(), SQLType.DELETE, "TABLE_NAME_MARKETREPORTSAPPLIST");

							AppDownloadManager.sendProgressBroadcast(appInfo.getAppid(), 
									-2,0);
						} else {
							AppDownloadManager.sendPackageStatusBroadcast(strpackge);
						}
						// These steps run for every removed package, whether downloaded here or
						// not: reset the download flag, drop the stored MD5 and remove any
						// market-list row.
						DbManager.getInstance().execute("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_SIG_TO_0_BY_PACKAGENAME", strpackge, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
						DbManager.getInstance().execute("AppMD5Adapter.DEL_APP_MD5_BY_PKNAME", strpackge, SQLType.DELETE, "TABLE_NAME_MARKETMD5APPLIST");
						Integer Re_name = (Integer)DbManager.getInstance().execute("AppDbAdapter.DELETE_APP_FROM_MARKETLIST_BY_PKNAME", 
							strpackge, SQLType.DELETE,"TABLE_NAME_MARKETAPPLIST");
						// The delete returns the number of rows removed; a count above zero means
						// the package was listed, so the upgrade count is saved again.
						if (Re_name > 0) {
							AppUpgradeManager2.getInstance().saveUpgradeNum(null,true);
						}
					}
				}
				// Runs for every removal broadcast with pendingAction 1, including when the
				// package still exists; listeners get the package name after that.
				AppUpgradeManager2.getInstance().onPackageIntent(intent, pendingAction);
				// 通知卸载成功
				notifyListeners(action, strpackge);
			} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action))// 应用被替换了
			{
				// A replacement only records an action of type 3; it neither calls the upgrade
				// manager nor notifies listeners.
				pendingAction = 2;
				if (AppUpgradeManager2.getInstance().isHasApp(strpackge)) {
					ListAppBean lab = AppUpgradeManager2.getInstance().getAppBean(strpackge);

					if (AppActionManager.getInstance().getActionMap().containsKey(strpackge + lab.getVersioncode())) {
						AppAction aar = new AppAction(strpackge, lab.getName(), lab.getVersioncode(),3,System.currentTimeMillis(), true);
						DbManager.getInstance().execute("AppActionAdapter.INSERT_APPACTION_INFO", aar, SQLType.INSERT, "TABLE_NAME_APP_ACTION");
						AppActionManager.getInstance().addRecord(aar);
					} else {
						AppAction aar = new AppAction(
								strpackge, lab.getName(), lab.getVersioncode(),
								3,
								System.currentTimeMillis(), false);

						DbManager.getInstance().execute("AppActionAdapter.INSERT_APPACTION_INFO", aar, SQLType.INSERT, "TABLE_NAME_APP_ACTION");
						AppActionManager.getInstance().addRecord(aar);
					}
				}
				Logger.info("CAppEventReceiver", "app replaced!");
			} else if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)) {
				Logger.info("CAppEventReceiver", "app Add!");
				Logger.debug("CAppEventReceiver", "Add strpackge name:"
						+ strpackge);

				// Marks the downloaded entry as installed before the lookup below.
				DbManager.getInstance()
						.execute(
								"DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_INSTALL_BY_PACKAGENAME",
								strpackge, SQLType.UPDATA,
								"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");

				// A newly added package no longer needs its market-list row; as on removal, a
				// positive deleted count causes the upgrade count to be saved again.
				Integer Re_name = (Integer)DbManager.getInstance().execute(
						"AppDbAdapter.DELETE_APP_FROM_MARKETLIST_BY_PKNAME",
						strpackge, SQLType.DELETE,
						"TABLE_NAME_MARKETAPPLIST");
				if (Re_name  > 0) {
					AppUpgradeManager2.getInstance().saveUpgradeNum(null,true);
				}

				DownloadInfo appInfo = (DownloadInfo) DbManager
						.getInstance()
						.execute(
								"DownloadingAppDbAdapter.QUERY_INSTALLLED_APP_BY_PACKAGENAME",
								strpackge, SQLType.QUERY,
								"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
				// For a package downloaded through this app, it leaves the installing set, and a
				// progress broadcast and a status report with value 3 go out. The APK file is also
				// deleted when the preference asks for it and the file exists.
				if (appInfo != null && appInfo.getAppid() > 0) {
					UpgradeRegistry.installingAppIds
					.remove(appInfo.getAppid());
					AppDownloadManager.sendProgressBroadcast(
							appInfo.getAppid(),
							3,0);
					KInfocReporter.updateReportAppStatus(appInfo.getAppid(), 3);
					if(AppPrefs.isDeleteApkAfterSetup() && appInfo != null){
						File apkFile = new File(ApkPathHelper.buildDownloadPath(appInfo));
						if(apkFile.exists()){
							apkFile.delete();
						}
					}
				}

				// Addition reuses pendingAction 2, the same value as replacement, when handing the
				// intent to the upgrade manager.
				pendingAction = 2;
				AppUpgradeManager2.getInstance().onPackageIntent(intent,pendingAction);

				String strText = String.format("ACTION_PACKAGE_REMOVED:%s",strpackge);
				Logger.debug("CAppEventReceiver", strText);
				// 通知监听者
				notifyListeners(action, strpackge);

				// The type-1 action record is written only after listeners have been called.
				if(AppUpgradeManager2.getInstance().isHasApp(strpackge)){
					ListAppBean lab = AppUpgradeManager2.getInstance().getAppBean(strpackge);

					if (AppActionManager.getInstance().getActionMap().containsKey(strpackge + lab.getVersioncode())) {
						AppAction aar = new AppAction(strpackge, lab.getName(), lab.getVersioncode(),1,System.currentTimeMillis(), true);
						DbManager.getInstance().execute("AppActionAdapter.INSERT_APPACTION_INFO", aar, SQLType.INSERT, "TABLE_NAME_APP_ACTION");
						AppActionManager.getInstance().addRecord(aar);
					} else {
						AppAction aar = new AppAction(
								strpackge, lab.getName(), lab.getVersioncode(),
								1,
								System.currentTimeMillis(), false);

						DbManager.getInstance().execute("AppActionAdapter.INSERT_APPACTION_INFO", aar, SQLType.INSERT, "TABLE_NAME_APP_ACTION");
						AppActionManager.getInstance().addRecord(aar);
					}
				}
			}
			// Reached only when no exception was thrown; an exception leaves pendingAction at the
			// branch value until the next broadcast sets it.
			pendingAction = -1;
		} catch (Exception e) {
			// Any failure, including a missing data URI, ends handling here with only the message
			// logged; steps already done are not undone.
			Logger.error("CAppEventReceiver", e.getMessage());
		}
	}
}
