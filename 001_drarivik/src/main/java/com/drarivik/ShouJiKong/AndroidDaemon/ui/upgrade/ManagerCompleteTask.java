/*
 * Posted after DownloadThread's retry loop, on success or failure, to call the manager's
 * toInstallPCAPage.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

final class ManagerCompleteTask implements Runnable {
	
	final DownloadThread thread;
	
	final String result;
	
	ManagerCompleteTask(DownloadThread thread, String result) {
		this.thread = thread;
		this.result = result;
	}
	
	@Override
	public final void run() {
		thread.manager.toInstallPCAPage();
	}
	
}
