/*
 * Immutable pairing of a message code with its MessageCallback; both fields are final, so an entry
 * is never updated, only replaced.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.os.Message;

/**
 * One entry of UiManager's pending table: the what the sender set and the callback that gets the
 * message back.
 */
final class PendingMessage {
    final int what;
    final MessageCallback callback;

    PendingMessage(UiManager ui, int what, Message msg, MessageCallback callback) {
        this.what = what;
        this.callback = callback;
    }
}
