/*
 * Dismisses the two-button dialog and reports ClickButton.right with the params' extra and
 * requestCode.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.app.Dialog;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.DialogParams;

final class RightButtonClickListener implements View.OnClickListener {
        final Dialog dialog;

        final DialogCallback clickListener;

        final DialogParams params;

        RightButtonClickListener(Dialog dialog2, DialogCallback callback, DialogParams dialogParams) {
            dialog = dialog2;
            clickListener = callback;
            params = dialogParams;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
            // The dismissal happens first, so the dialog is already closed whatever the callback
            // decides to do.
            clickListener.onButtonClick(DialogUtil.ClickButton.right, params.extra, params.requestCode);
        }
    }
