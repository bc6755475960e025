package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload;

/**
 * Log lines of a component, level 0 (verbose) to 4 (error).
 */
public interface ILogCallback {

	public void log(int level, String tag, String msg);
}
