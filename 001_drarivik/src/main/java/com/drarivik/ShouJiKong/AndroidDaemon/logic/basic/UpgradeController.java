/*
 * Runs the app's self-upgrade. requestUpgradeInfo sends a query through RequestManager, and
 * onResult either stores the returned UpgradeInfo or resends the same parameters until it has
 * tried four times. Once info has arrived, startUpgrade reuses an already downloaded APK whose
 * version code and CRC32 match, or else hands the APK URL to AppUpgradeManager. Download status
 * callbacks reach onStatusChanged, which maps them onto the shared integer state. Every change of
 * state goes through updateState, which notifies the single static UpgradeListener and then drops
 * finished codes back to 0 so that canStart accepts a new run.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.Toast;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.IMicroService.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.UpgradeInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.RequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeManager.DownLoadStatue;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.DownloadStatusListener;
import com.drarivik.common.kinfoc.KInfocCommon;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.zip.CRC32;

/**
 * A lazily created singleton. It passes itself as the response listener for its own requests and
 * as the status listener of the download manager, so replies and download progress both come back
 * into this object.
 */
public class UpgradeController implements NetworkChangeListener,
        ResponseListener, DownloadStatusListener {

    private static UpgradeController instance = null;
    /**
     * Holds a single listener shared by every caller. setListener replaces it, and removeListener
     * clears it only when the same object is passed.
     */
    private static UpgradeListener listener = null;

    /**
     * 0 means idle. After any updateState call in this class, the field is either 0 or 4, because
     * every other code is reset to 0 right after the listener is told.
     */
    private int state = 0;

    /**
     * The request id chosen in requestUpgradeInfo. onResult compares it with reqCode, so a reply
     * to an earlier request is ignored. It stays -1 until the first request.
     */
    int requestCode = -1;
    private UpgradeInfo upgradeInfo = null;

    /**
     * Counts failed replies for the current query. Each requestUpgradeInfo call resets it to 0.
     */
    private int retryCount = 0;
    private Context context = null;

    private UpgradeController() {
        context = DaemonApplication.instance;
    }

    /**
     * True when the controller is idle. A reason of 2 is also let through while a download is
     * running.
     */
    public final boolean canStart(int requestReason) {
        return state == 0
                || requestReason == 2;
    }

    /**
     * Does nothing before upgrade info has arrived. Otherwise it forwards the listener to the
     * download manager instance kept for that info.
     */
    public final void addDownloadListener(DownloadProgressListener listener) {
        if (upgradeInfo != null) {
            AppUpgradeManager.getInstance(upgradeInfo)
                    .setProgressListener(listener);
        }
    }

    /**
     * Returns true only when a download was started or is already running. The checks run in this
     * order: info present, external storage mounted, no verified APK on disk, network available.
     * No storage sets state 9 and no network sets state 8, and both return false. A verified APK
     * sets state 5 and shows the notification instead of downloading.
     */
    public final boolean startUpgrade(boolean newTask) {
        boolean needDownload = false;

        if (null != upgradeInfo) {
            boolean sdcardReady = false;
            String status = Environment.getExternalStorageState();
            if (status != null && status.equals(Environment.MEDIA_MOUNTED)) {
                sdcardReady = true;
            }

            if (sdcardReady) {
                AppUpgradeManager appUpdateManager = AppUpgradeManager
                        .getInstance(upgradeInfo);

                if (!verifyDownloadedApk()) {
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        Toast.makeText(
                                context,
                                context.getResources().getString(
                                        R.string.network_not_available),
                                Toast.LENGTH_SHORT).show();
                        updateState(8, upgradeInfo);
                    } else {
                        // State 4 means a download is already in progress, so it is not restarted.
                        // If the caller asks for a new task, notifications and messages are
                        // switched on for the running download.
                        if (this.state == 4) {
                            if (newTask) {
                                appUpdateManager
                                        .setShowNotification(newTask);
                                appUpdateManager.enableMessages();
                            }
                            BasicActivity
                                    .showToast(R.string.detail_state_downloading);
                            updateState(4, upgradeInfo);
                            needDownload = true;
                        } else {
                            // The status listener and the connectivity listener are registered
                            // before startDownload, so status changes and network changes during
                            // the transfer reach this object and the manager.
                            appUpdateManager.setStatusListener(this);
                            appUpdateManager.setShowNotification(newTask);

                            ConnectionChangedReceiver
                                    .addListener(appUpdateManager);
                            appUpdateManager.startDownload(
                                    upgradeInfo.getApkUrl(), !newTask);
                            needDownload = true;
                        }
                    }
                } else {
                    // An APK that already matches needs no download, so the run ends here with
                    // terminal state 5.
                    updateState(5, upgradeInfo);
                    NotificationUtil.showSelfUpdateNotification(upgradeInfo, null);

                    if (newTask) {
                        appUpdateManager.isApkReady();
                    }
                }

            } else {
                BasicActivity.showToast(context.getString(R.string.sdcard_not_available),
                        Toast.LENGTH_SHORT);
                updateState(9, upgradeInfo);
            }
        }
        return needDownload;
    }

    /**
     * True only if the file at getApkPath exists, parses as a package whose versionCode equals the
     * info's, and whose CRC32 matches getCrc. The CRC32 is compared as lowercase hex with no
     * leading zeros. For example, a checksum of 0x0ABC1234 becomes "abc1234", so the server value
     * must match that form exactly. Any exception while reading leaves the result false.
     */
    private boolean verifyDownloadedApk() {
        boolean downloadVerified = false;

        if (upgradeInfo != null) {
            String apkPath = AppUpgradeManager.getApkPath();
            if (apkPath != null) {
                File file = new File(apkPath);
                if (file.exists()) {
                    PackageInfo packageInfo = context.getPackageManager()
                            .getPackageArchiveInfo(apkPath, 0);
                    // The version comparison runs first so that a stale or unreadable file is
                    // rejected before the whole file is hashed.
                    if (packageInfo == null
                            || upgradeInfo.getVersionCode() != packageInfo.versionCode) {
                        return false;
                    }

                    CRC32 crc32 = new CRC32();
                    byte[] buffer = new byte[10240];
                    int size = 0;
                    FileInputStream input = null;
                    try {
                        input = new FileInputStream(file);
                        // read returns -1 at the end of the stream. The loop also stops if a read
                        // returns 0.
                        while ((size = input.read(buffer)) > 0) {
                            crc32.update(buffer, 0, size);
                        }
                        long crc32Value = crc32.getValue();
                        crc32.reset();

                        String crcStr = Long.toHexString(crc32Value);
                        if (crcStr.equals(upgradeInfo.getCrc())) {
                            downloadVerified = true;
                        }
                    } catch (Exception ex) {

                    } finally {
                        if (input != null) {
                            try {
                                input.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        return downloadVerified;
    }


    public final UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    /**
     * Built on the first request and reused afterwards. Later calls rewrite only reqType, and the
     * delayed retry in onResult sends this same map.
     */
    HashMap<String, Object> requestParams = null;

    /**
     * Starts a fresh query. It cancels any pending request under the old code, clears the retry
     * count and previous info, and picks the request code and reqType from the reason: 3 gives 23
     * and 0, 1 gives 8 and 1, 2 gives 24 and 2. It then notifies code 1 and sends the request. Any
     * other reason keeps the previous code and reqType. Without network it only notifies 8 and
     * leaves state unchanged.
     */
    public final void requestUpgradeInfo(final int requestReason) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Toast.makeText(
                    context,
                    context.getResources().getString(
                            R.string.network_not_available), Toast.LENGTH_SHORT)
                    .show();
            notifyListener(8, upgradeInfo);
            return;
        }

        RequestManager.getInstance().cancelByCategoryAndId(
                0, requestCode);
        retryCount = 0;
        upgradeInfo = null;

        if (requestReason == 3) {
            requestCode = 23;
        } else if (requestReason == 1) {
            requestCode = 8;
        } else if (requestReason == 2) {
            requestCode = 24;
        }

        notifyListener(1, upgradeInfo);
        if (null == requestParams) {
            requestParams = new HashMap<String, Object>();
            PackageInfo packageInfo = ScreenUtil.getPackageInfo(context);
            if (null != packageInfo) {
                int versionCode = packageInfo.versionCode;
                requestParams.put("vCode", versionCode);
                String versionName = packageInfo.versionName;
                if (versionName != null) {
                    // vType is 1 when the version name ends in "beta" in any letter case,
                    // otherwise 0. For example, "2.1.0Beta" gives pos 5 and the suffix "Beta", so
                    // 1. Names shorter than four characters give 0.
                    int pos = versionName.length() - 4;
                    if (pos >= 0) {
                        if (versionName.substring(pos).equalsIgnoreCase("beta"))// 内测版则传送VType:1
                            requestParams.put("vType", 1);
                        else
                            requestParams.put("vType", 0);
                    } else {
                        requestParams.put("vType", 0);
                    }
                }
            }
            // The device id is sent only as its MD5 hash, and the field is left out when the hash
            // is null.
            String imei = StringUtil.md5(KInfocCommon.getIMEI(context));
            if (null != imei) {
                requestParams.put("id", imei);
            }
            String cCode = KInfocCommon.getChannel(context);
            if (null != cCode) {
                requestParams.put("cCode", cCode);
            }
        }
        if (requestReason == 3) {
            requestParams.put("reqType", 0);
        } else if (requestReason == 1) {
            requestParams.put("reqType", 1);
        } else if (requestReason == 2) {
            requestParams.put("reqType", 2);
        }
        RequestManager.getInstance().requestWithParams(
                0, this, requestCode, requestParams);
    }

    /**
     * Returns -1 unless a download is running (state 4).
     */
    public final int getDownloadProgress() {
        int progress = -1;
        if (upgradeInfo != null && this.state == 4) {
            progress = AppUpgradeManager.getInstance(upgradeInfo).getProgress();
        }
        return progress;
    }

    /**
     * True only while a download is running and getUpForce returns 1.
     */
    public final boolean isMandatory() {
        boolean mandatory = false;
        if (upgradeInfo != null && this.state == 4) {
            mandatory = upgradeInfo.getUpForce() == 1 ? true : false;
        }
        return mandatory;
    }

    /**
     * Created on the first call, taking its context from the application instance at that moment.
     */
    public static UpgradeController getInstance() {
        if (null == instance) {
            synchronized (UpgradeController.class) {
                if (null == instance) {
                    instance = new UpgradeController();
                }
            }
        }
        return instance;
    }

    /**
     * Static and synchronized on the class, so notifications coming from different threads are
     * delivered one at a time.
     */
    private synchronized static void notifyListener(int newState,
                                                    UpgradeInfo info) {
        if (null != listener) {
            listener.onUpgradeStateChanged(newState, info);
        }
    }

    public static void setListener(UpgradeListener l) {
        listener = l;
    }

    /**
     * The listener receives the new code before it is reset, so finished codes are still reported
     * even though state reads 0 immediately afterwards.
     */
    private void updateState(int newState, UpgradeInfo info) {
        this.state = newState;
        notifyListener(state, info);

        // finished or failed states put the controller back to idle
        if (this.state == 2
                || this.state == 3
                || this.state == 5
                || this.state == 6
                || this.state == 7
                || this.state == 8
                || this.state == 9) {
            this.state = 0;
        }
    }

    /**
     * Clears the field only when l is the registered listener, so an older caller cannot remove a
     * newer one.
     */
    public static void removeListener(UpgradeListener l) {
        if (listener == l) {
            listener = null;
        }
    }

    @Override
    public void NetworkChangeNotify(int status) {
        // On network status 4, every pending request in category 0 is cancelled, including upgrade
        // queries.
        if (status == 4) {
            RequestManager.getInstance().cancelByCategory(
                    0);
        }
    }

    @Override
    public void onStateChange(int result, int state, long current, long total) {
    }

    /**
     * A successful reply with a result stores the info and sets state 2. Otherwise the same
     * request is resent after 3000 ms until retryCount reaches 3, and then state 3 is set with
     * null info. For example, four failures in a row mean the first request plus three retries,
     * and the fourth failure ends the query.
     */
    @Override
    public void onResult(int reqCode, Response response) {
        if (reqCode == requestCode) {
            if (response != null
                    && ResponseCode.Succeed == response.getResponseCode()
                    && response.getResult() != null) {
                upgradeInfo = (UpgradeInfo) response.getResult();
                updateState(2,
                        upgradeInfo);
            } else {
                if (retryCount == 3) {
                    updateState(3, null);
                } else {
                    retryCount++;
                    // Cancelling before the delayed resend keeps two copies of the same request
                    // from being pending at once.
                    RequestManager.getInstance().cancelByCategoryAndId(
                            0, requestCode);
                    UiManager.getInstance().postRunnableDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    RequestManager
                                            .getInstance()
                                            .requestWithParams(
                                                    0,
                                                    UpgradeController.this,
                                                    requestCode,
                                                    requestParams);
                                }
                            }, 3000);
                }
            }
        }
    }

    /**
     * Maps download status to controller state: DOWNED gives 6 and LOADING gives 4. NONE gives 7
     * only when it follows LOADING, and NONE from any other status changes nothing.
     */
    @Override
    public final void onStatusChanged(DownLoadStatue fromStatus,
                                      DownLoadStatue toStatus) {
        if (toStatus == DownLoadStatue.DOWNED) {
            updateState(6, upgradeInfo);
        } else if (toStatus == DownLoadStatue.NONE) {
            if (fromStatus == DownLoadStatue.LOADING) {
                updateState(7, upgradeInfo);
            }
        } else if (toStatus == DownLoadStatue.LOADING) {
            updateState(4, upgradeInfo);
        }
    }
}
