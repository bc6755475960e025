/*
 * Runs on the thread that registerActivity starts at a first registration, deleting expired files
 * from FileCache away from the calling thread.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.FileCache;

final class StartupTask implements Runnable {
    final UiManager ui;

    StartupTask(UiManager ui) {
        this.ui = ui;
    }

    @Override
    public final void run() {
        FileCache.getInstance().cleanExpiredFiles();
    }
}
