/*
 * Loads the list on its own thread. It collects user apps into a new appList, adds sort letters
 * and sizes, sorts them with a fresh SortComparator for the current sortMode, and wraps them in an
 * UninstallAdapter wired to the check and resize listeners. All of these are written straight into
 * the fragment's fields, and LoadAppsUiTask is posted 20 ms later to put the adapter on the list.
 * On any exception the loading flag is cleared so loadApps can try again, and the error is logged.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import java.util.ArrayList;
import java.util.Collections;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppPackageHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

final class LoadAppsThread extends Thread {

	final LoadAppsRunnable owner;
	
	LoadAppsThread(LoadAppsRunnable runnable) {
		super();
		owner = runnable;
	}
	
	@Override
	public void run() {
		try {					
			owner.fragment.appList = new ArrayList<ListAppBean>();
			AppPackageHelper.collectUserApps(owner.fragment.appList, owner.fragment.getActivity());
			AppUninstallFragment.fillAppInfos(owner.fragment.appList);
			// Kept on the fragment because PackageAddedTask and ResortTask sort with the same
			// instance.
			owner.fragment.comparator = new SortComparator(owner.fragment, owner.fragment.sortMode);
			Collections.sort(owner.fragment.appList, owner.fragment.comparator);
			owner.fragment.adapter = new UninstallAdapter(owner.fragment.getActivity(), owner.fragment.appList);
			owner.fragment.itemCheckListener = new ItemCheckListener(owner.fragment);
			
			owner.fragment.screenHeight = owner.fragment.getResources().getDisplayMetrics().heightPixels;
			owner.fragment.itemOffset = owner.fragment.getResources().getDimensionPixelOffset(R.dimen.list_item_padding);
			
			owner.fragment.scrollListener = new ScrollToViewListener(owner.fragment);
			owner.fragment.adapter.setCheckListener(owner.fragment.itemCheckListener);
			owner.fragment.adapter.setSizeListener(owner.fragment.scrollListener);
			
			UiManager.getInstance().postRunnableDelayed(new LoadAppsUiTask(this), 20);
		} catch (Exception e) {
			owner.fragment.loading = false;
			Logger.logError("AppUninstallActivity", e);
		}
	}
}
