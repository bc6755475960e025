/*
 * Starts install, uninstall, launch and settings screens for packages. With
 * ApkPathHelper.debugMode off, installs and uninstalls go through the system installer and
 * uninstall dialogs. With it on, the code asks RootAccess for root and passes a callback object
 * built from the same task. If root is already granted, it queues the job on ApkInstallHandler or
 * AppUninstallHandler and removes an old package through a validated pm uninstall shell command.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Button;
import android.widget.Toast;

import com.drarivik.IMicroService.root.RootAccess;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.applist.AppToggleListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ApkInstallHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUninstallHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallCallbackHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeRegistry;

import java.io.File;

/**
 * Handles application-level operations: install, uninstall, and launch via
 * the Android package manager. Routes to silent-install or root-based paths
 * depending on debug mode and root availability.
 */
public final class AppTaskHelper {

	public static void uninstallApp(Context mContext, ListAppBean async, Button but) {
		if (async == null || mContext == null || async.getPkname() == null) {
			return;
		}
		// Cleared first so the flag is true only on the path that queues a root uninstall.
		async.setIsAtuoUninstalling(false);

		if (!ApkPathHelper.debugMode) {
			openUninstallIntent(mContext, async.getPkname());
			return;
		}

		if (!RootAccess.hasRootAccess()) {
			// Without root, only a root request is made, with an AppToggleListener built from the
			// same bean and button; nothing is queued here.
			RootAccess.getInstance().requestRoot(new AppToggleListener(mContext, async, but), mContext);
        } else {
			async.setIsAtuoUninstalling(true);
			AppUninstallHandler.getInstance().enqueue(async, mContext);
		}

	}

	public static void uninstallPackage(Context mContext, String pkgName) {
		openUninstallIntent(mContext, pkgName);
	}

	public static void installApkFile(final String apkFilePath) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(apkFilePath);
		// A plain path such as /sdcard/a.apk has no scheme, so it is wrapped as a file Uri; a
		// string with a scheme is used as parsed.
		if (uri.getScheme() == null)
			uri = Uri.fromFile(new File(apkFilePath));

		i.setDataAndType(uri, "application/vnd.android.package-archive");
		// The activity is started from the application instance, which needs
		// FLAG_ACTIVITY_NEW_TASK.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			DaemonApplication.instance.startActivity(i);
		} catch (Exception e) {
			Logger.logMessage("CAppTask", e.getMessage() + "");
		}
	}

	/**
	 * Returns false only for missing info, a missing path or a missing file; true means an install
	 * was started or root was requested, not that it finished.
	 */
	public static boolean installDownloadedApk(final Context mContext, InstallInfo info) {

		if (info == null || info.getApkPath() == null)
			return false;

		File file = new File(info.getApkPath());
		if (!file.exists()) {
			// The toast falls back to the application instance when no context is given, and is
			// posted through UiManager rather than shown directly.
			final Context toastContext = mContext != null ? mContext : DaemonApplication.instance;
			UiManager.getInstance().postRunnable(new Runnable() {
				@Override
				public final void run() {
					Toast.makeText(toastContext, toastContext.getString(R.string.apk_file_no_exist), Toast.LENGTH_SHORT).show();
				}
			});
			return false;
		}
		if (ApkPathHelper.debugMode && info.getAppId() != 0 && mContext != null) {
			if (!RootAccess.hasRootAccess()) {
				RootAccess.getInstance().requestRoot(new InstallCallbackHandler(mContext, info), mContext);
            } else {
				final int advanceProgress = 100;

				// Reports progress 100 for the app id before the root install is queued.
				AppDownloadManager.sendProgressBroadcast(info.getAppId(), 8, advanceProgress);

				if (info.getUninstallPkname() != null) {
					// The replaced package is removed before the new APK is queued.
					AppTaskHelper.silentUninstall(info.getUninstallPkname());
                }
				ApkInstallHandler.getInstance().enqueue(info, mContext);
				UpgradeRegistry.installingAppIds.add(info.getAppId());
			}
		} else {
			installApkFile(info.getApkPath());
			// Without a context, the old package is left installed on this path.
			if (info.getUninstallPkname() != null && mContext != null) {
                openUninstallIntent(mContext, info.getUninstallPkname());
            }

		}
		return true;
	}

	/**
	 * Returns false only when startActivity throws; a package with no launch intent shows a toast
	 * and still returns true.
	 */
	public static boolean launchApp(String pkgName, Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent != null) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                BasicActivity.showToast(context.getString(R.string.binded_app_not_found), Toast.LENGTH_SHORT);
                return false;
            }
        } else {
            BasicActivity.showToast(context.getString(R.string.unable_to_launch_app), Toast.LENGTH_SHORT);
        }
        return true;
	}

	public static boolean openAppSettings(Context context, String pkgName) {
		if (context == null || pkgName == null) {
			return false;
        }

		final String SCHEME = "package";

		Uri packageURI = Uri.parse(SCHEME + ":" + pkgName);
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {}
		return false;
	}

	/**
	 * Only names that pass isValidPackageName reach the shell line, and only a result of 1 from
	 * RootAccess counts as success.
	 */
	public static boolean silentUninstall(String pkgname) {
		if (pkgname == null || !isValidPackageName(pkgname)) {
            return false;
        }
		return RootAccess.installApk("pm uninstall " + pkgname + "\n") == 1;
	}

	private static boolean isValidPackageName(String pkgname) {
		// Dot-separated segments, each a letter followed by letters, digits or underscores:
		// com.example.app_2 passes, while a;rm or a name with spaces fails, so nothing else can be
		// appended to the pm command.
		return pkgname.matches("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)*");
	}

	private static void openUninstallIntent(Context mContext, String pkgName) {
		Uri uri = Uri.parse("package:" + pkgName);
		Intent cleanSysIntent = new Intent(Intent.ACTION_DELETE, uri);
		cleanSysIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(cleanSysIntent);
		} catch (Exception e) {
			Logger.logException("CAppTask", e);
		}
	}

	public static boolean isPackageInstalled(String packageName) {
		try {
			DaemonApplication.instance.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
