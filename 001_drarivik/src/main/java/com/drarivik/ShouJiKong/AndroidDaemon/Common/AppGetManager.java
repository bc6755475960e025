/*
 * Builds ListAppBean records from PackageManager data. getListAppBeanInfo fills a caller-owned
 * list from the installed packages, filtered by the system flag, and getLocalAppSize counts the
 * non-system ones. The two per-package methods fill a given bean for one package name. The fuller
 * variant also stores the APK file size and a SHA-1 of the signing certificate, produced by
 * _GetAppSignature through _ToBytes and ByteCodec, and then passes the bean to ApkCheckMd5Engine.
 * Caught exceptions are logged and can leave the list or bean partly filled.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ApkCheckMd5Engine;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;

import java.io.File;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class AppGetManager 
{
    private final static String TAG = "AppGetManager"; 
    /**
     * Appends to appBeanList without clearing it, so repeated calls add duplicates. getType 1
     * keeps only non-system apps, 2 keeps only system apps, and any other value keeps both.
     */
    public static void getListAppBeanInfo(ArrayList<ListAppBean>appBeanList,int getType,Context context) {
    	if(appBeanList == null)
    	{
    		return;
    	}
    	try {
    		final PackageManager pm = context.getPackageManager();
    		if(pm != null)
    		{	     
    			final List<PackageInfo> listAppPack = pm.getInstalledPackages(0);
    			if(listAppPack != null)
    			{
    				for(PackageInfo packInfo : listAppPack)
        			{	
        				if (packInfo == null || packInfo.packageName.equals(CConstant.DAEMON_PACKAGE_NAME))
        				{
        					continue;
        				}
        				
        				// The lowest flag bit is ApplicationInfo.FLAG_SYSTEM. For example, flags
        				// 0x83 gives 0x83 & 1 = 1, so the package counts as a system app.
        				boolean issysapp = (1 == (packInfo.applicationInfo.flags & 1));
        				// getType 1: 只取非系统应用, 2: 只取系统应用
        				if(issysapp && 1 == getType || !issysapp && 2 == getType)
        					continue;
        				
        				ListAppBean appInfo = new ListAppBean();
        			 	appInfo.setVersioncode(packInfo.versionCode);
    				    appInfo.setPkname(packInfo.packageName);
    					appInfo.setVersion(packInfo.versionName);	
    					// Non-breaking spaces are removed from the label before it is stored as
    					// the name.
    					appInfo.setName(packInfo.applicationInfo.loadLabel(pm).toString().replace("\u00A0", ""));	
    					appInfo.setSoureApkUrl(packInfo.applicationInfo.sourceDir);					
    					appInfo.setIsSysApp(issysapp);
    					appBeanList.add(appInfo);	
        			}
    			}
    		}
		} catch (Exception e) {
			Log.printStackTrace(TAG, e);
		}
	}
    
   
    
    /**
     * Skips the daemon's own package and system apps. If an exception is thrown partway through,
     * the result is 0 and not the partial count.
     */
    public static int getLocalAppSize(Context context) 
    {
    	int nAppSize = 0;	
		try 
		{
			final PackageManager pm = context.getPackageManager();
			if(pm != null)
			{	     
				final List<PackageInfo> listAppPack = pm.getInstalledPackages(0);
				if(listAppPack != null)
				{
					for(PackageInfo packInfo : listAppPack)
	    			{	

	    				if (packInfo == null || packInfo.packageName.equals(CConstant.DAEMON_PACKAGE_NAME))
	    				{
	    					continue;
	    				}
	    				
	    				boolean issysapp = (1 == (packInfo.applicationInfo.flags & 1));
	    				if(issysapp)
	    					continue;
	    				
	    				++nAppSize;
	    				
	    				
	    			}
				}
				
			}
			
			return nAppSize;
		} 
		catch (Exception e) 
		{
			Log.printStackTrace(TAG, e);
		}
		return 0;	
    }
	/**
	 * Unlike getListAppBeanFromPackageInfo, this does not exclude the daemon's own package. For an
	 * unknown name it only logs, leaving the bean unchanged.
	 */
	public static void getListAppBeanFromPkgName(ListAppBean appInfo,
			String pkName, Context context) {
		if (pkName == null || context == null || appInfo == null) {
			return;
		}

		final PackageManager pm = context.getPackageManager();
		if (pm == null) {
			return;
		}

		try {

			PackageInfo packInfo = pm.getPackageInfo(pkName, 0);

			boolean issysapp = (1 == (packInfo.applicationInfo.flags & 1));

			appInfo.setVersioncode(packInfo.versionCode);
			appInfo.setPkname(packInfo.packageName);
			appInfo.setVersion(packInfo.versionName);
			appInfo.setName(packInfo.applicationInfo.loadLabel(pm).toString()
					.replace("\u00A0", ""));
			appInfo.setSoureApkUrl(packInfo.applicationInfo.sourceDir);
			appInfo.setIsSysApp(issysapp);

		} catch (PackageManager.NameNotFoundException e) {
			Log.printStackTrace(TAG, e);
		}

	}
    /**
     * Returns null only for the daemon's own package. An unknown name is logged, and the bean is
     * returned unchanged.
     */
    public static ListAppBean getListAppBeanFromPackageInfo(ListAppBean appInfo,
			final String packagename,Context context) {
    	final PackageManager pm = context.getPackageManager();	
		try {			
			final PackageInfo packInfo = context.getPackageManager().getPackageInfo(packagename, 0);			
			if (packInfo == null || packInfo.packageName.equals(CConstant.DAEMON_PACKAGE_NAME))
			{
				return null;
			}
			
			boolean issysapp = (1 == (packInfo.applicationInfo.flags & 1));			
			
			// setIsSysApp is called only for system apps, so for a non-system package the bean
			// keeps whatever value it already held.
			if(issysapp)
				appInfo.setIsSysApp(true);
			
			appInfo.setVersioncode(packInfo.versionCode);
			appInfo.setPkname(packInfo.packageName);
			appInfo.setVersion(packInfo.versionName);
			appInfo.setVersioncode(packInfo.versionCode);
			appInfo.setName(packInfo.applicationInfo.loadLabel(pm).toString().replace("\u00A0", ""));		
			appInfo.setSignatureSha1(StringUtil.toHexString(_GetAppSignature(appInfo.getPkname(), context)));
			String tmp = packInfo.applicationInfo.sourceDir;
			appInfo.setSoureApkUrl(tmp);
			File tmpFile = new File(tmp);
			
			// File.length gives 0 when the file is missing, so in that case oldSize becomes 0.
			final long len = tmpFile.length();
			
			appInfo.setOldSize(len);
			
			// The bean goes to ApkCheckMd5Engine only after its source path and size are set. The
			// boolean that isOverDone returns is not used here.
			ApkCheckMd5Engine.getInstance().requestApkMd5Check(appInfo,false);
			
			ApkCheckMd5Engine.getInstance().isOverDone();
			
			return appInfo;
		}catch(PackageManager.NameNotFoundException e){
			Log.printStackTrace(TAG, e);
			return appInfo;
		}					
	}
    
    
    /**
     * An empty name or an unknown package yields null. Lookup exceptions are logged.
     */
    public static Drawable getAppIconByPackagename(String strPackageName, Context context) 
    {
		Drawable appIcon = null;

		if (!strPackageName.equals("")) 
		{

			try {

				final PackageManager packageManager = context.getPackageManager();
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(strPackageName, 0);
				
				if ( applicationInfo != null)
				{
					appIcon = applicationInfo.loadIcon(packageManager);
				}
			} 
			catch (Exception e) {
				Log.printStackTrace(TAG, e);
			}
		}
		return appIcon;
	}
    
    /**
     * Hashes a text form of the first signing certificate. The hex string from toCharsString is
     * decoded to bytes, encoded with ByteCodec, stripped of line breaks, and the resulting
     * string's bytes are put through SHA-1. Any exception, including a package without signatures,
     * gives null.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private static byte[] _GetAppSignature(String strPackageName, Context context) 
    {
		if (strPackageName == null) 
		{
			return null;
		}
		try 
		{
			final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(strPackageName,PackageManager.GET_SIGNATURES);
			
			final Signature sign = packageInfo.signatures[0];
			
			final MessageDigest digest = MessageDigest.getInstance("SHA1");
			digest.reset();
			
			final String strCertification = sign.toCharsString();  // 以字符的形式返回签名 
			final byte[] byteCert = _ToBytes(strCertification);
			
			// Both CRLF and LF breaks are removed, so line wrapping by the encoder does not change
			// the digest.
			final String strText = new String(ByteCodec.encode(byteCert)).replaceAll("\r\n", "").replaceAll("\n", "");
			return digest.digest(strText.getBytes());
		}
		catch(Exception e)
		{
			return null;
		}
	}
    
    /**
     * Decodes two hex digits per byte; for example, "0aff" gives {0x0A, (byte) 0xFF}. Null or
     * empty input gives null. With an odd length the last substring call throws, and
     * _GetAppSignature turns that into null.
     */
    private static byte[] _ToBytes(String hexString)
    {
		if (hexString == null || (hexString.equals("")))
		{
			return null;
		}
		else
		{
			final int strLen = hexString.length();
			final int bytesLen = strLen / 2;
			final ByteBuffer bb = ByteBuffer.allocate(bytesLen);
			
			for (int i = 0; i < strLen; i += 2) 
			{
				final byte val = (byte) Integer.valueOf(hexString.substring(i, i + 2), 16).intValue();
				bb.put(val);
			}
			return bb.array();
		}
	}
}
