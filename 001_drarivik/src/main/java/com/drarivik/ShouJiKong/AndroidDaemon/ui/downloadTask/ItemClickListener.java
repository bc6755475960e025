/*
 * Handles taps inside one DownloadItemView. The action button acts on the app according to its
 * download state, the top area toggles the detail panel, and the detail panel deletes the
 * download. Paths that notify the row's OnListActionListener pass the row position and a code: 3
 * after a pause or start, 1 after an expand toggle and 2 after a delete.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppTaskHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeAdapter;
import com.drarivik.common.kinfoc.KInfocReporter;

final class ItemClickListener implements View.OnClickListener {
    final DownloadItemView item;

    ItemClickListener(final DownloadItemView target) {
        item = target;
    }

    @Override
    public final void onClick(final View v) {
        boolean z = true;
        switch (v.getId()) {
            case R.id.action:
                // ignore rapid repeated clicks
                if (System.currentTimeMillis() - item.lastClickTime >= 100) {
                    item.lastClickTime = System.currentTimeMillis();
                    // States 0 and -1 pause the download.
                    if (item.appBean.getDownLoadType() == 0 || item.appBean.getDownLoadType() == -1) {
                        AppDownloadManager.getInstance().pauseDownload(item.appBean);
                        item.listener.onListAction(item.position, 3);
                    } else if (item.appBean.getDownLoadType() == 1 || item.appBean.getDownLoadType() == -3) {
                        if (item.appBean.getDownLoadType() == -3) {
                            // Before restarting, state -3 is reported to KInfocReporter with
                            // status 5.
                            KInfocReporter.updateReportAppStatus(item.appBean.getId(), 5);
                        }
                        AppDownloadManager.getInstance().startDownload(item.appBean, null,null);
                        item.listener.onListAction(item.position, 3);
                    } else if (item.appBean.getDownLoadType() == 3) {
                        // State 3 first tries to launch the app; if that fails it installs the
                        // built APK path, and if that install also fails it starts the download
                        // again. No listener code is sent on this path.
                        if (!AppTaskHelper.launchApp(item.appBean.getPkname(), item.context)) {
                            InstallInfo info = new InstallInfo(item.appBean.getId(), ApkPathHelper.buildApkPath(item.appBean), null);
                            if (!AppTaskHelper.installDownloadedApk(item.context, info)) {
                                AppDownloadManager.getInstance().startDownload(item.appBean, null,null);
                            }
                        }
                    } else if (item.appBean.getDownLoadType() == 2) {
                        // Upgrade beans with signature type 1 or 2 open a confirmation dialog with
                        // a different hint instead of installing directly.
                        if (item.appBean.getSignatureType() == 1 && item.appBean.isUpgradeListbean()) {
                            UpgradeAdapter.showUpgradeDialog(item.appBean, R.string.force_upgrate_hint, R.string.install_now, R.string.cancel, null, null, null, null);
                        } else if (item.appBean.getSignatureType() == 2 && item.appBean.isUpgradeListbean()) {
                            UpgradeAdapter.showUpgradeDialog(item.appBean, R.string.ignore_upgrate_hint, R.string.install_now, R.string.cancel, null, null, null, null);
                        } else {
                            InstallInfo info = new InstallInfo(item.appBean.getId(), ApkPathHelper.buildApkPath(item.appBean), null);
                            // If the install fails, the app is downloaded again.
                            if (!AppTaskHelper.installDownloadedApk(item.context, info)) {
                                AppDownloadManager.getInstance().startDownload(item.appBean,null, null);
                            }
                        }
                    }
                }
                return;
            case R.id.expand_icon:
            case R.id.top_layout:
                // Flips the row's expanded state, then reports code 1.
                boolean z2 = !item.expanded;
                Boolean bool = z2 ? Boolean.TRUE : Boolean.FALSE;
                item.setExpanded(bool);
                item.listener.onListAction(item.position, 1);
                return;
            case R.id.action_layout:
                Boolean bool2;
                DownloadItemView downloadItemView = item;
                // Toggles the panel the same way as the top area, reports code 2, then deletes the
                // download through AppDownloadManager.
                if (item.expanded) {
                    z = false;
                }
                if (z) {
                    bool2 = Boolean.TRUE;
                } else {
                    bool2 = Boolean.FALSE;
                }
                downloadItemView.setExpanded(bool2);
                item.listener.onListAction(item.position, 2);
                AppDownloadManager.getInstance().deleteDownload(item.appBean);
                return;
            default:
                return;
        }
    }
}
