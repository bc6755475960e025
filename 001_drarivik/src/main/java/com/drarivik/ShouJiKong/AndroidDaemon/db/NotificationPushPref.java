/*
 * Hands out notification IDs for push messages in the 10000 to 20000 range, storing each push ID's
 * number in a private preferences file and mirroring the numbers in the static list
 * pushrecordNotificationIds so new draws avoid them. distributePushNotificationId runs init lazily
 * and, on that first call, reloads the stored numbers into the list before drawing.
 * removeNotificationId drops a push ID from both the list and the preferences. All state is static
 * and unsynchronized, and putInt, getInt and removeKey need init to have run first.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class NotificationPushPref {
	public final static String notification_preference = "notificationpushpreferences";

	private static SharedPreferences NotificationPref = null;

	/**
	 * In-memory copy of the IDs in use, consulted by getRandomId; null until init runs.
	 */
	public static ArrayList<Integer> pushrecordNotificationIds = null;

	private final static String TAG = "NotificationPushPref";

	public static void init() {
		NotificationPref = DaemonApplication.mContext.getSharedPreferences(
				notification_preference, Context.MODE_PRIVATE);
		pushrecordNotificationIds = new ArrayList<Integer>();
	}

	public static void putInt(String keyString, Integer value) {
		NotificationPref.edit().putInt(keyString, value).commit();
	}

	public static int getInt(String keyString) {
		return NotificationPref.getInt(keyString, 0);
	}

	public static void removeKey(String keyString) {
		NotificationPref.edit().remove(keyString).commit();
	}

	/**
	 * The finally block draws and stores an ID even when reloading the stored values failed; an
	 * existing entry for the same pushId is overwritten.
	 */
	public static int distributePushNotificationId(String pushId) {
		int value = 0;
		try {
			if (NotificationPref == null
					|| NotificationPushPref.pushrecordNotificationIds == null) {
				init();

				Map<String, ?> ids = NotificationPref.getAll();
				if (ids != null && ids.size() > 0) {
					// collect the icon ids already stored for push records
					Iterator<String> keyiter = ids.keySet().iterator();
					while (keyiter.hasNext()) {
						String keyStr = keyiter.next();

						// Values are parsed through their string form, so each stored value has to
						// be an integer.
						pushrecordNotificationIds.add(Integer.parseInt(String.valueOf(ids
								.get(keyStr))));
					}
				}
			}
		} catch (Exception e) {
			Log.error(TAG, e.getMessage());
		} finally {
			value = getRandomId();
			putInt(pushId, value);
			if (pushrecordNotificationIds != null) {
				pushrecordNotificationIds.add(value);
			}
		}

		return value;
	}

	/**
	 * Returns null until init has run.
	 */
	public static HashMap<String, String> getCommonTypeNotification() {
		if (NotificationPref != null) {
			return (HashMap<String, String>) NotificationPref.getAll();
		}
		return null;
	}

	public static int getNotificationIdByKey(String pushId) {
		if (NotificationPref != null) {
			return getInt(pushId);
		}
		return 0;
	}

	/**
	 * List entries equal to the stored ID are removed; with nothing stored, getInt yields 0, which
	 * matches no drawn ID because draws start at 10000.
	 */
	public static void removeNotificationId(String pushId) {
		if (pushId != null) {
			if (pushrecordNotificationIds != null) {
				int id = getInt(pushId);
				for (int i = 0; i < NotificationPushPref.pushrecordNotificationIds
						.size(); ++i) {
					int tempid = (int) pushrecordNotificationIds.get(i);
					if (tempid == id) {
						pushrecordNotificationIds.remove(i);
					}
				}
			}
			if (NotificationPref == null) {
				NotificationPref = DaemonApplication.mContext.getSharedPreferences(
						notification_preference, Context.MODE_PRIVATE);
			}
			NotificationPushPref.removeKey(pushId);
		}
	}

	/**
	 * nextInt(20000) gives 0 to 19999, the modulo 10001 folds that to 0 to 10000, and adding 10000
	 * yields 10000 to 20000. When the value equals an ID in the list, a new one is drawn
	 * recursively.
	 */
	private static int getRandomId() {
		Random random = new Random();
		int value = random
				.nextInt(NotificationPushIDRegion.NotificationPushIDMax)
				% (NotificationPushIDRegion.NotificationPushIDMax
						- NotificationPushIDRegion.NotificationPushIDMin + 1)
				+ NotificationPushIDRegion.NotificationPushIDMin;

		for (Integer id : pushrecordNotificationIds) {
			if (id == value) {
				value = getRandomId();
			}
		}
		return value;
	}

	public static String returnNotificationIconId(long timeIn, int typeIn) {
		return timeIn + "_" + typeIn;
	}

	/**
	 * Masks the low 16 bits of the time and subtracts them from Integer.MAX_VALUE, giving
	 * 2147418112 to 2147483647; a time whose low bits are 0x0005 yields 2147483642.
	 */
	public static int returnNotificationIconId(long timeIn) {
		return Integer.MAX_VALUE - (int) (timeIn & 0xffff);

	}

	/**
	 * Bounds used by getRandomId; both ends can be produced.
	 */
	public interface NotificationPushIDRegion {
		public static final int NotificationPushIDMin = 10000;
		public static final int NotificationPushIDMax = 20000;
	}
}
