/*
 * Starts installs, uninstalls and app launches, either through system Intents or through root
 * shell pm commands when CConstant.isGetRoot is set. On the root path, installApk and uninstallApp
 * first check whether the root service is running. If it is not, they call SSuExecUtil.EnterRoot
 * with an InstallCallback or UninstallCallback; otherwise they queue the work on AppInstallManager
 * or AppUninstallManager. Without root they open the system installer or uninstaller screens.
 * synAutoInstall and synAutoUninstall run pm through SSuExecUtil.rootcmd, with the argument
 * single-quoted by shellQuote.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Button;
import android.widget.Toast;

import com.drarivik.IMicroService.root.SSuExecUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppInstallManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUninstallManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.DownLoadAppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.uninstall.UninstallCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.AppUninstallItem;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeActivity;
import com.drarivik.appmall.AndroidDaemon.R;

import java.io.File;

public class CAppTask {

    private final static String TAG = "CAppTask";

    /**
     * 返回安装apk的Intent
     * @param apkPath
     * @return
     */
    public static Intent getApkInstallIntent(final String apkPath) {
        // A path without a URI scheme, such as /sdcard/a.apk, becomes a file URI, while a value
        // that already has a scheme is kept as parsed. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
        // context start the intent.
        if (apkPath == null) {
            return null;
        }

       final Intent install = new Intent(Intent.ACTION_VIEW);

        Uri installUri = Uri.parse(apkPath);
        if (installUri.getScheme() == null) {
            installUri = Uri.fromFile(new File(apkPath));
        }
        install.setDataAndType(installUri, "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return install;
    }

    /**
     * 安装apk
     * @param downloadPath 是apk的路径
     */
    public static void installApk(String downloadPath) {
        // Builds the same intent as getApkInstallIntent and starts it from the application
        // context. A start failure is only logged, and the caller is not told.
        Intent install = new Intent(Intent.ACTION_VIEW);

        Uri installUri = Uri.parse(downloadPath);
        if (installUri.getScheme() == null) {
            installUri = Uri.fromFile(new File(downloadPath));
        }
        install.setDataAndType(installUri, "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            DaemonApplication.mContext.startActivity(install);
        } catch (Exception ex) {
            Log.debug(TAG, "" + ex.getMessage());
        }
    }

	/*
	 * 已root时静默安装，否则调用系统安装界面
	 *
	 * @return true apk文件存在并已开始安装，false apk文件不存在
	 */

    public static boolean installApk(final Context context,
                                     final InstallInfo installInfo) {
        // Returns true once the file exists and the install has been started or handed off,
        // including when only root is being requested. Returns false for a null path or a missing
        // file.
        if (installInfo == null || installInfo.getDownloadPath() == null) {
            return false;
        }
        final File file = new File(installInfo.getDownloadPath());
        if (file != null && file.exists()) {
            // The silent path needs root marked available, a nonzero app id and a non-null
            // context. Otherwise the system installer is used.
            if (CConstant.isGetRoot && installInfo.getAppId() != 0 && context != null) {

                if (!SSuExecUtil.getRootService())
                {
                    SSuExecUtil.getInstance().EnterRoot(new InstallCallback(context, installInfo), context);
                } else {
                    // Updates the download record and synchronously runs pm uninstall for the
                    // package before the install is queued, so any installed copy is removed
                    // first. The app id is added to InstallingHashSet after queuing.
                    DownLoadAppManager.updateDownLoadStatus(installInfo.getAppId(), 8, 100);
                    if (installInfo.getPkgName() != null) {
                        synAutoUninstall(installInfo.getPkgName());
                    }
                    AppInstallManager.getInstance().handelQueue(installInfo, context);
                    AppUpgradeActivity.InstallingHashSet.add(installInfo.getAppId());
                }
            } else {
                // Without root, the system installer is started and then, right after it, the
                // system uninstall screen for the same package name.
                installApk(installInfo.getDownloadPath());
                if (installInfo.getPkgName() != null && context != null) {
                    deleteAppByName(context, installInfo.getPkgName());
                }
            }
            return true;
        } else {
            // Posted through the UI handler so the toast is shown on the UI thread. A null
            // context falls back to the application context.
            final Context toastContext = context != null ? context : DaemonApplication.mContext;
            UiInstance.getInstance().postRunnableToHandler(
                    new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(toastContext,
                                    toastContext.getString(R.string.apk_not_exist),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        return false;
    }

		public static void uninstallApp(Context context, ListAppBean bean, Button uninstallBtn,
				AppUninstallItem.OnUninstallResultListener resultListener) {
			// Does nothing for a null bean, null context or null package name. The
			// auto-uninstalling flag is reset first and set to true only when the bean is queued
			// on the root path.
			if (bean == null || context == null || bean.getPkname() == null)
				return;
			bean.setIsAtuoUninstalling(false);
				if (CConstant.isGetRoot) {
					if (!SSuExecUtil.getRootService()) {
						SSuExecUtil.getInstance().EnterRoot(
								new UninstallCallback(context, bean, uninstallBtn),
								context);
					} else {
						bean.setIsAtuoUninstalling(true);
						AppUninstallManager.getInstance().handelQueue(bean, context);
					}
				} else {
					deleteAppByName(context, bean.getPkname());
				}
		}

	/**
	 * Always uses the system uninstall screen, whatever the root state.
	 */
	public static void uninstallApp(Context context, String pkgName) {
		deleteAppByName(context, pkgName);
	}

    /*
     * 打开app 并且打开
     */
    public static boolean openApp(final String pkname, Context context) {
    	// Returns false only when startActivity throws. A package without a launch intent shows a
    	// toast but still returns true.
    	boolean result = true;
        PackageManager packageManager = context.getPackageManager();
        Intent startactivitynote = packageManager.getLaunchIntentForPackage(pkname);
        if (startactivitynote != null) {
            try {
                context.startActivity(startactivitynote);
            } catch (Exception e) {
            	result = false;
                BasicActivity.showToast(context.getString(R.string.can_not_startup_app), Toast.LENGTH_SHORT);
            }
        } else {
        	BasicActivity.showToast(context.getString(R.string.can_not_open), Toast.LENGTH_SHORT);
        }
        return result;
    }

    /*
     * 判断app 是否存在启动
     */
    public static boolean isAppHasLaunchIntent(Context context, final String pkName) {
        if (context == null || pkName == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        Intent startactivitynote = packageManager.getLaunchIntentForPackage(pkName);
        if (startactivitynote != null) {
            return true;
        }
        return false;
    }

    /*
     * 打开系统绑定app的详细信息界面
     */
    public static boolean openApkSettingDetail(Context context, final String packageName) {
        if (context == null || packageName == null)
            return false;
        // Returns true only if the settings screen started. Exceptions are swallowed.
        boolean result = false;
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 通过包名卸载APK
     *
     * @param packageName
     */
    private static void deleteAppByName(Context context, final String packageName) {
        // Only the launch of the uninstall screen is checked. Whether the user completes the
        // uninstall is not observed here.
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 在activity堆栈外打开activity
        try {
            context.startActivity(uninstallIntent);
        } catch (Exception e) {
            Log.printStackTrace(TAG, e);
        }
    }

    // 给root shell命令的参数加单引号，防止被当作命令解析
    private static String shellQuote(final String arg) {
        // Wraps the argument in single quotes and turns each inner quote into '\'' (close, escaped
        // quote, reopen). For example, it's becomes 'it'\''s', which the shell reads as one
        // argument.
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    public static boolean synAutoUninstall(final String pkgName) {
        if (pkgName != null) {
            // Returns true only when rootcmd reports SUCCESS, meaning pm printed "Success". The
            // trailing newline ends the shell command line.
            boolean bResult = SSuExecUtil.rootcmd("pm uninstall " + shellQuote(pkgName) + "\n") == SSuExecUtil.SUCCESS;
            return bResult;
        }
        return false;
    }

    public static int synAutoInstall(final String downloadPath) {
        if (downloadPath != null) {
            // Returns rootcmd's code unchanged, with -r passed to pm; a null path gives
            // OTHER_ERROR without running anything.
            int result = SSuExecUtil.rootcmd("pm install -r " + shellQuote(downloadPath) + "\n");
            return result;
        }
        return SSuExecUtil.OTHER_ERROR;
    }

    /**
     * Uses the application context. Returns false only for NameNotFoundException.
     */
    public static boolean isInstalled(String pkName) {
        try {
            DaemonApplication.mContext.getPackageManager().getPackageInfo(pkName, 0);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
