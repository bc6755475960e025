/*
 * Handles the download-later button of the download-size dialog. It queues the single app or list
 * of apps through AppDownloadManager without asking again, and confirms the action with a toast.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallResultCallback;

import java.util.ArrayList;

final class DownloadLaterClickListener implements View.OnClickListener {
        final Dialog dialog;

        final Activity activity;

        final Object data;

        final InstallResultCallback callback;

        DownloadLaterClickListener(Dialog dialog2, Activity activity2, Object obj, InstallResultCallback installResultCallback) {
            dialog = dialog2;
            activity = activity2;
            data = obj;
            callback = installResultCallback;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
            // The generic message is the default, used for a single app and for any other data
            // type. Other data types add no download.
            String toastMessage = activity.getString(R.string.add_download_msg);
            if (data instanceof ArrayList) {
                ArrayList<ListAppBean> appInfos = (ArrayList<ListAppBean>) data;
                // For a list, the toast states how many apps were added, for example 3 for a list
                // of three beans.
                toastMessage = activity.getString(R.string.add_download_num, appInfos.size());

                AppDownloadManager.getInstance().addDownloads(appInfos);
                if (callback != null) {
                    // The install callback is notified with all-null arguments, and only for the
                    // list case.
                    callback.onAppInstalled(null, null, null);
                }
            } else if (data instanceof ListAppBean) {
                ListAppBean appInfo = (ListAppBean) data;
                AppDownloadManager.getInstance().addDownload(appInfo);
            }

            // The toast is shown even when data matched neither type.
            Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
        }
    }
