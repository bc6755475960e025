/*
 * Runs one background queue of app package downloads and stores each app's progress in the
 * downloading-app table, so a download can resume from the byte it reached. startDownload and
 * startDownloads check the network type and then do one of three things: park apps in pendingCache
 * through addDownload/addDownloads, show a confirmation dialog, or write the rows and enqueue them
 * through queueDownload/queueDownloads. handleItem then takes each item, streams it with HTTP
 * Range requests, tries up to three times, merges patch packages and hands the finished file to
 * the installer. NetworkChangeNotify saves live work into downloadingCache and restorePending
 * queues it again later. Every state change goes out as a broadcast carrying id, download_status
 * and progress.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.IMicroService.boardcast.NetworkChangeListener;
import com.drarivik.IMicroService.root.RootAccess;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppTaskHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StorageUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.file.BaseQueue;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.file.BaseQueueManager;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ProxyConnector;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParams;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.apkpatch.ApkPatch;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.AppInstallDialogHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.AppActionCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.common.kinfoc.UrlResponses;
import com.drarivik.common.kinfoc.UrlResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * A process-wide singleton that is both the queue manager and a network-change listener. Its
 * mutable fields are shared between callers (pause, delete, enqueue) and the loop running inside
 * handleItem.
 */
public class AppDownloadManager extends BaseQueueManager implements NetworkChangeListener
{
    private static final String TAG = AppDownloadManager.class.getSimpleName();

    /**
     * Created lazily by getInstance and never released, so the listener registered in the
     * constructor stays registered for the life of the process.
     */
    private static AppDownloadManager sInstance;

    /**
     * Starts at 0 and is set to -1 after each item finishes or is deleted. Because the value is
     * never a real id while idle, the "is this the current download" checks in pause, delete and
     * enqueue fail when nothing is running.
     */
    public int downloadingAppId = 0;
    /**
     * True from the moment handleItem starts an item until onQueueEmpty. It decides whether a
     * newly queued app is broadcast as state 0 (starting now) or -1 (waiting), whether
     * getDownloadCount counts anything, and whether stopAllDownloads shows its toast.
     */
    private volatile boolean downloadActive = false;
    private ArrayList<IndexListener> listeners = new ArrayList<IndexListener>();

    /**
     * Set by pause, delete, stopAllDownloads, cancelAll and some failure codes, and cleared at the
     * start of each handleItem. It is volatile so a change made on another thread is seen by the
     * read loop and retry loop at their next check.
     */
    private volatile boolean cancelled = false;
    /**
     * Separates a deleted current download from a paused one. When handleItem ends with this set,
     * it broadcasts state -2 and skips the database write and the install step.
     */
    private volatile boolean deleted = false;
    /**
     * The user's permission to download over network types 1 and 2. isMobileBlocked expires it 30
     * minutes after the last toggle.
     */
    private boolean mobileDownloadAllowed = false;
    /**
     * Timestamp of the last setMobileDownloadAllowed call. The 30-minute expiry in isMobileBlocked
     * is measured from this value.
     */
    private long lastMobileToggleTime = System.currentTimeMillis();
    /**
     * Snapshot of the current and queued downloads taken by stopAllDownloads when the network
     * drops or changes. restorePending re-enqueues it and then empties it, and getTotalSizeMb sums
     * it for the confirmation dialog.
     */
    private HashMap<Integer, DownloadInfo> downloadingCache = new HashMap<Integer, DownloadInfo>();
    /**
     * Apps recorded while offline by addDownload/addDownloads, keyed by app id.
     * restorePending(true) merges them into downloadingCache so they start together with the
     * interrupted ones, and deleting an app removes it here.
     */
    private HashMap<Integer, DownloadInfo> pendingCache = new HashMap<Integer, DownloadInfo>();
    /**
     * The last size-confirmation dialog shown. It is kept so a later switch to network type 3 can
     * dismiss it if it is still visible.
     */
    private Dialog dialog;
    /**
     * The database row being streamed by handleItem. findDownloadInfo returns it for the current
     * app id, and it is reset to null when the item finishes or a patch merge fails.
     */
    public DownloadInfo currentDownload = null;

    /**
     * Start time of the speed measurement for the current attempt, with -1 meaning "not started".
     * It is static and is reset in handleItem's finally block after every attempt.
     */
    private static long speedStartTime = -1;
    /**
     * Downloaded megabytes at the moment speedStartTime was set. The speed shown is the average
     * since that point, because neither value changes again until the attempt ends.
     */
    private static double lastSizeMb = 0;

    public static DecimalFormat speedFormat = new DecimalFormat("#.00");
    /**
     * Latest speed text written by handleItem and shown in the download notification. It falls
     * back to "0K/s" between attempts.
     */
    public static String speedText = "0K/s";
    /**
     * Last network type seen, so NetworkChangeNotify acts only when the type actually changes.
     */
    private int networkType = 0;

