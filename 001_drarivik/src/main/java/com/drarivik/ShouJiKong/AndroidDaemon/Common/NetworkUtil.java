/*
 * Answers connectivity questions from the active network reported by the system
 * ConnectivityManager. Both checks return false for a null context, for no active network, or on
 * an exception, which is logged.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

public class NetworkUtil {

	private static final String TAG = NetworkUtil.class.getSimpleName();

	/**
	 * Returns true when the active network is available and connected.
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context){
		// The active network must be both available and connected; a null ConnectivityManager
		// skips the block and falls through to false.
		NetworkInfo info=null;
		if (context != null) {
			try {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm != null) {
					info = cm.getActiveNetworkInfo();
					if (info != null && info.isAvailable() && info.isConnected()) {
						Logger.info(TAG, "isNetworkAvailable");
						return true;
					}else{
						Logger.info(TAG, "isNetworkAvailable fail");
						return false;
					}
				}
			} catch (Exception e) {
				Logger.logException(TAG, e);
				return false;
			}
		}
		return false;
	}

	/**
	 * True only when the active network is connected and of Wi-Fi type, so a connected mobile
	 * network gives false.
	 */
	public static boolean isWifiConnected(Context context) {
		if (context == null)
			return false;

		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = cm.getActiveNetworkInfo();

			if (info != null && info.isConnected()
					&& info.getType() == ConnectivityManager.TYPE_WIFI)
				return true;
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

		return false;
	}
}
