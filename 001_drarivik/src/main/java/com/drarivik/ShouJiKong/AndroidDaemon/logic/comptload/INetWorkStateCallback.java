package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload;

import android.content.Context;

/**
 * Network state as a component asks the host for it.
 */
public interface INetWorkStateCallback {

	public boolean isNetworkAvailable(Context context);

	public boolean isWiFiActive(Context context);

	public int getNetworkType(Context context);
}
