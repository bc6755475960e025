/*
 * Static logging methods that each forward to Logger. Verbose and debug lines therefore print only
 * while Logger's debug flag is on.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common.Log;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

/**
 * The logging calls of the older files; they go through the current Logger.
 */
public final class Log {

	private Log() {
	}

	public static void verbose(String tag, String msg) {
		Logger.verbose(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Logger.debug(tag, msg);
	}

	public static void info(String tag, String msg) {
		Logger.info(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Logger.warn(tag, msg);
	}

	public static void error(String tag, String msg) {
		Logger.error(tag, msg);
	}

	/**
	 * Joins the method and the message as "method: msg" in one error line.
	 */
	public static void error(String tag, String method, String msg) {
		Logger.error(tag, method + ": " + msg);
	}

	/**
	 * Passes the throwable on, so its stack trace is logged with the message.
	 */
	public static void error(String tag, String msg, Throwable t) {
		Logger.logError(tag, msg, t);
	}

	public static void printStackTrace(String tag, Throwable t) {
		Logger.logException(tag, t);
	}
}
