/*
 * Keeps push records in step between the push-record database table and an in-memory list
 * (recordList) that a screen hands in through setRecordList. Push arrivals (onPushReceived),
 * upgrade counts (savePushInfo) and deletion pushes (onPushDeleted) first read or write the table,
 * then post a message to handler, which splices the record into recordList and calls every
 * DataChangeListener. loadRecordList builds a list from the table, removing expired,
 * already-installed and surplus rows (beyond 500) as it goes, while trimRecordTable applies the
 * same 500-row limit after later inserts. The no-argument Handler binds to the Looper of the
 * thread that constructs the instance, so list edits made by handleMessage run on that thread, and
 * getInstance must first be called on a thread that has a Looper.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.os.Handler;
import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecordBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecordListBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushMessage;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushService;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.common.kinfoc.KInfocReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implements PushListener so push arrivals and deletions reach onPushReceived and onPushDeleted.
 * The constructor is public, so any instance made outside getInstance has its own list, listeners
 * and handler, separate from the shared one.
 */
public class PushRecordManager implements PushListener { 
    /**
     * 单例对象
     */
    private static PushRecordManager instance = null;
    public static String sTag = null;
    private static boolean sEnabled = true;
    public static String sKey = null;

    public PushRecordManager()
    {
    }
    /**
     * 获取单例
     * 
     * @return
     */
    public static PushRecordManager getInstance() {
        // Creates the shared instance lazily; the second null check inside the lock stops two
        // threads that both passed the first check from each creating an instance.
        if (instance == null) {
            synchronized (PushRecordManager.class) {
                if (instance == null) {
                    instance = new PushRecordManager();
                }
            }
        }
        return instance;
    }

    /**
     * 数据改变的监听者
     */
    private ArrayList<DataChangeListener> listeners = new ArrayList<DataChangeListener>();

