/*
 * Holds the service that created it and returns that object as is, so a client in the same process
 * calls the service directly instead of through binder transactions.
 */
package com.drarivik.ShouJiKong.AndroidDaemon;

import android.os.Binder;

/**
 * Handed to the activities UiManager binds, so they reach the running service in-process.
 */
public class DaemonBinder extends Binder {
	private final AppDaemonService service;

	public DaemonBinder(AppDaemonService service) {
		this.service = service;
	}

	public AppDaemonService getService() {
		return service;
	}
}
