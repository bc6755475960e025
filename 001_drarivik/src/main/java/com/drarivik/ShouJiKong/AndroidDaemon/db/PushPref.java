/*
 * Keeps push-service settings in one private preferences file: the service ID, a rolling set of
 * recent push-message timestamps, daily report times, the last push message time, feature flags
 * and PCA values. init has to run before any accessor, since every getter and setter goes through
 * the static pushPref. Recent message keys are saved as a ';'-joined list under pushMessageKeys,
 * with each key's long value stored under the key itself. restoreLastestKeys and
 * restoreLatestValues read that pair back and storeLatestKeyValues writes it, while the two PCA
 * setters also pass the new value to AppLoader.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppLoader;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PushPref {

    public final static String push_preference = "pushpreferences";

    private static SharedPreferences pushPref = null;

    private static final String pushServiceID = "pushServiceID";

    /**
     * Holds the ';'-separated list of recent message keys written by storeLatestKeyValues.
     */
    private static final String pushMessageKeys = "pushMessageKeys";

    private static final String upgradeAppListPCA = "upgradeAppListPCA";

    private static final String upgradeSuperAppPCA = "upgradeSuperAppPCA";

    private static final String pushSingleAppPCA = "pushSingleAppPCA";

    private static final String isStartPushForGprs = "isStartPushForGprs";

    private static final String isUploadlocation = "isUploadLocation";

    private static final String locationReportTime = "locationReportTime";

    private static final String appPushInfoReportTime = "appPushInfoReportTime";

    /**
     * Time of the last accepted push message, compared against in isPushMsgTimeOk.
     */
    private static final String lastPushMsgTime = "lastPushMsgTime";

    public static void init() {
        pushPref = DaemonApplication.mContext.getSharedPreferences(push_preference,
                Context.MODE_PRIVATE);
    }

    public static void putLong(String keyString, long value) {
        pushPref.edit().putLong(keyString, value).commit();
    }

    public static void putBoolean(String keyString, Boolean value) {
        pushPref.edit().putBoolean(keyString, value).commit();
    }

    public static void putInt(String keyString, Integer value) {
        pushPref.edit().putInt(keyString, value).commit();
    }

    public static void putString(String keyString, String value) {
        pushPref.edit().putString(keyString, value).commit();
    }

    /**
     * Missing keys read as the empty string, 0 or false; getLocationBoolean differs by defaulting
     * to true.
     */
    public static String getString(String keyString) {
        return pushPref.getString(keyString, "");
    }

    public static int getInt(String keyString) {
        return pushPref.getInt(keyString, 0);
    }

    public static long getLong(String keyString) {
        return pushPref.getLong(keyString, 0);
    }

    public static boolean getBoolean(String keyString) {
        return pushPref.getBoolean(keyString, false);
    }

    /**
     * Defaulting to true keeps location upload on until it is explicitly turned off.
     */
    public static boolean getLocationBoolean(String keyString) {
        return pushPref.getBoolean(keyString, true);
    }

    public static void setBoolean(String keyString, boolean value) {
        pushPref.edit().putBoolean(keyString, value).commit();
    }

    public static void removeKey(String keyString) {
        pushPref.edit().remove(keyString).commit();
    }

    public static String getPushServiceID() {
        return getString(pushServiceID);
    }

    public static void setPushServiceID(String pushServiceIDIn) {
        putString(pushServiceID, pushServiceIDIn);
    }

    /**
     * Splits the stored list on ';' and drops empty pieces, so the trailing separator written by
     * storeLatestKeyValues adds no entry; an absent list gives an empty result.
     */
    public static List<String> restoreLastestKeys() {
        List<String> keys = new LinkedList<String>();
        String keysStr = getString(pushMessageKeys);
        if (keysStr != null && keysStr.length() > 0) {
            String[] keysLst = keysStr.split(";");
            if (keysLst != null && keysLst.length > 0) {
                for (String key : keysLst) {
                    if (key != null && key.length() > 0) {
                        keys.add(key);
                    }
                }
            }
        }
        return keys;
    }

    /**
     * Keys with no stored value, or with a value of 0 or less, are left out of the map.
     */
    public static HashMap<String, Long> restoreLatestValues(List<String> keys) {
        HashMap<String, Long> values = new HashMap<String, Long>();
        if (keys != null && keys.size() > 0) {
            for (String key : keys) {
                if (key != null && key.length() > 0) {
                    long value = getLong(key);
                    if (value > 0) {
                        values.put(key, value);
                    }

                }
            }
        }
        return values;

    }

    /**
     * Walks the keys from last to first, keeping at most ten that have a positive value and
     * deleting the stored value of every other key. Example: with 12 valid keys the last 10 are
     * kept and the first 2 removed. The saved list is written in reverse of the input order. Null
     * arguments do nothing.
     */
    public static void storeLatestKeyValues(List<String> keys, HashMap<String, Long> values) {
        if (keys == null || values == null) {
            return;
        }

        int i = keys.size() - 1;
        StringBuilder strBuild = new StringBuilder();
        int count = 0;
        for (; i >= 0; --i) {
            String key = keys.get(i);
            if (key == null || key.length() <= 0) {
                continue;
            }
            if (count >= 10) {
                removeKey(key);
                continue;
            }
            Long value = values.get(key);
            if (value == null || value <= 0) {
                removeKey(key);
                continue;
            }
            putLong(key, value);
            strBuild.append(key + ";");
            count++;
        }
        // Written even when empty, which clears the stored list.
        putString(pushMessageKeys, strBuild.toString());
    }

    public static void setAppPushInfoReportTime() {
        putLong(appPushInfoReportTime, System.currentTimeMillis());
    }

    /**
     * Compares year, month and day of now with the stored report time, using a calendar for
     * Locale.CHINESE in the default time zone; with nothing stored the time 0 falls on the epoch
     * day, so the answer is false.
     */
    public static boolean isAppPushInfoReportToday() {
        long currentTime = System.currentTimeMillis();
        Calendar calnow = Calendar.getInstance(Locale.CHINESE);
        calnow.setTimeInMillis(currentTime);

        long reportTime = getLong(appPushInfoReportTime);
        Calendar calpsc = Calendar.getInstance(Locale.CHINESE);
        calpsc.setTimeInMillis(reportTime);
        return calnow.get(Calendar.DAY_OF_MONTH) == calpsc.get(Calendar.DAY_OF_MONTH)
                && calnow.get(Calendar.MONTH) == calpsc.get(Calendar.MONTH)
                && calnow.get(Calendar.YEAR) == calpsc.get(Calendar.YEAR);
    }

    /**
     * Same day test as isAppPushInfoReportToday, applied to the location report time.
     */
    public static boolean isLocationReportToday() {
        long currentTime = System.currentTimeMillis();
        Calendar calnow = Calendar.getInstance(Locale.CHINESE);
        calnow.setTimeInMillis(currentTime);

        long reportTime = getLong(locationReportTime);
        Calendar calpsc = Calendar.getInstance(Locale.CHINESE);
        calpsc.setTimeInMillis(reportTime);
        return calnow.get(Calendar.DAY_OF_MONTH) == calpsc.get(Calendar.DAY_OF_MONTH)
                && calnow.get(Calendar.MONTH) == calpsc.get(Calendar.MONTH)
                && calnow.get(Calendar.YEAR) == calpsc.get(Calendar.YEAR);
    }

    public static void setLocationReportTime() {
        putLong(locationReportTime, System.currentTimeMillis());
    }

    public static void setLastPushMsgTime(long time) {
        putLong(lastPushMsgTime, time);
    }

    /**
     * Accepts only times strictly later than the stored one, so an equal time is rejected; with
     * nothing stored, any positive time passes.
     */
    public static boolean isPushMsgTimeOk(long time) {
        long timeTemp = getLong(lastPushMsgTime);
        if (time > timeTemp) {
            return true;
        }
        return false;
    }

    public static boolean isStartPushForGprs() {
        return getBoolean(isStartPushForGprs);
    }

    /**
     * Overload that writes the flag the getter above reads.
     */
    public static void isStartPushForGprs(boolean isStart) {
        putBoolean(isStartPushForGprs, isStart);
    }

    public static void setUploadLocation(boolean isUpload) {
        putBoolean(isUploadlocation, isUpload);
    }

    public static boolean isUploadLocation() {
        return getLocationBoolean(isUploadlocation);
    }

    public static int getPushSingleAppPCA() {
        return getInt(pushSingleAppPCA);
    }

    public static void setPushSingleAppPCA(int sac) {
        putInt(pushSingleAppPCA, sac);
    }

    public static int getUpgradeSuperAppPCA() {
        return getInt(upgradeSuperAppPCA);
    }

    public static void setUpgradeSuperAppPCA(int sac) {
        // Stored first, then forwarded so the loader's in-memory value matches the saved one.
        putInt(upgradeSuperAppPCA, sac);
        AppLoader.getInstance().setSuperAppPCA(sac);
    }

    public static int getUpgradeAppListPCA() {
        return getInt(upgradeAppListPCA);
    }

    public static void setUpgradeAppListPCA(int lac) {
        // Saved before AppLoader is updated, mirroring setUpgradeSuperAppPCA.
        putInt(upgradeAppListPCA, lac);
        AppLoader.getInstance().setAppListPCA(lac);
    }

}
