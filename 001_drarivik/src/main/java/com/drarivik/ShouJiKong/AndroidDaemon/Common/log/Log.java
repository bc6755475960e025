/*
 * Short static names that forward to Logger: debug follows the debug flag, e prints an error line,
 * and exception prints a stack trace.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common.log;

/**
 * The short logging calls of UiManager and MessageDispatchHandler; they go through Logger.
 */
public final class Log {

	private Log() {
	}

	public static void debug(String tag, String msg) {
		Logger.debug(tag, msg);
	}

	public static void e(String tag, String msg) {
		Logger.error(tag, msg);
	}

	public static void exception(String tag, Throwable t) {
		Logger.logException(tag, t);
	}
}
