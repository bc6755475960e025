/*
 * Builds file paths for cached data and opens streams on them. JSON cache paths always sit under
 * the app's internal files directory. Image cache directories use external storage when it is
 * mounted and the internal files directory otherwise. The push service id path exists only on
 * mounted external storage. Path helpers return null when no usable location exists, and callers
 * such as DBModelStreamer treat a null stream as failure.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db;

import android.os.Environment;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CacheFileManager {
	private static CacheFileManager instance = null;

	private CacheFileManager() {
	}

	public static String getIconCacheRoot() {
		return "/MallShoujiKong/iconcache";
	}

	public static synchronized CacheFileManager getInstance() {
		if (instance == null) {
			instance = new CacheFileManager();
		}

		return instance;
	}

	/**
	 * Groups files by the URL's last path segment before ".json". Example:
	 * ".../api/applist.json?p=1" is cut to ".../api/applist", then to "applist", giving root +
	 * "applist/" + md5Chars(url) + ".dat". If that segment is empty, the file goes straight under
	 * root. Null or empty input returns null.
	 */
	public static String getJsonCachePath(String urlPath) {
		String res = null;
		if (urlPath == null || urlPath.length() <= 0) {
			return res;
		}

		String root = Environment.getDataDirectory() + "/data/"
				+ DaemonApplication.instance.getPackageName() + "/files/MallShoujiKong";
		root = root + "/data/";

		String typeName = urlPath;

		int pos = 0;
		pos = urlPath.indexOf(".json");
		if (pos < 0) {
			typeName = urlPath;
		} else {
			typeName = urlPath.substring(0, pos);
		}
		pos = typeName.lastIndexOf("/");
		if (pos >= 0) {
			typeName = typeName.substring(pos + 1);
		}

		if (typeName.length() <= 0) {
			res = root + StringUtil.md5Chars(urlPath) + ".dat";
		} else {
			res = root + typeName + "/" + StringUtil.md5Chars(urlPath) + ".dat";
		}

		return res;
	}

	/**
	 * Each picture type gets its own subdirectory with a .nomedia marker. The result is null if
	 * the directory can't be made or the type has no case.
	 */
	public static String getPicCacheDir(Cache.PIC_TYPE type) {
		String fileDir = null;
		switch (type) {
		case APP_DETAIL:
			fileDir = ensureDir(getIconCacheRoot() + "/detail", ".nomedia");
			break;
		case APP_LIST_SMALL:
			fileDir = ensureDir(getIconCacheRoot() + "/appicon", ".nomedia");
			break;
		case APP_RECOMMENDATION:
			fileDir = ensureDir(getIconCacheRoot() + "/recommendation",
					".nomedia");
			break;
		case APP_TAG:
			fileDir = ensureDir(getIconCacheRoot() + "/tag", ".nomedia");
			break;
		case CATALOG_TAG:
			fileDir = ensureDir(getIconCacheRoot() + "/catalog_tag",
					".nomedia");
			break;
		case APP_ORIGINAL:
			fileDir = ensureDir(getIconCacheRoot() + "/original", ".nomedia");
			break;
		case CATALOG:
			fileDir = ensureDir(getIconCacheRoot() + "/catalog", ".nomedia");
			break;
		case PUSHRECORD_ICON:
			fileDir = ensureDir(getIconCacheRoot() + "/pushrecordicon",
					".nomedia");
			break;
		case TOPTEN_ITEM_ICON:
			fileDir = ensureDir(getIconCacheRoot() + "/toptenicon",
					".nomedia");
			break;
		case SPOIL_ICON:
            fileDir = ensureDir(getIconCacheRoot() + "/spoilicon",
                    ".nomedia");
		default:
			break;
		}

		return fileDir;
	}
	 /**
	  * Null when external storage is not mounted.
	  */
	 public static String getPushServiceIdPath(){
	        String path = null;
	        
	        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	            path = Environment.getExternalStorageDirectory() + "/MallShoujikong";
	            path += "/pushID/pushserviceId";
	        }
	        return path;
	        
	    }

	/**
	 * Creates missing parent directories and deletes a file it can't write (canWrite is also false
	 * for a missing file) before recreating it. It updates the modification time and opens in
	 * truncate mode, replacing old content. A null name gives a null stream rather than an
	 * exception.
	 */
	public static FileOutputStream openCacheOutput(String fullFileName)
			throws IOException {
		FileOutputStream os = null;
		if (fullFileName != null) {
			File file = new File(fullFileName);
			File fileDir = new File(file.getParent());
			fileDir.mkdirs();
			
			boolean canWirte = file.canWrite();
			if(!canWirte){
				file.delete();
			}
			boolean fileExist = file.exists();
			if(!fileExist){
				file.createNewFile();
			}
		
			file.setLastModified(System.currentTimeMillis());

			os = new FileOutputStream(file, false);
		}

		return os;
	}

	/**
	 * Returns null instead of throwing when the name is null or empty or the file does not exist.
	 */
	public static InputStream openCacheInput(String fullFileName) throws FileNotFoundException {
		InputStream stream = null;

		if (fullFileName != null && fullFileName.length() > 0) {
			File file = new File(fullFileName);

			if (file.exists()) {
				stream = new FileInputStream(file);
			}
		}

		return stream;
	}

	/**
	 * Prefers external storage and falls back to the app's internal files directory. The marker
	 * file is created only when the directory is newly made, not for one that already exists.
	 * Returns null if mkdirs or the marker creation fails.
	 */
	private static String ensureDir(String dstPath, String cacheTag) {
		String fileDir = null;
		boolean success = false;

		if ("mounted".equals(Environment.getExternalStorageState())) {
			fileDir = Environment.getExternalStorageDirectory() + dstPath;
		} else {
			fileDir = Environment.getDataDirectory() + "/data/"
					+ DaemonApplication.instance.getPackageName() + "/files" + dstPath;
		}

		try {
			final File f = new File(fileDir);

			final boolean dirExists = f.exists();

			if (!dirExists) {
				Logger.debug("FileUtils", "fileDir is no exists!");

				success = f.mkdirs();

				if (!success) {
					return null;
				}
				File noMedia = new File(fileDir, cacheTag);
				if (!noMedia.exists()) {
					noMedia.createNewFile();
				}
				Logger.debug("FileUtils", "fileDir is exists!");

			}

		} catch (IOException e) {
			return null;
		}

		return fileDir;
	}

}
