/*
 * Callback for UiManager.sendMessage; it receives the message with the caller's original what
 * restored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.os.Message;

public interface MessageCallback {
    public void handle(Message msg);
}
