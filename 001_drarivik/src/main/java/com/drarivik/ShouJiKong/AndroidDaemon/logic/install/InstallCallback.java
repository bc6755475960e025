/*
 * Receives the result of a root request made for one already downloaded app, and then installs
 * that app either way. On success it saves auto-install as enabled and, after a delay, calls the
 * context-based installApk with the full InstallInfo. On failure it saves auto-install as
 * disabled, installs from the APK path alone, and updates the app's download status. Each path
 * shows a toast.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.install;

import android.content.Context;
import android.widget.Toast;

import com.drarivik.IMicroService.root.SSuExecUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CAppTask;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppMarketSharePreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.DownLoadAppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.appmall.AndroidDaemon.R;

public class InstallCallback implements SSuExecUtil.OnRootListenerInter {

	private Context mContext;
	private InstallInfo mInstallInfo;

	public InstallCallback(Context context, InstallInfo installInfo) {
		mContext = context;
		mInstallInfo = installInfo;
	}

	@Override
	public void onRootListener(int state) {
		// A state other than 0 or 1 does nothing: no preference change, no install.
		if (0 == state) {
			// state == 0 即root成功
			AppMarketSharePreferences.saveAutoInstallState(true);
			CConstant.isGetRoot = true;
			Log.debug("SSuExec", "SSuExec-->installcallback succeed!!");

			// The 1200 ms delay holds back the install and the toast after the root result
			// arrives.
			UiInstance.getInstance().postRunnableDelayedToHandler(
					new Runnable() {

						@Override
						public void run() {
							CAppTask.installApk(mContext, mInstallInfo);
							Toast.makeText(mContext,
									R.string.get_root_success,
									Toast.LENGTH_SHORT).show();
						}
					}, 1200);
		} else if (1 == state) {
			// Root failure uses the path-only installApk overload instead of the InstallInfo one.
			AppMarketSharePreferences.saveAutoInstallState(false);
			CConstant.isGetRoot = false;
			Log.debug("SSuExec", "SSuExec-->installcallback failed!!");

			UiInstance.getInstance().postRunnableToHandler(new Runnable() {

				@Override
				public void run() {
					CAppTask.installApk(mInstallInfo.getApkPath());
					Toast.makeText(mContext, R.string.get_root_fail,
							Toast.LENGTH_SHORT).show();
				}
			});
			// Runs at once on the calling thread, before the posted install runs.
			DownLoadAppManager.updateDownLoadStatus(mInstallInfo.getAppId(),
					2, 100);
		}
	}
}
