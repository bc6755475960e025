/*
 * Reacts to the uninstall or retry dialog built by DialogUtil.showUninstallDialog. The message
 * resource id chosen there is stored as position and decides what the left button does. The right
 * button and cancel take no action beyond the dismissal already done by the listeners.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParams;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.AppActionCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.RetryAction;

final class RetryDownloadCallback implements DialogCallback {
        /**
         * position holds a string resource id, the dialog's message, not a list index.
         */
        final int position;

        final ListAppBean bean;

        final AppActionCallback callback;

        final AnimationParams logicCallback;

        final String tab;

        final String path;

        final RetryAction recommendCallback;

        RetryDownloadCallback(int i, ListAppBean bean2, AppActionCallback appActionCallback, AnimationParams animationParams, String str, String path2,
                RetryAction retryAction) {
            position = i;
            bean = bean2;
            callback = appActionCallback;
            logicCallback = animationParams;
            tab = str;
            path = path2;
            recommendCallback = retryAction;
        }

        @Override
        public void onButtonClick(DialogUtil.ClickButton which, Object extra, int requestCode) {
            switch (which) {
                case right:
                    break;

                case left:
                    // For the MD5-check and low-space messages, the already downloaded APK is
                    // installed from its built path instead of being downloaded again.
                    if (position == R.string.not_pass_md5_check || position == R.string.not_enough_space) {
                        AppTaskHelper.installDownloadedApk(DaemonApplication.instance, new InstallInfo(bean.getId(), ApkPathHelper.buildApkPath(bean), bean.getPkname()));
                    } else {

                        // Otherwise the download is restarted. The animation starts first, and the
                        // bean is tagged with the caller's tab and path and with action 5 before
                        // being handed to startDownload.
                        if (callback != null) {
                            callback.startAnimation(logicCallback);
                        }
                        bean.setTab1(tab);
                        bean.setPath(path);
                        bean.setAction(5);
                        AppDownloadManager.getInstance().startDownload(bean, null, null);

                        if (recommendCallback != null) {
                            // Pre-decrements the shared position field of RetryAction and reports
                            // the new value; for example, a position of 3 becomes 2 and 2 is
                            // passed to onCountChanged.
                            recommendCallback.countListener.onCountChanged(--recommendCallback.position);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }
