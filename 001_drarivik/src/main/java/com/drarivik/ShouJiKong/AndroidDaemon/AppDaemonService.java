/*
 * Runs a long-lived background service that, on creation, sets up downloads, reporting,
 * connectivity monitoring, app statistics and push handling, and shuts most of these down again on
 * destroy. The static starter goes through the application singleton, so it does nothing until
 * DaemonApplication.onCreate has set instance. Start callbacks are passed on to the push
 * component, and onStartCommand returns START_STICKY so the system may recreate the service after
 * killing it. onDestroy unregisters the receiver that onCreate registered and then asks for the
 * service to be started again.
 */
package com.drarivik.ShouJiKong.AndroidDaemon;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppStatManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushService;
import com.drarivik.common.kinfoc.KInfocReporter;

public class AppDaemonService extends Service {
	private Context appContext = null;
	private final IBinder binder = new DaemonBinder(this);
	private ConnectionChangedReceiver connectionReceiver;

	/**
	 * Does nothing when the application singleton is not yet set; any exception from startService
	 * is logged instead of being thrown to the caller.
	 */
	public static void startDaemonService() {
		if (DaemonApplication.instance != null) {
			try {
				Intent intent = new Intent(DaemonApplication.instance,
						AppDaemonService.class);
				DaemonApplication.instance.startService(intent);

			} catch (Exception e) {
				Logger.logException("AppDaemonService", e);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {

		Logger.debug("AppDaemonService", "App service onCreate!");
		appContext = getApplicationContext();

		// 设置service为前台服务
		Notification notification = new Notification();

		// 4.3以下
		if (Build.VERSION.SDK_INT < 18) {
			notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
			startForeground(8192, notification);
		}

		AppDownloadManager.getInstance();

		KInfocReporter.startReporting(appContext);

		try {
			// The null check prevents a second registration if onCreate runs again on the same
			// object; onDestroy unregisters the receiver and clears the field so a later onCreate
			// registers a fresh one.
			if (connectionReceiver == null) {
				IntentFilter filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				connectionReceiver = new ConnectionChangedReceiver();
				this.registerReceiver(connectionReceiver, filter);
			}
		} catch (SecurityException e) {
			Logger.error("AppDaemonService", e.getMessage());
		}

		AppStatManager.getInstance(this).start();

		PushService.getInstance(appContext).initialize(appContext);
	}

	@Override
	public void onDestroy() {

		Logger.debug("AppDaemonService", "App service destory!");

		AppStatManager.getInstance(this).stop();

		KInfocReporter.stopReporting(appContext);

		if (connectionReceiver != null) {
			this.unregisterReceiver(connectionReceiver);
			connectionReceiver = null;
		}

		startDaemonService();

		PushService.getInstance(appContext).onDestroy();

		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {

		Logger.debug("AppDaemonService", "App service onStart....");

		PushService.getInstance(appContext).onStart(intent, startId);

		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Because super is not called, the base implementation that would route to onStart is
		// skipped, so the push component gets this callback here.
		PushService.getInstance(appContext).onStartCommand(intent, flags, startId);

		return START_STICKY;
	}

}
