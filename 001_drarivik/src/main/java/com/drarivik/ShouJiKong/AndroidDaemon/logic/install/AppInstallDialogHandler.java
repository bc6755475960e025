/*
 * Shows a confirm dialog on the top activity that asks the user whether to grant root, then passes
 * the app or app list on to an InstallResultCallback. The first two constructors build a default
 * callback that queues downloads on an AppDownloadManager and, for a single app, starts an
 * animation. The third constructor takes the caller's callback instead. showInstallDialog
 * registers this object as the dialog listener. The left and cancel buttons hand the apps over at
 * once, while the right button starts a root request with this object as RootListener. onResult
 * then records the root outcome, posts a toast, and posts the hand-over after it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.install;

import android.app.Activity;
import android.widget.Toast;

import com.drarivik.IMicroService.root.RootAccess;
import com.drarivik.IMicroService.root.RootListener;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil.ClickButton;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.ButtonStyle;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.DialogParams;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParams;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.AppActionCallback;

import java.util.ArrayList;

/**
 * 安装时弹出的确认框
 */
public final class AppInstallDialogHandler implements RootListener, DialogCallback {

	/**
	 * Set only by the first constructor; the list constructors set appList instead, and every
	 * hand-over checks both fields.
	 */
	ListAppBean appBean = null;
	AppActionCallback topTenHandler = null;
	AnimationParams installTask = null;

	ArrayList<ListAppBean> appList = null;

	/**
	 * Called once the dialog is dismissed or the root request answers; the third constructor
	 * stores whatever callback it is given.
	 */
	InstallResultCallback resultCallback = null;

	public AppInstallDialogHandler(ListAppBean appBean, AppActionCallback topTenHandler,
			AnimationParams installTask, final AppDownloadManager downloadManager) {
		this.appBean = appBean;
		this.topTenHandler = topTenHandler;
		this.installTask = installTask;
		
		resultCallback = new InstallResultCallback() {
			@Override
			public void onAppsInstalled(ArrayList<ListAppBean> appList) {
				// Null-checked because the download manager may be omitted; nothing is queued
				// then.
				if (downloadManager != null)
					downloadManager.queueDownloads(appList);
			}
			
			@Override
			public void onAppInstalled(ListAppBean app, AppActionCallback topTenHandler, AnimationParams installTask) {
				if (downloadManager != null)
					downloadManager.queueDownload(app);

				// The animation runs only when both a handler and a task were supplied.
				if (topTenHandler != null && installTask != null)
					topTenHandler.startAnimation(installTask);
			}
		};
	}

	public AppInstallDialogHandler(ArrayList<ListAppBean> appList, final AppDownloadManager downloadManager) {
		this.appList = appList;
		
		resultCallback = new InstallResultCallback() {
			@Override
			public void onAppsInstalled(ArrayList<ListAppBean> appList) {
				if (downloadManager != null)
					downloadManager.queueDownloads(appList);
			}
			
			@Override
			public void onAppInstalled(ListAppBean app, AppActionCallback topTenHandler, AnimationParams installTask) {
				if (downloadManager != null)
					downloadManager.queueDownload(app);

				if (topTenHandler != null && installTask != null)
					topTenHandler.startAnimation(installTask);
			}
		};
	}
	
	public AppInstallDialogHandler(ArrayList<ListAppBean> appList, InstallResultCallback callback) {
		this.appList = appList;
		resultCallback = callback;
	}

	public final void showInstallDialog() {
		final ListAppBean appBean = this.appBean;
		final AppActionCallback topTenHandler = this.topTenHandler;
		final AnimationParams installTask = this.installTask;

		final Activity theTopActivity = UiManager.getInstance().getTopActivity();
		// With no live activity no dialog is shown, so the apps are never passed to resultCallback
		// on this path.
		if (theTopActivity == null || theTopActivity.isFinishing())
			return;

		DialogParams dialogParams = new DialogParams();

		dialogParams.title = theTopActivity.getString(R.string.app_install_proclaim_title);
		dialogParams.message = theTopActivity.getString(R.string.app_install_proclaim_content);
		dialogParams.leftText = theTopActivity.getString(R.string.app_install_proclaim_refuse);
		dialogParams.rightText = theTopActivity.getString(R.string.app_install_proclaim_agree);
		
		// Only the right (agree) button gets a custom style, resolved against the activity.
		dialogParams.rightStyle = new ButtonStyle(dialogParams);
		DialogUtil.applyButtonStyle(dialogParams.rightStyle, theTopActivity);
		
		DialogUtil.showConfirmDialog(theTopActivity, dialogParams, this);
	}

	@Override
	public void onResult(int result) {
		// 0 means root was granted and 1 means it was refused; any other value skips the prefs
		// update and the toast but still hands the apps over below.
		if (result == 0) { // 成功
			Logger.info("SSuExec", "SSuExec-->autoInstaller Succeed!!");
			AppPrefs.setRootGranted(true);
			ApkPathHelper.debugMode = true;

			UiManager.getInstance().postRunnable(new Runnable() {
				public void run() {
					// The runnable executes later, so the top activity may be gone by then; in
					// that case the toast is skipped.
					if (UiManager.getInstance() == null || UiManager.getInstance().getTopActivity() == null) {
						return;
					}
					Toast.makeText(UiManager.getInstance().getTopActivity(), R.string.rootsuccess_vign, Toast.LENGTH_SHORT)
							.show();
				}
			});
		} else if (result == 1) { // 失败

			Logger.info("SSuExec", "SSuExec-->autoInstaller failed!!");
			AppPrefs.setRootGranted(false);
			ApkPathHelper.debugMode = false;

			UiManager.getInstance().postRunnable(new Runnable() {
				public void run() {
					if (UiManager.getInstance() == null || UiManager.getInstance().getTopActivity() == null) {
						return;
					}
					Toast.makeText(UiManager.getInstance().getTopActivity(), R.string.rootfail_vign, Toast.LENGTH_SHORT)
							.show();
				}
			});
		}

		// Posted like the toasts but after them, so the apps go on whatever the root result was.
		UiManager.getInstance().postRunnable(new Runnable() {
			public void run() {
				if (appBean != null)
					resultCallback.onAppInstalled(appBean, topTenHandler, installTask);
				if (appList != null)
					resultCallback.onAppsInstalled(appList);
			}
		});
	}

	@Override
	public void onButtonClick(ClickButton clickButton, Object attach, int iVal) {
		Activity activity = UiManager.getInstance().getTopActivity();

		switch (clickButton) {
		case left:
			if (appBean != null)
				resultCallback.onAppInstalled(appBean, topTenHandler, installTask);
			if (appList != null)
				resultCallback.onAppsInstalled(appList);
			break;

		case right:
			// Agreeing does not hand the apps over here; onResult does that once RootAccess
			// reports back.
			RootAccess.getInstance().requestRoot(this, activity);
			break;

		// Cancel behaves the same as refusing: the apps continue without root.
		case cancel:
			if (appBean != null)
				resultCallback.onAppInstalled(appBean, topTenHandler, installTask);
			if (appList != null)
				resultCallback.onAppsInstalled(appList);
			break;

		default:
			break;
		}
	}

}
