/*
 * Subclasses set the protected fields to the host's callbacks, and the public methods here reach
 * the host only through them. The network checks pass along mContext, which stays null until a
 * subclass sets it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.base;

import android.content.Context;

/**
 * Holds the host's callbacks of a component and forwards to them. Each call does nothing, or
 * returns null or false, while its callback is not set.
 */
public abstract class BaseCompt {

	protected Context mContext = null;

	protected ICallbackVersion mICallbackVersion = null;

	protected ILogCallback mILogCallback = null;

	protected IDdDataCallback mIDbDataCallback = null;

	/**
	 * One callback answers both isNetworkAvailable and isWiFiActive.
	 */
	protected INetWorkStateCallback mINetWortStateCallback = null;

	protected IUiHandleCallback mIUiHandleCallback = null;

	public Context getContext() {
		return mContext;
	}

	public void log(int type, String tag, String msg) {
		if (mILogCallback != null) {
			mILogCallback.log(type, tag, msg);
		}
	}

	/**
	 * Null is returned both when no database callback is set and when the host itself returns
	 * null.
	 */
	public Object handleSQL(String sql, Object obj, short operationCode, String dbFile) {
		if (mIDbDataCallback != null) {
			return mIDbDataCallback.handleSQL(sql, obj, operationCode, dbFile);
		}
		return null;
	}

	public void postRunnableDelayedToHandler(Runnable r, long lDelay) {
		if (mIUiHandleCallback != null) {
			mIUiHandleCallback.postRunnableDelayedToHandler(r, lDelay);
		}
	}

	public boolean isNetworkAvailable() {
		if (mINetWortStateCallback != null) {
			return mINetWortStateCallback.isNetworkAvailable(getContext());
		}
		// An unset callback reads as no network.
		return false;
	}

	public boolean isWiFiActive() {
		if (mINetWortStateCallback != null) {
			return mINetWortStateCallback.isWiFiActive(getContext());
		}
		return false;
	}
}
