package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;

import java.util.ArrayList;

/**
 * Receives the patch-list result for the apps submitted to UpgradeRequestManager, on the UI
 * thread.
 */
public interface ResponseCallback {

	void onResponse(Response response, ArrayList<ListAppBean> apps);
}
