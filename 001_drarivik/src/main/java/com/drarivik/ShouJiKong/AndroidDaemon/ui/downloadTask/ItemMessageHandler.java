/*
 * Callback that redraws a DownloadItemView's progress bar, speed text and size label from its
 * ListAppBean after onProgress posts a message.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageCallback;

final class ItemMessageHandler implements MessageCallback {
    final DownloadItemView item;

    ItemMessageHandler(final DownloadItemView target) {
        item = target;
    }

    @Override
    public final void handle(final Message msg) {
        // Patch rows (type 4) get the computed patch progress; all others show the raw percentage
        // as secondary progress.
        if (item.appBean.getSignatureType() == 4) {
            item.updateSecondaryProgress();
        } else {
            item.progressBar.setSecondaryProgress(item.appBean.getTempprogressdata());
        }
        item.updateStatus();
        // A bean with current size 3 and total 10 shows "3/10M".
        item.sizeText.setText(item.appBean.getCurSize() + "/" + item.appBean.getSize() + "M");
    }
}
