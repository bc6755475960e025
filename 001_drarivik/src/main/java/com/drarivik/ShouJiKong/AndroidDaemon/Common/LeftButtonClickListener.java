/*
 * Dismisses the two-button dialog and reports ClickButton.left with the params' extra and
 * requestCode.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.app.Dialog;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.DialogParams;

final class LeftButtonClickListener implements View.OnClickListener {
        final Dialog dialog;

        final DialogCallback clickListener;

        final DialogParams params;

        LeftButtonClickListener(Dialog dialog2, DialogCallback callback, DialogParams dialogParams) {
            dialog = dialog2;
            clickListener = callback;
            params = dialogParams;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
            // The dialog is always dismissed before the callback runs, so the callback may open
            // another dialog.
            clickListener.onButtonClick(DialogUtil.ClickButton.left, params.extra, params.requestCode);
        }
    }
