/*
 * Callback that receives the previous and the new AppUpgradeManager download status.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

/**
 *         下载更新状态回调方法
 */
public interface DownloadStatusListener
{
    void onStatusChanged(AppUpgradeManager.DownLoadStatue oldStatus, AppUpgradeManager.DownLoadStatue newStatus);
}
