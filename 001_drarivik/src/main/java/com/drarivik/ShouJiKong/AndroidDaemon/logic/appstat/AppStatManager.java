package com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Records app runs while the daemon service runs. Every few seconds it looks which app is in the
 * foreground; when that changes, the run of the app that left is added to its row of
 * TABLE_NAME_APPRUN: one more run, the run's length added to the total, the run's begin time and
 * length, and when it ended. The daily report sends the rows and clears the table.
 */
public final class AppStatManager {
	private static final String TAG = "AppStatManager";
	private static final long SAMPLE_PERIOD = 5000L;

	private static AppStatManager instance = null;

	private final Context context;
	private Timer timer = null;
	/** The app in the foreground at the last look, and since when. */
	private String runningPackage = null;
	private long runBegin = 0L;

	private AppStatManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AppStatManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppStatManager(context);
		}
		return instance;
	}

	public synchronized void start() {
		if (timer != null) {
			return;
		}
		timer = new Timer(TAG, true);
		timer.schedule(new TimerTask() {
			public void run() {
				sample();
			}
		}, 0L, SAMPLE_PERIOD);
	}

	/**
	 * Stops looking; the run in progress ends now.
	 */
	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		endRun(System.currentTimeMillis());
		runningPackage = null;
	}

	synchronized void sample() {
		String packageName = getForegroundPackage();
		if (packageName == null ? runningPackage == null : packageName.equals(runningPackage)) {
			return;
		}
		long now = System.currentTimeMillis();
		endRun(now);
		runningPackage = packageName;
		runBegin = now;
	}

	private void endRun(long now) {
		if (runningPackage == null) {
			return;
		}
		try {
			HashMap<String, AppStat> stats = (HashMap<String, AppStat>) DbManager.getInstance().execute(
					"AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_RUN_TIMES", null, SQLType.QUERY, "TABLE_NAME_APPRUN");
			AppStat stat = stats != null ? stats.get(runningPackage) : null;
			if (stat == null) {
				stat = new AppStat();
				stat.setPackageName(runningPackage);
			}
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(runningPackage, 0);
			stat.setName(String.valueOf(info.applicationInfo.loadLabel(pm)));
			stat.setVerCode(String.valueOf(info.versionCode));
			stat.setRunTimes(stat.getRunTimes() + 1);
			stat.setTotalTime(stat.getTotalTime() + (now - runBegin));
			stat.setBeginTime(runBegin);
			stat.setRunOneTime(now - runBegin);
			stat.setRunDate(now);
			DbManager.getInstance().execute("AppRunStatAdapter.UPDATEORINSERT_APPSTAT", stat, SQLType.OTHER,
					"TABLE_NAME_APPRUN");
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * The package of the foreground process, or null when none is.
	 */
	private String getForegroundPackage() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& process.pkgList != null && process.pkgList.length > 0) {
					return process.pkgList[0];
				}
			}
		}
		return null;
	}
}
