/*
 * Forwards one log line, with a numeric type and a tag, to the host.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.base;

/**
 * Log lines handed to the host.
 */
public interface ILogCallback {

	public void log(int type, String tag, String msg);
}
