/*
 * Handles the right button of the size dialog. It dismisses the dialog and resumes pending
 * downloads with the mobile network allowed.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.app.Dialog;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;

final class ResumeDownloadsClickListener implements View.OnClickListener {
        final Dialog dialog;

        ResumeDownloadsClickListener(Dialog dialog2) {
            dialog = dialog2;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
            // Permission is set first so that the pending downloads restored next may use the
            // mobile network.
            AppDownloadManager.getInstance().setMobileDownloadAllowed(true);
            AppDownloadManager.getInstance().restorePending(false);
        }
    }
