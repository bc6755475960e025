/*
 * Gives each app ID a stable notification ID between 512 and 9999 and persists the mapping in a
 * private preferences file keyed by the app ID as a string. getDownloadNotificationId returns the
 * stored ID, or draws a random one that avoids IDs already stored and saves it. The one shared
 * instance is created lazily through getInstance.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

import java.util.Map;
import java.util.Random;

public final class NotificationDownloadPref {
	public static final String notification_preference = "notifyDownloadPref";
	public static final int NotificationDownloadIDMin = 512;
	public static final int NotificationDownloadIDMax = 10000;
	public static final int MAX_SAME_TIME = 100;
	public static final String TAG = "NotificationDownloadPref";

	private SharedPreferences notificationPref = null;
	private static NotificationDownloadPref notificationDownloadPref = null;

	private NotificationDownloadPref() {
		notificationPref = DaemonApplication.mContext.getSharedPreferences(
				notification_preference, Context.MODE_PRIVATE);
	}

	public synchronized static NotificationDownloadPref getInstance() {
		if (notificationDownloadPref == null) {
			notificationDownloadPref = new NotificationDownloadPref();
		}

		return notificationDownloadPref;
	}

	private void putInt(String keyString, Integer value) {
		notificationPref.edit().putInt(keyString, value).commit();
	}

	private int getInt(String keyString) {
		return notificationPref.getInt(keyString, 0);
	}

	private void removeAll() {
		notificationPref.edit().clear().commit();
	}

	/**
	 * Synchronized on the instance so two callers for the same new app cannot each store a
	 * different ID.
	 */
	public synchronized int getDownloadNotificationId(int appId) {
		int value = 0;
		String key = String.valueOf(appId);
		if (notificationPref.contains(key)) {
			value = getInt(key);
		} else {
			value = getRandomId();
			putInt(key, value);
		}
		return value;
	}

	public synchronized int removeDownloadNotificationId(int appId) {
		String key = String.valueOf(appId);
		int value = getInt(key);
		return value;
	}

	/**
	 * Draws nextInt(9488) + 512, giving 512 to 9999, and redraws while the value is already
	 * stored. The counter starts at -1, so once it reaches MAX_SAME_TIME after 101 draws the whole
	 * map is cleared and the last draw is returned, forgetting every earlier app-to-ID mapping.
	 */
	public int getRandomId() {
		Random random = new Random();
		Map<String, ?> mapIds = null;
		try {
			mapIds = notificationPref.getAll();
		} catch (Exception e) {
			Log.error(TAG, "" + e.toString());
		}
		
		if (mapIds == null || mapIds.size() == 0)
			return random.nextInt(NotificationDownloadIDMax
					- NotificationDownloadIDMin)
					+ NotificationDownloadIDMin;

		int value = -1;
		int time = -1;
		do {
			value = random.nextInt(NotificationDownloadIDMax
					- NotificationDownloadIDMin)
					+ NotificationDownloadIDMin;
			time = time + 1;
		} while (mapIds.values().contains(value) && time < MAX_SAME_TIME);
		if (time == MAX_SAME_TIME) {
			// reset id map
			removeAll();
		}

		return value;
	}

}
