/*
 * Persists push-notification settings in the private "pushpreferences" store behind static helpers
 * that write and commit one value per call. initPreferences must run before any other method,
 * since every read and write goes through the static preferences field. Recent push message keys
 * are kept as one ";"-joined string, with each key's timestamp stored as its own long entry.
 * Missing values read back as 0, "" or false.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class PushPreferences {
	private static SharedPreferences preferences = null;

	/**
	 * Replaces the shared handle; callers need this before any get or put, or the null field is
	 * dereferenced.
	 */
	public static void initPreferences() {
		preferences = DaemonApplication.instance.getSharedPreferences(
				"pushpreferences", Context.MODE_PRIVATE);
	}

	public static void setLastPushMsgTime(long lastPushMsgTime) {
		putLong3("lastPushMsgTime", lastPushMsgTime);
	}

	/**
	 * An unset last time reads as 0, so any positive message time counts as newer.
	 */
	public static boolean isNewerThanLastPush(long pushMsgTime) {
		return pushMsgTime > getLong("lastPushMsgTime");
	}

	/**
	 * An absent entry reads as "", which yields an empty list; blank pieces from separators such
	 * as ";;" are skipped.
	 */
	public static List<String> getMessageKeys() {
		LinkedList<String> keys = new LinkedList<String>();
		String rawString = getString("pushMessageKeys");
		if (rawString != null && rawString.length() > 0) {
			String[] rawKeys = rawString.split(";");
			if (rawKeys != null && rawKeys.length > 0) {
				for (String key : rawKeys) {
					if (key != null && key.length() > 0)
						keys.add(key);
				}
			}
		}
		return keys;
	}

	/**
	 * Keys whose stored long is missing (0) or not positive are left out of the map.
	 */
	public static HashMap<String, Long> getTimestamps(List<String> keys) {
		HashMap<String, Long> timestamps = new HashMap<String, Long>();

		if (keys != null && keys.size() > 0) {
			for (String key : keys) {
				if (key != null && key.length() > 0) {
					long t = getLong(key);
					if (t > 0) {
						timestamps.put(key, t);
					}
				}
			}
		}

		return timestamps;
	}

	/**
	 * Walks keys from last to first, storing timestamps for up to 10 usable keys and deleting the
	 * rest. With 12 valid keys, indices 11 down to 2 are kept and 1 and 0 are removed. The
	 * rewritten key string lists the kept keys in that reversed order.
	 */
	public static void saveMessageKeys(List<String> keys,
			HashMap<String, Long> timestamps) {
		if (keys == null || timestamps == null) return;
		int keyIndex = 0;
		StringBuilder keyStringBuilder = new StringBuilder();
		for(int i = keys.size() - 1; i>=0 ; i--) {
			String key = keys.get(i);
			if (key != null && key.length() > 0) {
				if (keyIndex < 10) {
					Long t = timestamps.get(key);
					if (t != null && t > 0) {
						putLong3(key, t);// save
						keyStringBuilder.append(key + ";");
						keyIndex++;
					} else {
						preferences.edit().remove(key).commit();
					}
				} else {
					preferences.edit().remove(key).commit();
					// reach limit, remove it
				}
			}
		}
		putString3("pushMessageKeys",
				keyStringBuilder.toString());
	}

	public static void setPushSingleAppPca(int pca) {
		putInt3("pushSingleAppPCA", pca);
	}

	public static int getSingleAppPca() {
		return getInt("pushSingleAppPCA");
	}

	/**
	 * Stores the value and also hands it to the upgrade manager singleton so its in-memory value
	 * matches.
	 */
	public static void setUpgradeAppListPca(int pca) {
		putInt3("upgradeAppListPCA", pca);
		AppUpgradeManager2.getInstance().setAppListPca(pca);
	}

	public static int getUpgradeAppListPca() {
		return getInt("upgradeAppListPCA");
	}

	/**
	 * Same pattern as the app-list value: persist, then push to the upgrade manager.
	 */
	public static void setUpgradeSuperAppPca(int pca) {
		putInt3("upgradeSuperAppPCA", pca);
		AppUpgradeManager2.getInstance().setSuperAppPca(pca);
	}

	public static int getUpgradeSuperAppPca() {
		return getInt("upgradeSuperAppPCA");
	}

	public static void setAppPushInfoReportTime() {
		putLong3("appPushInfoReportTime",
				System.currentTimeMillis());
	}

	/**
	 * Compares day, month and year in the default calendar. If no report time was saved, it reads
	 * as 0, which falls on the epoch date, so the result is false.
	 */
	public static boolean isAppPushInfoReportedToday() {
		long currentTime = System.currentTimeMillis();
		Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());
		currentCalendar.setTimeInMillis(currentTime);
		long lastReportTime = getLong("appPushInfoReportTime");
		Calendar lastReportCalendar = Calendar
				.getInstance(Locale.getDefault());
		lastReportCalendar.setTimeInMillis(lastReportTime);
		return (currentCalendar.get(Calendar.DAY_OF_MONTH) == lastReportCalendar.get(Calendar.DAY_OF_MONTH))
				&& (currentCalendar.get(Calendar.MONTH) == lastReportCalendar.get(Calendar.MONTH))
				&& (currentCalendar.get(Calendar.YEAR) == lastReportCalendar.get(Calendar.YEAR));
	}

	public static void setPushServiceId(String pushServiceId) {
		putString3("pushServiceID", pushServiceId);
	}

	public static String getPushServiceId() {
		return getString("pushServiceID");
	}

	public static void setUploadLocation(boolean isUploadLocation) {
		putBoolean3("isUploadLocation", isUploadLocation);
	}

	public static void setStartPushForGprs(boolean isStartPushForGprs) {
		putBoolean3("isStartPushForGprs", isStartPushForGprs);
	}

	// Write a single preference value and commit it.
	private static void putLong3(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	private static void putBoolean3(String key, Boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	private static void putInt3(String key, Integer value) {
		preferences.edit().putInt(key, value).commit();
	}

	private static void putString3(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	private static long getLong(String key) {
		return preferences.getLong(key, 0);
	}

	private static int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	private static String getString(String key) {
		return preferences.getString(key, "");
	}

	public static boolean isStartPushForGprs() {
		return preferences.getBoolean("isStartPushForGprs", false);
	}
}
