/*
 * Uninstalls each queued ListAppBean in turn and counts the items and successes of the current
 * batch. handelQueue resets the counters and takes the total from the collection size before the
 * base class processes the queue. doAction derives the current index from the remaining queue size
 * and notifies the listener before and after each uninstall; with no listener set, a failed
 * uninstall shows a toast instead. After Stop, each app uninstalled later is flagged as
 * auto-uninstalling.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import android.content.Context;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.CAppTask;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.file.BaseQueue;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.file.BaseQueueManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.appmall.AndroidDaemon.R;

import java.util.Collection;

public class AppUninstallManager extends BaseQueueManager {

    private static AppUninstallManager mInstance = null;
    private int mTotalNum;
    private int mSuccessNum;
    private boolean mIsStop = false;

    private OnResultListener mResultListener = null;

    public AppUninstallManager() {
        super();
        mTotalNum = 0;
        mSuccessNum = 0;
    }

    public static AppUninstallManager getInstance() {
        if (mInstance == null) {
            mInstance = new AppUninstallManager();
        }
        return mInstance;
    }

    @Override
    public void handelQueue(Collection<BaseQueue> objectlist, Context context) {
        // Counters are reset for every batch; a null collection leaves the total at 0.
        mTotalNum = 0;
        mSuccessNum = 0;
        if (objectlist != null) {
            mTotalNum = objectlist.size();
        }
        super.handelQueue(objectlist, context);
    }

    @Override
    public boolean doAction(Object object, Context context) {
        boolean ret = true;

        if (object != null && object instanceof ListAppBean && context != null) {

            int lastSize = getSize();
            // With a total of 5, a remaining size of 4 gives index 0 and a remaining size of 0
            // gives index 4; negative results, such as when the size exceeds the total, are
            // clamped to 0.
            int curIndex = mTotalNum - lastSize - 1;
            if (curIndex < 0) {
                curIndex = 0;
            }
            if (mResultListener != null) {
                mResultListener.onPreUninstall(mTotalNum, curIndex);
            }

            final ListAppBean appBean = (ListAppBean) object;
            final Context fsContext = context;
            // An app that is not installed is skipped and reported as a success, because ret stays
            // true, but mSuccessNum is not increased.
            if (CAppTask.isInstalled(appBean.getPkname())) {
                try {
                    ret = CAppTask.synAutoUninstall(appBean.getPkname());
                    // Checked after the uninstall call returns, so a Stop that arrives during the
                    // call still flags this app.
                    if (mIsStop) {
                        appBean.setIsAtuoUninstalling(true);
                    }
                    if (ret) {
                        mSuccessNum++;
                    }
                } catch (Exception e) {
                    Log.printStackTrace("AppUninstallManager", e);
                    ret = false;
                }
            }
            // When a listener is set, only the listener learns the result; the toast appears only
            // when no listener is set and the uninstall failed.
            if (mResultListener != null) {
                mResultListener.onResult(mTotalNum, curIndex, ret);
            } else {
                if (!ret) {
                    UiInstance.getInstance().postRunnableToHandler(new Runnable() {
                        public void run() {
                            // The name is checked because it is formatted into the message text.
                            if (appBean.getName() != null && fsContext != null) {
                                String tipStr = fsContext.getString(R.string.uninstall_fail, appBean.getName());
                                Toast.makeText(fsContext, tipStr, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public void doFinish() {
        super.doFinish();
    }

    @Override
    public void Stop() {
        // The flag stays set for every later doAction call on this instance.
        mIsStop = true;
        super.Stop();
    }

    public int getTotalNum() {
        return mTotalNum;
    }

    public int getSuccessNum() {
        return mSuccessNum;
    }

    /**
     * Callbacks for each item: onPreUninstall comes before the attempt and onResult after it, both
     * with the same total and index.
     */
    public interface OnResultListener {
        void onPreUninstall(int total, int curIndex);

        void onResult(int total, int curIndex, boolean isSuccess);
    }

    public void setResultListener(OnResultListener listener) {
        mResultListener = listener;
    }
}
