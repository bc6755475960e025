/*
 * Holds one queued patch-list lookup: its id, the apps to check, the ResponseCallback to answer
 * and the PatchListRequest, tied to its UpgradeRequestManager.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;

import java.util.ArrayList;

/**
 * One patch-list lookup queued in UpgradeRequestManager.
 */
final class UpgradeTask {

	final UpgradeRequestManager owner;

	public int id;

	public ArrayList<ListAppBean> apps;

	public ResponseCallback callback;

	public PatchListRequest request;

	UpgradeTask(UpgradeRequestManager owner, byte unused) {
		this.owner = owner;
	}
}
