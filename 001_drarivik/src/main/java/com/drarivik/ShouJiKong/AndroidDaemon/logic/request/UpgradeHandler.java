/*
 * Handles UI-side messages for UpgradeRequestManager. A message with what 0 and an UpgradeResult
 * payload is passed to that result's listener as onResponse(response, apps). Other what values and
 * payload types are ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageCallback;

final class UpgradeHandler implements MessageCallback {

    final UpgradeRequestManager manager;

    private UpgradeHandler(UpgradeRequestManager manager) {
        this.manager = manager;
    }

    UpgradeHandler(UpgradeRequestManager manager, byte unused) {
        this(manager);
    }

    @Override
    public void handle(Message msg) {
        switch (msg.what) {
        case 0: {
            if (msg.obj != null) {
                if (msg.obj instanceof UpgradeResult) {
                    UpgradeResult result = (UpgradeResult) msg.obj;
                    result.listener.onResponse(result.response, result.apps);
                }
            }
        }
            break;
        }
    }
}
