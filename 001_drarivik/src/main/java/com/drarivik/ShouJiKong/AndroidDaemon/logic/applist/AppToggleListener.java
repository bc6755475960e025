/*
 * Receives the root request result for one app picked in the confirm dialog and hands that app's
 * uninstall to a runnable. Code 0 records the grant and posts EnableRunnable after 1200 ms, code 1
 * records the denial and posts DisableRunnable at once, and other codes do nothing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.applist;

import android.content.Context;
import android.widget.Button;

import com.drarivik.IMicroService.root.RootListener;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

public final class AppToggleListener implements RootListener {
	Context context;
	Button button;
	ListAppBean app;

	public AppToggleListener(Context context, ListAppBean app, Button button) {
		this.context = context;
		this.app = app;
		this.button = button;
	}

	@Override
	public void onResult(int result) {
		if (result == 0) {
			AppPrefs.setRootGranted(true);
			ApkPathHelper.debugMode = true;
			UiManager.getInstance().postRunnableDelayed(new EnableRunnable(this), 1200L);
		} else if (result == 1){

			AppPrefs.setRootGranted(false);
			ApkPathHelper.debugMode = false;
			UiManager.getInstance().postRunnable(new DisableRunnable(this));
		}
	}

}
