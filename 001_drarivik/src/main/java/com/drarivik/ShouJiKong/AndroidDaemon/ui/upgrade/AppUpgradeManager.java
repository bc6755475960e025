package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.os.Environment;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;

/**
 * Downloads the market's own new version.
 */
public class AppUpgradeManager {
	/** Where the new version's APK is kept; null without external storage. */
	public static String getApkPath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return ApkPathHelper.getDownloadDir() + "/selfupgrade.apk";
	}
}
