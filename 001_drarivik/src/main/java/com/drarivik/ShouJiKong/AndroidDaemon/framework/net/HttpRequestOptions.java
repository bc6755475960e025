/*
 * Per-request settings a task supplies: a tag, connect and read timeouts, and flags for retrying
 * and logging.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

public abstract interface HttpRequestOptions {

	public abstract String getTag();

	public abstract int getConnectTimeout();

	public abstract int getReadTimeout();

	public abstract boolean isRetryable();

	public abstract boolean isLogEnabled();
}
