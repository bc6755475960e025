/*
 * Reads installed packages from PackageManager to count non-system apps, load icons, and fill
 * ListAppBean entries with version, label, source APK path and a signing-certificate SHA-1. One
 * hard-coded package name is skipped everywhere, and ApplicationInfo.FLAG_SYSTEM tells system apps
 * apart. fillAppBean does the full work for one package, including the digest from signatureDigest
 * and a hand-off to AppMd5Engine. collectUserApps builds lighter beans in bulk, without the digest
 * or size.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppMd5Engine;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;

import java.io.File;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Retrieves package information, icons, and signing data from the local device.
 * Provides helpers for enumerating user-installed apps and building
 * ListAppBean instances from PackageInfo objects.
 */
public final class AppPackageHelper
{
	/**
	 * Counts installed packages without FLAG_SYSTEM, skipping null entries and the excluded name;
	 * any exception discards the partial count and gives 0.
	 */
	public static int countUserApps(Context context)
	{
		int count = 0;

		try
		{
			PackageManager pkgManager = context.getPackageManager();
			if (pkgManager == null)
				return 0;

			List<PackageInfo> installedPackages = pkgManager.getInstalledPackages(0);

			if (installedPackages == null)
				return 0;

			for (PackageInfo pkgInfo : installedPackages)
			{
				if (pkgInfo == null)
					continue;

				if (pkgInfo.packageName.equals("com.drarivik.appmall.AndroidDaemon"))
					continue;

				boolean isSystemApp = (1 == (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)) ? true : false;
				if (!isSystemApp)
					count++;
			}
		}
		catch (Exception ex)
		{
			Logger.logException("AppGetManager", ex);
			return 0;
		}

		return count;
	}

	public static Drawable getAppIcon(String packageName, Context mContext)
	{
		Drawable icon = null;

		// An empty name returns null without a lookup; a name that is not installed is logged and
		// also yields null.
		if (packageName.equals(""))
			return null;

		try
		{
			PackageManager pkgManager = mContext.getPackageManager();
			ApplicationInfo appInfo = pkgManager.getApplicationInfo(packageName, 0);
			if (appInfo != null)
				icon = appInfo.loadIcon(pkgManager);
		}
		catch (Exception e)
		{
			Logger.logException("AppGetManager", e);
		}

		return icon;
	}

	/**
	 * Fills the caller's bean in place and returns it, or null for the excluded package; if the
	 * package is not found, the bean comes back as it was given.
	 */
	public static ListAppBean fillAppBean(ListAppBean listApp, String packageName,
			Context context)
	{
		boolean isSystemApp = true;
		PackageManager pkgManager = context.getPackageManager();
		try
		{
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			if (pkgInfo == null || pkgInfo.packageName.equals("com.drarivik.appmall.AndroidDaemon")) {
				return null;
            }

			isSystemApp = (1 == (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)) ? true : false;
			// Only ever sets the flag to true, so a reused bean keeps any value it already had for
			// a user app.
			if (isSystemApp) {
                listApp.setIsSysApp(true);
            }
			listApp.setVersioncode(pkgInfo.versionCode);
			listApp.setPkname(pkgInfo.packageName);
			listApp.setVersion(pkgInfo.versionName);
			listApp.setVersioncode(pkgInfo.versionCode);
			// Non-breaking spaces (U+00A0) are removed from the label.
			listApp.setName(pkgInfo.applicationInfo.loadLabel(pkgManager).toString().replace("\u00a0", ""));
			listApp.setSignatureSha1(StringUtil.toHexString(signatureDigest(listApp.getPkname(), context)));
			String sourceDir = pkgInfo.applicationInfo.sourceDir;
			listApp.setSoureApkUrl(sourceDir);
			// File.length gives 0 if the source APK cannot be read, so oldSize is 0 then.
			listApp.setOldSize(new File(sourceDir).length());
			// The bean is queued only once it is fully filled, and then the engine's checked list
			// is flushed.
			AppMd5Engine.getInstance().enqueueApp(listApp,false);
			AppMd5Engine.getInstance().flushCheckedApps();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.logException("AppGetManager", e);
		}
		return listApp;
	}

	/**
	 * Appends one bean per non-system package to the caller's list without clearing it; an
	 * exception part-way leaves the beans added so far.
	 */
	public static void collectUserApps(ArrayList<ListAppBean> appList, Context context)
	{
		if (appList == null)
		{
			return;
		}
		boolean isSystemApp = true;
		try
		{
			PackageManager pkgManager = context.getPackageManager();
			if (pkgManager == null)
			{
				return;
			}

			List<PackageInfo> installedPackages = pkgManager.getInstalledPackages(0);

			if (installedPackages == null)
			{
				return;
			}

			for (PackageInfo pkgInfo : installedPackages)
			{
				if (pkgInfo == null)
				{
					continue;
				}

				if (pkgInfo.packageName.equals("com.drarivik.appmall.AndroidDaemon")) {
					continue;
				}

				isSystemApp = (1 == (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)) ? true : false;
				if (!isSystemApp)
				{
					ListAppBean listApp = new ListAppBean();
					listApp.setVersioncode(pkgInfo.versionCode);
					listApp.setPkname(pkgInfo.packageName);
					listApp.setVersion(pkgInfo.versionName);
					listApp.setName(pkgInfo.applicationInfo.loadLabel(pkgManager).toString().replace("\u00a0", ""));
					listApp.setSoureApkUrl(pkgInfo.applicationInfo.sourceDir);
					listApp.setIsSysApp(isSystemApp);
					appList.add(listApp);
				}
			}
		}
		catch (Exception e)
		{
			Logger.logException("AppGetManager", e);
		}
	}

	/**
	 * Returns the SHA-1 of the first signing certificate, or null when the name is null or any
	 * step throws. The certificate's hex text is turned back into bytes, passed through
	 * ByteCodec.encode and stripped of line breaks, and the digest is taken over that string's
	 * bytes.
	 */
	private static byte[] signatureDigest(String pkgName, Context context)
	{
		byte[] signature = null;
		if (pkgName == null)
			return null;

		try
		{
			PackageManager pkgManager = context.getPackageManager();
			PackageInfo pkgInfo = pkgManager.getPackageInfo(pkgName,
					PackageManager.GET_SIGNATURES);
			Signature sig = pkgInfo.signatures[0];
			MessageDigest digest = MessageDigest.getInstance("SHA1");

			digest.reset();
			String tmpSignStr = sig.toCharsString();
			byte[] certData = null;
			if (tmpSignStr != null && tmpSignStr.equals(""))
			{
				tmpSignStr = null;
			}

			if (tmpSignStr != null)
			{
				int iHex = 0;
				int certByteLen = tmpSignStr.length() / 2;
				ByteBuffer buffer = ByteBuffer.allocate(certByteLen);
				// Each pair of hex digits becomes one byte, so "3a0f" fills the buffer with 0x3a
				// then 0x0f.
				for (int i = 0; i < tmpSignStr.length(); i = i + 2)
				{
					iHex = Integer.valueOf(tmpSignStr.substring(i, i + 2), 16)
							.intValue();
					buffer.put((byte) iHex);
				}

				certData = buffer.array();
			}

			certData = ByteCodec.encode(certData);
			String strTemp = new String(certData).replaceAll("\r\n", "");
			strTemp = strTemp.replaceAll("\n", "");
			signature = digest.digest(strTemp.getBytes());
		}
		catch (Exception e)
		{

		}

		return signature;
	}
}