    /**
     * Synchronized so two threads calling it at the same time cannot create two managers, which
     * would register two network listeners.
     */
    public static synchronized AppDownloadManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new AppDownloadManager();
        }

        return sInstance;
    }

    /**
     * Private so getInstance is the only way to build the manager.
     */
    private AppDownloadManager()
    {
        super();
        // Registers before reading the current type, so a change that arrives right after
        // construction is still delivered.
        ConnectionChangedReceiver.addListener(this);
        networkType = ConnectionChangedReceiver.getNetworkType(DaemonApplication.instance);
        // Called with null only to create the download directory (and its parent) if needed. The
        // returned file is always null in this case and is ignored.
        getDownloadFile(null);
    }

    /**
     * Unregisters the network listener if the object is ever collected. The static singleton
     * reference normally keeps it alive, so this does not run in practice.
     */
    @Override
    protected void finalize()
    {
        ConnectionChangedReceiver.removeListener(this);
    }

    /**
     * Reacts to a network-type change reported by ConnectionChangedReceiver. Type 4 stops
     * everything. Types 1 and 2 either resume the saved work (when mobile download is allowed) or
     * stop and ask the user. Type 3 dismisses any prompt and resumes both interrupted and
     * offline-added apps.
     */
    @Override
    public void NetworkChangeNotify(int netWorkType)
    {
        // Repeated notifications of the same type are ignored, so a dialog is not reopened and
        // downloads are not restarted twice.
        if(networkType != netWorkType)
        {
            networkType = netWorkType;
            // Type 4 is the same type for which startDownload only records the app and shows the
            // network-not-available toast, so here all running and queued work is saved into
            // downloadingCache and stopped.
            if(netWorkType == 4)
            {
                //停止所有下载
                stopAllDownloads();
            }
            else if(netWorkType == 1
                    || netWorkType == 2)
            {
                Logger.debug(TAG, "isDownloadOnMobile:" + isMobileBlocked());
                // When mobile download is allowed, restorePending(false) re-queues only what
                // stopAllDownloads saved earlier. Apps in pendingCache stay parked until type 3.
                if(isMobileBlocked())//如果流量开关开着的
                {
                    restorePending(false);
                }
                else
                {
                    // An empty cache means nothing was saved yet, for example when switching
                    // directly from type 3. stopAllDownloads then saves the current and queued
                    // downloads so the dialog can offer to resume them.
                    if(downloadingCache.size() == 0)
                    {
                        //停止所有下载
                        stopAllDownloads();
                    }

                    // Asks before resuming, showing the saved item count and total remaining
                    // megabytes from getTotalSizeMb. With nothing saved there is nothing to ask
                    // about, so no dialog appears.
                    if(downloadingCache.size() > 0)
                    {
                        double sizeMb = getTotalSizeMb();
                        dialog = DialogUtil.showSizeDialog(downloadingCache.size(), sizeMb);
                        if(dialog != null)
                            dialog.show();
                    }
                }
            }
            else if(netWorkType == 3)
            {
                // The size prompt from a type 1 or 2 change is no longer relevant once type 3
                // arrives, so it is closed before downloads resume.
                if(dialog != null && dialog.isShowing())
                        dialog.dismiss();

                //还原之前停止的应用
                restorePending(true);

                AppUpgradeManager2.getInstance().notifyCollectResult(true);
            }
        }
    }

    /**
     * The contains check keeps each listener registered once, so it receives one onPositionChanged
     * per update.
     */
    public final void addListener(IndexListener l)
    {
        if (!listeners.contains(l))
            listeners.add(l);
    }

    public final void removeListener(IndexListener l)
    {
        if (listeners.contains(l))
            listeners.remove(l);
    }

    /**
     * Tells every listener how many downloads are outstanding. handleItem passes the queue size
     * plus the item being handled, and onQueueEmpty passes 0. Null entries are skipped.
     */
    private void notifyListeners(int nowSize)
    {
        for (IndexListener l : listeners)
        {
            if (l != null)
                l.onPositionChanged(nowSize);
        }
    }

    /**
     * Linear search by app id under the queue lock. Callers use it to avoid queueing the same app
     * twice. The item currently being handled is checked separately through downloadingAppId.
     */
    private boolean isInDownloadList(int id)
    {
        synchronized (queue)
        {
            for (int i = 0; i < queue.size(); i++)
            {
                DownloadInfo downloadInfo = (DownloadInfo) queue.get(i);
                if (downloadInfo.getAppid() == id)
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Removes only the first queued item with the given id and stops. Items before the match are
     * logged with the current size.
     */
    private void removeFromList(int id)
    {
        DownloadInfo info;
        synchronized (queue)
        {
            for (int i = 0; i < queue.size(); i++)
            {
                info = (DownloadInfo) queue.get(i);
                if (info.getAppid() == id)
                {
                    queue.remove(i);
                    return;
                }
                Logger.debug(TAG, "downloaded removeFrom bean is"
                        + info.getAppname() + "  list size-->" + queue.size());
            }
        }
    }

    /**
     * Makes sure the download directory exists before a path is built. It creates the parent and
     * then the directory, trying each mkdir a second time if the first fails. It deletes and
     * re-creates the directory if a plain file has that name. Returns null when the directory
     * still does not exist, when info is null, or when ApkPathHelper gives no path, and handleItem
     * turns that null into error code 4.
     */
    private static File getDownloadFile(DownloadInfo downloadInfo)
    {
        File downloadFile = null;
        String downloaddir = ApkPathHelper.getDownloadDir();
        File apodir = new File(downloaddir);
        if(!apodir.exists())
        {
            File daemonDataDir = apodir.getParentFile();
            if (!daemonDataDir.exists())
            {
                if (!daemonDataDir.mkdir())
                {
                    daemonDataDir.mkdir();
                }
            }
            if (!apodir.mkdir())
            {
                apodir.mkdir();
            }
        }
        // A file with the directory's name would make every later path under it unusable, so it is
        // removed and replaced with a directory. If the delete fails, the path stays a file and
        // later writes under it fail.
        if (apodir.exists())
        {
            if (!apodir.isDirectory())
            {
                if (apodir.delete())
                {
                    if (!apodir.mkdir())
                    {
                        apodir.mkdir();
                    }
                }
            }
        }

        if (apodir.exists() && downloadInfo != null)
        {
            String filepath = ApkPathHelper.buildDownloadPath(downloadInfo);
            if (filepath != null)
            {
                downloadFile = new File(filepath);
            }
        }

        return downloadFile;
    }

    /**
     * Looks in the queue first and then at the item currently being downloaded, so the UI can find
     * an app whether it is waiting or active. Returns null for apps that are parked in
     * pendingCache or not tracked at all.
     */
    public final DownloadInfo findDownloadInfo(int appId)
    {
        synchronized (queue)
        {
            DownloadInfo info;
            for (int i = 0; i < queue.size(); i++)
            {
                info = (DownloadInfo) queue.get(i);
                if (info != null)
                {
                    if (info.getAppid() == appId)
                        return info;
                }
            }

            // currentDownload has already left the queue, so it is matched separately.
            // downloadingAppId is checked too because it is reset to -1 on delete before
            // currentDownload is cleared.
            if (currentDownload != null && downloadingAppId == appId)
                return currentDownload;
        }

        return null;
    }

    /**
     * 从下载列表中移那某一项
     *
     * @param removeFrom
     */
    public final void pauseDownload(ListAppBean removeFrom)
    {
        // A null bean is ignored. Otherwise the app is taken out of the queue. If it is the active
        // download, only the cancelled flag is set, and handleItem's loop stops at its next read
        // and writes state 1 itself. Any other app gets its stop status written to the database
        // here.
        if (removeFrom == null)
        {
            return;
        }

        removeFromList(removeFrom.getId());
        if (downloadingAppId == removeFrom.getId())
        {
            cancelled = true;
        }
        else
        {
            DbManager.getInstance().execute("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPID", removeFrom.getId(), SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
        }

        // State 1 is broadcast with the bean's stored progress, so the UI shows the paused bar at
        // the last known percent.
        sendProgressBroadcast(removeFrom.getId(), 1, removeFrom.getTempprogressdata());
    }

    /**
     * 暂停一串下载
     * @param removeFrom
     */
    public final void pauseDownloads(ArrayList<ListAppBean> removeFrom)
    {
        // Works like pauseDownload for each bean and skips nulls. The active app gets no broadcast
        // here, because handleItem broadcasts state 1 when its loop notices cancelled.
        ListAppBean appBean;
        for(int i = 0; i < removeFrom.size(); i++)
        {
            appBean = removeFrom.get(i);
            if (appBean == null)
            {
                continue;
            }

            removeFromList(appBean.getId());
            if (downloadingAppId == appBean.getId())
            {
                cancelled = true;
            }
            else
            {
                sendProgressBroadcast(appBean.getId(), 1, appBean.getTempprogressdata());
            }
        }

        // One batch statement stops every listed app in the database, including the active one,
        // which handleItem rewrites with its final progress when it exits.
        DbManager.getInstance().execute("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPIDS", removeFrom, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
    }

    /**
     * Fully forgets an app: removes it from the queue and pendingCache, stops it if it is active,
     * deletes its rows from both tables and its files, and clears its notification. A null bean is
     * ignored.
     */
    public final void deleteDownload(ListAppBean appBean)
    {
        if (appBean == null)
        {
            return;
        }

        // The status-2 report is skipped for download types 3 and 2. Every other type, -2
        // included, is reported.
        if (3 != appBean.getDownLoadType() && 2 != appBean.getDownLoadType())
        {
            KInfocReporter.updateReportAppStatus(appBean.getId(), 2);
        }

        if (pendingCache.containsKey(appBean.getId()))
        {
            pendingCache.remove(appBean.getId());
        }
        // Setting deleted together with cancelled makes handleItem end with state -2 instead of
        // writing state 1. Resetting downloadingAppId at once means a queueDownload of the same
        // app right after this is not refused as "already downloading".
        if (downloadingAppId == appBean.getId())
        {
            cancelled = true;
            deleted = true;
            downloadingAppId = -1;
        }
        sendProgressBroadcast(appBean.getId(), -2, 0);
        removeFromList(appBean.getId());
        DbManager.getInstance().execute(
                "DownloadingAppDbAdapter.DEL_DOWNLOAD_APP_BY_APPID", appBean.getId(), SQLType.DELETE,
                "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
        DbManager.getInstance().execute(
                "AppReportAdapter.DEL_REPORT_APP_BY_APPID", appBean.getId(), SQLType.DELETE,
                "TABLE_NAME_MARKETREPORTSAPPLIST");
        // Files are removed after the database rows, so a crash in between leaves orphan files
        // rather than rows that point at missing files.
        deleteAppFiles(appBean);
        NotificationUtil.cancelNotificationByKey(appBean.getId());
    }

    /**
     * 批量删除下载
     * @param needDeletes
     */
    public final void deleteDownloads(ArrayList<ListAppBean> needDeletes)
    {
        // Batch form of deleteDownload. Per-app cleanup runs in the loop, and the report and the
        // row deletion happen once for the whole list. Only the downloading-app rows are deleted
        // here, not the report-table rows that deleteDownload also removes.
        ListAppBean appBean;
        for(int i = 0; i < needDeletes.size(); i++)
        {
            appBean = needDeletes.get(i);
            if (appBean == null)
            {
                continue;
            }

            if (pendingCache.containsKey(appBean.getId()))
            {
                pendingCache.remove(appBean.getId());
            }
            if (downloadingAppId == appBean.getId())
            {
                cancelled = true;
                deleted = true;
                downloadingAppId = -1;
            }

            sendProgressBroadcast(appBean.getId(), -2, 0);
            removeFromList(appBean.getId());
            deleteAppFiles(appBean);
            NotificationUtil.cancelNotificationByKey(appBean.getId());
        }

        KInfocReporter.reportAppsBatch(needDeletes, 2);
        DbManager.getInstance().execute("DownloadingAppDbAdapter.DEL_DOWNLOAD_APP_BY_APPIDS",
                needDeletes, SQLType.DELETE, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
    }

    /**
     * Deletes both possible files for an app: the id-named "<download dir>/<id>.apk" and whatever
     * ApkPathHelper.buildApkPath returns, when that path is not null. Files that do not exist are
     * skipped.
     */
    private static void deleteAppFiles(ListAppBean appBean)
    {
        File file = new File(ApkPathHelper.getDownloadDir() + "/" + appBean.getId() + ".apk");

        if (file.exists())
        {
            file.delete();
        }

        String appSourcePath = ApkPathHelper.buildApkPath(appBean);
        if (appSourcePath != null)
        {
            file = new File(appSourcePath);
            if (file.exists())
            {
                file.delete();
            }
        }
    }

    /**
     * Empties the queue under its lock. The item already inside handleItem is not affected and has
     * to be stopped through the cancelled flag.
     */
    private void clearList()
    {
        synchronized (queue)
        {
            queue.clear();
        }
    }

    /**
     * Stops the active download and empties the queue, first saving both into downloadingCache so
     * restorePending can restart them. The toast appears only if something was actually
     * downloading.
     */
    private void stopAllDownloads()
    {
        if (null != DaemonApplication.instance && downloadActive)
        {
            Toast.makeText(DaemonApplication.instance, R.string.network_not_available,
                    Toast.LENGTH_SHORT).show();
        }
        // Set before the snapshot so the active read loop begins winding down while the queue is
        // copied.
        cancelled = true;
        //保存下载队列
        downloadingCache.clear();

        // The active item has left the queue, so it is saved separately. downloadingAppId > 0
        // excludes both the idle value -1 and the initial 0.
        if(downloadingAppId > 0)
        {
            if (currentDownload != null)
            {
                downloadingCache.put(currentDownload.getAppid(), currentDownload);
            }
        }

        // Each queued item is saved and broadcast as state 1 at its current progress, so the UI
        // shows it paused rather than waiting.
        for (BaseQueue item : queue)
        {
            DownloadInfo info = (DownloadInfo) item;
            if (info != null)
            {
                downloadingCache.put(info.getAppid(), info);
                sendProgressBroadcast(info.getAppid(), 1, info.getProgress());
            }
        }
        Logger.debug(TAG, "appIdCache size:" + downloadingCache.size()
                + " Download_AppId: " + downloadingAppId + " queryObjects size"
                + queue.size());
        // The queue is cleared only after the snapshot, and the database update marks every row
        // stopped, matching what the broadcasts told the UI.
        clearList();
        DbManager.getInstance().execute(
                "DownloadingAppDbAdapter.UPDATE_ALL_DOWNLOAD_STATUS_TO_STOP", null, SQLType.UPDATA,
                "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
    }

    /**
     * 停止所有下载并在数据库中记录，同时清空监听
     */
    public final void cancelAll()
    {
        // Unlike stopAllDownloads, nothing is saved to downloadingCache, so a later network change
        // cannot resume these items. Listeners are dropped as well.
        cancelled = true;
        clearList();
        DbManager.getInstance().execute(
                "DownloadingAppDbAdapter.UPDATE_ALL_DOWNLOAD_STATUS_TO_STOP", null,
                SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
        listeners.clear();
    }

    /**
     * Returns whether mobile download is currently allowed, turning the permission off once more
     * than 30 minutes (1,800,000 ms) have passed since setMobileDownloadAllowed. For example, a
     * toggle at time T still answers true at T+29 min and false at T+31 min.
     */
    private boolean isMobileBlocked()
    {
        if (mobileDownloadAllowed)
        {
            long now = System.currentTimeMillis();
            if (now - lastMobileToggleTime > 30L * 60L * 1000L)
            {
                setMobileDownloadAllowed(false);
            }
        }
        return mobileDownloadAllowed;
    }

    /**
     * 计算所有下载的apk总大小
     *
     * @return
     */
    private double getTotalSizeMb()
    {
        // Sums the remaining megabytes of the saved downloads and rounds to one decimal. For
        // example, 3.14 + 2.0 = 5.14 → 51.4 → rounded 51 → 5.1 MB. An empty cache gives 0.
        double sizeAll = 0;
        if (downloadingCache != null && downloadingCache.size() > 0)
        {
            for (DownloadInfo response: downloadingCache.values())
            {
                sizeAll += response.getRemainingSizeMb();
            }
            sizeAll = ((double) Math.round(sizeAll * 10)) / 10;
        }

        return sizeAll;
    }

    /**
     * 单个添加待下载应用，网络恢复后再开始下载
     *
     * @param appBean
     */
    public final void addDownload(ListAppBean appBean)
    {
        // Records one app for later without starting it; the rows it writes use state 1. Ids of 0
        // or below are rejected, as are apps already queued or currently downloading and not
        // cancelled.
        if (appBean == null || appBean.getId() <= 0)
        {
            return;
        }
        synchronized (queue)
        {
            if (!isInDownloadList(appBean.getId()) && appBean.getId() > 0)
            {
                if (appBean.getId() == downloadingAppId && !cancelled)
                {
                    return;
                }
                DownloadInfo downLoadInfo = (DownloadInfo) DbManager
                        .getInstance()
                        .execute(
                                "DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID",
                                appBean.getId(), SQLType.QUERY,
                                "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");

                // An existing row below state 2 is an unfinished download, so its progress is kept
                // and only the state changes. A row at state 2 or higher is overwritten with fresh
                // data from the bean and progress restarts at 0.
                if (downLoadInfo != null && downLoadInfo.getAppid() > 0)
                {
                    if (downLoadInfo.getDownloadstate() < 2)
                    {
                        appBean.setTempprogressdata(downLoadInfo
                                .getProgress());
                        downLoadInfo
                                .setDownloadstate(1);
                        DbManager
                                .getInstance()
                                .execute(
                                        "DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP",
                                        downLoadInfo,
                                        SQLType.UPDATA,
                                        "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                    }
                    else
                    {
                        downLoadInfo = new DownloadInfo(appBean);
                        downLoadInfo
                                .setDownloadstate(1);
                        DbManager
                                .getInstance()
                                .execute(
                                        "DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP_ALL_COLUMNS",
                                        downLoadInfo,
                                        SQLType.UPDATA,
                                        "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                        appBean.setTempprogressdata(0);
                    }
                }
                else
                {
                    // No row yet, so a new one is inserted with progress 0.
                    downLoadInfo = new DownloadInfo(appBean);
                    downLoadInfo.setDownloadstate(1);

                    DbManager
                            .getInstance()
                            .execute(
                                    "DownloadingAppDbAdapter.INIT_DOWNLOAD_APP",
                                    downLoadInfo,
                                    SQLType.INSERT,
                                    "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                    appBean.setTempprogressdata(0);
                }

                // Parked until restorePending(true) runs on a type 3 change. A later entry for the
                // same id replaces an earlier one.
                pendingCache.put(downLoadInfo.getAppid(), downLoadInfo);

                sendProgressBroadcast(appBean.getId(),
                        1,
                        appBean.getTempprogressdata());

                // Download type -2 reports status 0 here; queueDownload reports the same for that
                // type.
                if (appBean.getDownLoadType() == -2) {
                    KInfocReporter.updateReportAppStatus(appBean.getId(), 0);
                }
            }
        }
    }

    /**
     * 重新开始之前停止的下载
     *
     * @param restart
     */
    public final void restorePending(boolean restart)
    {
        // With restart, apps added offline are merged with the interrupted ones. pendingCache gets
        // downloadingCache's entries, then downloadingCache gets the combined set, and
        // pendingCache is cleared. For example, downloading {5} and pending {7} end as downloading
        // {5, 7} and pending {}.
        if (restart == true)
        {
            pendingCache.putAll(downloadingCache);

            downloadingCache.putAll(pendingCache);

            pendingCache.clear();
        }

        // Nothing saved or parked means there is nothing to restart.
        if (downloadingCache == null || downloadingCache.size() == 0)
        {
            return;
        }

        // Every item is broadcast as state -1 (waiting) at its saved progress, marked started in
        // one batch update, and then added to the queue.
        ArrayList<DownloadInfo> downloadInfoArrayList = new ArrayList<DownloadInfo>();
        for (DownloadInfo response: downloadingCache.values())
        {
            if (response != null)
            {
                downloadInfoArrayList.add(response);
                sendProgressBroadcast(response.getAppid(), -1,
                        response.getProgress());
            }
        }

        if (downloadInfoArrayList.size() > 0)
        {
            DbManager
                    .getInstance()
                    .execute(
                            "DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_START_BY_APPIDS",
                            downloadInfoArrayList, SQLType.UPDATA,
                            "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
        }

        startDownloadAll(downloadingCache.values());

        // Cleared after enqueueing, so the next network change takes a fresh snapshot.
        downloadingCache.clear();
    }

    /**
     * Closes the stream, file and connection in that order and logs any exception. handleItem
     * calls it after each connection and again in finally; the second call acts on objects already
     * closed.
     */
    private static void closeQuietly(InputStream is, HttpURLConnection urlConn,
                              FileOutputStream fos)
    {
        try
        {
            if (is != null)
            {
                is.close();
            }

            if (fos != null)
            {
                fos.close();
            }

            if (urlConn != null)
            {
                urlConn.disconnect();
            }
        }
        catch (Exception e)
        {
            Logger.debug(TAG, e.toString());
        }
    }

    /**
     * 获取http的相应头中的总长度，用于表示文件总可共下载大小
     *
     * @param httpURLConnection
     * @return
     */
    private static long getTotalLength(HttpURLConnection httpURLConnection)
    {

        // Reads the total size from a Content-Range value such as "bytes 100-999/1000", taking the
        // text after "/" (here 1000). A missing header gives -1. Text that does not parse as an
        // int is logged and also gives -1, which handleItem then replaces with the expected file
        // size on a fresh start or rejects with code 4 on a resume.
        long allLength = -1;
        String range = httpURLConnection.getHeaderField("Content-Range");
        Logger.debug(TAG, "range:" + range);
        try
        {
            String sAllLength = null;
            if (range != null)
                sAllLength = range.substring(range.indexOf("/") + 1);
            if (null != sAllLength)
            {
                allLength = Integer.parseInt(sAllLength);
            }
        }
        catch (Exception ex)
        {
            Logger.error(TAG, ex.toString());
        }

        return allLength;
    }

    /**
     * Announces a download state change to the rest of the app with the id, a download_status code
     * and a percent. It does nothing before the application instance exists. The codes used in
     * this class are -3, -2, -1, 0, 1, 2 and 8.
     */
    public static void sendProgressBroadcast(int id, int state, int progress)
    {

        if (DaemonApplication.instance != null)
        {
            Logger.debug(TAG, "download data progress:" + progress);
            Intent intent = new Intent();
            intent.setAction("download.app.DOWNLOAD_APP");
            intent.putExtra("progress", progress);
            intent.putExtra("id", id);
            intent.putExtra("download_status", state);
            DaemonApplication.instance.sendBroadcast(intent);
        }
    }

    /**
     * Same action as sendProgressBroadcast, but the target is named by package name with no id,
     * always with state -2 and progress 0.
     */
    public static void sendPackageStatusBroadcast(String packageName)
    {
        if (DaemonApplication.instance != null)
        {
            Logger.debug(TAG, "download data progress:" + 0);
            Intent intent = new Intent();
            intent.setAction("download.app.DOWNLOAD_APP");
            intent.putExtra("progress", (int) 0);
            intent.putExtra("pkname", packageName);
            intent.putExtra("download_status", -2);
            DaemonApplication.instance.sendBroadcast(intent);
        }
    }

    /**
     * 删除某一个下载文件及其缓存文件
     *
     * @param appBean
     */
    private static void deleteDownloadFile(DownloadInfo appBean)
    {

        // Same two-file cleanup as deleteAppFiles, but for a DownloadInfo and using
        // buildDownloadPath, the path handleItem writes to. handleItem uses it to restart from
        // zero after error code 4 or a failed patch merge.
        File file = new File(ApkPathHelper.getDownloadDir() + "/" + appBean.getAppid()
                + ".apk");

        if (file.exists())
        {
            file.delete();
        }

        String appSourcePath = ApkPathHelper.buildDownloadPath(appBean);
        if (appSourcePath != null)
        {
            file = new File(appSourcePath);
            if (file.exists())
            {
                file.delete();
            }
        }
    }

    /**
     * 批量将应用加入下载队列
     */
    public final void queueDownloads(ArrayList<ListAppBean> listAppBeans)
    {
        // Batch enqueue. One query loads all existing rows, and each app is matched against them
        // in memory. The apps are then split into inserts, status updates and full-row rewrites,
        // each written in one statement, and queued only after all rows are written.
        if (listAppBeans == null || listAppBeans.size() == 0)
            return;

        ArrayList<DownloadInfo> downloadInfos = (ArrayList<DownloadInfo>) DbManager
                .getInstance().execute(
                        "DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP",
                        null, SQLType.QUERY,
                        "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");

        ArrayList<DownloadInfo> needUpdates = new ArrayList<DownloadInfo>();
        ArrayList<DownloadInfo> needInserts = new ArrayList<DownloadInfo>();
        ArrayList<DownloadInfo> needs = new ArrayList<DownloadInfo>();
        ArrayList<ListAppBean> needUpdateInQueueTimes = new ArrayList<ListAppBean>();
        ArrayList<DownloadInfo> needUpdateAllColumns = new ArrayList<DownloadInfo>();
        ListAppBean appBean = null;
        DownloadInfo downLoadInfo;

        boolean needInsert;

        int senders = 0;

        // Broadcasts are numbered by senders. When nothing is active, the first app broadcast gets
        // state 0 and the rest -1. For example, with the queue idle and three new apps, they are
        // sent as 0, -1, -1.
        for (int i = 0; i < listAppBeans.size(); i++)
        {
            appBean = listAppBeans.get(i);
            // Skips apps already queued, ids of 0 or below, and the app now being downloaded
            // unless that download was cancelled. Because && binds tighter, the cancelled check
            // applies only to the current-app test.
            if (isInDownloadList(appBean.getId())
                    || (appBean.getId() <= 0 || appBean.getId() == downloadingAppId
                    && !cancelled))
            {
                continue;
            }

            needInsert = true;
            if (downloadInfos != null)
            {
                for (int j = 0; j < downloadInfos.size(); j++)
                {
                    downLoadInfo = downloadInfos.get(j);

                    if (appBean.getId() == downLoadInfo.getAppid())
                    {
                        // An unfinished row keeps its progress and moves to state -1. A row at
                        // state 2 or higher is rebuilt from the bean and rewritten in full,
                        // restarting at 0.
                        if (downLoadInfo.getDownloadstate() < 2)
                        {
                            needUpdates.add(downLoadInfo);
                            downLoadInfo
                                    .setDownloadstate(-1);
                            if (!downloadActive
                                    && senders == 0)
                            {
                                sendProgressBroadcast(downLoadInfo.getAppid(),
                                        0,
                                        downLoadInfo.getProgress());
                            }
                            else
                            {
                                sendProgressBroadcast(downLoadInfo.getAppid(),
                                        -1,
                                        downLoadInfo.getProgress());
                            }
                            senders++;
                        }
                        else
                        {
                            downLoadInfo = new DownloadInfo(appBean);
                            needUpdateAllColumns.add(downLoadInfo);
                            if (!downloadActive
                                    && senders == 0)
                            {
                                sendProgressBroadcast(downLoadInfo.getAppid(),
                                        0, 0);
                            }
                            else
                            {
                                sendProgressBroadcast(downLoadInfo.getAppid(),
                                        -1, 0);
                            }
                            senders++;
                        }

                        needs.add(downLoadInfo);
                        needInsert = false;
                        break;
                    }
                }
            }

            // Apps with no row get a fresh DownloadInfo, a download time in seconds, and a batch
            // report with status 0.
            if (needInsert)
            {
                downLoadInfo = new DownloadInfo(appBean);
                appBean.setTempprogressdata(0);
                appBean.setDownloadTime(System.currentTimeMillis() / 1000);

                needUpdateInQueueTimes.add(appBean);

                needInserts.add(downLoadInfo);
                needs.add(downLoadInfo);
                if (!downloadActive
                        && senders == 0)
                {
                    sendProgressBroadcast(downLoadInfo.getAppid(),
                            0, 0);
                }
                else
                {
                    sendProgressBroadcast(downLoadInfo.getAppid(),
                            -1, 0);
                }
                senders++;
            }
        }

        if(needUpdateInQueueTimes.size() > 0)
        {
            KInfocReporter.reportAppsBatch(needUpdateInQueueTimes, 0);
        }

        if (needInserts.size() > 0)
        {
            DbManager
                    .getInstance()
                    .execute(
                            "DownloadingAppDbAdapter.INSERT_ALL_BY_ONETIME",
                            needInserts,
                            SQLType.INSERT,
                            "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
        }
        if (needUpdates.size() > 0)
        {
            DbManager
                    .getInstance()
                    .execute(
                            "DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_START_BY_APPIDS",
                            needUpdates, SQLType.UPDATA,
                            "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
        }

        if (needUpdateAllColumns.size() > 0)
        {
            DbManager
                    .getInstance()
                    .execute(
                            "DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP_LIST_ALL_COLUMNS",
                            needUpdateAllColumns, SQLType.UPDATA,
                            "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
        }

        // Started once the rows exist, since the queue's thread reads each app's row first.
        if(needs.size() > 0)
        {
            startDownloadAll(needs);
        }
    }

    /**
     * 将单个应用加入下载队列
     */
    public final void queueDownload(ListAppBean appBean)
    {
        // Single-app enqueue, run entirely under the queue lock so the duplicate check and the
        // enqueue cannot interleave with another enqueue. It refuses ids of 0 or below, apps
        // already queued, and the active app unless it was cancelled.
        if (appBean == null || appBean.getId() <= 0)
        {
            return;
        }
        synchronized (queue)
        {
            if (!isInDownloadList(appBean.getId()) && appBean.getId() > 0
                    && (appBean.getId() != downloadingAppId || cancelled))
            {
                DownloadInfo downLoadInfo = (DownloadInfo) DbManager
                        .getInstance()
                        .execute(
                                "DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID",
                                appBean.getId(), SQLType.QUERY,
                                "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");

                // A row below state 2 keeps its progress and moves to state -1. A row at 2 or
                // higher, or a missing row, is (re)written from the bean with progress 0. New
                // DownloadInfo objects here are written without setting a state first.
                if (downLoadInfo != null && downLoadInfo.getAppid() > 0)
                {
                    if (downLoadInfo.getDownloadstate() < 2)
                    {
                        appBean.setTempprogressdata(downLoadInfo
                                .getProgress());
                        downLoadInfo
                                .setDownloadstate(-1);
                        DbManager
                                .getInstance()
                                .execute(
                                        "DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP",
                                        downLoadInfo,
                                        SQLType.UPDATA,
                                        "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                    }
                    else
                    {
                        downLoadInfo = new DownloadInfo(appBean);
                        DbManager
                                .getInstance()
                                .execute(
                                        "DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP_ALL_COLUMNS",
                                        downLoadInfo,
                                        SQLType.UPDATA,
                                        "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                        appBean.setTempprogressdata(0);
                    }
                }
                else
                {
                    downLoadInfo = new DownloadInfo(appBean);
                    DbManager
                            .getInstance()
                            .execute(
                                    "DownloadingAppDbAdapter.INIT_DOWNLOAD_APP",
                                    downLoadInfo,
                                    SQLType.INSERT,
                                    "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                    appBean.setTempprogressdata(0);
                }

                // The UI gets -1 (waiting) if another download is running, otherwise 0.
                if (downloadActive)
                {
                    sendProgressBroadcast(appBean.getId(),
                            -1,
                            appBean.getTempprogressdata());
                }
                else
                {
                    sendProgressBroadcast(appBean.getId(),
                            0,
                            appBean.getTempprogressdata());
                }

                // Enqueued only after the row is written, since handleItem rereads the row by id
                // and gives up on the item if it is missing or has no URL.
                super.enqueue(downLoadInfo, DaemonApplication.instance);

                //如果是应用中心，上报下载
                if (appBean.getDownLoadType() == -2) {
                    KInfocReporter.updateReportAppStatus(appBean.getId(), 0);
                }
            }
            // Logged for every call, including refused duplicates.
            Logger.debug(TAG, "Downloaded add-->" + appBean.getName()
                    + "List  size-->" + (queue.size()) + "---id   "
                    + appBean.getId());
        }
    }

    /**
     * 将所有任务加入下载队列
     */
    private void startDownloadAll(Collection res)
    {
        // Hands all given DownloadInfo items to the base queue in one call. It is used by
        // restorePending and queueDownloads.
        Logger.info(TAG, "startDownload all......");
        super.addAll(res, DaemonApplication.instance);
    }

    /**
     * Downloads one queued item to the end. It rereads the row, runs up to three connection
     * attempts with back-off, writes the final state, and on success merges a patch if needed and
     * starts installation. Returns false for an invalid item, a missing row or URL, or a failed
     * patch merge; otherwise true.
     */
    @Override
    public final boolean handleItem(Object item, Context context)
    {
        DownloadInfo info = (DownloadInfo) item;

        // A null item or an id of 0 or below is ignored before any shared state changes.
        if (info == null || info.getAppid() <= 0)
        {
            return false;
        }

        // Flags are reset for this item before any work, so a cancel or delete meant for the
        // previous item does not stop this one.
        notifyListeners(queue.size() + 1);
        downloadActive = true;
        cancelled = false;
        deleted = false;
        downloadingAppId = info.getAppid();

        final DownloadInfo downloadInfo = (DownloadInfo) DbManager
                .getInstance().execute(
                        "DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID",
                        downloadingAppId, SQLType.QUERY,
                        "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
        // The queued object may be stale, so the stored row is authoritative. Without a URL there
        // is nothing to fetch.
        if (downloadInfo == null
                || info.getAppid() != downloadInfo.getAppid()
                || TextUtils.isEmpty(downloadInfo.getDownlaodurl()))
        {
            return false;
        }

        sendProgressBroadcast(downloadInfo.getAppid(),
                0,
                downloadInfo.getProgress());
        // The listener is copied from the queued object to the freshly read row, so the caller
        // still receives onProgress callbacks.
        downloadInfo.setListener(info.getListener());
        currentDownload = downloadInfo;

        if (downloadInfo.getAppid() > 0)
        {
            // 最多尝试3次
            int tryCount = 0;
            // Repeats while fewer than three attempts have been made, the item is neither
            // cancelled nor deleted, and progress is below 100. A finished or stopped download
            // leaves through the else branch further down.
            while(tryCount < 3 && !cancelled && downloadInfo.getProgress() != 100 && !deleted)
            {
                // With no network, no connection is tried, but the retry block below still sleeps
                // and counts the attempt. Three offline checks therefore end the item as failed
                // with state -3.
                if (NetworkUtil.isNetworkAvailable(DaemonApplication.instance))
                {
                    long start = System.currentTimeMillis();
                    InputStream is = null;
                    FileOutputStream fos = null;
                    HttpURLConnection httpURLConnection = null;
                    int numread = 0;
                    // The outer try turns every failure into a logged UrlResponse and acts on
                    // DownloadException codes. The inner try converts other exceptions into
                    // DownloadException and resets the speed fields in its finally.
                    try
                    {
                        try
                        {
                            // State 0 is written and broadcast at the start of every attempt, so a
                            // retry shows as active again.
                            downloadInfo.setDownloadstate(0);
                            DbManager
                                    .getInstance()
                                    .execute(
                                            "DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP",
                                            downloadInfo,
                                            SQLType.UPDATA,
                                            "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                            sendProgressBroadcast(downloadInfo.getAppid(),
                                    0,
                                    downloadInfo.getProgress());

                            // 检测SDCard是否挂载
                            if (!StorageUtil.isExternalStorageMounted())
                            {
                                throw new DownloadException(
                                        5,
                                        "sdcard unmounted");
                            }
                            File getUrl = getDownloadFile(downloadInfo);
                            if (getUrl == null)
                            {
                                throw new DownloadException(
                                        4,
                                        "download error : file dir not exist");
                            }
                            long progressdata = 0L;

                            // A partial file is continued only if it is non-empty and shorter than
                            // the expected length reqHeadLen, which falls back to the row's file
                            // size. For example, a 4 MB file against a 10 MB reqHeadLen resumes at
                            // byte 4,194,304. A file that is empty, or as long or longer, is
                            // deleted and the download starts at 0.
                            if (getUrl.exists())
                            {
                                if (downloadInfo.reqHeadLen <= 0)
                                {
                                    downloadInfo.reqHeadLen = downloadInfo.getFileSize();//无下载数据，取应用大小
                                }
                                //判断本地文件的长度是否小于header中相应的长度，若小于则断点续传

                                if (getUrl.length() > 0
                                        && getUrl.length() < downloadInfo.reqHeadLen)
                                {
                                    //存在相同的文件, 但是不完整, 尝试断点续传。并且 查看服务器是否支持断点续传
                                    downloadInfo
                                            .setStartPos(getUrl.length());
                                }
                                else
                                {
                                    downloadInfo
                                            .setStartPos(progressdata);
                                    getUrl.delete();
                                }
                            }
                            else
                            {
                                downloadInfo.setStartPos(progressdata);
                            }
                            // Reconnects until the bytes written equal the total length. Each pass
                            // continues from the StartPos the previous pass saved. A cancel, or a
                            // null connection from ProxyConnector, ends the loop with the download
                            // unfinished.
                            long allLength = -1L;
                            while (progressdata != allLength)
                            {
                                if (cancelled)
                                {
                                    break;
                                }
                                httpURLConnection = ProxyConnector.openConnection(new URL(downloadInfo
                                        .getDownlaodurl()));

                                if(httpURLConnection == null)
                                {
                                    break;
                                }

                                httpURLConnection.setConnectTimeout(30000);
                                httpURLConnection.setReadTimeout(30000);
                                // The resume offset becomes an open-ended Range header, for
                                // example "bytes=4194304-". The response is accepted as either 200
                                // or 206.
                                long offie = downloadInfo.getStartPos();
                                //添加Range以支持断点续传
                                long startRequest = System.currentTimeMillis();
                                httpURLConnection.setRequestProperty("Range", String.format(
                                        "bytes=%s-", offie));
                                // 此处是等待服务器返回信息，若超时则抛出SocketTimeOutException
                                int responsecode = httpURLConnection
                                        .getResponseCode();
                                if (responsecode != HttpURLConnection.HTTP_OK
                                        && responsecode != HttpURLConnection.HTTP_PARTIAL)
                                {
                                    throw new DownloadException(
                                            responsecode,
                                            "download error : reponseCode error!", (byte) 0);
                                }

                                long endRequest = System.currentTimeMillis();
                                // The request time is recorded, reported together with any
                                // failures gathered in earlier attempts, and then cleared, so each
                                // report covers the attempts up to one successful response.
                                UrlResponses.getIntance().addUrlResponse(new UrlResponse(endRequest - startRequest, "Success"));
                                KInfocReporter.reportUrlConnection(UrlResponses.getIntance().getUrlResponses(), UrlResponses.getIntance().getRetryTimes(),
                                        downloadInfo.getDownlaodurl(), downloadInfo.getAppid(), downloadInfo.versionCode, downloadInfo.getAppname(), downloadInfo.marketName);
                                UrlResponses.getIntance().clear();

                                allLength = getTotalLength(httpURLConnection);
                                // On a fresh start the reported total must match the row's file
                                // size, with a missing header falling back to that size, and the
                                // result becomes reqHeadLen. A mismatch fails with code 701, which
                                // the handler does not act on, so the attempt just counts as a
                                // retry.
                                if (offie <= 0)
                                {
                                    if (allLength <= 0)
                                    {
                                        allLength = downloadInfo
                                                .getFileSize();
                                    }
                                    else
                                    {
                                        if (allLength != downloadInfo
                                                .getFileSize())
                                        {
                                            throw new DownloadException(
                                                    701,
                                                    "download error : reponseCode error!", (byte) 0);
                                        }
                                    }
                                    downloadInfo
                                            .reqHeadLen = allLength;
                                }
                                // On a resume the total must equal the reqHeadLen recorded
                                // earlier. Otherwise the partial file cannot be trusted, and code
                                // 4 wipes it and restarts from 0.
                                if (allLength <= 0
                                        || allLength != downloadInfo.reqHeadLen)
                                {
                                    throw new DownloadException(
                                            4,
                                            "download error : cannot resume download alllength:"
                                                    + allLength
                                                    + " info.reqHeadLen:"
                                                    + downloadInfo.reqHeadLen
                                                    + " startPos:" + offie);
                                }

                                try
                                {
                                    // The file is opened in append mode, so bytes from this
                                    // connection follow the resumed offset.
                                    fos = new FileOutputStream(
                                            getUrl, true);
                                }
                                catch (FileNotFoundException e)
                                {
                                    throw new DownloadException(
                                            4,
                                            "download error :  apkfile open fail "
                                                    + e.toString());
                                }
                                is = httpURLConnection.getInputStream();

                                // Buffer size comes from ConnectionChangedReceiver. If it cannot
                                // be allocated, 1024 bytes is used, which is still enough for the
                                // 1024-byte header check below.
                                int bufferSize = ConnectionChangedReceiver.getBufferSize(DaemonApplication.instance);
                                byte buf[] = null;
                                try
                                {
                                    buf = new byte[bufferSize];
                                }
                                catch (OutOfMemoryError e)
                                {
                                    buf = new byte[1024];
                                }
                                int percent = 0;
                                final int INTERVAL = 4096;
                                long percentLastTime = System.currentTimeMillis();
                                progressdata = offie;
                                long progressStartPosition = progressdata;
                                Notification n = null;
                                boolean checkWapHead = true;
                                // Reads until end of stream or a cancel. Each chunk is written,
                                // saved to the row as StartPos and percent, and shown in the
                                // notification at a throttled rate.
                                while ((numread = is.read(buf)) != -1
                                        && !cancelled)
                                {
                                    // 首块数据若是网页内容，说明下载到的不是apk
                                    if (checkWapHead)
                                    {
                                        byte[] head = new byte[1024];
                                        System.arraycopy(buf, 0, head, 0,
                                                head.length);

                                        String str = new String(head,
                                                "UTF-8");
                                        str = str.trim();

                                        if (str.toLowerCase()
                                                .startsWith("<html>")
                                                || str.toLowerCase()
                                                .startsWith("<head>")
                                                || str.toLowerCase()
                                                .startsWith("<?xml"))
                                        {
                                            throw new DownloadException(
                                                    1,
                                                    "download error : download content is not apk");
                                        }
                                        checkWapHead = false;
                                    }

                                    // The percent is truncated. For example, 5,242,880 of
                                    // 10,485,760 bytes gives 50. Going over the total is treated
                                    // as a file error (code 4).
                                    progressdata += numread;
                                    double data = (double) progressdata
                                            / (double) allLength;
                                    percent = ((int) (data * 100));
                                    if (data * 100 > 100)
                                    {
                                        throw new DownloadException(
                                                4,
                                                "download error : progress > 100");
                                    }
                                    // If the target file disappears mid-download, for example
                                    // after deleteDownload removed it, the download is stopped as
                                    // cancelled instead of writing to a missing file.
                                    if (getUrl.exists())
                                    {
                                        fos.write(buf, 0, numread);

                                        downloadInfo.setStartPos(progressdata);
                                        downloadInfo.setProgress(percent);
                                        downloadInfo
                                                .setDownloadstate(0);
                                        // The row is updated after every chunk, so after a crash
                                        // or kill the next attempt resumes from the last written
                                        // byte.
                                        DbManager
                                                .getInstance()
                                                .execute(
                                                        "DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP",
                                                        downloadInfo,
                                                        SQLType.UPDATA,
                                                        "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");

                                        // The UI is updated only after more than 4096 new bytes
                                        // and more than 500 ms since the last update, or when 100
                                        // percent is reached.
                                        if ((progressdata
                                                - progressStartPosition > INTERVAL 
                                                && (System.currentTimeMillis()
                                                - percentLastTime > 500))
                                                || percent == 100)
                                        {
                                            percentLastTime = System
                                                    .currentTimeMillis();

                                            if (!cancelled)
                                            {
                                                double size = downloadInfo.getProgress();
                                                double sizeSum = downloadInfo.getFileSize();
                                                double sizeMb = 0;

                                                //计算已下载的大小 M
                                                if (sizeSum > 0 && size > 0)
                                                {
                                                    sizeMb = Math.round(sizeSum * size / (100 * 1024 * 1024) * 10) / (double) 10.0;
                                                }

                                                // 已经下载结束
                                                if (sizeSum > 0 && size == 100)
                                                {
                                                    sizeMb = 0;
                                                    if (sizeSum > 0)
                                                    {
                                                        sizeMb = Math.round(sizeSum / (1024 * 1024) * 10) / (double) 10.0;
                                                    }

                                                    if (sizeMb <= (double) 0)
                                                    {
                                                        sizeMb = 0.1;
                                                    }
                                                }


                                                // The first update of an attempt only starts the
                                                // clock. Later updates divide the megabytes gained
                                                // since then by the elapsed milliseconds. For
                                                // example, 0.5 MB in 1000 ms → 0.5 × 1,024,000 /
                                                // 1000 = 512 → "512K/s". 2.048 MB in 1000 ms → 2097
                                                // → "2.10M/s".
                                                if (speedStartTime == -1)
                                                {
                                                    speedStartTime = System.currentTimeMillis();
                                                    lastSizeMb = sizeMb;
                                                    speedText = "0K/s";
                                                }
                                                else
                                                {
                                                    StringBuffer speedBuf = new StringBuffer();
                                                    double now = System.currentTimeMillis();
                                                    long dis = (long) (now - speedStartTime);
                                                    double speed = (sizeMb - lastSizeMb) * 1024000 / dis;
                                                    if (speed < 1)
                                                    {
                                                        speedBuf.append("<1K/s");
                                                    }
                                                    else
                                                    {
                                                        if (speed > 1000)
                                                        {
                                                            speedBuf.append(speedFormat.format(speed / 1000)).append("M/s");
                                                        }
                                                        else
                                                        {
                                                            speedBuf.append((int) speed).append("K/s");
                                                        }
                                                    }

                                                    speedText = speedBuf.toString();
                                                }

                                                if (downloadInfo.listener != null) {
                                                    downloadInfo.listener.onProgress(downloadInfo.getAppid(), percent);
                                                }

                                                // The notification is built on the first update and
                                                // afterwards only has its progress bar, percent,
                                                // speed and intent refreshed before being posted
                                                // again under the app id.
                                                if (n == null) {
                                                    n = NotificationUtil.createDownloadNotification(downloadInfo);
                                                } else {
                                                    n.contentView.setProgressBar(R.id.notification_progress, 100, downloadInfo.getProgress(), false);
                                                    n.contentView.setTextViewText(R.id.tv_progress_info, downloadInfo.getProgress() + "%");
                                                    n.contentView.setTextViewText(R.id.notify_update_speed, speedText);

                                                    n.contentIntent = NotificationUtil.createDownloadPendingIntent(downloadInfo);
                                                }
                                                NotificationUtil.postNotificationByKey(n, downloadInfo.getAppid());
                                            }
                                            progressStartPosition = progressdata;
                                        }
                                    }
                                    else
                                    {
                                        //下载文件已不存在，停止下载
                                        cancelled = true;
                                        break;
                                    }

                                    // A short pause after every chunk. An interrupt here is caught
                                    // below and becomes a code 1 failure.
                                    Thread.sleep(10);
                                }
                                Logger.debug(TAG, "progressdata:" + progressdata
                                        + " percent:" + percent);
                                closeQuietly(is, httpURLConnection, fos);
                                // Connecting and reading successfully but receiving no bytes
                                // counts as a content failure (code 1).
                                if(progressdata == 0)
                                {
                                    throw new DownloadException(
                                            1,
                                            "download error : downlad content is null");
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            Logger.debug(TAG, e.toString());

                            // DownloadException codes pass through unchanged. An IOException is
                            // sorted into out-of-space or a generic error, and anything else
                            // becomes code 1.
                            if (e instanceof DownloadException)
                            {
                                throw e;
                            }
                            else if (e instanceof IOException)
                            {
                                StatFs statfs = new StatFs(Environment
                                        .getExternalStorageDirectory()
                                        .getPath());
                                // Free space keeps a margin of 4 blocks. For example, 1000 free
                                // blocks of 4096 bytes gives 996 × 4096 = 4,079,616 bytes. If that
                                // is not positive or is smaller than the last read size, the
                                // failure is treated as a full disk (code 3).
                                long availableBlocks = (long) statfs
                                        .getAvailableBlocks() - 4;
                                long sdSize = availableBlocks
                                        * (long) statfs.getBlockSize();
                                long needsize = (long) numread;
                                boolean isEnoughSize = false;
                                if (sdSize > 0 && sdSize >= needsize)
                                {
                                    isEnoughSize = true;
                                }

                                if (!isEnoughSize)
                                {
                                    throw new DownloadException(
                                            3,
                                            "download error : sdcard size not enough");
                                }
                                else
                                {
                                    throw new DownloadException(
                                            1,
                                            e.toString());
                                }
                            }
                            else
                            {
                                throw new DownloadException(
                                        1,
                                        e.toString());
                            }
                        }
                        finally
                        {
                            // Runs after every attempt, success or failure, so the next attempt or
                            // item measures speed from scratch and the notification never shows a
                            // stale speed.
                            speedStartTime = -1;
                            speedText = "0K/s";
                            closeQuietly(is, httpURLConnection, fos);
                        }
                    }
                    catch (Exception e)
                    {
                        // The failed attempt's duration, message and attempt number are saved and
                        // reported together with the next success or after the third failure.
                        String errMessage = e.toString();
                        long tryTakeTime = System.currentTimeMillis() - start;
                        UrlResponses.getIntance().addUrlResponse(new UrlResponse(tryTakeTime, errMessage));
                        UrlResponses.getIntance().setRetryTimes(tryCount);

                        if (e instanceof DownloadException)
                        {
                            DownloadException downloadException = (DownloadException) e;
                            switch (downloadException.code)
                            {
                                // Code 3 (not enough storage) and code 5 (storage not mounted) set
                                // cancelled, so no further retries happen, and show a toast on the
                                // UI thread. Code 4 resets StartPos and progress and deletes the
                                // file, so the next attempt starts over.
                                case 3:
                                    // 存储空间不足
                                    cancelled = true;
                                    UiManager.getInstance().postRunnable(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Toast.makeText(DaemonApplication.instance, R.string.storage_not_enough, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    break;
                                case 4:
                                    // 文件错误，从头重新下载
                                    downloadInfo.setStartPos(0L);
                                    downloadInfo.setProgress(0);
                                    deleteDownloadFile(downloadInfo);
                                    break;
                                case 5:
                                    // SDCard未挂载
                                    cancelled = true;
                                    UiManager.getInstance().postRunnable(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Toast.makeText(DaemonApplication.instance, R.string.sdcard_not_available, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                }

                // If the download is still unfinished and was neither cancelled nor deleted, the
                // code waits 1 s after the first attempt and 2 s after the second and third, then
                // counts the attempt. Otherwise the retry loop ends.
                if(!cancelled && !deleted && downloadInfo.getProgress() != 100)
                {
                    if(tryCount != -1)
                    {
                        switch (tryCount)
                        {
                            case 0:
                                try
                                {
                                    Thread.sleep(1000);
                                }
                                catch (InterruptedException ie)
                                { }
                                tryCount++;
                                break;
                            case 1:
                                try
                                {
                                    Thread.sleep(2000);
                                }
                                catch (InterruptedException ie)
                                { }
                                tryCount++;
                                break;
                            case 2:
                                try
                                {
                                    Thread.sleep(2000);
                                }
                                catch (InterruptedException ie)
                                { }
                                tryCount++;
                                break;
                            case 3:
                                try
                                {
                                    Thread.sleep(2000);
                                }
                                catch (InterruptedException ie)
                                { }
                                tryCount++;
                                break;
                        }
                    }

                    // After the third failed attempt, all collected failure records go out in one
                    // report, and the while condition then ends the loop.
                    if(tryCount == 3)
                    {
                        KInfocReporter.reportUrlConnection(UrlResponses.getIntance().getUrlResponses(), tryCount,
                                downloadInfo.getDownlaodurl(), downloadInfo.getAppid(), downloadInfo.versionCode, downloadInfo.getAppname(), downloadInfo.marketName);
                        UrlResponses.getIntance().clear();
                    }
                }
                else
                {
                    break;
                }
            }

            // The outcome is broadcast and stored. A deleted item gets -2 and no database write,
            // since its row is gone. An unfinished item that was not cancelled is marked failed
            // with -3 and reported with status 4. A cancelled item gets state 1 at its current
            // percent.
            if (deleted)
            {
                sendProgressBroadcast(Integer.valueOf(downloadInfo.getAppid()).intValue(), -2, 0);
            }
            else if (downloadInfo.getProgress() != 100)
            {
                if (!cancelled)
                {
                    downloadInfo.setDownloadstate(-3);
                    KInfocReporter.updateReportAppStatus(downloadInfo.getAppid(), 4);
                    sendProgressBroadcast(Integer.valueOf(downloadInfo.getAppid()).intValue(), -3, downloadInfo.getProgress());
                }
                else
                {
                    downloadInfo.setDownloadstate(1);
                    sendProgressBroadcast(Integer.valueOf(downloadInfo.getAppid()).intValue(), 1, downloadInfo.getProgress());
                }
                DbManager.getInstance().execute("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP", downloadInfo, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
            }

            // The progress notification is removed whatever the outcome.
            NotificationUtil.cancelNotificationByKey(downloadInfo.getAppid());
        }

        // A completed download is stored as state 2 with its finish time and broadcast as 2, or as
        // 8 when ApkPathHelper.debugMode is on, before any patch merge or installation.
        if (downloadInfo.getProgress() == 100 && !deleted)
        {
            downloadInfo.setDownloadstate(2);
            downloadInfo.setDownloadSuccessTime(System.currentTimeMillis());//设置下载完成时间
            DbManager.getInstance().execute("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP", downloadInfo, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");

            if (ApkPathHelper.debugMode)
            {
                sendProgressBroadcast(Integer.valueOf(downloadInfo.getAppid()).intValue(), 8, 100);
            }
            else
            {
                sendProgressBroadcast(Integer.valueOf(downloadInfo.getAppid()).intValue(), 2, 100);
            }

            KInfocReporter.updateReportAppStatus(downloadInfo.getAppid(), 1);

            // 若为补丁包则进行patch
            if (!deleted)
            {
                // Signature type 4 means the file is a patch. It is applied to the installed
                // package's source APK found through AppUpgradeManager2, written to "<download
                // path>tmp", and then renamed over the download path. A missing source, a missing
                // file, a nonzero result or a failed rename all count as failure.
                if (downloadInfo.signatureType == 4)
                {
                    String spath = null;
                    String dpath = null;
                    boolean flag = false;
                    final Context mc = context;
                    ListAppBean oldAppBean = AppUpgradeManager2.getInstance().getAppBean(downloadInfo.getPkname());
                    if (oldAppBean != null)
                    {
                        spath = oldAppBean.getSoureApkUrl();
                    }
                    dpath = ApkPathHelper.buildDownloadPath(downloadInfo);
                    if (spath != null && spath.length() > 0 && dpath != null && dpath.length() > 0)
                    {
                        int result;
                        if (new File(spath).exists())
                        {
                            String dpathtemp = dpath + "tmp";
                            result = ApkPatch.patchApk(spath, dpath, dpathtemp);
                            if (result == 0)
                            {
                                File apkTemp = new File(dpathtemp);
                                File apk = new File(dpath);
                                if (apk.exists())
                                {
                                    apk.delete();
                                }
                                flag = apkTemp.renameTo(apk);
                            }
                        }
                    }

                    // On a failed merge the patch is discarded. A full-package row is written in
                    // its place with signature type 0 and queued first with addFirst, the upgrade
                    // map and its listeners are refreshed, and false is returned without starting
                    // installation.
                    if (!flag)
                    {
                        // 补丁合并失败：从下载列表中取出来，移到升级列表中进行整包下载
                        downloadingAppId = -1;
                        currentDownload = null;
                        deleteDownloadFile(downloadInfo);
                        UiManager.getInstance().postRunnable(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(mc, mc.getString(R.string.patch_merge_failed), Toast.LENGTH_SHORT).show();
                            }
                        });
                        ListAppBean appBeanDb = (ListAppBean) DbManager
                                .getInstance().execute(
                                        "AppDbAdapter.QUERY_APP_BY_PACKAGENAME",
                                        downloadInfo.getPkname(),
                                        SQLType.QUERY,
                                        "TABLE_NAME_MARKETAPPLIST");
                        if (appBeanDb != null)
                        {
                            appBeanDb.setSignatureType(0);
                            sendProgressBroadcast(downloadInfo.getAppid(), -2, 0);
                            //删除补丁包的下载记录
                            DbManager.getInstance().execute("DownloadingAppDbAdapter.DEL_DOWNLOAD_APP_BY_APPID", appBeanDb.getId(), SQLType.DELETE, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                            DownloadInfo downloadInfoBean = new DownloadInfo(appBeanDb);
                            DbManager.getInstance().execute("DownloadingAppDbAdapter.INIT_DOWNLOAD_APP", downloadInfoBean, SQLType.INSERT, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");

                            DbManager.getInstance().execute(
                                    "AppDbAdapter.UPGRADE_OR_INSERT_APP",
                                    appBeanDb,
                                    SQLType.OTHER,
                                    "TABLE_NAME_MARKETAPPLIST");
                            super.addFirst(downloadInfoBean, DaemonApplication.instance);
                            //缓存
                            if (AppUpgradeManager2.upgradeAppMap != null)
                            {
                                AppUpgradeManager2.upgradeAppMap.put(appBeanDb.getPkname(), appBeanDb);
                                UiManager.getInstance().postRunnable(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        AppUpgradeManager2.getInstance().notifyCollectResult(true);
                                    }
                                });
                            }
                        }
                        return false;
                    } else
                    {
                        // 通过补丁进行升级
                        final String title = downloadInfo.getAppname()
                                + " "
                                + context
                                .getString(
                                        R.string.patch_saved_traffic,
                                        StringUtil.toMegabytes(downloadInfo.getAllSize() - downloadInfo.getFileSize())
                                                + "M");
                        UiManager.getInstance().postRunnable(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(mc, title, Toast.LENGTH_SHORT).show();
                            }
                        });
                        AppPrefs.addCutDownFlow(downloadInfo.getAllSize() - downloadInfo.getFileSize());
                    }
                }

                // Signature types 1 and 2 on an upgrade pass the package name to the installer.
                // Every other completed download installs with a null package name.
                if((downloadInfo.signatureType == 1
                        || downloadInfo.signatureType == 2)
                        && downloadInfo.getIsupgrade() == 1)
                {
                    AppTaskHelper.installDownloadedApk(DaemonApplication.instance, new InstallInfo(downloadInfo.getAppid(), ApkPathHelper.buildDownloadPath(downloadInfo), downloadInfo.getPkname()));
                }
                else
                {
                    AppTaskHelper.installDownloadedApk(DaemonApplication.instance, new InstallInfo(downloadInfo.getAppid(), ApkPathHelper.buildDownloadPath(downloadInfo), null));
                }
            }
        }
        // The app id and current row are cleared for every item that gets this far, so enqueue and
        // pause checks no longer treat it as active.
        downloadingAppId = -1;
        currentDownload = null;
        return true;
    }

    /**
     * Called by the base queue when it runs out of items. downloadActive is turned off and
     * listeners are told that 0 downloads are outstanding.
     */
    @Override
    public final void onQueueEmpty()
    {
        downloadActive = false;
        notifyListeners(0);
    }

    /**
     * Counts the queued items plus the one being handled, or 0 when idle, matching what
     * notifyListeners reports.
     */
    public final int getDownloadCount()
    {
        if (downloadActive)
        {
            return queue.size() + 1;
        }

        return 0;
    }

    /**
     * Every call, allow or deny, restarts the 30-minute window checked by isMobileBlocked.
     */
    public final void setMobileDownloadAllowed(boolean allow)
    {
        mobileDownloadAllowed = allow;
        lastMobileToggleTime = System.currentTimeMillis();
    }

    /**
     * 开始下载，这里根据网络情况进行处理
     *
     * @param appBean
     */
    public final void startDownload(ListAppBean appBean, final AppActionCallback mc, AnimationParams animParams)
    {
        // Ignores null beans and ids of 0 or below. The download time (in seconds) is set before
        // any check, and download type -2 saves a report entry even if the start is refused later
        // for storage reasons.
        if(appBean != null && appBean.getId() > 0)
        {
            appBean.setDownloadTime(System.currentTimeMillis() / 1000);
            if (appBean.getDownLoadType() == -2)
            {
                KInfocReporter.saveReportApp(appBean);
            }
            if (!StorageUtil.isExternalStorageMounted())
            {
                BasicActivity.showToast(DaemonApplication.instance.getString(R.string.sdcard_not_available), Toast.LENGTH_SHORT);
                return;
            }

            // The type is read directly from ConnectionChangedReceiver rather than from the cached
            // networkType field. Type 4 parks the app with addDownload. Types 1 and 2 queue it
            // only if mobile download is allowed, otherwise they ask with a size dialog. Any other
            // type queues it directly.
            int networkType = ConnectionChangedReceiver.getNetworkType(DaemonApplication.instance);
            if(networkType == 4)
            {
                addDownload(appBean);
                BasicActivity.showToast(DaemonApplication.instance.getString(R.string.network_not_available), Toast.LENGTH_SHORT);
            }
            else if(networkType == 1
                    || networkType == 2)
            {
                if(isMobileBlocked())//如果流量开关开着的
                {
                    queueDownload(appBean);
                    if (mc != null) {
                        mc.startAnimation(animParams);
                    }
                }
                else
                {
                    dialog = DialogUtil.showDownloadSizeDialog(appBean, mc, animParams, null, false);
                    if (dialog != null)
                        dialog.show();
                }
            }
            else
            {
                // When a su binary is present, debug mode is off and AppPrefs asks for the root
                // tip, an install dialog from AppInstallDialogHandler is shown instead of queueing
                // here. The dialog handler gets this manager to continue from.
                if(RootAccess.hasSuBinary() && !ApkPathHelper.debugMode
                        && AppPrefs.shouldPopRootTips())
                {
                    new AppInstallDialogHandler(appBean, mc, animParams, AppDownloadManager.getInstance()).showInstallDialog();
                }
                else
                {
                    queueDownload(appBean);
                    if (mc != null)
                    {
                        mc.startAnimation(animParams);
                    }
                }
            }
        }
    }

    /**
     * 批量下载，根据网络情况进行处理
     *
     * @param appBeans
     * @param mc
     */
    public final void startDownloads(final ArrayList<ListAppBean> appBeans, final InstallResultCallback mc)
    {
        // Batch counterpart of startDownload, using the same network-type rules. After queueing,
        // the callback's onAppInstalled is called with nulls. The root-tip check uses the one-key
        // preference. Unlike startDownload, it does not set download times or save reports before
        // the checks.
        if(appBeans != null && appBeans.size() > 0)
        {
            if (!StorageUtil.isExternalStorageMounted())
            {
                BasicActivity.showToast(DaemonApplication.instance.getString(R.string.sdcard_not_available), Toast.LENGTH_SHORT);
                return;
            }

            int networkType = ConnectionChangedReceiver.getNetworkType(DaemonApplication.instance);
            if(networkType == 4)
            {
                addDownloads(appBeans);
                BasicActivity.showToast(DaemonApplication.instance.getString(R.string.network_not_available), Toast.LENGTH_SHORT);
            }
            else if(networkType == 1
                    || networkType == 2)
            {
                if(isMobileBlocked())//如果流量开关开着的
                {
                    queueDownloads(appBeans);
                    if (mc != null) {
                        mc.onAppInstalled(null, null, null);
                    }
                }
                else
                {
                    dialog = DialogUtil.showDownloadSizeDialog(appBeans, null, null, mc, true);
                    if (dialog != null)
                        dialog.show();
                }
            }
            else
            {
                if(RootAccess.hasSuBinary() && !ApkPathHelper.debugMode
                        && AppPrefs.shouldPopRootTipsOnekey())
                {
                    new AppInstallDialogHandler(appBeans, mc).showInstallDialog();
                }
                else
                {
                    queueDownloads(appBeans);
                    if (mc != null)
                    {
                        mc.onAppInstalled(null, null, null);
                    }
                }
            }
        }
    }

    /**
     * 批量添加下载
     * @param appBeans
     */
    public final void addDownloads(ArrayList<ListAppBean> appBeans)
    {
        // Batch counterpart of addDownload. One query loads all rows, and each app is matched in
        // memory. Every accepted app is written with state 1 and parked in pendingCache for
        // restorePending.
        if(appBeans == null || appBeans.size() == 0)
            return;

        //查询是否已经包含
        ArrayList<DownloadInfo> downloadInfos = (ArrayList<DownloadInfo>) DbManager.getInstance().execute("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");

        ArrayList<ListAppBean> needUpdates = new ArrayList<ListAppBean>();
        ArrayList<DownloadInfo> needInserts = new ArrayList<DownloadInfo>();
        ArrayList<DownloadInfo> needs = new ArrayList<DownloadInfo>();
        ArrayList<ListAppBean> needUpdateInQueueTimes = new ArrayList<ListAppBean>();
        ArrayList<DownloadInfo> needUpdateAllColumns = new ArrayList<DownloadInfo>();

        ListAppBean appBean;
        DownloadInfo downLoadInfo;

        for(int i = 0; i < appBeans.size(); i++)
        {
            appBean = appBeans.get(i);
            // The same acceptance rule as queueDownload, written as a negation: the app must not
            // be queued, must have an id above 0, and must not be the active app unless that
            // download was cancelled.
            if (!(!isInDownloadList(appBean.getId()) && appBean.getId() > 0
                    && (appBean.getId() != downloadingAppId || cancelled)))
            {
                continue;
            }

            boolean needInsert = true;
            if(downloadInfos != null)
            {
                for (int j = 0; j < downloadInfos.size(); j++)
                {
                    downLoadInfo = downloadInfos.get(j);

                    if (appBean.getId() == downLoadInfo.getAppid())
                    {
                        // An unfinished row keeps its progress and is sent to the batch stop
                        // update as its bean. A row at state 2 or higher is rebuilt from the bean
                        // at progress 0 and rewritten in full.
                        if (downLoadInfo.getDownloadstate() < 2)
                        {
                            needUpdates.add(appBean);
                            downLoadInfo.setDownloadstate(1);
                            sendProgressBroadcast(downLoadInfo.getAppid(),
                                    1,
                                    downLoadInfo.getProgress());
                        }
                        else
                        {
                            downLoadInfo = new DownloadInfo(appBean);
                            downLoadInfo.setDownloadstate(1);
                            needUpdateAllColumns.add(downLoadInfo);
                            sendProgressBroadcast(downLoadInfo.getAppid(),
                                    1, 0);
                        }

                        needs.add(downLoadInfo);
                        needInsert = false;
                        break;
                    }
                }
            }

            if (needInsert)
            {
                downLoadInfo = new DownloadInfo(appBean);
                downLoadInfo.setDownloadstate(1);
                appBean.setTempprogressdata(0);
                appBean.setDownloadTime(System.currentTimeMillis()/1000);
                needUpdateInQueueTimes.add(appBean);

                needInserts.add(downLoadInfo);
                needs.add(downLoadInfo);

                sendProgressBroadcast(downLoadInfo.getAppid(),
                        1, downLoadInfo.getProgress());
            }
        }

        if(needUpdateInQueueTimes.size() > 0)
        {
            KInfocReporter.reportAppsBatch(needUpdateInQueueTimes, 0);
        }

        //先缓存起来，网络恢复后再开始下载
        if (needs.size() > 0)
        {
            // Entries with a null info or id 0 are not parked, even though their rows were still
            // queued for writing.
            for (DownloadInfo response: needs)
            {
                if (response == null || response.getAppid() == 0)
                    continue;

                pendingCache.put(response.getAppid(), response);
            }
        }

        // Rows are written after the apps are parked in pendingCache, so a restorePending running
        // in between could queue an app whose row is not written yet.
        if(needInserts.size() > 0)
        {
            DbManager.getInstance().execute("DownloadingAppDbAdapter.INSERT_ALL_BY_ONETIME", needInserts, SQLType.INSERT, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
        }

        if (needUpdates.size() > 0)
        {
            DbManager.getInstance().execute("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPIDS", needUpdates, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
        }

        if (needUpdateAllColumns.size() > 0)
        {
            DbManager.getInstance().execute("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP_LIST_ALL_COLUMNS", needUpdateAllColumns, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
        }
    }
}
