/*
 * Posted when DownloadThread starts, before any download try, to call the manager's
 * refreshDownloadStatus.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

final class ManagerRefreshTask implements Runnable {

	final DownloadThread thread;
	
	ManagerRefreshTask(DownloadThread thread) {
		this.thread = thread;
	}
	
	@Override
	public final void run() {
		thread.manager.refreshDownloadStatus();
	}
	
}
