/*
 * Installs a downloaded APK for each queued InstallInfo and records the outcome as a download
 * status. doAction runs a synchronous install through CAppTask and removes the app id from the
 * upgrade screen's installing set. When the install fails, it posts a toast to the UI handler and
 * then sets a failure status. It returns false only for unusable input or a missing file; a failed
 * install still returns true.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import android.content.Context;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.CAppTask;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.file.BaseQueueManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeActivity;
import com.drarivik.appmall.AndroidDaemon.R;

import java.io.File;

public class AppInstallManager extends BaseQueueManager {

    private static AppInstallManager mInstance = null;

    public static AppInstallManager getInstance() {
        if (mInstance == null) {
            mInstance = new AppInstallManager();
        }
        return mInstance;
    }

    @Override
    public boolean doAction(Object object, final Context context) {
        boolean ret = true;

        if (object != null && object instanceof InstallInfo && context != null) {
            InstallInfo installInfo = (InstallInfo) object;
            File f = new File(installInfo.getDownloadPath());

            // A missing file fails the action with no status change and no message.
            if (f == null || !f.exists()) {
                ret = false;
            } else {
                // Result codes as handled here: 1 sets status 3, 2 shows the low-storage message,
                // and any other value shows the generic failure message.
                int iResult = CAppTask.synAutoInstall(installInfo.getDownloadPath());
                // Removed whatever the result, so the app stops being listed as installing.
                AppUpgradeActivity.InstallingHashSet.remove(installInfo.getAppId());

                if (1 == iResult) {
                    DownLoadAppManager.updateDownLoadStatus(installInfo.getAppId(), 3,
                            0);

                } else {
                    // The file is checked again after the install attempt, and both the message
                    // and the status depend on that second check.
                    if (f != null && f.exists()) {
                        if (2 == iResult) {
                            UiInstance.getInstance().postRunnableToHandler(new Runnable() {
                                public void run() {
                                    Toast.makeText(context, R.string.insufficient_storage, Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            UiInstance.getInstance().postRunnableToHandler(new Runnable() {
                                public void run() {
                                    Toast.makeText(context, R.string.auto_install_fail, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        UiInstance.getInstance().postRunnableToHandler(new Runnable() {
                            public void run() {
                                Toast.makeText(context, R.string.auto_install_fail_pkg_not_exist, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });

                    }

                    // The failure status is 2 with progress 100 when the file still exists,
                    // otherwise -2 with progress 0.
                    if (f != null && f.exists()) {
                        DownLoadAppManager.updateDownLoadStatus(installInfo.getAppId(), 2,
                                100);
                    } else {
                        DownLoadAppManager.updateDownLoadStatus(installInfo.getAppId(),
                                -2, 0);
                    }

                }
            }
        } else {
            ret = false;

        }
        return ret;
    }

}
