/*
 * Queue handler that installs each queued APK by running a root shell "pm install -r" command and
 * reporting the outcome. handleItem checks the item and its file and runs the install. It then
 * removes the app id from UpgradeRegistry.installingAppIds and sends a progress broadcast. On
 * failure it also posts a toast to the UI thread through UiManager. getInstance lazily creates one
 * shared instance.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import android.content.Context;
import android.widget.Toast;

import com.drarivik.IMicroService.root.RootAccess;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.file.BaseQueueManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeRegistry;

import java.io.File;

public final class ApkInstallHandler extends BaseQueueManager {

	private static ApkInstallHandler instance = null;

	public static ApkInstallHandler getInstance() {
		if (null == instance) {
			instance = new ApkInstallHandler();
		}
		return instance;
	}

	@Override
	public final boolean handleItem(Object item, final Context context) {
		boolean ret = false;
		// Returns false and does nothing for a null or non-InstallInfo item, a null context, or a
		// missing APK file. Every other path returns true, even when installation fails.
		if (null != item && item instanceof InstallInfo && null != context) {
			InstallInfo installItem = (InstallInfo) item;
			File apkFile = new File(installItem.getApkPath());
			if (!apkFile.exists()) {
				return ret;
			}
			int result = 3;
	        String filePath = installItem.getApkPath();
	        if (filePath == null) {
	            result = 3;
	        } else {
	        	// The path is single-quoted so that spaces and shell metacharacters in it reach pm
	        	// as one argument.
	        	String temp = "pm install -r " + quoteShellArg(filePath) + "\n";
	        	// Result 1 counts as success. 2 selects the infoc_nomemmsg toast. Any other value
	        	// selects infoc_errormsg.
	        	result = RootAccess.installApk(temp);
	        }

			//从安装下载队列移除
            UpgradeRegistry.installingAppIds.remove(installItem.getAppId());
			// Only 1 counts as success. The item has already been removed from installingAppIds
			// whichever way this goes.
			if (1 == result) {
				AppDownloadManager.sendProgressBroadcast(installItem.getAppId()
						, 3, 0);
			} else {
				//安装失败
				if (!apkFile.exists()) {
					UiManager.getInstance().postRunnable(new Runnable() {
						public void run() {
							Toast.makeText(context, R.string.infoc_deletemsg, Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					if (2 == result) {
						//安装空间不足
						UiManager.getInstance().postRunnable(new Runnable() {
							public void run() {
								Toast.makeText(context, R.string.infoc_nomemmsg, Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						//其他错误
						UiManager.getInstance().postRunnable(new Runnable() {
							public void run() {
								Toast.makeText(context, R.string.infoc_errormsg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
				if (!apkFile.exists()) {
					//安装包已经被删除
					AppDownloadManager.sendProgressBroadcast(installItem.getAppId()
							, -2, 0);
				} else {
					//通知安装出错
					AppDownloadManager.sendProgressBroadcast(installItem.getAppId()
							, 2, 100);
				}
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Wraps the argument in single quotes and turns each embedded quote into '\''. For example,
	 * a'b becomes 'a'\''b'.
	 */
	private static String quoteShellArg(String arg) {
		return "'" + arg.replace("'", "'\\''") + "'";
	}

}
