/*
 * Handles the answer to a root request made for one downloaded APK. On a grant it stores the flag,
 * then after a 1.2 s delay installs through AppTaskHelper.installDownloadedApk. On a refusal it
 * stores the flag, posts installApkFile for the APK path and sends a progress broadcast for the
 * app. Any other result code does nothing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.install;

import android.content.Context;
import android.widget.Toast;

import com.drarivik.IMicroService.root.RootListener;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppTaskHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

public final class InstallCallbackHandler implements RootListener {

	InstallInfo installInfo = null;
	Context context = null;

	public InstallCallbackHandler(Context context, InstallInfo installInfo) {
		this.context = context;
		this.installInfo = installInfo;
	}

	@Override
	public void onResult(int result) {
		if (result == 0) { // 成功
			AppPrefs.setRootGranted(true);
			ApkPathHelper.debugMode = true;

			Logger.info("SSuExec", "SSuExec-->installcallback succeed!!");

			// Runs 1200 ms later; the captured context and installInfo must still be usable at
			// that point.
			UiManager.getInstance().postRunnableDelayed(new Runnable() {
				@Override
				public void run() {
					AppTaskHelper.installDownloadedApk(context, installInfo);
					Toast.makeText(context, R.string.rootsuccess_vign, Toast.LENGTH_SHORT).show();
				}
			}, 1200L);

		} else if (result == 1) { // 失败
			AppPrefs.setRootGranted(false);
			ApkPathHelper.debugMode = false;

			Logger.info("SSuExec", "SSuExec-->installcallback failed!!");
			UiManager.getInstance().postRunnable(new Runnable() {
				@Override
				public void run() {
					AppTaskHelper.installApkFile(installInfo.getApkPath());
					Toast.makeText(context, R.string.rootfail_vign, Toast.LENGTH_SHORT).show();
				}
			});

			// Sent immediately, while the install runnable above is only posted and runs
			// afterwards.
			AppDownloadManager.sendProgressBroadcast(installInfo.getAppId(), 2, 100);
		}
	}
}