    /**
     * 添加数据改变的监听者
     * 
     * @param listener
     */
    public final void addListener(DataChangeListener listener) {
        // The contains check keeps each listener registered once, so it gets one onDataChanged
        // call per handled message.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除数据改变的监听者
     * 
     * @param listener
     */
    public final void removeListener(DataChangeListener listener) {
        // Ignores null and unregistered listeners, so removing twice does no harm.
        if (null != listener && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * 通知监听者数据改变
     */
    public final void notifyListeners() {
        // Called by handleMessage after every message, whatever its what value; null entries are
        // skipped.
        Iterator<DataChangeListener> iter = listeners.iterator();
        while (iter.hasNext()) {
            DataChangeListener listener = iter.next();
            if (null != listener) {
                listener.onDataChanged();
            }
        }
    }

    /** 当前列表数据 */
    ArrayList<ListAppBean> recordList = null;

    /**
     * Stores the caller's list by reference, so updateOrInsertRecord, removeRecordFromList and
     * markRecordRead change the caller's list in place. Inserts always go to index 1, so whatever
     * the caller keeps at index 0 stays there.
     */
    public final void setRecordList(ArrayList<ListAppBean> list) {
        recordList = list;
    }

    private boolean busy = false;
    /**
     * Handles three message kinds, each posted by one method here: 0 from onPushReceived (new
     * push), 1 from savePushInfo (upgrade record) and 2 from onPushDeleted (deletion request).
     */
    public Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            try {
                // A message with no object returns before notifyListeners, so listeners hear
                // nothing for it.
                if (msg == null || msg.obj == null) {
                    return;
                }

                switch (msg.what) {
                    case 0:
                    {
                        // The database row was already written by onPushReceived; this step
                        // updates only the in-memory list.
                        PushRecordBean bean = (PushRecordBean) msg.obj;
                        PushRecordListBean recordbean = bean.toListBean();
                        int insertType = bean.getInsertType();
                        boolean f = UiManager.getInstance().hasActiveRecommendation();
                        // While a recommendation view is active, an unread push counts as shown at
                        // once: it is reported with read state, stamped with the current time and
                        // written back before it is placed in the list.
                        if (f && bean.getIsreadTime() == 0) {
                            KInfocReporter.reportPush(PushService.getInstance(DaemonApplication.instance)
                                                              .getPushId(), bean.getType(), bean.getMinVersion(), bean.getMaxVersion(), 255, bean.getTitle(), 0, true);
                            bean.setIsreadTime(System.currentTimeMillis());
                            DbManager.getInstance().execute("PushRecordAdapter.UPDATE_RECORD_INFO_BY_TYPE_AND_CREATETIME", bean, SQLType.UPDATA, "TABLE_NAME_PUSHRECORDLIST");
                        }

                        // The table is trimmed only when updateOrInsertRecord added a new entry;
                        // replacing an entry with the same sort order returns false, so the row
                        // count did not grow.
                        boolean updatesuccess = updateOrInsertRecord(PushRecordManager.this, insertType, recordbean, false);
                        if (updatesuccess) {
                            trimRecordTable();
                        }
                        break;
                    }
                    case 1:
                    {
                        PushRecordBean bean = (PushRecordBean) msg.obj;
                        PushRecordListBean recordbean = bean.toListBean();
                        int insertType = bean.getInsertType();
                        Logger.info("PushRecordPluginManager", "update upgrade!insertType:" + insertType);
                        // Passing true means the list entry with the matching sort order is
                        // replaced but, for insert type 0, no new entry is added when none
                        // matches; the result is ignored, so no trimming follows.
                        updateOrInsertRecord(PushRecordManager.this, insertType, recordbean, true);
                        break;
                    }
                    case 2:
                    {
                        // The map keys are the ones filled by onPushDeleted; the list holds every
                        // table row whose type equals the deletion action.
                        HashMap<String, Object> hashmap = (HashMap<String, Object>) msg.obj;
                        int action = (Integer) hashmap.get("delaction");
                        String title = (String) hashmap.get("deltitle");
                        ArrayList<PushRecordBean> dellist = (ArrayList<PushRecordBean>) hashmap.get("dellist");
                        for (int i = 0; i < dellist.size(); i++) {
                            PushRecordBean msgCompose = dellist.get(i);
                            if (msgCompose == null) {
                                return;
                            }
                            int type = msgCompose.getType();
                            String pushTitle = msgCompose.getTitle();
                            long pushtime = msgCompose.getTimestamp();
                            // Only rows whose type and title both match are removed; title is
                            // non-null because onPushDeleted rejects null or empty titles.
                            if (action == type && title.equals(pushTitle)) {
                                String createTime = String.valueOf(pushtime);
                                // Each match is removed in three places: the table row, the
                                // in-memory list entry and the PushManager copy, the last found by
                                // the key made from the same timestamp and type.
                                PushRecordManager.deleteRecordByTypeAndTime(type, createTime);
                                removeRecordFromList(type, createTime);
                                String key =
                                        PushManager.getInstance().makeKey(pushtime, type);
                                PushManager.getInstance().deleteByKey(key);
                            }
                        }
                        break;
                    }
                }
                notifyListeners();
                // Blocks the handler's thread for 10 ms after each message, so messages posted in
                // a burst are spaced at least that far apart; an interrupt lands in the catch
                // below.
                Thread.sleep(10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

    };

    /**
     * 计算状态并更新状态
     * 
     * @param list
     * @param newData
     */

    public static void applyDownloadState(ArrayList<DownloadInfo> list, ListAppBean newData) {


        // Only packages that AppUpgradeManager2 reports as installed are compared. Signature type
        // is set to 0 (same signature, newer version), 1 (different signature, newer version), 2
        // (like 1 but the offered signature equals the official one) or 3 (no update), and
        // download type 3 marks an app as not needing a download.
        if (AppUpgradeManager2.getInstance().isHasApp(newData.getPkname())) {
            ListAppBean oldData =
                    AppUpgradeManager2.getInstance().getAppBean(newData.getPkname());
            // If the installed copy has no signature hash, none of the fields below change and
            // only the download overlay applies.
            if (oldData != null && oldData.getSignatureSha1() != null) {
                if (oldData.getSignatureSha1().equals(newData.getSignatureSha1())) {
                    // Example: installed version 5 and offered 6 with the same signature flag an
                    // upgrade and sync it with AppUpgradeManager2; offered 5 or lower gives
                    // download type 3.
                    if (oldData.getVersioncode() < newData.getVersioncode()) {
                        newData.setUpgradeListbean(true);
                        newData.setSignatureType(0);
                        AppUpgradeManager2.getInstance().syncUpgradeState(newData);
                    } else {
                        // 已安装，并且版本不低于网络版本，不需要更新。
                        newData.setDownLoadType(3);
                        newData.setUpgradeListbean(false);
                    }
                } else {
                    if (oldData.getIsSysApp()) { // 系统应用，不需要更新
                        newData.setSignatureType(3);
                        newData.setDownLoadType(3);
                        newData.setUpgradeListbean(false);
                    } else {
                        // Catalog 2 entries never get a cross-signature upgrade, even when the
                        // offered version is higher.
                        if ((newData.getCatalog() != 2)
                                && newData.getVersioncode() > oldData.getVersioncode()) {
                            newData.setUpgradeListbean(true);
                            newData.setSignatureType(1);
                            if ((newData.getSignatureSha1() != null) && (newData.getSignatureSha1().equals(newData.getOfficialSigSha1()))) {
                                newData.setSignatureType(2);
                            }
                        } else {
                            newData.setSignatureType(3);
                            newData.setDownLoadType(3);
                            newData.setUpgradeListbean(false);
                        }
                    }
                }
            }
        }

        // Each download entry with the same app id overrides the download type and progress, so
        // the last match in the list wins, and it can also overwrite the download type 3 set
        // above.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                DownloadInfo info = (DownloadInfo) list.get(i);
                if (newData.getId() == info.getAppid()) {
                    // A stale download resets to -2 with zero progress: state 3 while an upgrade
                    // is flagged, or state 2 for a different version code (for example,
                    // downloading version 6 while version 7 is offered).
                    if ((info.getDownloadstate() == 3 && newData.isUpgradeListbean())
                            || (info.getDownloadstate() == 2 && info.versionCode != newData.getVersioncode())) {
                        newData.setDownLoadType(-2);
                        newData.setTempprogressdata(0);
                    } else {
                        newData.setDownLoadType(info.getDownloadstate());
                        newData.setTempprogressdata(info.getProgress());
                    }
                }
            }
        }
    }

    /**
     * Static and given the manager explicitly so the handler can pass PushRecordManager.this.
     * Returns true only when a new entry was added; replacing a matched entry, a null or empty
     * list, or an unknown type all return false.
     */
    private static boolean updateOrInsertRecord(PushRecordManager manager, int type, PushRecordListBean listBean, boolean isupdate) {
        boolean flag = false;
        if (listBean != null) {
            // The sort order of a list bean holds the record's type, the same value
            // removeRecordFromList and markRecordRead compare against the action.
            int currentAction = listBean.getSortOrder();
            switch (type) {
                case 0:
                    // With a null or empty list nothing is inserted; the table row still exists
                    // and will appear on the next loadRecordList.
                    if (manager.recordList != null && manager.recordList.size() > 0) {
                        boolean isupdatesuccess = false;

                        for (int i = 0; i < manager.recordList.size(); i++) {

                            // Walks the list from the end, so among entries with the same sort
                            // order the one nearest the end is replaced.
                            ListAppBean precord = manager.recordList.get(manager.recordList.size() - 1 - i);
                            if (precord != null) {

                                if (precord instanceof PushRecordListBean) {
                                    if (((PushRecordListBean) precord).getSortOrder() == currentAction) {
                                        // The matched entry is removed and the new bean goes to
                                        // index 1, so a refreshed record moves to the top of the
                                        // inserted area. If the removal emptied the list, nothing
                                        // is inserted and the scan goes on.
                                        manager.recordList.remove(manager.recordList.size() - 1 - i);
                                        if (manager.recordList.size() > 0) {
                                            manager.recordList.add(1, listBean);
                                            Logger.info("PushRecordPluginManager", "updateorinsertBeanList title:" + listBean.getName()
                                                    + "  notice:" + listBean.getTitle() + "  iconurl:" + listBean.getLogoThUrls() + "   visible:" + listBean.getContentType() + "   action:" + listBean.getSortOrder() + " message:" + listBean.getMessage());

                                            isupdatesuccess = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (!isupdatesuccess) {
                            // Only a fresh push (isupdate false) may add an entry when no sort
                            // order matched; an upgrade refresh leaves the list alone.
                            if (!isupdate) {
                                Logger.info("PushRecordPluginManager", "updateorinsertBeanList isinsert !");
                                if (manager.recordList != null && manager.recordList.size() > 0) {
                                    manager.recordList.add(1, listBean);
                                    flag = true;
                                }
                            }
                        }
                    }
                    break;
                case 1:
                    if (manager.recordList != null && manager.recordList.size() > 0) {
                        // Insert type 1 always adds at index 1 without looking for an existing
                        // entry.
                        manager.recordList.add(1, listBean);
                        flag = true;
                    }
                    break;
            }
        }
        return flag;
    }

    /**
     * 根据 类型 和 微推创建的时间 删除推送记录表里的内容
     * 
     * @param type
     * @param createTime
     */
    public static void deleteRecordByTypeAndTime(int type, String createTime) {
        // Deletes only the table row; createTime must be the decimal form of the record's
        // timestamp, as produced by String.valueOf at each call. Callers that also show the record
        // call removeRecordFromList themselves.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pushrecord_type", String.valueOf(type));
        map.put("pushrecord_createTime", createTime);
        DbManager.getInstance().execute("PushRecordAdapter.DEL_RECORD_INFO_BY_TYPE_AND_CREATETIME", map, SQLType.DELETE, "TABLE_NAME_PUSHRECORDLIST");
    }

    /**
     * 判断recordList中是否存在行为为1的记录
     * 
     * @return
     */
    private boolean hasPendingRecord() {
        // Reports whether the in-memory list already shows an entry with sort order 1, the type
        // savePushInfo uses for its upgrade record.
        boolean flag = false;
        if (recordList != null && recordList.size() > 0) {
            for (int i = 0; i < recordList.size(); i++) {
                ListAppBean record = recordList.get(i);
                if (record != null) {
                    if (record instanceof PushRecordListBean) {
                        if (((PushRecordListBean) record).getSortOrder() == 1) {
                            flag = true;
                            return true;

                        }
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Marks one record read: type -1 or a null time is ignored. Only the first table row matching
     * type and creation time is stamped and hidden, and the list entry is touched only when such a
     * row was found.
     */
    public final void markRecordRead(int type, String createTime) {
        if (type == -1 || createTime == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pushrecord_type", String.valueOf(type));
        map.put("pushrecord_createTime", createTime);
        ArrayList<PushRecordBean> pushlist =
                (ArrayList<PushRecordBean>) DbManager.getInstance().execute(
                        "PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE_AND_CREATETIME", map, SQLType.QUERY, "TABLE_NAME_PUSHRECORDLIST");
        if (pushlist != null && pushlist.size() > 0) {
            PushRecordBean bean = pushlist.get(0);

            if (bean != null) {
                bean.setIsreadTime(System.currentTimeMillis());
                bean.setVisible(0);
                DbManager.getInstance().execute("PushRecordAdapter.UPDATE_RECORD_INFO_BY_TYPE_AND_CREATETIME", bean, SQLType.UPDATA, "TABLE_NAME_PUSHRECORDLIST");
            }
            if (this.recordList != null && recordList.size() > 0) {
                for (int i = 0; i < recordList.size(); i++) {

                    ListAppBean record = recordList.get(i);
                    if (record == null) {
                        continue;
                    }
                    if (record instanceof PushRecordListBean) {

                        PushRecordListBean listbean = (PushRecordListBean) record;
                        if (listbean == null) {
                            return;
                        }
                        int action = listbean.getSortOrder();
                        String timestamp = String.valueOf(listbean.getStartTime());
                        // Clearing the content type hides the first matching list entry, the same
                        // field the insert log prints as visible. Listeners are not notified here,
                        // so the caller must refresh its view.
                        if (createTime.equals(timestamp) && action == type) {
                            listbean.setContentType(0);

                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Synchronized with onPushReceived, so upgrade updates and push arrivals do not interleave
     * their table writes. num is the count stored on the record and str its notice text; isupdate
     * marks the record as new and unread again.
     */
    public final synchronized void savePushInfo(int num, String str, boolean isupdate) {
        Logger.info("PushRecordPluginManager", "savePushInfo isupdate:" + isupdate);


        ArrayList<PushRecordBean> pushlist =
                (ArrayList<PushRecordBean>) DbManager.getInstance().execute("PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE", String.valueOf(1), SQLType.QUERY, "TABLE_NAME_PUSHRECORDLIST");

        // The update path runs when the table has a type-1 row or the list shows a sort-order-1
        // entry. If only the list has one, the inner check fails and nothing is written or posted.
        if (!(pushlist == null || (pushlist != null && pushlist.size() == 0)) || hasPendingRecord()) {

            if (pushlist != null && pushlist.size() > 0) {
                Logger.info("PushRecordPluginManager", "savePushInfo update!isupdate:" + isupdate + " num:" + num + " str:" + str);
                PushRecordBean updatebean = (PushRecordBean) pushlist.get(0);
                if (updatebean != null) {
                    if (num == 0) {
                        // A count of zero deletes every type-1 row and the list entry; no message
                        // is posted, so listeners are not told of this removal.
                        DbManager.getInstance().execute("PushRecordAdapter.DEL_RECORD_INFO_BY_TYPE", String.valueOf(updatebean.getType()), SQLType.DELETE, "TABLE_NAME_PUSHRECORDLIST");
                        removeRecordFromList(updatebean.getType(), String.valueOf(updatebean.getTimestamp()));
                    } else {
                        String oldmessage = updatebean.getNotice();
                        // Writes only when the notice text changed, comparing null-safely: old "a"
                        // and new "a" do nothing, while old null and new "a" update.
                        if ((oldmessage == null && str != null) || (oldmessage != null && !oldmessage.equals(str))) {
                            updatebean.setNumber(num);
                            updatebean.setNotice(str);
                            updatebean.setTimestamp(System.currentTimeMillis());
                            // Insert type 0 makes the handler replace the list entry with the same
                            // sort order instead of adding a second one.
                            updatebean.setInsertType(0);
                            if (isupdate) {
                                // With isupdate, a fresh push time, zero read time and visibility
                                // 1 make the record show as new and unread again.
                                updatebean.setPushTime(System.currentTimeMillis());
                                updatebean.setIsreadTime(0);
                                updatebean.setVisible(1);
                            }
                            DbManager.getInstance().execute("PushRecordAdapter.UPDATE_RECORD_INFO_BY_TYPE", updatebean, SQLType.UPDATA, "TABLE_NAME_PUSHRECORDLIST");
                            Message msg = new Message();
                            msg.obj = updatebean;
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        } else {
            // Insert path: no type-1 row in the table and none shown in the list, so a new upgrade
            // record is built with its title from resources.
            Logger.info("PushRecordPluginManager", "savePushInfo insert!isupdate:" + isupdate);
            PushRecordBean bean = new PushRecordBean();
            bean.setNumber(num);
            bean.setType(1);
            bean.setNotice(str);
            bean.setTitle(DaemonApplication.instance.getResources()
                                  .getString(R.string.push_record_upgrade_title));
            bean.setTimestamp(System.currentTimeMillis());
            bean.setPushTime(System.currentTimeMillis());
            // Insert type 1 makes the handler add the entry at index 1 without searching for a
            // match.
            bean.setInsertType(1);
            if (isupdate) {
                bean.setIsreadTime(0);
                bean.setVisible(1);
            }
            // A zero count stores nothing. Otherwise any leftover type-1 rows are deleted before
            // the insert, so this path leaves a single type-1 row.
            if (num != 0) {
                DbManager.getInstance().execute("PushRecordAdapter.DEL_RECORD_INFO_BY_TYPE", String.valueOf(1), SQLType.DELETE, "TABLE_NAME_PUSHRECORDLIST");
                DbManager.getInstance().execute("PushRecordAdapter.INSET_RECORD_INFO", bean, SQLType.INSERT, "TABLE_NAME_PUSHRECORDLIST");

                Message msg = new Message();
                msg.obj = bean;
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }

    }

    @Override
    public final synchronized void onPushReceived(PushMessage message) {

        // Copies the push into a record bean: the record's type is the message's action id, its
        // insert type is the push type and its push time is the message id; it starts with number
        // 1, unread and visible.
        PushRecordBean bean = new PushRecordBean();
        bean.setNumber(1);
        bean.setInsertType(message.getPushType());
        bean.setMessage(message.getRawMessage());
        bean.setMaxVersion(message.getRangeMax());
        bean.setMinVersion(message.getRangeMin());
        bean.setTitle(message.getSource());
        bean.setTimestamp(message.getCreateTime());
        bean.setShowTime(message.getStartShowTime());
        bean.setEndShowTime(message.getEndShowTime());
        bean.setDisplayUsage(message.getDisplayType());
        bean.setIsreadTime(0);
        bean.setNotice(message.getBody());
        bean.setType(message.getActionId());
        bean.setPushTime(message.getMsgId());
        bean.setVisible(1);
        // A non-null placeholder on the message bean stores the push source in AppPrefs.
        if (message.getMessageBean().getPlaceholder() != null) {
            AppPrefs.setSpoiltTitle(message.getSource());
        }

        boolean isappstatechange = false;
        PushRecordListBean recordbean = bean.toListBean();
        int type = bean.getType();

        // Types 10201 to 10300 are checked against installed and downloading apps; download type 3
        // (installed, no update needed) drops the push entirely, with no table write and no
        // message.
        if (type >= 10201 && type <= 10300) {
            ArrayList<DownloadInfo> downloadingList =
                    (ArrayList<DownloadInfo>) DbManager
                            .getInstance().execute("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null,
                                                   SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
            applyDownloadState(downloadingList, recordbean);
            if (recordbean.getDownLoadType() == 3) {
                isappstatechange = true;
            }
        }

        if (!isappstatechange) {
            // The row is written before the message is posted, so the handler's trimming query
            // already counts it.
            DbManager.getInstance().execute("PushRecordAdapter.UPDATEORINSERT_RECORD_INFO", bean, SQLType.OTHER, "TABLE_NAME_PUSHRECORDLIST");

            Message msg = new Message();
            msg.what = 0;
            msg.obj = bean;
            handler.sendMessage(msg);
        }

    }
  

    /**
     * 读取数据
     */
    public final ArrayList<ListAppBean> loadRecordList(ArrayList<ListAppBean> list) {
        // Appends table records to the given list and returns that same list; recordList is not
        // set here, so the caller must pass the result to setRecordList to receive handler
        // updates.
        ArrayList<PushRecordBean> pushlist =
                (ArrayList<PushRecordBean>) DbManager.getInstance().execute("PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE", null, SQLType.QUERY, "TABLE_NAME_PUSHRECORDLIST");

        // An empty or missing table returns the given list unchanged.
        if (pushlist == null || (pushlist != null && pushlist.size() == 0)) {
            return list;
        }

        ArrayList<DownloadInfo> downloadingList = null;

        // The downloading-app list is read once and shared by every row checked in the loop.
        downloadingList =
                (ArrayList<DownloadInfo>) DbManager
                        .getInstance().execute("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY,
                                               "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");


        // 如果数据库大于500条开启删除
        int needClearNum = 0;
        int listsize = pushlist.size();
        boolean isneedclear = false;
        // Over TABLE_MAX_COUNT rows, the surplus is deleted in PushRecordTimeComparator order, taken
        // only from rows that are neither type 1 nor of zero duration (end time equal to show
        // time). For example, 503 rows give needClearNum 3, so the first three such rows after
        // sorting are removed.
        if (listsize > PushRecordManager.TABLE_MAX_COUNT) {
            isneedclear = true;
            needClearNum = listsize - TABLE_MAX_COUNT;
            Logger.info("PushRecordPluginManager", "needclear num :"
                    + needClearNum);
            Collections.sort(pushlist, new PushRecordTimeComparator());
        }
        Logger.info("PushRecordPluginManager", "sort all data ,list size："
                + listsize);
        for (int i = 0; i < listsize; i++) {
            PushRecordBean pushrecordbean = pushlist.get(i);
            if (pushrecordbean != null) {
                long endtime = pushrecordbean.getEndShowTime();
                long showtime = pushrecordbean.getShowTime();
                int type = pushrecordbean.getType();
                String createTime = String.valueOf(pushrecordbean.getTimestamp());
                if (isneedclear) {
                    // 将持续时间不为0的删除(类型1除外)
                    if (type != 1 && endtime != showtime) {
                        // Once the surplus is used up, isneedclear turns false, so later rows skip
                        // the deletion check.
                        if (needClearNum != 0) {
                            PushRecordManager.deleteRecordByTypeAndTime(type, createTime);
                            removeRecordFromList(type, createTime);
                            needClearNum--;
                            Logger.info("PushRecordPluginManager",
                                        "delete data ,needClearNum:"
                                                + needClearNum + " name:"
                                                + pushrecordbean.getTitle());
                            continue;
                        } else {
                            Logger.info("PushRecordPluginManager",
                                        "delete data ,list size<mTablemaximum");
                            isneedclear = false;
                        }
                    }
                }

                // Same read reporting as handler message 0: while a recommendation view is active,
                // unread rows are reported, stamped and written back.
                if (UiManager.getInstance().hasActiveRecommendation()) {
                    if (pushrecordbean.getIsreadTime() == 0) {
                        pushrecordbean.setIsreadTime(System.currentTimeMillis());
                        KInfocReporter.reportPush(PushService.getInstance(DaemonApplication.instance)
                                                          .getPushId(), pushrecordbean.getType(), pushrecordbean.getMinVersion(), pushrecordbean.getMaxVersion(), 255, pushrecordbean.getTitle(), 0, true);
                        DbManager.getInstance().execute("PushRecordAdapter.UPDATE_RECORD_INFO_BY_TYPE_AND_CREATETIME", pushrecordbean, SQLType.UPDATA, "TABLE_NAME_PUSHRECORDLIST");
                    }
                }

                // 将已过期的删除
                if (pushrecordbean.getType() != 1
                        && endtime <= System.currentTimeMillis()
                        && endtime != showtime) {
                    // An expired row is deleted from the table and skipped; for example, show time
                    // 1000 and end time 2000 with the clock at 3000. Type 1 rows and rows whose
                    // end equals their show time never expire here.
                    deleteRecordByTypeAndTime(type, createTime);
                    Logger.info("PushRecordPluginManager",
                                "delete data ,expires !");
                    continue;
                }

                // Only types 10000 to 10300, 1 and 10303 reach the list; other rows are neither
                // added nor deleted and stay in the table.
                ListAppBean newData = pushrecordbean.toListBean();

                if (newData instanceof PushRecordListBean && ((type >= 10000
                        && type <= 10300) || (type == 1) || type == 10303)) {
                    if (type >= 10201
                            && type <= 10300) {
                        applyDownloadState(downloadingList, newData);
                        // An app push whose app is installed and current is deleted from the table
                        // instead of being shown.
                        if (newData.getDownLoadType() == 3) {
                            deleteRecordByTypeAndTime(pushrecordbean.getType(), String.valueOf(pushrecordbean.getTimestamp()));
                            continue;
                        }
                    }
                    // Rows are appended in table order, or in PushRecordTimeComparator order when
                    // trimming ran.
                    list.add((PushRecordListBean) newData);
                }
            }
        }   
        return list;
    }

    /**
     * 删除数据库中超过最大条数（500）的多余数据，
     * 不删除类型为1以及持续时间为0的记录
     */

    public final void trimRecordTable() {
        // Applies the same 500-row limit as loadRecordList, run by the handler after a new list
        // entry is added. For example, 502 rows mean the first two eligible rows after sorting are
        // removed from the table, from recordList and from PushManager.
        ArrayList<PushRecordBean> pushlist =
                (ArrayList<PushRecordBean>) DbManager.getInstance().execute("PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE", null, SQLType.QUERY, "TABLE_NAME_PUSHRECORDLIST");
        if (pushlist != null && pushlist.size() != 0) {
            int listsize = pushlist.size();
            if (listsize > PushRecordManager.TABLE_MAX_COUNT) {
                int needClearNum = listsize - TABLE_MAX_COUNT;
                Logger.info("PushRecordPluginManager", "delete data ,list size > mTablemaximum!" + needClearNum);
                if (needClearNum > 0) {
                    Collections.sort(pushlist, new PushRecordTimeComparator());
                }
                for (int i = 0; i < pushlist.size(); i++) {
                    PushRecordBean newData = pushlist.get(i);
                    if (newData == null) {
                        return;
                    }
                    // 将持续时间不为0的删除
                    long endShowTime = newData.getEndShowTime();
                    long showTime = newData.getShowTime();
                    // Rows whose end time equals their show time are never trimmed, and neither
                    // are type 1 rows below, so the table can stay above the limit when all
                    // surplus rows are of these kinds.
                    if (endShowTime == showTime) {
                        continue;
                    }

                    int type = newData.getType();
                    long time = newData.getEndShowTime();
                    long showtime = newData.getShowTime();

                    long timestamp = newData.getTimestamp();

                    if (type == 1
                            || time == showtime) {
                        continue;
                    }
                    // Stops as soon as the surplus has been removed.
                    if (needClearNum == 0) {
                        Logger.info("PushRecordPluginManager", "delete data ,list size<mTablemaximum");
                        return;
                    }
                    String createTime = String.valueOf(timestamp);
                    deleteRecordByTypeAndTime(type, createTime);
                    removeRecordFromList(type, createTime);
                    String key =
                            PushManager.getInstance().makeKey(timestamp, type);
                    PushManager.getInstance().deleteByKey(key);
                    needClearNum--;
                }
            }
        }
    }

    /**
     * 将该数据从渲染数据中删除
     * 
     * @param action
     * @param createTime
     */
    public final void removeRecordFromList(int action, String createTime) {
        // Removes at most one entry: the first whose sort order equals the action and whose start
        // time, as a decimal string, equals createTime. Listeners are not notified here.
        if (this.recordList != null && recordList.size() > 0) {
            for (int i = 0; i < recordList.size(); i++) {
                ListAppBean record = recordList.get(i);
                if (record != null) {
                    if (record instanceof PushRecordListBean) {
                        PushRecordListBean listbean = (PushRecordListBean) record;
                        int tempaction = listbean.getSortOrder();
                        String timestamp = String.valueOf(listbean.getStartTime());
                        if (tempaction == action && timestamp.equals(createTime)) {
                            this.recordList.remove(i);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Row limit used by loadRecordList and trimRecordTable; rows of type 1 or with zero duration
     * are never deleted to meet it.
     */
    public static final int TABLE_MAX_COUNT = 500;

    /**
     * 当删除微推时，删除推送记录表里的数据
     * 
     * @param message
     */
    @Override
    public final void onPushDeleted(PushMessage message) {
        // 获取action和title
        int action = message.getMessageBean().getUninstallInfo().getDelAction();
        // The deletion target comes from the message's uninstall info: an action of -1 or a null
        // or empty title is rejected with a warning.
        String title = message.getMessageBean().getUninstallInfo().getDelTitle();
        if (action == -1 || title == null || title.length() == 0) {
            Logger.warn("PushRecordPluginManager", "delPushRecordInfo, action outof range or title is null !action:"
                    + action + " title: "
                    + title);
            return;
        }
        // 根据action从推送记录表里获取对应的记录
        ArrayList<PushRecordBean> list =
                (ArrayList<PushRecordBean>) DbManager.getInstance().execute("PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE", String.valueOf(action), SQLType.QUERY, "TABLE_NAME_PUSHRECORDLIST");

        // No rows of that type means there is nothing to delete, so no message is posted.
        if (list == null || (list != null && list.size() == 0)) {
            Logger.warn("PushRecordPluginManager", "delPushRecordInfo,no action "
                    + action + " need Del!");
            return;
        }
        // The title filter and all deletions run later in handler message 2, on the handler's
        // thread, where the list edits also happen.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("delaction", action);
        map.put("deltitle", title);
        map.put("dellist", list);

        Message msg = new Message();
        msg.what = 2;
        msg.obj = map;
        this.handler.sendMessage(msg);
    }

}
