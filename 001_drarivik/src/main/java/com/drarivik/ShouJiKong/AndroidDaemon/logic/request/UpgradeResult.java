/*
 * Bundles one patch-list outcome for delivery: the ResponseCallback to answer, the app list and
 * the Response, tied to the UpgradeRequestManager that created it. Only owner is set at
 * construction.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;

import java.util.ArrayList;

/**
 * A patch-list result on its way to UpgradeHandler.
 */
final class UpgradeResult {

	final UpgradeRequestManager owner;

	public ResponseCallback listener;

	public ArrayList<ListAppBean> apps;

	public Response response;

	UpgradeResult(UpgradeRequestManager owner, byte unused) {
		this.owner = owner;
	}
}
