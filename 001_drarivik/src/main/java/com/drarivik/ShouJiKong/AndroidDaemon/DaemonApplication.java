/*
 * Sets up the application and publishes it through static fields, then starts the daemon's
 * subsystems in a fixed order in onCreate. The statics are assigned before crash handling, logging
 * and the service start, so code reached from those calls can look up DaemonApplication.instance.
 * It also records the current locale, updates it on configuration changes and refreshes open
 * activities afterward. Later steps register the upgrade components as connectivity listeners,
 * initialise the database and cancel all downloads at startup.
 */
package com.drarivik.ShouJiKong.AndroidDaemon;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CrashHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.db.PushPreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.UpdateAlarmScheduler;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.UpgradeController;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ComptDexLoad;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PushRecordManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.common.kinfoc.KInfocReporter;

import java.util.Locale;

public class DaemonApplication extends Application {
	
	public static DaemonApplication instance = null;

	/**
	 * The same application under the names other classes read; set together with instance.
	 */
	public static Context mContext = null;
	public static Context mAppContext = null;
	public static Context appContext = null;
	public static Context mainContext = null;

	private final static String TAG = DaemonApplication.class.getSimpleName();

	public static DaemonApplication getInstance() {
		return instance;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		// The locale is stored before UiManager refreshes the activities, so getLocale already
		// returns the new value during that refresh.
		super.onConfigurationChanged(newConfig);
		
		locale = newConfig.locale;

		UiManager.getInstance().refreshActivities();

	}
	
	private Locale locale = null;
	/**
	 * 返回当前语言；未记录时取getResources().getConfiguration().locale
	 * 
	 * @return
	 */
	public final Locale getLocale() {
		// Falls back to the live resource configuration when no locale has been stored, for
		// example when onCreate found the resources or their configuration null.
		return locale == null ? getResources().getConfiguration().locale : locale;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Guarded so that a null resources object or configuration leaves locale null instead of
		// throwing; getLocale then falls back to reading resources itself.
		if (getResources() != null
				&& getResources().getConfiguration() != null)
			locale = getResources().getConfiguration().locale;

		// These assignments must come before the startDaemonService call below, which starts
		// nothing while instance is still null.
		instance = this;
		mContext = this;
		mAppContext = this;
		appContext = this;
		mainContext = this;

		CrashHandler.getInstance().install();

		Logger.init();

		ServerUrls.prependApiHost();

		AppDaemonService.startDaemonService();

		AppPrefs.init();

		PushPreferences.initPreferences();

		PushManager.getInstance();

		UpdateAlarmScheduler.getInstance().scheduleAlarm(instance, true);

		KInfocReporter.initReporter(instance);
		
		//触发UiManager构造
		UiManager.getInstance();

		AppUpgradeManager2.getInstance().reloadPlugin();

		// Both upgrade components are added through the receiver's static listener method, so they
		// are registered whether or not the service has registered its receiver instance yet.
		ConnectionChangedReceiver
				.addListener(AppUpgradeManager2.getInstance());
		
		ConnectionChangedReceiver.addListener(UpgradeController.getInstance());

		DbManager.init();
		
		//预创建
		PushRecordManager.getInstance();

		// Every download is cancelled each time the application process starts, after the database
		// manager has been initialised above.
		AppDownloadManager.getInstance().cancelAll();

		ComptDexLoad.getInstance();
	}

}
