package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import android.os.Message;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Queues patch-list lookups and starts at most one request at a time; results are posted through
 * UiManager to UpgradeHandler.
 */
public final class UpgradeRequestManager implements ResponseListener {

    private LinkedList<UpgradeTask> pending;

    private UpgradeHandler uiHandler;

    private int sentCount;

    private int nextId;

    private boolean paused;

    private static UpgradeRequestManager instance = null;

    /**
     * Lazily created shared instance; the constructor is also public, and any other instance keeps
     * its own queue and counter.
     */
    public synchronized static UpgradeRequestManager getInstance() {
        if (instance == null) {
            instance = new UpgradeRequestManager();
        }

        return instance;
    }

    public UpgradeRequestManager() {
        this.pending = new LinkedList<UpgradeTask>();
        this.uiHandler = new UpgradeHandler(this, (byte) 0);

        this.sentCount = 0;
        this.nextId = 0;
        this.paused = false;
    }

    /**
     * Produces a data array of pkName, versionCode and optional sign, md5 and version per app;
     * null entries are skipped and empty optional fields left out. Any exception yields an empty
     * string, which callers treat as nothing to send.
     */
    private static String buildRequestBody(ArrayList<ListAppBean> apps) {

        String dataStr = "";
        try {
            JSONArray array = new JSONArray();
            for (ListAppBean listAppBean : apps) {
                if (null == listAppBean) {
                    continue;
                }

                JSONObject object = new JSONObject();
                object.put("pkName", listAppBean.getPkname());
                object.put("versionCode", listAppBean.getVersioncode());

                if (!TextUtils.isEmpty(listAppBean.getSignatureSha1())) {
                    object.put("sign", listAppBean.getSignatureSha1());
                }

                if (!TextUtils.isEmpty(listAppBean.getMD5())) {
                    object.put("md5", listAppBean.getMD5());
                }

                if (!TextUtils.isEmpty(listAppBean.getVersion())) {
                    object.put("version", listAppBean.getVersion());
                }

                array.put(object);
            }

            JSONObject object = new JSONObject();
            object.put("data", array);

            Logger.e("AppUpgradeManager", "post data is:" + apps.size());
            dataStr = object.toString();

        } catch (Exception e) {
            Logger.logException("AppUpgradeManager", e);
        }
        return dataStr;
    }

    // Queue helper ======================================================================

    private void dispatchNext() {
        if (paused) {
            return;
        }

        Iterator<UpgradeTask> iterator = pending.iterator();
        while (iterator.hasNext()) {
            UpgradeTask task = iterator.next();

            if ((null == task) || (task.request != null)) {
                continue;
            }

            task.request = new PatchListRequest();
            task.request.setApps(task.apps);

            // 包含post的数据
            String data = buildRequestBody(task.apps);
            if ((null != data) && (data.length() > 0)) {
                task.request.send(this, task.id, data);
                sentCount++;
                break;
            }
        }
    }

    // Action ======================================================================

    public void submit(ResponseCallback callback, ArrayList<ListAppBean> apps) {

        if (null == apps || 0 >= apps.size()) {
            return;
        }
        synchronized (pending) {
            UpgradeTask task = new UpgradeTask(this, (byte) 0);
            task.id = nextId++;
            task.apps = apps;
            task.callback = callback;

            // Only one request is in flight at a time.
            if (sentCount > 0 || paused) {
                pending.add(task);
                return;
            }

            task.request = new PatchListRequest();
            task.request.setApps(apps);
            // 获取数據
            String data = buildRequestBody(apps);
            if ((null != data) && (data.length() > 0)) {
                task.request.send(this, task.id, data);
                sentCount++;
                pending.add(task);
            } else {
                Logger.e("AppUpgradeManager", "data error!");
            }
        }
    }

    /**
     * Only blocks new dispatches; a request already sent still completes and reaches the callback.
     */
    public void pause() {
        paused = true;
        Logger.info("AppUpgradeManager","upgrade get pause!");
    }

    /**
     * Restarts the queue only when nothing is in flight; otherwise the next completion dispatches.
     */
    public void resume() {
        paused = false;
        Logger.info("AppUpgradeManager", "upgrade get resume!, sendedNum is:" + sentCount);

        if (sentCount <= 0) {
            Logger.info("AppUpgradeManager", "iamge get resume!");
            synchronized (pending) {
                dispatchNext();
            }
        }
    }

    // Response ======================================================================

    @Override
    public void onResult(int task_id, Response response) {
        if (response == null) {
            return;
        }

        UpgradeTask task = null;

        synchronized (pending) {
            // A cancelled response leaves the counter and the queue untouched and only tries
            // another dispatch.
            if (ResponseCode.Canced != response.getResponseCode()) {
                // Update counter.
                sentCount--;
                // Keeps the counter at zero or above so the sentCount check in submit still gates
                // new sends.
                if (sentCount < 0) {
                    sentCount = 0;
                }

                // Remove task from pending list.
                Iterator<UpgradeTask> iterator = pending.iterator();
                while (iterator.hasNext()) {
                    UpgradeTask item = iterator.next();
                    if (item == null) {
                        continue;
                    }

                    if (task_id == item.id) {
                        task = item;
                        iterator.remove();
                        break;
                    }
                }

                // Dispatch next.
                dispatchNext();
            } else {
                dispatchNext();
            }
        }

        if (task != null) {
            // Notify UI.
            if (task.callback != null) {
                Message msg = new Message();
                msg.what = 0;
                UpgradeResult result = new UpgradeResult(this, (byte) 0);
                result.listener = task.callback;
                result.apps = task.apps;
                result.response = response;
                msg.obj = result;
                UiManager.getInstance().sendMessage(msg, uiHandler);
            }
        } else {
            if (ResponseCode.Canced != response.getResponseCode()) {

                Logger.info("AppUpgradeManager", "error, Unexpected!");
            }
        }
    }

    @Override
    public void onStateChange(int state, int task_id, long received, long total) {
    }

}
