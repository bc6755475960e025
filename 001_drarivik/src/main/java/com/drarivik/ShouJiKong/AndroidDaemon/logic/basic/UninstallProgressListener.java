/*
 * Receives AppUninstallHandler's total and current counts before and after each uninstall.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

public interface UninstallProgressListener {

    void onProgress(int totalCount, int currentCount);

    void onProgressEnd(int totalCount, int currentCount);
}
