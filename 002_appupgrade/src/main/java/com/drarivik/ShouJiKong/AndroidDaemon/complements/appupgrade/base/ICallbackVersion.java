/*
 * Lets the host report, as a single number, which callback version it offers.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.base;

/**
 * The callback version the host offers.
 */
public interface ICallbackVersion {

	public int version();
}
