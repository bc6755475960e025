/*
 * Uninstalls a batch one app at a time after root was refused, posted from onResult with code 1;
 * null or empty batches are skipped.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.file.BaseQueue;

import java.util.ArrayList;

final class UninstallListTask implements Runnable {

	final AppUninstallFragment fragment;
	final ArrayList<BaseQueue> list;

	UninstallListTask(AppUninstallFragment frag, ArrayList<BaseQueue> objs) {
		fragment = frag;
		list = objs;
	}

	@Override
	public void run() {
		if (list != null) {
			if (list.size() > 0) {
				fragment.uninstallPackages(list);
			}
		}
	}
}
