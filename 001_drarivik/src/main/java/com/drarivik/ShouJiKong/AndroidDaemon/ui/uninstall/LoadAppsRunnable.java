/*
 * Each run starts a new LoadAppsThread and hands it this runnable, through which the thread can
 * reach the fragment.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

/**
 * Posted by loadApps: collects the user's apps on a thread of its own.
 */
final class LoadAppsRunnable implements Runnable {

	final AppUninstallFragment fragment;

	LoadAppsRunnable(AppUninstallFragment frag) {
		fragment = frag;
	}

	@Override
	public void run() {
		new LoadAppsThread(this).start();
	}
}
