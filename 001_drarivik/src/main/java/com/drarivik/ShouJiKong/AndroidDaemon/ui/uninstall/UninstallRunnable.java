/*
 * Feeds a batch to the fragment's queue 1200 ms after startUninstall, attaching the progress
 * listener first so progress is reported from the start. If the batch was cancelled in the
 * meantime, the queue is null and nothing happens.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.file.BaseQueue;

import java.util.ArrayList;

final class UninstallRunnable implements Runnable {

	final AppUninstallFragment fragment;
	final ArrayList<BaseQueue> items;

	UninstallRunnable(AppUninstallFragment frag, ArrayList<BaseQueue> objs) {
		fragment = frag;
		items = objs;
	}

	@Override
	public void run() {
		if (fragment.uninstallQueue != null) {
			fragment.setupProgressDialog();
			fragment.uninstallQueue.setListener(fragment.progressCallback);
			fragment.uninstallQueue.addAll(items, fragment.getActivity().getApplicationContext());
		}
	}
}
