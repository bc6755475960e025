/*
 * Receives apps to continue with after the root prompt: either a whole list, or a single app with
 * an optional animation handler and task.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.install;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParams;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.AppActionCallback;

import java.util.ArrayList;

public interface InstallResultCallback {
	void onAppsInstalled(ArrayList<ListAppBean> appList);
	void onAppInstalled(ListAppBean app, AppActionCallback topTenHandler, AnimationParams installTask);
}
