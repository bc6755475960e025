/*
 * Starts the queued uninstall for a batch after root was granted; null or empty batches never
 * reach startUninstall, whose first step divides by the batch size.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.file.BaseQueue;

import java.util.ArrayList;

final class ShowProgressTask implements Runnable {

	final AppUninstallFragment fragment;
	final ArrayList<BaseQueue> list;

	ShowProgressTask(AppUninstallFragment frag, ArrayList<BaseQueue> objs) {
		fragment = frag;
		list = objs;
	}

	@Override
	public void run() {
		if (list != null) {
			if (list.size() > 0) {
				fragment.startUninstall(list);
			}
		}
	}
}
