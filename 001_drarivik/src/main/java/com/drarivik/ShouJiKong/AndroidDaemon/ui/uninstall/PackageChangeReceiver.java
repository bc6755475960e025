/*
 * Turns package-added and package-removed events into PackageAddedTask and PackageRemovedTask,
 * posted through UiManager; all other actions are ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import android.content.Intent;

import com.drarivik.IMicroService.boardcast.AppEventListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

final class PackageChangeReceiver implements AppEventListener {

	final AppUninstallFragment fragment;
	
	PackageChangeReceiver(AppUninstallFragment frag){
		fragment = frag;
	}
	
	@Override
	public void onAppEvent(String action, String pkName) {
        // 安装应用
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
        	UiManager.getInstance().postRunnable(new PackageAddedTask(this, pkName));
		// 卸载应用
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
        	UiManager.getInstance().postRunnable(new PackageRemovedTask(this, pkName));
        }
	}
}
