/*
 * Runnable posted after a root request succeeds. It mirrors the denied case: an optional short
 * toast on the top activity, then enabling the controller's app, queues, or both, through its
 * callback.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.applist;

import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

/**
 * Posted after root is granted: shows a short toast when a top activity exists, then enables
 * whichever target the controller holds, app or queues.
 */
final class RootGrantedTask implements Runnable {
	RootGrantedTask(AppSwitchController appSwitcher) {
        controller = appSwitcher;
    }

    @Override
    public final void run() {
    // The toast needs a live top activity, so it is shown only when the manager exists and reports
    // one.
    if (UiManager.getInstance() != null) {
        if (UiManager.getInstance().getTopActivity() != null){
            Toast.makeText(UiManager.getInstance().getTopActivity(), R.string.root_granted_uninstall, Toast.LENGTH_SHORT).show();
        }
    }


        // Independent checks: a controller holding both an app and queues enables both, and one
        // holding neither does nothing.
        if (controller.app != null) {
            controller.callback.enableApp(controller.app);
        }
        if (controller.queues != null){
            controller.callback.enableQueues(controller.queues);
        }
    }

    /**
     * Fixed at construction; the run reads its app, queues and callback at the moment it executes,
     * not when it was posted.
     */
    final AppSwitchController controller;
}
