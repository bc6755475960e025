/*
 * Provides a class loader for one named plugin jar. It prefers a downloaded copy in the dex
 * directory and otherwise copies the jar bundled under the assets dex folder there. The
 * constructor first deletes downloaded jars if the app's versionCode changed, then sets
 * mDexPathFile, which later getCurDexClassLoader calls depend on; an empty path means no jar is
 * available.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload;

import android.content.Context;
import android.content.res.AssetManager;

import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.db.CacheFileManager;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * JarClassLoader类
 * 
 */
public class JarClassLoader {
	// 是否覆盖拷贝dex文件
	private static boolean isEachReplace = false;

	// 动态dex,jar的名字,不包括后缀
	private String mDexName = "";

	// 更新后的dex路径名字
	private String mDexPathFile = "";

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Context
	 * @param dexName
	 *            String
	 */
	public JarClassLoader(Context context, String dexName) {
		this.mDexName = dexName;
		// This must run before init, or a jar kept from an older app build would be found and
		// reused instead of the bundled one.
		removeJar(context);
		init(context);
	}

	/**
	 * 获取 DexClassLoader
	 */
	private DexClassLoader getClassLoader(Context context) {

		String jarPath = ComptDexLoad.getDexPath(context) + "/"
				+ mDexName + ".jar";
		String outPutDirectory = ComptDexLoad.getDexOptPath(context);
		File optFile = new File(outPutDirectory);
		if (!optFile.exists()) {
			optFile.mkdirs();
		}
		// The program's own loader as parent, so its built-in components are found first.
		return new DexClassLoader(jarPath, outPutDirectory, null,
				JarClassLoader.class.getClassLoader());
	}

	@SuppressWarnings("resource")
	private void init(Context context) {
		if (mDexName == null || mDexName.length() <= 0) {
			return;
		}
		if (context == null) {
			return;
		}
		String dexPathFile = "";
		String dexPath = ComptDexLoad.getDexPath(context) + "/"
				+ mDexName + ".jar";
		FileOutputStream fout = null;
		InputStream fin = null;
		try {
			File file = new File(dexPath);
			boolean be = file.exists();
			// An existing jar, which may be an update installed by ComptDexLoad, wins over the
			// bundled asset unless isEachReplace forces a fresh copy.
			if (be) {
				if (isEachReplace) {// 测试是否覆盖文件
					file.delete();
				} else {
					mDexPathFile = dexPath;
					return;
				}
			}
			AssetManager am = context.getAssets();
			if (am == null) {
				mDexPathFile = "";
				return;
			}

			dexPathFile = "dex/" + mDexName + ".jar";
			try {
				fin = am.open(dexPathFile);
				try {
					fout = CacheFileManager.openCacheOutput(dexPath);

				} catch (IOException e) {
					mDexPathFile = "";
					return;
				}
			} catch (IOException e) {
				mDexPathFile = "";
				return;
			}

			if (fin != null && fout != null) {
				byte[] buf = new byte[4 * 1024];
				int len = -1;
				// Copies in 4 KB chunks until read signals the end of the stream; only after the
				// whole copy is the path recorded.
				while (((len = fin.read(buf)) > 0)) {
					fout.write(buf, 0, len);
				}
				fout.flush();
				mDexPathFile = dexPath;
			} else {
				mDexPathFile = "";
			}
		} catch (Exception e) {

			// A partial copy is deleted so that a later call cannot mistake it for a complete jar.
			new File(dexPath).delete();
			mDexPathFile = "";
		} finally {
			try {
				if (fin != null) {
					fin.close();
				}
				if (fout != null) {
					fout.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 应用更新删除jar包
	 * 
	 * @param context
	 *            Context
	 */
	private void removeJar(Context context) {
		int newversion = ComptDexLoad.getVersionCode(context);
		int oldversion = AppPrefs.getInt("cur_apk_vercode");
		// A stored 0 counts as no record: the current versionCode is saved and nothing is deleted,
		// but a failed lookup returning -1 is not saved.
		if (oldversion == 0) {
			if (newversion > 0) {
				AppPrefs.putInt2("cur_apk_vercode", newversion);
			}
		} else if (newversion != oldversion) {
			// On any version change both plugin jars, dbcompt and appupgrade, are deleted,
			// whichever plugin this loader serves.
			AppPrefs.putInt2("cur_apk_vercode", newversion);
			String dbPath = ComptDexLoad.getDexPath(context)
					+ "/" + ComptDexLoad.DBCOMPT_NAME + ".jar";
			String dbDexPath = ComptDexLoad.getDexOptPath(context) + "/"
					+ ComptDexLoad.DBCOMPT_NAME + ".jar";
			String appUpgradePath = ComptDexLoad.getDexPath(context)
					+ "/" + ComptDexLoad.APPUPGRADE_NAME + ".jar";
			String appUpgradeDexPath = ComptDexLoad.getDexOptPath(context)
					+ "/" + ComptDexLoad.APPUPGRADE_NAME + ".jar";
			File file = new File(dbPath);
			if (file.exists()) {
				file.delete();
			}
			file = new File(dbDexPath);
			if (file.exists()) {
				file.delete();
			}
			file = new File(appUpgradePath);
			if (file.exists()) {
				file.delete();
			}
			file = new File(appUpgradeDexPath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * 获取当前被加载的DexClassLoader
	 * 
	 * @param context
	 *            Context
	 * @return DexClassLoader
	 */
	public DexClassLoader getCurDexClassLoader(Context context) {
		DexClassLoader classLoader = null;
		if (context == null) {
			return null;
		}

		// An empty path means init failed, so null is returned without trying again.
		if (mDexPathFile == null || mDexPathFile.length() <= 0) {
			return classLoader;
		}
		File file = new File(mDexPathFile);
		if (file.exists()) {
			// A new loader is built on every call.
			classLoader = getClassLoader(context);
		} else {
			// If the jar has disappeared since init, init copies it again from assets before a
			// loader is built.
			init(context);
			if (mDexPathFile != null && mDexPathFile.length() > 0) {
				classLoader = getClassLoader(context);
			}
		}
		return classLoader;
	}
}
