/*
 * Handles the download-now button of the download-size dialog. It allows mobile-network downloads
 * and then either starts downloading at once or, when the device has a su binary and root tips are
 * due, routes the apps through AppInstallDialogHandler. data is either one ListAppBean or an
 * ArrayList of them, and the branch taken depends on that type.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.app.Dialog;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParams;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.AppInstallDialogHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.AppActionCallback;
import com.drarivik.IMicroService.root.RootAccess;

import java.util.ArrayList;

final class DownloadNowClickListener implements View.OnClickListener {
        final Dialog dialog;

        final Object data;

        final boolean installNow;

        final InstallResultCallback callback;

        final AppActionCallback appTopTenCallback;

        final AnimationParams logicCallback;

        DownloadNowClickListener(Dialog dialog2, Object obj, boolean installNow2, InstallResultCallback installResultCallback, AppActionCallback appActionCallback,
                AnimationParams animationParams) {
            dialog = dialog2;
            data = obj;
            installNow = installNow2;
            callback = installResultCallback;
            appTopTenCallback = appActionCallback;
            logicCallback = animationParams;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
            // Mobile downloads are allowed before anything is queued. This is the user's consent
            // for the pending transfers.
            AppDownloadManager.getInstance().setMobileDownloadAllowed(true);
            // The root path is taken only if a su binary exists, debug mode is off and AppPrefs
            // says the root tips should still be shown.
            if (RootAccess.hasSuBinary() && !ApkPathHelper.debugMode && AppPrefs.shouldPopRootTips()) {
                if (data instanceof ArrayList) {
                    // installNow decides whether the list reports back to the caller's
                    // InstallResultCallback or to AppDownloadManager itself.
                    if (installNow) {
                        new AppInstallDialogHandler((ArrayList) data, callback).showInstallDialog();
                    } else {
                        new AppInstallDialogHandler((ArrayList) data, AppDownloadManager.getInstance()).showInstallDialog();
                    }
                } else if (data instanceof ListAppBean) {
                    // A single app always reports to AppDownloadManager; the caller's
                    // InstallResultCallback is not passed on this path.
                    new AppInstallDialogHandler((ListAppBean) data, appTopTenCallback, logicCallback, AppDownloadManager.getInstance()).showInstallDialog();
                }
            } else {
                // Without the root path, the apps are queued directly with no further prompt.
                if (data instanceof ArrayList) {
                    AppDownloadManager.getInstance().queueDownloads((ArrayList) data);
                }
                // The callback fires with all-null arguments for either data type. For a list, it
                // fires after the list is queued but before a single bean would be.
                if (callback != null) {
                    callback.onAppInstalled(null, null, null);
                }
                if (data instanceof ListAppBean) {
                    AppDownloadManager.getInstance().queueDownload((ListAppBean) data);
                }
                // The top-ten animation runs only on this direct path. On the root path it is left
                // to AppInstallDialogHandler, which receives logicCallback.
                if (appTopTenCallback != null) {
                    appTopTenCallback.startAnimation(logicCallback);
                }
            }
        }
    }
