/*
 * Holds package, action and file-path constants, the mutable isGetRoot flag read by CAppTask, and
 * builders for APK storage paths under external storage. Both getFilePathByName overloads produce
 * the same layout, directory/package_with_underscores_id_versioncode.apk, one from a ListAppBean
 * and one from a DownloadInfo. A download and any later lookup of its file therefore have to agree
 * on id and version code.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.os.Environment;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;

public final class CConstant 
{
	
	public static final int s_nReaderBufferSize = 8192;
	public static final String DAEMON_PACKAGE_NAME = "com.drarivik.appmall.AndroidDaemon";
	public static final String MY_SERVICE="com.drarivik.appmall.AndroidDaemon.action.MY_SERVICE";
	public static final String RECV_BROAD_CAST="com.drarivik.appmall.AndroidDaemon.RecvBroadcast.Conn";
	private static final String apk_path = "/MallShoujiKong/Downloadapk";
	
	public static final String FILE_PATH_VOLD="/etc/vold.fstab";//vold路径
    public static final String FILE_PATH_KERNEL="/proc/version";//kernel路径
    public static final String FILE_PATH_CPU="/proc/cpuinfo";//cpu信息
    public static final String FILE_PATH_CPU_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";//cpu频率信息
    public static final String DIR_PATH_CPU_NUM = "/sys/devices/system/cpu";
    
    /**
     * Mutable global. When true, CAppTask's install and uninstall methods take the root path.
     */
    public static boolean isGetRoot = false;
    
	public static String getFileDir()
	{
		// The path is rebuilt on each call, so it follows the current external storage directory.
		String logFileDir = Environment.getExternalStorageDirectory()+"/MallShoujiKong/Downloadapk";
		return logFileDir;
	}
	/*
	 * 返回apk存放的路径，下载 和 已有apk 都用这个
	 */
	public static String getFilePathByName(final ListAppBean bean)
	{
		String filepath = null;
		if (bean != null) 
		{
			final String pkname = bean.getPkname();
			
			if(pkname != null && !pkname.equals(""))
			{
				final StringBuffer fileDir = new StringBuffer(CConstant.getFileDir());
				
				fileDir.append("/"+pkname.replace('.', '_'));
				
				fileDir.append("_" +bean.getId());
				
				// For example, package com.a.b with id 12 and newversioncode 5 gives
				// <dir>/com_a_b_12_5.apk. A newversioncode of 0 or less falls back to versioncode.
				// A null or empty package name gives null.
				if(bean.getNewversioncode()>0)
				{
					fileDir.append("_"+bean.getNewversioncode());
				}
				else
				{
					fileDir.append("_"+bean.getVersioncode());
				}
				fileDir.append(".apk");
				filepath = fileDir.toString();
			}
		} 
		return filepath;
	}
	
	public static String getFilePathByName(final DownloadInfo bean) 
	{
		String filepath = null;
		if (bean != null && bean.getPkname() != null && !bean.getPkname().equals("")) 
		{
			final StringBuffer fileDir = new StringBuffer(CConstant.getFileDir());			
			fileDir.append("/"+bean.getPkname().replace('.', '_'));				
			fileDir.append("_"+bean.appid);				
			// Always uses versionCode, so it matches the ListAppBean form only when the version
			// codes chosen on both sides are equal.
			fileDir.append("_"+bean.versionCode);
			fileDir.append(".apk");				
			filepath = fileDir.toString();
		}
		return filepath;
	}
}
