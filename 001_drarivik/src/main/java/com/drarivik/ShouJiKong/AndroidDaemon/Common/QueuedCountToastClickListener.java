/*
 * Handles the left button of the size dialog. It dismisses the dialog and shows a toast with the
 * stored count; it queues nothing itself.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.R;

final class QueuedCountToastClickListener implements View.OnClickListener {
        final Dialog dialog;

        final Activity activity;

        final int count;

        QueuedCountToastClickListener(Dialog dialog2, Activity activity2, int i) {
            dialog = dialog2;
            activity = activity2;
            count = i;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
            // count is formatted into the add_download_num string, for example "5" for five apps.
            Toast.makeText(activity, activity.getString(R.string.add_download_num, count), Toast.LENGTH_SHORT).show();
        }
    }
