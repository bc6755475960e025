package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload;

/**
 * The callback version the host offers to a loaded component.
 */
public interface ICallbackVersion {

	public int version();
}
