/*
 * Resolves files under external storage, or under the app's data directory when storage is not
 * mounted. It also reports the mount state, empties a directory of its direct children, and sets
 * Unix permissions from an octal digit string.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.os.Environment;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

import java.io.File;

public class FileUtils
{
	/**
	 * pathname is appended directly to the base directory, so it needs a leading slash. Missing
	 * directories are created, and null is returned if mkdirs fails. The returned file itself is
	 * not created.
	 */
	public static File openFile(String pathname, String filename)
	{
		String logFileDir;
		
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			logFileDir = Environment.getExternalStorageDirectory() + pathname;
		}
		else
		{
			logFileDir = Environment.getDataDirectory() + "/data/" + DaemonApplication.mContext.getPackageName() + "/files" + pathname;
		}
		File cachPath = new File(logFileDir);
		
		if (!cachPath.exists())
		{
			Log.info("FileUtils", "fileDir is no exists!");
			boolean bSuc = cachPath.mkdirs();
			
			if (!bSuc)
				return null;
			
			Log.info("FileUtils", "fileDir is exists!");
		}
		
		File cachPath1 = new File(logFileDir, filename);
		
		return cachPath1;
	}
	public static boolean isExistSdcard()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	
	/**
	 * 删除文件夹下面所有文件
	 * @param filePath
	 */
	public static boolean delFileOfDir(String filePath) 
	{
		// Deletes only direct children, so non-empty subdirectories remain. Returns false for a
		// null or missing path, and true for an empty or unlistable directory. It also returns
		// true when individual deletes fail.
		boolean bret = false;
		if(null == filePath) return false;
		File file = new File(filePath);
		if(false == file.exists()) return false;
		try
		{
			File[] files = file.listFiles();
			if(null == files) return true;
			for(File tmp : files)
			{
				if(null != tmp && tmp.exists())
				{
					tmp.delete();
				}
			}

			bret = true;
		}
		catch(Exception e)
		{
			
		}

		return bret;
	}
	
	/**
	 * Reads mod as octal, one digit at a time; for example, "755" gives ((7<<3)|5)<<3|5 = 493,
	 * which is 0755. Passing -1 for uid and gid leaves ownership unchanged. Any failure is
	 * ignored.
	 */
	public static void chmodFile(final String path, final String mod) 
	{
		try 
		{
			final String modstr = mod;
			int mode = 0;
			for (int i = 0; i < modstr.length(); i++) 
			{
				byte c = (byte) (modstr.charAt(i) - '0');
				mode = (mode << 3) | c;
			}
			
			android.os.FileUtils.setPermissions(path, mode, -1, -1);
		} 
		catch (Exception e) 
		{

		}
	}
}
