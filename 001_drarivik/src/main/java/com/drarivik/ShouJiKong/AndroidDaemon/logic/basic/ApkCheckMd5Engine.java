/*
 * Computes MD5 digests of APK files on one background worker thread and stores them in the market
 * MD5 table. Callers queue apps through requestApkMd5Check, which also collects a sign list that
 * isOverDone writes in one insert; apps above the size limit are not hashed. The worker takes
 * entries under checkLstLock and waits on emptyCondition when the queue is empty. It hashes each
 * file without holding the lock and passes the result to updateDb, which buffers the result and
 * copies the MD5 into the matching system-list entry. After allFinished sets the finish flag, the
 * next full flush sends the system-list report and clears that list.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppMarketSharePreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.common.kinfoc.KInfocHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ApkCheckMd5Engine {

    private static final String TAG = "ApkCheckMd5Engine";

    private static ApkCheckMd5Engine engine = null;

    /**
     * Upper bound in bytes on an app's old size for it to be hashed; it starts at 20971520
     * (20*1024*1024) and is re-read from preferences by updateMaxSize on every request.
     */
    private static long Limit_MD5_Size = 20 * 1024 * 1024;

    /**
     * Package-name set parsed once from needMD5AppStr when the singleton is first created.
     */
    private static HashSet<String> needMd5App = null;

    /**
     * Digest object reused across files: getFileMD5 creates it on first use and resets it before
     * each later file, and getFileMD5 runs only on the worker thread.
     */
    private MessageDigest messagedigest = null;

    /**
     * Apps waiting to be hashed, taken oldest first; guarded by checkLstLock, and new entries are
     * skipped when their package name is already queued.
     */
    private ArrayList<ListAppBean> checkList = new ArrayList<ListAppBean>();

    /**
     * Every requested app not flagged MD5-only; isOverDone writes these to the database in one
     * batch.
     */
    private ArrayList<ListAppBean> signList = new ArrayList<ListAppBean>();

    /**
     * System apps waiting for the report; guarded by synchronizing on the list itself, and their
     * MD5 fields are filled in as the worker computes them.
     */
    private ArrayList<ListAppBean> sysList = new ArrayList<ListAppBean>();

    private Lock checkLstLock = new ReentrantLock();

    /**
     * Signalled when an entry is queued, on stop and on allFinished, to wake a worker waiting on
     * an empty queue.
     */
    private final Condition emptyCondition = checkLstLock.newCondition();

    private Thread checkThrd = null;

    private boolean bRun = false;

    /**
     * Set by allFinished and cleared by addToSysList; the report is sent only while this is true.
     */
    private boolean bAllfinish = false;

    // insert and update
    private ArrayList<ListAppBean> updateDbLst = new ArrayList<ListAppBean>();

    /**
     * Comma-separated package names that become needMd5App; each entry is trimmed, and repeated
     * names collapse into one set element.
     */
    private static String needMD5AppStr = "com.android.browser,com.google.android.inputmethod.pinyin,com.miui.notes,"
            + "com.miui.player,"
            + "com.android.calendar,"
            + "com.android.calculator,"
            + "com.android.email,com.tencent.mm,com.sina.weibo,"
            + "com.tencent.mobileqq,"
            + "com.tencent.qq,"
            + "com.miui.mihome,"
            + "com.renren.mobile.android,"
            + "com.taobao.taobao,"
            + "tv.pps.moblie,com.moji.mjweather,"
            + "com.qqzone,"
            + "com.sds.android.ttpod,"
            + "com.sohu.inputmethod.sogou,"
            + "com.tencent.mtt,"
            + "com.tencent.qqmusic,"
            + "com.ting.mp3.android,"
            + "com.UCMobile,com.wuba,"
            + "com.yingyonghui.market,com.android.chrome,"
            + "viva.android.pad,com.youku.phone,com.youlu,"
            + "com.hiapk.marketpho,com.storm.smart,"
            + "com.jphonetva,com.youdao.dict,"
            + "com.infinit.wostore.ui,"
            + "com.baidu.BaiduMap,"
            + "com.sh.cm.busihall,com.mt.mtxx.mtxx,"
            + "com.sinovatech.unicom.ui,"
            + "com.tencent.qqpimsecure,com.iflytek.inputmethod,"
            + "com.google.android.voicesearch,uavana.gmaps,"
            + "com.estrongs.android.pop,"
            + "com.gau.go.launcherex,"
            + "com.pplive.androidphone,"
            + "com.tencent.qqmusic,"
            + "com.renren.mobile.android,"
            + "com.dianping.v1,"
            + "com.qiyi.video,"
            + "com.baidu.input,"
            + "com.foxit.reader,"
            + "com.netease.newsreader.activity,"
            + "cn.com.fetion,"
            + "com.mobisystems.office";

    /**
     * Constructing the engine starts its worker thread immediately.
     */
    private ApkCheckMd5Engine() {
        start();
    }

    /**
     * Synchronized so that only one engine, and therefore one worker thread, is created; the
     * package set is built right after that first construction.
     */
    public static synchronized ApkCheckMd5Engine getInstance() {
        if (engine == null) {
            engine = new ApkCheckMd5Engine();
            needMd5App = getHashSetFromString(needMD5AppStr);
        }
        return engine;
    }

    /**
     * Limit_MD5_Size is static, so the value read here applies to every later size check.
     */
    public void updateMaxSize() {
        Limit_MD5_Size = AppMarketSharePreferences.getMaxPatchSize();
    }

    /**
     * Starts a worker only when none is running, so repeated calls do not create extra threads.
     */
    public void start() {
        if (!bRun) {
            bRun = true;
            checkThrd = new Thread(new CheckMd5ThreadFun());
            checkThrd.start();
        }
    }

    /**
     * Clears the run flag and signals under the lock, so a worker blocked in await wakes up, finds
     * bRun false and leaves its loop; the thread is not joined.
     */
    public void stop() {
        if (bRun) {
            bRun = false;
            checkLstLock.lock();
            emptyCondition.signal();
            checkLstLock.unlock();
            checkThrd = null;
        }
    }

    /**
     * With the default limit of 20971520, an app whose old size is 30 MB is kept in signList
     * (unless isOnlyMD5) but never hashed. An app whose package is already queued is not added a
     * second time.
     */
    public void requestApkMd5Check(ListAppBean input, boolean isOnlyMD5) {
        if (input != null) {

            if (!isOnlyMD5) {
                checkLstLock.lock();
                signList.add(input);
                checkLstLock.unlock();
            }

            updateMaxSize();

            if (input.getOldSize() <= Limit_MD5_Size) {

                if (!isContainsInQueueByPkname(input.getPkname())) {
                    checkLstLock.lock();
                    checkList.add(input);

                    // The signal is sent only when a worker exists; without one, the entry waits
                    // in the queue until start is called.
                    if (bRun) {
                        emptyCondition.signal();
                    }
                    checkLstLock.unlock();
                }
            }
        }
    }

    /**
     * Returns true for a null or empty name, so such apps count as already queued and are never
     * hashed; package names are compared ignoring case.
     */
    private boolean isContainsInQueueByPkname(String input) {
        boolean bRet = false;

        if (input == null || input.length() <= 0) {
            return true;
        }

        checkLstLock.lock();
        for (int i = 0; i < checkList.size(); i++) {
            ListAppBean tmpInfo = (ListAppBean) checkList.get(i);
            if (tmpInfo != null && tmpInfo.getPkname().equalsIgnoreCase(input)) {
                bRet = true;
                break;
            }
        }
        checkLstLock.unlock();

        return bRet;
    }

    /**
     * Writes every collected sign-list entry in one insert and then empties the list, so the next
     * call starts fresh.
     */
    public void isOverDone() {
        if (signList != null && signList.size() > 0) {
            DbManager.getInstance().handleSQL("AppMD5Adapter.INSERT_ALL_APP_MD5_ONETIME", signList, SQLType.INSERT,
                    "TABLE_NAME_MARKETMD5APPLIST");
            signList.clear();
        }
    }

    /**
     * Adding an app means a report is pending again, so the finish flag is cleared until
     * allFinished runs again.
     */
    public void addToSysList(ListAppBean appInfo) {
        if (sysList != null) {
            synchronized (sysList) {
                sysList.add(appInfo);
                bAllfinish = false;
            }
        }
    }

    /**
     * Worker loop: take the oldest queued entry, hash it outside the lock and hand the result to
     * updateDb. Every pass ends with a 100 ms sleep.
     */
    private void check() {
        ListAppBean appInfo = null;
        String md5Str;
        while (bRun) {
            checkLstLock.lock();
            boolean locked = true;
            try {
                // Everything buffered is written before blocking, so no results sit unwritten
                // while the worker is idle; this full flush is also where the report is sent after
                // allFinished.
                if (checkList.size() <= 0) {
                    updateDb(true, null);
                    emptyCondition.await();
                }

                // Checked again after waking, because stop and allFinished signal without queuing
                // anything.
                if (checkList.size() > 0) {
                    appInfo = (ListAppBean) checkList.get(0);
                    checkList.remove(0);
                } else {
                    appInfo = null;
                }

                // The lock is released before the slow file read, so producers can keep queuing
                // while a file is hashed.
                checkLstLock.unlock();
                locked = false;

                if (appInfo != null) {
                    try {
                        md5Str = getFileMD5(appInfo.getSoureApkUrl());
                        appInfo.setMD5(md5Str);
                    } catch (OutOfMemoryError e) {
                        Log.printStackTrace(TAG, e);
                        appInfo = null;
                    } catch (IOException e) {
                        Log.printStackTrace(TAG, e);
                        appInfo = null;
                    }

                    // While the worker runs, updateAll is false, so results are buffered and
                    // written in groups of ten; once stop has been called, everything left is
                    // written at once.
                    updateDb(!bRun, appInfo);
                } else {
                    updateDb(true, null);
                }
                Thread.sleep(100);
            } catch (InterruptedException e) {
                if (locked) {
                    checkLstLock.unlock();
                }
            }
        }
    }

    /**
     * With updateAll false, results are written only once 10 are buffered, in one batch call: 9
     * buffered plus a new one makes 10, so one batch insert runs and the buffer is emptied. With
     * updateAll true, each buffered result is written in its own call. Only the first system-list
     * entry with the same package name receives the MD5.
     */
    private void updateDb(boolean updateAll, ListAppBean appInfo) {
        if (appInfo != null) {
            updateDbLst.add(appInfo);

            if (sysList != null) {
                synchronized (sysList) {
                    if (sysList.size() > 0) {
                        for (int i = 0; i < sysList.size(); i++) {
                            if (sysList.get(i).getPkname().equals(appInfo.getPkname())) {
                                sysList.get(i).setMD5(appInfo.getMD5());
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (!updateAll && updateDbLst.size() >= 10) {
            // insert or upgrade
            DbManager.getInstance().handleSQL("AppMD5Adapter.INSERT_OR_UPGRADE_MD5_ONETIME", updateDbLst, SQLType.INSERT,
                    "TABLE_NAME_MARKETMD5APPLIST");
            updateDbLst.clear();
        } else if (updateAll && updateDbLst.size() > 0) {
            for (int i = 0; i < updateDbLst.size(); i++) {
                DbManager.getInstance().handleSQL("AppMD5Adapter.INSERT_OR_UPGRADE_MD5", updateDbLst.get(i),
                        SQLType.OTHER, "TABLE_NAME_MARKETMD5APPLIST");
            }

            updateDbLst.clear();
        }

        // The report goes out only on a full flush (updateAll true) after allFinished has set the
        // flag.
        if (updateAll && bAllfinish) {
            if (sysList != null && sysList.size() > 0) {
                synchronized (sysList) {
                    sendReport();
                    sysList.clear();
                }
            }
        }

    }

    /**
     * Returns an empty string for a null or empty path and when MD5 is unavailable; a missing file
     * throws IOException from the stream constructor.
     */
    private String getFileMD5(String filename) throws OutOfMemoryError,
            IOException {
        String strMD5 = "";
        if (filename == null || filename.length() <= 0) {
            return strMD5;
        }

        FileInputStream in = new FileInputStream(filename);
        try {
            if (messagedigest == null) {
                messagedigest = MessageDigest.getInstance("MD5");
            } else {
                messagedigest.reset();
            }

            // Reads in chunks of 20480 bytes, so a 20971520-byte file needs at least 1024 reads
            // and at least 1024 ms of the 1 ms pauses.
            byte[] buffer = new byte[20480];
            int len;
            while ((len = in.read(buffer)) > 0) {

                messagedigest.update(buffer, 0, len);

                // brief pause between chunks
                try {
                    // An interrupt during the pause is only logged, and hashing continues.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Log.printStackTrace(TAG, e);
                }
            }
            strMD5 = StringUtil.toHexString(messagedigest.digest());

        } catch (NoSuchAlgorithmException e) {
            Log.printStackTrace(TAG, e);
        } catch (OutOfMemoryError e) {
            Log.printStackTrace(TAG, e);
            // Rethrown so that check discards this app instead of storing an empty value.
            throw e;
        } finally {
            // The finally block also closes the stream when the error is rethrown; an IOException
            // from close propagates to the caller.
            if (in != null) {
                in.close();
            }
        }

        return strMD5;
    }

    /**
     * Inner Runnable for the worker thread, which runs check on the owning engine.
     */
    private class CheckMd5ThreadFun implements Runnable {
        @Override
        public void run() {
            check();
        }
    }

    /**
     * Returns null for null or empty input. An empty piece, for example from a trailing comma, is
     * stored as an empty string.
     */
    private static HashSet<String> getHashSetFromString(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        HashSet<String> map = new HashSet<String>();
        String[] array = data.split(",");
        String key;

        for (int i = 0; i < array.length; ++i) {
            key = array[i].trim();
            map.add(key);
        }
        return map;
    }

    /**
     * Marks the loader as reported only when the send call returns true; callers clear the list
     * afterwards either way.
     */
    private void sendReport() {

        if (sysList != null && sysList.size() > 0) {
            boolean bRet = KInfocHelper.sendSysAppActions(sysList);

            if (bRet) {
                AppLoader.getInstance().setReported();
            }
        }
    }

    /**
     * Marks the scan finished. While the worker runs, it is woken and sends the report when it
     * next finds the queue empty; otherwise, if nothing is queued, the report is sent now.
     */
    public void allFinished() {
        checkLstLock.lock();
        bAllfinish = true;
        boolean workerRunning = bRun;
        if (workerRunning) {
            emptyCondition.signal();
        }
        checkLstLock.unlock();

        // Read after unlocking, so the size is only a snapshot; it matters only when no worker is
        // running.
        int size = checkList.size();

        // With no worker running, check can never send the report, so it is sent here when the
        // queue is empty.
        if (!workerRunning && size < 1) {
            if (sysList != null && sysList.size() > 0) {
                synchronized (sysList) {
                    sendReport();
                    sysList.clear();
                }
            }
        }
    }

}
