/*
 * Hands out a stable notification id for each software id, stored in its own SharedPreferences
 * file keyed by the decimal softId. getNotificationId returns the stored id, or draws a new random
 * one in 512..9999 and saves it. lookupNotificationId only reads, returning 0 when nothing is
 * stored. Both are synchronized on the singleton, so a draw and its save happen together.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

import java.util.Map;
import java.util.Random;

public final class NotificationIdStore {
	private static NotificationIdStore instance = null;
	private SharedPreferences prefs = null;

	private NotificationIdStore() {
		prefs = DaemonApplication.instance.getSharedPreferences("notifyDownloadPref",
				Context.MODE_PRIVATE);
	}

	private int getStoredId(String pkgName) {

		int id = prefs.getInt(pkgName, 0);
		return id;
	}

	public static synchronized NotificationIdStore getInstance() {
		if (instance == null) {
			instance = new NotificationIdStore();
		}
		return instance;
	}

	private int generateUniqueId() {
		Random random = new Random();
		int id = -1;
		int i = -1;
		Map<String, Integer> everyIds;
		try {
			everyIds = (Map<String, Integer>) prefs.getAll();
		} catch (Exception e) {
			Logger.e("NotificationDownloadPref", "" + e.toString());
			everyIds = null;
		}
		if (everyIds != null && everyIds.size() != 0) {
			do {
				// nextInt(9488) yields 0..9487; adding 512 gives 512..9999.
				id = random.nextInt(9488) + 512;
				i++;
			} while (everyIds.values().contains(id) && i < 100);
			// The counter reaches 100 only after 101 draws. When it does, every stored mapping is
			// cleared, and the last drawn id is returned.
			if (i == 100) {
				prefs.edit().clear().commit();
			}
		} else {
			id = random.nextInt(9488) + 512;
		}
		return id;
	}

	public synchronized int getNotificationId(int softId) {
		String id = String.valueOf(softId);
		if (prefs.contains(id)) {
			return getStoredId(id);
		} else {
			int newId = generateUniqueId();
			prefs.edit().putInt(id, newId).commit();
			return newId;
		}
	}

	public synchronized int lookupNotificationId(int softId) {
		String id = String.valueOf(softId);
		return getStoredId(id);
	}

}
