/*
 * Wraps android.util.Log behind many alias methods that collapse onto four levels. Verbose and
 * debug are gated by a static flag copied from BuildConfig.DEBUG; info, warn and error are always
 * written. Every message passes through String.valueOf, so a null message becomes the text "null".
 * Callers may use any alias, because each one ends in the same few android.util.Log calls.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common.log;

import com.drarivik.appmall.AndroidDaemon.BuildConfig;

/**
 * The logging facade of the current code, over android.util.Log. Debug and verbose lines are
 * written only in a debug build; warnings and errors always.
 */
public final class Logger {

	/**
	 * Set from the build type when the class loads. init copies the same value again and changes
	 * nothing else.
	 */
	private static boolean debugEnabled = BuildConfig.DEBUG;

	private Logger() {
	}

	public static void init() {
		debugEnabled = BuildConfig.DEBUG;
	}

	public static void verbose(String tag, String msg) {
		if (debugEnabled) {
			android.util.Log.v(tag, String.valueOf(msg));
		}
	}

	public static void debug(String tag, String msg) {
		if (debugEnabled) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void logDebug(String tag, String msg) {
		debug(tag, msg);
	}

	public static void info(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void logInfo(String tag, String msg) {
		info(tag, msg);
	}

	public static void log(String tag, String msg) {
		info(tag, msg);
	}

	public static void logMessage(String tag, String msg) {
		info(tag, msg);
	}

	public static void logMessage(String tag, String msg, String detail) {
		// msg and detail are joined with no separator, so any separator must already be part of
		// the strings.
		info(tag, msg + detail);
	}

	public static void logValue(String tag, String name, String value) {
		// name and value are also joined directly; for example, "size=" and "3" give "size=3".
		info(tag, name + value);
	}

	public static void warn(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		error(tag, msg);
	}

	public static void error(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void error(String tag, Throwable t) {
		// The message is empty, so the log entry is just the throwable and its stack trace.
		android.util.Log.e(tag, "", t);
	}

	public static void log(String tag, Throwable t) {
		error(tag, t);
	}

	public static void logError(String tag, String msg) {
		error(tag, msg);
	}

	public static void logError(String tag, Throwable t) {
		error(tag, t);
	}

	public static void logError(String tag, String msg, Throwable t) {
		android.util.Log.e(tag, String.valueOf(msg), t);
	}

	public static void logException(String tag, Throwable t) {
		error(tag, t);
	}

	public static void logException(String tag, String msg, Throwable t) {
		logError(tag, msg, t);
	}

	public static void exception(String tag, String msg, Throwable t) {
		logError(tag, msg, t);
	}
}
