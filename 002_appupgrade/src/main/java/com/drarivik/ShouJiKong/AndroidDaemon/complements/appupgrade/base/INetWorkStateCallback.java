/*
 * Answers network questions for a given Context: whether any network is up, whether Wi-Fi is, and
 * the network type as a number.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.base;

import android.content.Context;

/**
 * Network state as the host reports it.
 */
public interface INetWorkStateCallback {

	public boolean isNetworkAvailable(Context ctx);

	public boolean isWiFiActive(Context ctx);

	public int getNetworkType(Context ctx);
}
