/*
 * Receives the package scan's results one bean at a time, either as an MD5 check request or as a
 * system-list entry, plus two completion signals, isOverDone and allFinished.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean.IAppUpgradeBean;

/**
 * The host's MD5 check of installed APKs, fed by the package scan.
 */
public interface IApkCheckMd5Callback {

	public void requestApkMd5Check(IAppUpgradeBean appUpgradeBean, boolean isNewMd5);

	public void isOverDone();

	public void addToSysList(IAppUpgradeBean appUpgradeBean);

	public void allFinished();
}
