/*
 * Lets the component hand the host a list of beans to request upgrades for, and pause or resume
 * that request queue.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean.IAppUpgradeBean;

import java.util.ArrayList;

/**
 * The host's queue of upgrade requests.
 */
public interface IAppUpgradeNetDataCallback {

	public void pause();

	public void resume();

	public void postAppUpdReq(ArrayList<? extends IAppUpgradeBean> appPkInfoLst);
}
