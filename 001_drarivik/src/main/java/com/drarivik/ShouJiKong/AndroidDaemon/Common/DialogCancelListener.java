/*
 * Reports a dialog cancel, such as a back-key press, to the same DialogCallback the buttons use,
 * after dismissing the dialog.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.content.DialogInterface;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.DialogParams;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
        final DialogCallback clickListener;

        final DialogParams params;

        DialogCancelListener(DialogCallback callback, DialogParams dialogParams) {
            clickListener = callback;
            params = dialogParams;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
            // The cancel case passes the same extra and requestCode as the button listeners, so
            // the callback can tell it apart only by ClickButton.cancel.
            clickListener.onButtonClick(DialogUtil.ClickButton.cancel, params.extra, params.requestCode);
        }
    }
