/*
 * Takes a Runnable and a delay for the host to run on its UI handler.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.base;

/**
 * Runs work later on the host's UI handler.
 */
public interface IUiHandleCallback {

	public void postRunnableDelayedToHandler(Runnable r, long lDelay);
}
