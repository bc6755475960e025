/*
 * Keeps a size-capped disk cache of byte files, with one running byte total held in the shared
 * static cacheSize. saveFile writes a file, but first prunes the oldest files in its directory
 * when free space is short or the total is near the cap, and it skips the write if space is still
 * short. cleanExpiredFiles walks six subfolders under the icon cache root, adds every file size to
 * cacheSize, and passes files older than maxCacheAgeMs to trimCache. getFileAndTouch resets a
 * file's modification time, which is the age both pruning paths read.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import android.os.Environment;
import android.os.StatFs;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.CacheFileManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

public final class FileCache {
	/**
	 * Turns byte counts into whole megabytes; integer division truncates, so 1,572,864 bytes
	 * counts as 1 MB.
	 */
	private static int BYTES_PER_MB = 1048576;
	/**
	 * External storage must have more than 1 MB free, and internal data storage more than 3 MB.
	 */
	private static int minFreeSpaceMb = 1;
	private static int minFreeSpaceMbNoSdCard = 3;
	/**
	 * 1,296,000,000 ms is 15 days; a file last modified longer ago than this becomes eligible for
	 * trimming.
	 */
	private static int maxCacheAgeMs = 1296000000;
	/**
	 * saveFile, trimCache and cleanExpiredFiles add and subtract file lengths here in place; it
	 * starts at zero.
	 */
	public static volatile CacheSize cacheSize = new CacheSize();
	private static FileCache instance = null;
	/**
	 * The cap is fixed once, when the singleton is built: 128 MB if external storage is mounted at
	 * that moment, otherwise 4 MB.
	 */
	private int maxCacheSizeMb = 128;
	
	private FileCache()
	{
		if(isSdCardMounted())
		{
			maxCacheSizeMb = 128;
		}
		else
		{
			maxCacheSizeMb = 4;
		}
		
	}
	
	public synchronized static FileCache getInstance()
	{
		if(instance == null)
		{
			instance = new FileCache();
		}
		
		return instance;
	}
	
	public static File getFileAndTouch(String s, String s1)
	{
	    File file;
	    file = new File(s, s1);
	    // Only an existing file is touched, so the returned File may point at nothing.
	    if(file.exists())
	    {
	        long l = (new Date()).getTime();
	        // setLastModified rejects negative times, so a clock set before the epoch is skipped.
	        if(l >= 0L)
	            file.setLastModified(l);
	    }
	    return file;
	}
	
	/** Deletes the listed files in order until the cache is back under its size limit. */
	private void trimCache(LinkedList<String> linklst, CacheSize cachesize)
    {
		int k;
		// Headroom of 10 MB (SD card) or 1 MB is added before comparing: with 120 MB cached and an
		// SD card, 120 + 10 > 128, so deleting continues. The loop also stops when the list runs
		// out, even if the total is still over.
		for(k = 0; k < linklst.size() && cachesize.totalSize / BYTES_PER_MB + (long)(isSdCardMounted() ? 10 : 1) > (long)maxCacheSizeMb; k++)
		{
		    File file = new File(linklst.get(k));
		    cachesize.totalSize -= file.length();
		    file.delete();
		}
    }
	
	/**
	 * Recursively adds every regular file's size to cacheSize and lists those modified more than
	 * maxAgeInMs ago. It returns false for a null or empty path, a path that is not an existing
	 * directory, or a null listing.
	 */
	private static boolean collectOldFiles(String s, int maxAgeInMs, CacheSize cacheSize, LinkedList<String> filePaths) {
		String rootPath;
		if(s == null || s != null && s.length() <= 0)
		{
		    return false;
		} else
    	{
    	    File file;
    	    if(!s.endsWith(File.separator))
    	        rootPath = (new StringBuilder()).append(s).append(File.separator).toString();
    	    else
    	        rootPath = s;
    	    file = new File(rootPath);
    	    if(!file.exists() || !file.isDirectory())
    	        return false;
    	    File afile[] = file.listFiles();
    	    if(afile == null)
    	        return false;
    	    for(int i = 0; i < afile.length; i++)
    	    {
        		File subFile = afile[i];
        		if(subFile != null && subFile.isFile())
        		{
        		    long timeSinceLastModify = System.currentTimeMillis() - subFile.lastModified();
        		    // Old files are listed in scan order, not by age, and trimCache deletes them
        		    // in that order.
        		    if(timeSinceLastModify > (long)maxAgeInMs)
        		        filePaths.add(subFile.getAbsolutePath());
        		    cacheSize.totalSize += subFile.length();
        		}
        		else
        		{
            		// Anything that is not a regular file is scanned as a subdirectory; its
            		// boolean result is ignored.
            		collectOldFiles(subFile.getAbsolutePath(), maxAgeInMs, cacheSize, filePaths);
        		}
    	    }
    	}
		return true;
	}
	private static boolean isSdCardMounted()
	{
		String s = Environment.getExternalStorageState();
		return s != null && s.equals("mounted");
	}
	
	/**
	 * Checks whether the storage holding the cache has more than the minimum free space.
	 */
	private static boolean hasEnoughFreeSpace()
	{
		// Free megabytes are truncated before comparing; 1.9 MB free on external storage becomes
		// 1, which is not above the floor, so the check fails.
		if(isSdCardMounted())
		{
			File file = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(file.getPath());
			long l = statfs.getBlockSize();
			int j = (int)(
					(double)(long)statfs.getAvailableBlocks() * (double)l / 
					(double)BYTES_PER_MB);
			
			if(j <= minFreeSpaceMb)
			{
				return false;
			}
		}
		else
		{
			File file = Environment.getDataDirectory();
	        StatFs statfs = new StatFs(file.getPath());
	        long l1 = statfs.getBlockSize();
	        long k = statfs.getAvailableBlocks() * l1 / BYTES_PER_MB;
	        
	        if(k <= minFreeSpaceMbNoSdCard)
	        {
	            return false;
	        }
		}
		return true;
	}
	
	/**
	 * 
	 * @param absPath 绝对路径
	 * @param bytes 文件二进制内容
	 */
	public final void saveFile(String absPath, byte[] bytes)
	{
		BufferedOutputStream bufferedoutputstream = null;
		try
		{
			// Pruning runs when free space is short or when the total plus a 1 MB margin exceeds
			// the cap; otherwise the file is written directly.
			if(!hasEnoughFreeSpace() || (long)(cacheSize.totalSize / (long)BYTES_PER_MB + 1L) > (long)maxCacheSizeMb)
			{
			    if(absPath != null && absPath.length() > 0)
			    {
			        // The directory is the part before the last '/'. A path with no slash skips
			        // pruning and only rechecks free space.
			        int i = absPath.lastIndexOf("/");
			        if(-1 != i)
			        {
			            String s1 = absPath.substring(0, i);
			            String s2;
			            if(!s1.endsWith(File.separator))
			                s2 = (new StringBuilder()).append(s1).append(File.separator).toString();
			            else
			            	s2 = s1;
			            File afile[] = (new File(s2)).listFiles();
			            if(afile != null && (!hasEnoughFreeSpace() || (long)(cacheSize.totalSize / (long)BYTES_PER_MB + 1L) > (long)maxCacheSizeMb) && afile.length > 0)
			            {
			                // Deletes 40% of the listing plus one, truncated: 10 files give 5, and
			                // 1 file gives 1, so the count never exceeds the listing length.
			                int deleteNum = (int)(0.4D * (double)afile.length + 1.0D);
			                
			                // Sets a process-wide system property, which stays set for all later
			                // code.
			                java.lang.System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			                // Sorted ascending by lastModified, so the first deleteNum entries are
			                // the oldest.
			                Arrays.sort(afile, new FileTimeComparator(this, (byte)0));
			                for(int j = 0; j < deleteNum; j++)
			                {
			                    cacheSize.totalSize -= afile[j].length();
			                    afile[j].delete();
			                }

			            }
			        }
			        // If pruning left too little free space, the write is abandoned; exceeding
			        // only the size cap still lets the write go ahead.
			        if(!hasEnoughFreeSpace())
			            return;
			    }
			    else
			    if(!hasEnoughFreeSpace())
			        return;
			}
			bufferedoutputstream = 
					new BufferedOutputStream(
							new FileOutputStream(absPath), 1024);
			bufferedoutputstream.write(bytes);
			bufferedoutputstream.flush();
			// The total grows only after the write and flush succeed.
			cacheSize.totalSize += bytes.length;
		}
		catch(IOException ioexception) {
			Logger.log("FileCache", ioexception);
		}
		catch(IllegalArgumentException e) {
			e.printStackTrace();
		}
		finally {
			try{
				if(bufferedoutputstream != null)
				{
					bufferedoutputstream.close();
				}
			}catch(IOException ioexception1){
				Logger.log("FileCache", ioexception1);
			}
		}
	}
	
	public final void cleanExpiredFiles() {
		try {
			LinkedList<String> filePaths = new LinkedList<String>();
			String rootPath = Environment.getExternalStorageDirectory() + CacheFileManager.getIconCacheRoot();
			collectOldFiles((new StringBuffer()).append(rootPath).append("/detail").toString(),
					maxCacheAgeMs, cacheSize, filePaths);
			collectOldFiles((new StringBuffer()).append(rootPath).append("/tag").toString(),
					maxCacheAgeMs, cacheSize, filePaths);
			collectOldFiles((new StringBuffer()).append(rootPath).append("/recommendation").toString(),
					maxCacheAgeMs, cacheSize, filePaths);
			collectOldFiles((new StringBuffer()).append(rootPath).append("/appicon").toString(),
					maxCacheAgeMs, cacheSize, filePaths);
			collectOldFiles((new StringBuffer()).append(rootPath).append("/catalog").toString(),
					maxCacheAgeMs, cacheSize, filePaths);
			collectOldFiles((new StringBuffer()).append(rootPath).append("/original").toString(),
					maxCacheAgeMs, cacheSize, filePaths);
			// Trimming uses the total just accumulated by the scans, so it must run after all six
			// collectOldFiles calls.
			trimCache(filePaths, cacheSize);
		}
        catch(Exception exception) {
            Logger.log("FileCache", exception);
        }
	}
}
