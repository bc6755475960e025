/*
 * Relays queue progress to the UI through posted tasks, passing the second argument plus one as
 * the current step and the first as the total; for example, onProgressEnd(5, 4) gives step 5 of 5.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.UninstallProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

final class ProgressListener implements UninstallProgressListener {

	final AppUninstallFragment fragment;

	ProgressListener(AppUninstallFragment frag) {
		fragment = frag;
	}

	@Override
	public void onProgressEnd(int initialNumber, int totalNumber) {
		UiManager.getInstance().postRunnable(new UninstallDoneTask(this, totalNumber + 1, initialNumber));
	}

	@Override
	public void onProgress(int initialNumber, int totalNumber) {
		UiManager.getInstance().postRunnable(new ProgressUpdateTask(this, totalNumber + 1, initialNumber));
	}
}
