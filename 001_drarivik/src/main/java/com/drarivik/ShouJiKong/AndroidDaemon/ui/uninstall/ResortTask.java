/*
 * Re-sorts the list with the updated comparator and clears every check, since checks are kept by
 * position and would now mark different apps.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import java.util.Collections;

final class ResortTask implements Runnable {
	
	final AppUninstallFragment fragment;
	ResortTask(AppUninstallFragment frag) { 
		fragment = frag; 
	}
	
	public void run() {
		Collections.sort(fragment.appList, fragment.comparator);
		
		fragment.adapter.clearChecked();
		AppUninstallItem.clearSelection();
		fragment.adapter.notifyDataSetChanged();
	}
}
