/*
 * Handler that receives every message UiManager enqueues. It forwards a message to
 * UiManager.dispatchMessage only while its encoded what is still recorded in pendingMessages, then
 * clears that entry and any queued copies.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.os.Handler;
import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Log;

final class MessageDispatchHandler extends Handler {
    final UiManager ui;

    MessageDispatchHandler(UiManager ui) {
        this.ui = ui;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (ui.pendingMessages.containsKey(msg.what)) {
            final int prevWhat = msg.what;
            ui.dispatchMessage(msg);
            // dispatchMessage swaps in the caller's original what, so the encoded key must be put
            // back before the map entry and the queued messages are removed by it.
            msg.what = prevWhat;
            ui.pendingMessages.remove(msg.what);
        } else {
            Log.debug("UiInstance", "Ui_______________________1" + ("handleDetialMessage not exist!!!"));
        }
        this.removeMessages(msg.what);
    }
}
