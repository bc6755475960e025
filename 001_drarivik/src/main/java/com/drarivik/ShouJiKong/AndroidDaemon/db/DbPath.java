/*
 * Builds file-system paths for icon caches, cached URL data and the push service ID, and wraps
 * basic file reading, writing, copying and renaming. Icon cache folders sit on external storage
 * when it is mounted, otherwise under the app's private files directory, and openFile creates a
 * folder and an empty marker file the first time it is used. Most instance methods are reached
 * through the lazily created singleton from getDbPath, while openFile, getPictureParentDir and
 * GetFileOutputStream are static. The byte helpers open files through GetFileInputStream and size
 * their buffers from available(), and copyFile chains convertFileToBytes with GetFileOutputStream.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db;

import android.content.res.Resources;
import android.os.Environment;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DbPath {
	/**
	 * Base relative folder for the icon cache; every subfolder used in getPictureParentDir sits
	 * under it, and getLogPath returns it unchanged.
	 */
	private static final String image_path = "/MallShoujiKong/iconcache";
	private static DbPath dbPath = null;

	/**
	 * Resolves filePath against external storage if mounted, else the app's private files
	 * directory, and returns that directory path. An existing directory is returned without
	 * touching fileName; a missing one is created with mkdirs and fileName is then created inside
	 * it.
	 */
	private static String openFile(String filePath, String fileName) {
		String fileDir = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			fileDir = Environment.getExternalStorageDirectory() + filePath;

		} else {
			fileDir = Environment.getDataDirectory() + "/data/"
					+ DaemonApplication.mContext.getPackageName() + "/files"
					+ filePath;
		}

		try {
			File cachPath = new File(fileDir);
			if (cachPath.exists()) {
				return fileDir;
			} else {
				Log.info("FileUtils", "fileDir is no exists!");
			}
			// When mkdirs fails, or creating the file throws, the result is null, so every
			// getPictureParentDir result has to be checked for null.
			if (cachPath.mkdirs()) {
				cachPath = new File(fileDir, fileName);
				if (!cachPath.exists()) {
					cachPath.createNewFile();
				}
				Log.info("FileUtils", "fileDir is exists!");
				return fileDir;
			} else {
				return null;
			}
		} catch (IOException ex) {
			return null;
		}
	}

	/**
	 * Maps each picture type to its own subfolder, seeded with a .nomedia file when first created;
	 * a type with no case here, or a failure in openFile, yields null.
	 */
	public static String getPictureParentDir(Cache.PIC_TYPE type) {
		String parentDir = null;
		switch (type) {
			case APP_DETAIL:
				parentDir = openFile("/MallShoujiKong/iconcache/detail", ".nomedia");
				break;
			case APP_LIST_SMALL:
				parentDir = openFile("/MallShoujiKong/iconcache/appicon", ".nomedia");
				break;
			case APP_RECOMMENDATION:
				parentDir = openFile("/MallShoujiKong/iconcache/recommendation",
						".nomedia");
				break;
			case CATALOG:
				parentDir = openFile("/MallShoujiKong/iconcache/catalog", ".nomedia");
				break;
			case APP_TAG:
				parentDir = openFile("/MallShoujiKong/iconcache/tag", ".nomedia");
				break;
	
			case CATALOG_TAG:
				parentDir = openFile("/MallShoujiKong/iconcache/catalog_tag", ".nomedia");
				break;
			case APP_ORIGINAL:
				parentDir = openFile("/MallShoujiKong/iconcache/original", ".nomedia");
				break;
			case PUSHRECORD_ICON:
				parentDir = openFile("/MallShoujiKong/iconcache/pushrecordicon",
						".nomedia");
				break;
			case TOPTEN_ITEM_ICON:
				parentDir = openFile("/MallShoujiKong/iconcache/toptenicon", ".nomedia");
				break;
			case SPOIL_ICON:
				parentDir = openFile("/MallShoujiKong/iconcache/spoilicon", ".nomedia");
				break;
		}
		return parentDir;
	}

	public static String getLogPath() {
		String logPath = null;
		logPath = image_path;
		return logPath;
	}

	private DbPath() {

	}

	/**
	 * Synchronized so concurrent first calls end up sharing one instance.
	 */
	public synchronized static DbPath getDbPath() {
		if (dbPath == null) {
			dbPath = new DbPath();
		}
		return dbPath;
	}

	public String getAppCacheFilePath(String url) {

		String localFilePath = null;
		if (url != null && url.length() > 0) {
			localFilePath = Environment.getDataDirectory()+ "/data/"
					+ DaemonApplication.mContext.getPackageName()
					+ "/files/MallShoujiKong";
			int indexOfJson = url.indexOf(".json");
			String desStr = null;
			String tmpUrl = null;
			if (indexOfJson < 0) {
				tmpUrl = url;
			} else {
				tmpUrl = url.substring(0, indexOfJson);
			}

			int index = tmpUrl.lastIndexOf("/");
			if (index < 0) {
				desStr = tmpUrl;

			} else {
				desStr = tmpUrl.substring(index + 1);
			}

			localFilePath += "/data/";
			if (desStr.length() <= 0) {
				localFilePath += StringUtil.md5(url) + ".dat";
			} else {
				localFilePath += desStr + "/" + StringUtil.md5(url) + ".dat";
			}
		}
		return localFilePath;
	}

	/**
	 * Only external storage is used; when it is not mounted the result is null, so callers must
	 * handle a missing path.
	 */
	public String getPushServiceIDFilePath() {

		String localFilePath = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			localFilePath = Environment.getExternalStorageDirectory()
					+ "/MallShoujikong";
		}
		if (localFilePath != null) {
			localFilePath += "/pushID/pushserviceId";
		}

		return localFilePath;
	}

	public InputStream GetResInputStream(Resources res, int resID) {

		return res.openRawResource(resID);
	}

	/**
	 * Creates parent folders, deletes the file when it cannot be written, recreates it if absent,
	 * stamps the modification time, then opens it for append or overwrite. A null name returns
	 * null; the name needs a parent component, since new File(null) throws NullPointerException.
	 */
	public static FileOutputStream GetFileOutputStream(String strFileName,
			boolean bAppend) throws IOException {
		FileOutputStream fileOutputStream = null;
		if (strFileName != null) {
			File file = new File(strFileName);
			File baseFolder = new File(file.getParent());
			baseFolder.mkdirs();
			if (!file.canWrite()) {
				file.delete();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			long newModifiedTime = System.currentTimeMillis();
			file.setLastModified(newModifiedTime);
			fileOutputStream = new FileOutputStream(file, bAppend);
		}
		return fileOutputStream;
	}

	/**
	 * Returns null instead of throwing when the name is null or empty or the file does not exist.
	 */
	public InputStream GetFileInputStream(String strFileName)
			throws FileNotFoundException {
		FileInputStream fileInputStream = null;
		if (strFileName != null && strFileName.length() > 0) {
			File file = new File(strFileName);
			if (file.exists()) {
				fileInputStream = new FileInputStream(file);
			}
		}

		return fileInputStream;
	}

	public byte[] convertFileToBytes(String strFileName) {

		byte[] bytes = null;
		try {
			InputStream stream = GetFileInputStream(strFileName);
			if (stream == null) {
				return bytes;
			}
			// available() on a file stream serves as the file length here; an empty file returns
			// null rather than an empty array.
			int len = stream.available();
			if (len <= 0) {
				stream.close();
				return bytes;
			}
			bytes = new byte[len];
			stream.read(bytes);
			stream.close();
		} catch (IOException ex) {
			bytes = null;
		}
		return bytes;
	}

	/**
	 * Loads the whole source into memory and overwrites desFile; a missing or empty source leaves
	 * desFile untouched, and I/O errors are only logged.
	 */
	public void copyFile(String srcFile, String desFile) {
		if (!isFileExist(srcFile)) {
			return;
		}
		byte[] bytes = convertFileToBytes(srcFile);
		try {
			if (bytes != null) {

				OutputStream stream = GetFileOutputStream(desFile, false);
				DataOutputStream dos = new DataOutputStream(stream);
				dos.write(bytes);
				dos.flush();
				stream.close();
				dos.close();
			}

		} catch (IOException ex) {
			Log.printStackTrace("DbPath", ex);
		}

	}

	/**
	 * Returns up to readSize bytes starting at startPos, trimming readSize to what remains.
	 * Example: a 100-byte file with startPos 90 and readSize 20 gives 10 bytes. Negative
	 * arguments, a missing or empty file, or an I/O error give null.
	 */
	public byte[] readFile(String fileName, int startPos, int readSize) {

		if (startPos < 0 || readSize < 0) {
			return null;
		}
		byte[] bytes = null;

		try {
			InputStream stream = GetFileInputStream(fileName);
			if (stream == null) {
				return bytes;
			}
			int len = stream.available();
			if (len <= 0) {
				stream.close();
				return bytes;
			}

			if (startPos + readSize > len) {
				readSize = len - startPos;
			}
			stream.skip(startPos);

			bytes = new byte[readSize];
			stream.read(bytes, 0, readSize);
			stream.close();
		} catch (IOException ex) {
			bytes = null;
		}
		return bytes;

	}

	/**
	 * strFileName must be non-null; an empty name counts as absent.
	 */
	public boolean isFileExist(String strFileName) {

		boolean bExist = false;
		if (strFileName.length() <= 0) {
			return bExist;
		}

		File file = new File(strFileName);
		bExist = file.exists();
		return bExist;
	}

	/**
	 * An empty name returns 0, and File.length also yields 0 for a missing file, so 0 does not
	 * distinguish the two.
	 */
	public long getFileSize(String strFileName) {
		long size = 0;
		if (strFileName.length() <= 0) {
			return size;
		}
		File file = new File(strFileName);
		size = file.length();
		return size;
	}

	/**
	 * Empty names are ignored, and the result of renameTo is discarded, so callers cannot tell
	 * whether the rename happened.
	 */
	public void renameFile(String oldFileName, String newFileName) {
		if (oldFileName.length() <= 0 || newFileName.length() <= 0) {
			return;
		}
		File oldFile = new File(oldFileName);
		File newFile = new File(newFileName);
		oldFile.renameTo(newFile);
	}

}
