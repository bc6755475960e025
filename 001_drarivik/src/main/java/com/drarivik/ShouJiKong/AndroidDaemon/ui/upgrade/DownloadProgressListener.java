/*
 * Called by AppUpgradeManager both for download progress and for the end of a download.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

/**
 * Progress of the market's own new version while it downloads: status 1 with a 0-100 percentage,
 * status 3 once the download has ended.
 */
public interface DownloadProgressListener
{
    void onStateChanged(int downloadStatus, int downloadProgress);
}
