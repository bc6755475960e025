/*
 * Queue handler that silently uninstalls the packages of queued ListAppBean items one at a time,
 * counting how many were queued and how many succeeded. addAll resets both counters and records
 * the batch size before passing the items to the base queue. handleItem reports progress to an
 * optional UninstallProgressListener around each attempt, or shows a failure toast when no
 * listener is set. clear() switches on a flag that later attempts copy onto their beans.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import android.content.Context;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppTaskHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.file.BaseQueue;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.file.BaseQueueManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

import java.util.Collection;

public final class AppUninstallHandler extends BaseQueueManager {

	private static AppUninstallHandler instance = null;
	/**
	 * Size of the last collection given to addAll, used as the base for progress counts.
	 */
	private int totalCount = 0;
	/**
	 * Counts successful silent uninstalls since the last addAll. Packages that were not installed
	 * are not counted.
	 */
	private int uninstalledCount = 0;
	private boolean autoUninstalling = false;
	private UninstallProgressListener listener = null;

	public AppUninstallHandler() {
		this.totalCount = 0;
		this.uninstalledCount = 0;
	}

	public static AppUninstallHandler getInstance() {
		if (null == instance) {
			instance = new AppUninstallHandler();
		}
		return instance;
	}
	
	public final void setListener(UninstallProgressListener listener) {
	    this.listener = listener;
	}

	@Override
	public final void addAll(Collection<BaseQueue> c, Context context) {
		this.totalCount = 0;
		this.uninstalledCount = 0;
		if (null != c) {
			this.totalCount = c.size();
		}
		super.addAll(c, context);
	}

	@Override
	public final boolean handleItem(Object item, final Context context) {
		boolean ret = false;
		if (null != item && item instanceof ListAppBean && null != context) {
			// Example: with 5 apps queued and 3 still in the queue, 5 - 3 - 1 = 1. A negative
			// result is clamped to 0.
			int count = this.totalCount - this.getQueueSize() - 1;
			if (count < 0) {
				count = 0;
			}
			if (null != listener) {
	            listener.onProgress(this.totalCount, count);
	        }
			final ListAppBean bean = (ListAppBean)item;
			// A package that is no longer installed counts as success without an uninstall call,
			// so the item returns true and shows no toast.
			boolean uninstallSuccess = true;
			if (AppTaskHelper.isPackageInstalled(bean.getPkname())) {
				try {					
					uninstallSuccess = AppTaskHelper.silentUninstall(bean.getPkname());
					// autoUninstalling becomes true only through clear(), and nothing in this
					// class resets it. Every attempt after a clear marks its bean, whether or not
					// it succeeds.
					if (autoUninstalling) {
						bean.setIsAtuoUninstalling(true);
					}
					if (uninstallSuccess) {
						this.uninstalledCount ++;
					}
				} catch (Exception ex) {
					// Any exception from the uninstall turns the item into a failure.
					Logger.logException("AppUninstallManager", ex);
					uninstallSuccess = false;
				}
			}
			ret = uninstallSuccess;
			//then show the result of the uninstall action
			if (null != listener) {
                // With a listener, onProgressEnd gets the same count as onProgress and no toast
                // appears. Without one, only failures are shown, on the UI thread via UiManager.
                listener.onProgressEnd(this.totalCount, count);
            } else {
    			if (!uninstallSuccess) {
    				UiManager.getInstance().postRunnable(new Runnable() {
    					@Override
    					public void run() {
    						if (null != bean.getName() 
    								&& null != context) {
    							String errMsg = context.getString(R.string.uninstall_fail_by_upgrade, bean.getName());
    							Toast.makeText(context, errMsg, Toast.LENGTH_SHORT)
    								.show();
    						}
    					}
    				});
    			}
            }
		}
		return ret;
	}

	@Override
	public final void onQueueEmpty() {
		super.onQueueEmpty();
	}

	@Override
	public final void clear() {
		autoUninstalling = true;
		super.clear();
	}

	public final int getUninstalledCount() {
		return uninstalledCount;
	}
}
