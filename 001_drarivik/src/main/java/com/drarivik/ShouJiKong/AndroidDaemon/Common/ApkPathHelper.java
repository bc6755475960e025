/*
 * Turns package name, app id and version code into a file path under a fixed download directory on
 * external storage. One builder takes DownloadInfo records and one takes ListAppBean entries. Both
 * give the same name shape, so their paths agree when their fields match.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.os.Environment;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;

/**
 * Builds file system paths for downloaded APK files on external storage,
 * with filename templates that encode package name and version info.
 */
public final class ApkPathHelper
{
	public static boolean debugMode = false;

	public static String getDownloadDir()
	{
		return Environment.getExternalStorageDirectory() + "/MallShoujiKong/Downloadapk";
	}

	public static String buildDownloadPath(DownloadInfo downloadInfo)
	{
		if (downloadInfo != null && downloadInfo.getPkname() != null && !downloadInfo.getPkname().equals(""))
		{
			StringBuffer sb = new StringBuffer(getDownloadDir());
			// Dots become underscores, so com.a.b with appid 7 and versionCode 3 gives the
			// download directory plus /com_a_b_7_3.apk.
			sb.append("/" + downloadInfo.getPkname().replace('.', '_'));
			sb.append("_" + downloadInfo.appid);
			sb.append("_" + downloadInfo.versionCode);

			sb.append(".apk");
			return sb.toString();
		}
		else
			return null;
	}

	public static String buildApkPath(ListAppBean appBean)
	{
		String apkPath = null;
		if (appBean == null)
			return null;

		String pkname = appBean.getPkname();
		if (pkname == null || pkname.equals(""))
			return null;

		StringBuffer filePath = new StringBuffer(getDownloadDir());
		filePath.append("/" + pkname.replace('.', '_'));
		filePath.append("_" + appBean.getId());
		// A pending newer version code wins: newversioncode 5 over versioncode 3 names the file
		// ..._5.apk.
		if (appBean.getNewversioncode() > 0)
			filePath.append("_" + appBean.getNewversioncode());
		else
			filePath.append("_" + appBean.getVersioncode());
		filePath.append(".apk");
		apkPath = filePath.toString();
		return apkPath;
	}
}
