package com.drarivik.ShouJiKong.AndroidDaemon.logic.install;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.file.BaseQueue;

/**
 * One APK to install: the app id, the file, and the package to uninstall first (null if none).
 */
public class InstallInfo extends BaseQueue {
	private int appId;
	private String apkPath;
	private String uninstallPkname;

	public InstallInfo(int appId, String apkPath, String uninstallPkname) {
		this.appId = appId;
		this.apkPath = apkPath;
		this.uninstallPkname = uninstallPkname;
	}

	public int getAppId() {
		return appId;
	}

	public String getApkPath() {
		return apkPath;
	}

	public String getUninstallPkname() {
		return uninstallPkname;
	}
}
