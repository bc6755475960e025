/*
 * Static wrapper around one SharedPreferences file holding settings, counters and millisecond
 * timestamps. init must run first, since most accessors use prefs without a null check; only the
 * push-notification and spoil-title methods guard it. Every write goes through commit, so it is
 * synchronous. Several checks compare a stored timestamp with today's calendar day. The shouldPop
 * methods store the current time while checking, so only the first call on a given day returns
 * true.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

import java.util.Calendar;
import java.util.Locale;

public final class AppPrefs {
	private static SharedPreferences prefs = null;

	/**
	 * Adds to the running total, so the stored value grows across calls until something overwrites
	 * the key.
	 */
	public static void addCutDownFlow(long currentFlow) {
		long hisFlow = getLong("cut_down_flow");
		hisFlow += currentFlow;
		putLong2("cut_down_flow", hisFlow);
	}

	public static long getCutDownFlow() {
		return getLong("cut_down_flow");
	}

	public static void toggleImgDisplay() {
		putBoxedBoolean("img_display", !isImgDisplay());
	}

	public static boolean isImgDisplay() {
		// Defaults to true, so images are shown until toggled off.
		return prefs.getBoolean("img_display", true);
	}
	public static void setPushNotification(boolean ispush){
		if(prefs != null){
			prefs.edit().putBoolean("ispushnotification", ispush).commit();
		}
	}
	public static boolean isPushNotification(){
		if(prefs != null){
			return prefs.getBoolean("ispushnotification", true);
		}else {
			return false;
		}
	}
	public static void setSpoiltTitle(String spoilTitle){
		if(prefs != null){
			prefs.edit().putString("spoiltitle", spoilTitle).commit();
		}
	}
	public static String getString(String key) {
		return prefs.getString(key, "");
	}	

	/**
	 * Returns false on a new calendar day after resetting the day's count. On the same day,
	 * reports within 2 hours (7,200,000 ms) of the last one are always throttled. After 2 hours
	 * they are throttled only once recordAcReport has counted 2 that day. Example: second report
	 * at 10:00, check at 13:00, count 2, so it returns true. A never-set time of 0 counts as
	 * another day.
	 */
	public static boolean isAcReportThrottled() {
		long lastTime = getLong("ac_report_time");
		long now = System.currentTimeMillis();
		Calendar today = Calendar.getInstance(Locale.getDefault());
		today.setTimeInMillis(now);

		Calendar lastRecordTime = Calendar.getInstance(Locale.getDefault());
		lastRecordTime.setTimeInMillis(lastTime);

		boolean firstInDay = !(today.get(Calendar.DAY_OF_MONTH) == lastRecordTime
				.get(Calendar.DAY_OF_MONTH)
				&& today.get(Calendar.MONTH) == lastRecordTime.get(Calendar.MONTH) && today
				.get(Calendar.YEAR) == lastRecordTime.get(Calendar.YEAR));
		if (firstInDay) {
			putLong2("ac_report_count", 0);
			return false;
		} else {
			if (Math.abs(now - lastTime) >= 7200000L) {
				long reportCount = getLong("ac_report_count");
				return reportCount >= 2;
			}
		}
		return true;
	}

	public static void updateShortCutTime() {
		putLong2("shortCutUpdateTime", System.currentTimeMillis());
	}

	/**
	 * True only when the stored time falls on today's calendar day; the variable name
	 * notwithstanding, it holds "same day", and an unset key (time 0) gives false.
	 */
	public static boolean isShortCutUpdatedToday() {
		long lastTime = getLong("shortCutUpdateTime");
		long now = System.currentTimeMillis();
		Calendar today = Calendar.getInstance(Locale.getDefault());
		today.setTimeInMillis(now);

		Calendar lastRecordTime = Calendar.getInstance(Locale.getDefault());
		lastRecordTime.setTimeInMillis(lastTime);

		boolean firstInDay = (today.get(Calendar.DAY_OF_MONTH) == lastRecordTime
				.get(Calendar.DAY_OF_MONTH)
				&& today.get(Calendar.MONTH) == lastRecordTime.get(Calendar.MONTH) && today
				.get(Calendar.YEAR) == lastRecordTime.get(Calendar.YEAR));
		return firstInDay;
	}

	public static void setHomeSelfUpdateTime(long time) {
		putLong2("home_self_update_time", time);
	}

	public static boolean isHomeSelfUpdateRecent() {
        long prevTime = prefs.getLong("home_self_update_time", 0);
        long now = System.currentTimeMillis();
        // 86,400,000 × 15 = 1,296,000,000 ms (15 days), which still fits in int. An unset time of
        // 0 makes this false.
        return now - prevTime < 86400000 * 15;
    }

    public static void setTimeSelfUpdateTime(long time) {
        putLong2("time_self_update_time", time);
    }

	/**
	 * The current time is stored before comparing, so a second call on the same day sees today's
	 * date and returns false.
	 */
	public static boolean shouldPopRootTips() {
		long lastTime = getLong("pop_root_tips");
		Calendar today = Calendar.getInstance(Locale.getDefault());
		today.setTimeInMillis(System.currentTimeMillis());

		Calendar lastTipsTime = Calendar.getInstance(Locale.getDefault());
		lastTipsTime.setTimeInMillis(lastTime);
		putLong2("pop_root_tips", System.currentTimeMillis());
		boolean pop = !(today.get(Calendar.DAY_OF_MONTH) == lastTipsTime
				.get(Calendar.DAY_OF_MONTH)
				&& today.get(Calendar.MONTH) == lastTipsTime.get(Calendar.MONTH) && today
				.get(Calendar.YEAR) == lastTipsTime.get(Calendar.YEAR));
		return pop;
	}

	/**
	 * Same once-per-day check as shouldPopRootTips, kept under its own key so each tip type is
	 * limited separately.
	 */
	public static boolean shouldPopRootTipsOnekey() {
		long lastTime = getLong("pop_root_tips_onekey");
		Calendar today = Calendar.getInstance(Locale.getDefault());
		today.setTimeInMillis(System.currentTimeMillis());

		Calendar lastTipsTime = Calendar.getInstance(Locale.getDefault());
		lastTipsTime.setTimeInMillis(lastTime);
		putLong2("pop_root_tips_onekey", System.currentTimeMillis());
		boolean pop = !(today.get(Calendar.DAY_OF_MONTH) == lastTipsTime
				.get(Calendar.DAY_OF_MONTH)
				&& today.get(Calendar.MONTH) == lastTipsTime.get(Calendar.MONTH) && today
				.get(Calendar.YEAR) == lastTipsTime.get(Calendar.YEAR));
		if (pop) {
			putLong2("pop_root_tips_onekey", System.currentTimeMillis());
		}
		return pop;
	}

	public static boolean shouldPopAutoUninstallTips() {
		long lastTime = getLong("pop_auto_uninstall_tips");
		Calendar today = Calendar.getInstance(Locale.getDefault());
		today.setTimeInMillis(System.currentTimeMillis());

		Calendar lastTipsTime = Calendar.getInstance(Locale.getDefault());
		lastTipsTime.setTimeInMillis(lastTime);
		putLong2("pop_auto_uninstall_tips", System.currentTimeMillis());
		boolean pop = !(today.get(Calendar.DAY_OF_MONTH) == lastTipsTime
				.get(Calendar.DAY_OF_MONTH)
				&& today.get(Calendar.MONTH) == lastTipsTime.get(Calendar.MONTH) && today
				.get(Calendar.YEAR) == lastTipsTime.get(Calendar.YEAR));
		if (pop) {
			putLong2("pop_auto_uninstall_tips", System.currentTimeMillis());
		}
		return pop;
	}

	public static boolean shouldPopAutoUninstallTipsBatch() {
		long lastTime = getLong("pop_auto_uninstall_tips_batch");
		Calendar today = Calendar.getInstance(Locale.getDefault());
		today.setTimeInMillis(System.currentTimeMillis());

		Calendar lastTipsTime = Calendar.getInstance(Locale.getDefault());
		lastTipsTime.setTimeInMillis(lastTime);
		putLong2("pop_auto_uninstall_tips_batch", System.currentTimeMillis());
		boolean pop = !(today.get(Calendar.DAY_OF_MONTH) == lastTipsTime
				.get(Calendar.DAY_OF_MONTH)
				&& today.get(Calendar.MONTH) == lastTipsTime.get(Calendar.MONTH) && today
				.get(Calendar.YEAR) == lastTipsTime.get(Calendar.YEAR));
		if (pop) {
			putLong2("pop_auto_uninstall_tips_batch", System.currentTimeMillis());
		}
		return pop;
	}


	public static void setRootGranted(boolean granted) {
		putBoxedBoolean("get_root", granted);
	}

	public static void setDeleteApkAfterSetup(boolean doDel) {
		putBoxedBoolean("delete_apk_after_setup", doDel);
	}

	public static boolean isDeleteApkAfterSetup() {
		return prefs.getBoolean("delete_apk_after_setup", true);
	}

	/**
	 * Takes a size in megabytes and ignores values of 20 or less. Example: 30 is stored as 30 ×
	 * 1024 × 1024 = 31,457,280 bytes. The product is int arithmetic, so it stays exact only up to
	 * 2047.
	 */
	public static void setMaxPatchSize(int maxPatchSize) {
		if (maxPatchSize > 20) {
			if (maxPatchSize != getMaxPatchSize()) {
				putLong2("maxPatchSize", maxPatchSize * 1024 * 1024);
			}
		}
	}

	/**
	 * Returns bytes; an unset or small stored value yields the 20 MB floor of 20,971,520.
	 */
	public static long getMaxPatchSize() {
		return getLong("maxPatchSize") <= 20 ? 20 * 1024 * 1024 : getLong("maxPatchSize");
	}

	private static void putBoxedBoolean(String key, Boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public static void putLong2(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public static long getLong(String key) {
		return prefs.getLong(key, 0);
	}

	/**
	 * Pairs with isAcReportThrottled: stores the report time and increments the day's count that
	 * the check reads.
	 */
	public static void recordAcReport() {
		putLong2("ac_report_time", System.currentTimeMillis());
		long reportCount = getLong("ac_report_count");
		reportCount += 1;
		putLong2("ac_report_count", reportCount);
	}

	/**
	 * Depends on DaemonApplication.instance already existing. It also copies the flag written by
	 * setRootGranted into ApkPathHelper.debugMode.
	 */
	public static void init() {
		prefs = DaemonApplication.instance.getSharedPreferences(
                "appmarketpreferences", Context.MODE_PRIVATE);

		if (getBoolean("get_root")) {
			ApkPathHelper.debugMode = true;
		} else {
			ApkPathHelper.debugMode = false;
		}
	}

	public static boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public static void putString2(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public static void putInt2(String key, Integer value) {
		prefs.edit().putInt(key, value).commit();
	}

	public static void putBoolean2(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public static int getInt(String key) {
		return prefs.getInt(key, 0);
	}
}
