/*
 * Background thread that fetches one URL through its AppUpgradeManager, trying up to three times,
 * and marks the manager DOWNED or NONE. It posts a refresh task through UiManager before the loop
 * and a completion task after it, whether or not the download succeeded.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

final class DownloadThread extends Thread
{
    private String url = null;
    
    final AppUpgradeManager manager;

    public DownloadThread(AppUpgradeManager manager, String url)
    {
    	this.manager = manager;
        this.url = url;
    }

    @Override
    public final void run()
    {
        UiManager.getInstance().postRunnable(new ManagerRefreshTask(this));

        String result = null;

        for (int i = 0; i < 3; i++)
        {
            result = manager.downLoadNetData(url);
            // A try succeeds only when data came back and Long.toHexString of fileCrc, which is
            // lowercase with no leading zeros, equals the bean's CRC string exactly.
            if (result != null 
            	&& manager.bean != null
                && Long.toHexString(manager.fileCrc).equals(manager.bean.getCrc()))
            {
                manager.setDownloadStatus(AppUpgradeManager.DownLoadStatue.DOWNED);
                break;
            }

            // After the third failed try the status becomes NONE, with no further sleep.
            if (i == 2)
            {
                manager.setDownloadStatus(AppUpgradeManager.DownLoadStatue.NONE);
                break;
            }

            try
            {
                Thread.sleep(100);
            }
            catch (Exception e)
            {

            }
        }

        UiManager.getInstance().postRunnable(new ManagerCompleteTask(this, result));
    }
}
